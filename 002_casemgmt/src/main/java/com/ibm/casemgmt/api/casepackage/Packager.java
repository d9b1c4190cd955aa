/*
 * Builds a zip package of case attachments read from a FileNet object store. The constructor
 * fetches the case folder once, and its path serves as the root for entry names. The packaging
 * entry points walk either the whole case folder or the given folder and document ids, and they
 * pass each document to addDocumentToZip. That method writes the document's first content element
 * under a path relative to the case folder. The documentIds set and the currentFolder field are
 * state shared across these calls, so one instance should build one zip on one thread.
 */
package com.ibm.casemgmt.api.casepackage;

import com.filenet.api.collection.DocumentSet;
import com.filenet.api.collection.FolderSet;
import com.filenet.api.collection.ReferentialContainmentRelationshipSet;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.ReferentialContainmentRelationship;
import com.filenet.api.util.Id;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Packager {

  /**
   * Fetched in the constructor and used as the root when addAllFoldersAndDocumentsToZip is set.
   */
  Folder caseFolder = null;
  /**
   * Prefix removed from parent folder paths to form relative entry names.
   */
  String caseFolderPathName = null;
  /**
   * Scratch value: addDocumentToZip sets it while scanning parent folders, and
   * getDocumentContainmentName reads it and then resets it to the case folder name.
   */
  String currentFolder = null;

	private ObjectStore objStore; 
	private String caseId;
	private String zipFilePath;
	
	// Caller might want to add all subfolders and documents under the folder. This flag indicates that case is requesting for it.
	public Packager(ObjectStore objStore, String caseId, String zipFilePath, boolean addAllFoldersAndDocumentsToZip) {
		this.objStore = objStore;
		this.caseId = caseId;
		this.zipFilePath = zipFilePath;
		this.addAllFoldersAndDocumentsToZip = addAllFoldersAndDocumentsToZip;
		// The fetch happens at construction, so an invalid caseId fails here, before any zip work
		// starts.
		this.caseFolder = Factory.Folder.fetchInstance(objStore, new Id(caseId), null);
		this.caseFolderPathName=caseFolder.get_PathName();
		this.currentFolder= caseFolder.get_Name();
	}
	
	//Ids of documents which are already added to the zip
	private HashSet<String> documentIds= new HashSet<String>();
	
	// If this flag is true, then all contents of the case folder are added to the zip package (false by default)
	boolean addAllFoldersAndDocumentsToZip = false;
	public static final String P8_PATH_SEPARATOR = "/";

	
	// Helper to add Document (Document Id and path) to ZipStream
	public void addDocumentToZip(Document doc, ZipOutputStream zos) throws IOException {
		
		String docId=doc.get_Id().toString();
		
		// Ensures a document reached through several folders, or listed both in a folder and by
		// id, is written only once per Packager.
		if(documentIds.contains(docId))
			return;
		
		//Add to documentIds HashSet
		documentIds.add(docId);
		
		
		// The id is recorded before this check, so a document without content is skipped and never
		// checked again.
		if ((doc.get_ContentElementsPresent()!= null) && (doc.get_ContentElements().size() > 0)  ){
		
			String docPath=null;
			FolderSet parentFolders= doc.get_FoldersFiledIn();
			Iterator parentFoldersIterator = parentFolders.iterator();
			// After the loop, currentFolder holds the last parent's name and docPath holds the
			// last parent whose path contains the case folder path.
			while(parentFoldersIterator.hasNext()){
				Folder parentFolder = (Folder)parentFoldersIterator.next();
				currentFolder= parentFolder.get_Name();
				String parentFolderPathName=parentFolder.get_PathName();
				if(parentFolderPathName.contains(caseFolderPathName)){
					docPath=parentFolderPathName;
				}
			}
			
			// Entry name is the containment name, prefixed with the sub-folder path below the case folder
			String relativeDocPath = getDocumentContainmentName (doc);
		
			// Example: case path /Cases/C1 and docPath /Cases/C1/Sub/A give the prefix Sub/A, so
			// the entry becomes Sub/A/<name>; a document filed directly in the case folder gets no
			// prefix.
			if(docPath != null && docPath.length()  > caseFolderPathName.length())
		        relativeDocPath= docPath.substring(caseFolderPathName.length() + 1)+ "/" + relativeDocPath;
				
			//Build ZipEntry and add to stream
			ZipEntry e = new ZipEntry(relativeDocPath);
			zos.putNextEntry(e);
			//Write document content stream to stream
			InputStream contentStream = doc.accessContentStream(0);
			try {
				byte byteBuffer[] = new byte[8092];
				int length = 0;
				while ((length = contentStream.read(byteBuffer)) != -1) {
					zos.write(byteBuffer, 0, length);
				}
			} finally {
				// Closed in finally so the repository stream is released even when a zip write
				// fails.
				contentStream.close();
			}
			
			zos.closeEntry();
		}
		
	}

	// Adds the given PDF content to the zip package under the given file name
	public void addPDFDocumentToZip(String pdfFileName, byte[] pdfDocumentContent, ZipOutputStream zos) throws IOException {
		// No duplicate check is made here; ZipOutputStream throws a ZipException if an entry with
		// this name already exists.
		ZipEntry e = new ZipEntry(pdfFileName);
		zos.putNextEntry(e);
		InputStream contentStream = new ByteArrayInputStream(pdfDocumentContent);
		byte byteBuffer[] = new byte[8092];
		int length = 0;
		while ((length = contentStream.read(byteBuffer)) != -1) {
			zos.write(byteBuffer, 0, length);
		}
		zos.closeEntry();
	}
	
	
	
	
	//Helper function to add all documents in a folder and drill into subfolders
	   public void addFolderContentToZip(Folder folder,ZipOutputStream zos) throws IOException
	   {
		   //Get sub folders
		   FolderSet subFldrSet = folder.get_SubFolders();
		    // Depth-first: subfolders are packaged before the folder's own documents.
		    Iterator subFolderIterator = subFldrSet.iterator();
		    while (subFolderIterator.hasNext())
		    {
		    	Folder subFolder = (Folder) subFolderIterator.next();
		    	//Call recurse function
		    	addFolderContentToZip(subFolder, zos);
		    }
		    
		    		    
		    //Get documents
		    DocumentSet docSet = folder.get_ContainedDocuments();
		    Iterator itr = docSet.iterator();
		    while (itr.hasNext()) {
		      Document doc = (Document) itr.next();
		      // Documents of class IcnExternalDocument are left out; the class name comparison
		      // ignores case.
		      if(!doc.getClassName().equalsIgnoreCase("IcnExternalDocument"))
		    	  addDocumentToZip(doc, zos);
		    }
	   }
	   
		// Adds the case attachments passed as caseFolder(s) and caseDocument(s) to the zip package file
		public void packageCaseAttachmentsToZip(List<String> folderIds, List<String> documentIds, ZipOutputStream zos) throws IOException {
			//If case is requesting to add all attachments then we will add them regardless of passed arguments
			if(addAllFoldersAndDocumentsToZip){
				// In this mode the folder and document id lists are ignored.
				addFolderContentToZip(caseFolder, zos);
			}else{
				//Process folderIds passed to zip
				//Iterate through list and add to Zip package
				Iterator<String> iterFolderId = folderIds.iterator();
				while (iterFolderId.hasNext()) {
					// Each id is fetched from the object store; an invalid id throws and stops
					// packaging partway through.
					Folder fldr = Factory.Folder.fetchInstance(objStore, new Id(iterFolderId.next()), null);
					addFolderContentToZip(fldr, zos);
				}
				//Process documentIds passed to zip
				//Iterate through list and add to Zip package
				Iterator<String> iterDocId = documentIds.iterator();
				while (iterDocId.hasNext()) {
					Document doc = Factory.Document.fetchInstance(objStore, new Id(iterDocId.next()), null);
					addDocumentToZip(doc, zos);
				}
	
			}
		}
			  

	   /**
	    * Prefers the containment name the document has in the folder named currentFolder; if no
	    * container matches, it falls back to the last relationship's name, and with no containers
	    * it uses the document name.
	    */
	   private String  getDocumentContainmentName(Document doc ) {
	   
		    ReferentialContainmentRelationshipSet rcrs = doc . get_Containers ();
			String name =doc.get_Name();
		    Iterator iter = rcrs . iterator ();
		    while (iter . hasNext ()) {
		    	ReferentialContainmentRelationship rcr =
		    	(ReferentialContainmentRelationship) iter . next ();
		    	name= rcr . get_ContainmentName ();
		    	String folderName = ( (Folder) rcr . get_Tail () ). get_Name ();
		    	if(folderName.equals(currentFolder))
		    		break;
		    	}
		    // Reset so the next document's lookup does not inherit this document's folder name.
		    currentFolder=caseFolder.get_Name();
		    return name;
	   }
}
