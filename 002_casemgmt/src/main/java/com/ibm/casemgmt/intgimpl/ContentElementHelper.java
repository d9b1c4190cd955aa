/*
 * Static helpers that move document content between FileNet content element lists and local files.
 * checkInContentElements checks a document out, appends elements loaded from the files listed in
 * Element records, and checks it in as a major version. saveContentElements does the reverse: it
 * writes each element to a file under a folder, refuses names that resolve outside that folder,
 * and records each file as an Element. createDocFromContentElementList creates a new document,
 * copies another list's elements into it, checks it in and files it in a folder.
 */
package com.ibm.casemgmt.intgimpl;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.constants.ReservationType;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.ReferentialContainmentRelationship;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract with a private constructor, so the class is used only through its static methods.
 */
public abstract class ContentElementHelper 
{
    /**
     * Chunk size for saveStreamToFile writes.
     */
    static final int bufSize = 1024;
    static final Log logger = LogFactory.getLog(CaseMgmtConstants.LOGGER_API);
    
    private ContentElementHelper() {
        //prevent instantiation
    }

	public static ContentElementList createContentElement(
			ContentElementList cel, String retrievalName, String mimeType, ByteArrayInputStream contentData) 
	{
		ContentTransfer ctNew = Factory.ContentTransfer.createInstance();
		ctNew.setCaptureSource(contentData);
		ctNew.set_RetrievalName(retrievalName);
		ctNew.set_ContentType(mimeType);
		// Counting the existing elements makes the new one go at the end, e.g. a list with 2
		// elements gets the new one at index 2.
		int index = getIterSize(cel.iterator());
		cel.add(index, ctNew);		
        return cel;
	}

	public static ContentElementList createContentElement2(
			ContentElementList cel, String retrievalName, String mimeType, ContentTransfer contentData) 
	{
		ContentTransfer ctNew = Factory.ContentTransfer.createInstance();
		// The capture source is the source element's live stream, which is read when the target
		// document is saved.
		ctNew.setCaptureSource(contentData.accessContentStream());
		ctNew.set_RetrievalName(retrievalName);
		ctNew.set_ContentType(mimeType);
		cel.add(ctNew);		
        return cel;
	}

	private static int getIterSize(Iterator iter)
	{
		int size = 0;
		while (iter.hasNext())
		{
			iter.next();
			++ size;
		}
		return size;
	}		

	/**
	 * Check in the specified content elements (including native content)
	 * 
	 * @param doc the doc to check in content elements
	 * @param contentElements the list of content elements to check in
	 */
	public static void checkInContentElements(Document doc, List<Element> contentElements) 
	{
		// The document is checked out and saved first, and the work then moves to the reservation
		// object, because new content goes onto the reservation that is later checked in.
		doc.checkout(ReservationType.EXCLUSIVE, null, null, null);
		doc.save(RefreshMode.REFRESH);
		doc = (Document) doc.get_Reservation();

		Iterator iter = contentElements.listIterator();

		while (iter.hasNext())
		{
			Element el = (Element) iter.next();
			String contentElementPath = el.get_filePath();
			// Elements with an empty file path are skipped.
			if (contentElementPath.length() > 0)
			{
				ByteArrayInputStream contentData = loadBinaryContentData(contentElementPath);
		
				if (contentData != null)
				{
					// The list from the reservation is changed in place by add, so the new element
					// is checked in with the document.
					ContentElementList cel = doc.get_ContentElements();	
					cel = createContentElement(cel, el.get_retrievalName(), el.get_mimeType(), contentData);
				}
			}
		}

		// The check-in is saved as a new major version.
		doc.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);		
		doc.save(RefreshMode.REFRESH);      
	}

	/**
	 * Save all content elements for the doc object to local files under the given path 
	 * 
	 * @param doc CE Doc object
	 * @param path path to save files. Must end with folder delimiter character.
	 * @param listElements is the list of elements to be populated (will be added to any existing content in the list)
	 * @param  excludeOnEmptyName if true, exclude content elements with empty retrieval names else use a newly generated id as file name
	 * @return number of content elements added to the list
	 * @throws Exception 
	 */
	public static int saveContentElements(Document doc, String path, List<Element> listElements, boolean excludeOnEmptyName) throws Exception  
	{
	    Log logger = LogFactory.getLog("com.ibm.casemgmt.api");
		
		int numElements = 0;
		try
		{
			ContentElementList cel = doc.get_ContentElements();
			Iterator iter = cel.iterator();
			while (iter.hasNext())
			{																
				ContentTransfer content = (ContentTransfer) iter.next();
				Double size = content.get_ContentSize();
                CaseMgmtLogger.trace(logger, "Content size: " + size.toString());
				InputStream inStream = content.accessContentStream();
				
				// create file for external storage, unnamed content gets a generated id				
				String fileName = content.get_RetrievalName();
				// An unnamed element is either skipped or named from a new id with its braces
				// replaced, e.g. {AB-12} becomes aAB-12z.
				if (fileName == null || fileName.length() == 0)
				{
					if (excludeOnEmptyName == true)
						continue;
					
					String name = Id.createId().toString();
					name = name.replace('{', 'a');
					fileName = name.replace('}', 'z');
				}
				
				// The path is joined directly to the name, so it must end with a separator.
				String filePath = path + fileName;
                CaseMgmtLogger.trace(logger, filePath);				
				
				File fileOut = new File(filePath);
				// Canonical paths catch names such as ../x that would land outside the target
				// folder; the input stream is closed before the exception is thrown.
				if (!isInsideFolder(new File(path), fileOut))
				{
					inStream.close();
					throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0140E.REINIT_IMPORT_STREAMWRITE_FAILURE", fileName);
				}
				saveStreamToFile(inStream, fileOut);
				// The Element records the full path, the retrieval name and the MIME type, so the
				// file can later be checked back in.
				Element el = new Element(filePath, fileName, content.get_ContentType());
				listElements.add(el);
				inStream.close();
				numElements ++;
			}			
		}
		catch (Exception e)
        {
            // Logged and rethrown; elements added before the failure stay in listElements.
            CaseMgmtLogger.error(logger, e.getLocalizedMessage(), e);
            throw e;
        }
		return numElements;
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		// Appending the separator keeps /data/out from matching files in /data/outside.
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator))
			folderPath = folderPath + File.separator;
		return file.getCanonicalPath().startsWith(folderPath);
	}

	// --------------------------------------------------------------------------
	/**
	 * Save content stream to external file
	 * @param inStream 
	 * 
	 * @param fileOut
	 * @throws CaseMgmtException  
	 */
	private static void saveStreamToFile(InputStream inStream, File fileOut) throws CaseMgmtException 
	{
		try
		{
			OutputStream out = new FileOutputStream(fileOut);
			byte[] buf = new byte[bufSize];
			int len;
			// Each chunk is written and flushed until read reports no more data.
			while ((len = inStream.read(buf)) > 0) 
			{
				out.write(buf, 0, len);
				out.flush();
			}
			out.close();
		}
		catch (Exception e)
		{
			// Any read or write error is reported as a stream write failure for the file's name.
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0140E.REINIT_IMPORT_STREAMWRITE_FAILURE", fileOut.getName());
		}
	}

	// --------------------------------------------------------------------------

	private static ByteArrayInputStream loadBinaryContentData(String contentElementPath)
	{
		boolean success = true;		
		FileInputStream fis = null;
        FileChannel fc = null;
		try 
		{
			fis = new FileInputStream(contentElementPath);
			fc = fis.getChannel();
			long fileSize = fc.size();
			
			// allocate memory	
			int maxReadBytes = 4096;
			byte [] buf = new byte[maxReadBytes];
			// The whole file is held in memory, and the array is sized from the channel size cast
			// to int.
			byte [] inBuf = new byte[(int)fileSize];
			
			int len = 0;	
			int bytesRead = 0;
			// Chunks of up to 4096 bytes are copied into inBuf at the running offset bytesRead.
			while((len = fis.read(buf)) > 0)
			{
				System.arraycopy(buf, 0, inBuf, bytesRead, len);				
				bytesRead += len;				
			}
			ByteArrayInputStream contentData = new ByteArrayInputStream(inBuf);
			fis.close();
			
			return contentData;
		}
		catch (Exception e)
		{
		    CaseMgmtLogger.error(logger, e.getLocalizedMessage(), e);
		    // Any read failure is logged and turned into an unexpected-error exception naming the
		    // path, so this method returns data or throws.
		    throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", "reading from " + contentElementPath);
		}	
		finally
		{
            // Runs on both paths, and close errors are ignored; fis may already be closed on
            // success.
            if (fc != null)
            {
                try { fc.close(); } catch (IOException e){ }
            }
			if (fis != null)
			{
				try {fis.close(); } catch (IOException e) { }
			}
		}
	}

    public static Document createDocFromContentElementList(ObjectStore objStore, Folder folder, String docName, String className, ContentElementList sourceCel) 
    {
        // The new document gets its title first and is saved, and its reservation is then used to
        // add content before check-in.
        Document doc = Factory.Document.createInstance(objStore, className);
        doc.getProperties().putValue("DocumentTitle", docName);
        doc.save(RefreshMode.REFRESH);     
        doc = (Document) doc.get_Reservation();
        
        ContentElementList newDocCel = doc.get_ContentElements();
        
        Iterator<ContentTransfer> iter = sourceCel.iterator();
        while (iter.hasNext())
        {
            ContentTransfer ct = iter.next();
            String retrievalName = ct.get_RetrievalName();
            // Each source element is copied with its retrieval name and content type, and its
            // stream becomes the new element's capture source.
            newDocCel = createContentElement2(newDocCel, retrievalName, ct.get_ContentType(), ct);
        }        
        doc.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION); 
        doc.save(RefreshMode.REFRESH);     

        // AUTO_UNIQUE lets the repository change the name if docName already exists in the folder;
        // the folder is not made the document's security parent.
        ReferentialContainmentRelationship rcr = folder.file(doc, AutoUniqueName.AUTO_UNIQUE, docName, DefineSecurityParentage.DO_NOT_DEFINE_SECURITY_PARENTAGE);
        rcr.save(RefreshMode.REFRESH);
            
        return doc;
    }

}
