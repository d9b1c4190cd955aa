/*
 * Static helpers over the FileNet Content Engine API that search, fetch, create, update, file and
 * delete objects in the object store returned by CEConnection. Most methods get that store from
 * CEConnection.getTargetOS() on each call, while the subscription and permission helpers use
 * CEConnection.fetchTargetOS() instead. Searches build SearchSQL text and run it through a
 * SearchScope, choice lookup walks a slash-separated path down nested choice groups, and document
 * updates go through checkOut followed by checkIn. The class holds no state beyond the shared
 * logger, which every method uses to trace entry and exit through ASALogger.
 */
package com.ibm.casemgmt.asa.ce.util;

import com.filenet.api.admin.Choice;
import com.filenet.api.admin.ChoiceList;
import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.EventClassDefinition;
import com.filenet.api.collection.AnnotationSet;
import com.filenet.api.collection.ChoiceListSet;
import com.filenet.api.collection.ContentElementList;
import com.filenet.api.collection.DocumentSet;
import com.filenet.api.collection.FolderSet;
import com.filenet.api.collection.GroupSet;
import com.filenet.api.collection.IndependentObjectSet;
import com.filenet.api.collection.ReferentialContainmentRelationshipSet;
import com.filenet.api.collection.SubscribedEventList;
import com.filenet.api.collection.SubscriptionSet;
import com.filenet.api.collection.UserSet;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.constants.ReservationType;
import com.filenet.api.constants.VersionStatus;
import com.filenet.api.core.Annotation;
import com.filenet.api.core.Containable;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.CustomObject;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.IndependentObject;
import com.filenet.api.core.Link;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.ReferentialContainmentRelationship;
import com.filenet.api.core.VersionSeries;
import com.filenet.api.events.ClassSubscription;
import com.filenet.api.events.EventAction;
import com.filenet.api.events.SubscribedEvent;
import com.filenet.api.events.Subscription;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.filenet.api.security.Group;
import com.filenet.api.security.User;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.asa.util.ASALogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class CEUtil {
	/**
	 * Shared by every method for the ASALogger entry, exit, debug and error traces.
	 */
	private static Logger logger = Logger.getLogger(CEUtil.class);

	/**
	 * Escapes single quotes so a value can be embedded in a quoted SQL literal
	 * 
	 * @param value
	 * @return String
	 */
	private static String escapeSqlLiteral(String value) {
		// Doubles each single quote, so O'Brien becomes O''Brien inside the quoted literal. A null
		// input returns null, which string concatenation at the call sites turns into the text
		// null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Get Choice List by name
	 * 
	 * @param choiceListDisplayName
	 * @return ChoiceList
	 */
	@SuppressWarnings("unchecked")
	public static ChoiceList getChoiceListByDisplayName(String choiceListDisplayName) {

		ASALogger.entering(logger, "CEUtil", "getChoiceListByDisplayName", new Object[] {"choiceListDisplayName", choiceListDisplayName});
		
		ObjectStore os = CEConnection.getTargetOS();
		SearchScope searchScope = new SearchScope(os);
		// Matches the display name exactly and fetches the ChoiceValues property with the id, so
		// the caller can walk the choices from the returned object.
		String sql = "SELECT id, ChoiceValues from ChoiceList where DisplayName = '" + escapeSqlLiteral(choiceListDisplayName) + "'";

		SearchSQL searchSQL = new SearchSQL(sql);
		// Page size 1 with continuable true; only the first row is ever taken, so when several
		// lists share a display name the server's result order decides which one is returned.
		ChoiceListSet choiceListSet = (ChoiceListSet) searchScope.fetchObjects(searchSQL, 1, null, true);
		Iterator<ChoiceList> iterator = choiceListSet.iterator();
		
		// Logged before the result is inspected, so both the found and the not-found paths leave
		// an exit trace.
		ASALogger.exiting(logger, "CEUtil", "getChoiceListByDisplayName");

		// Returns null when no choice list has that display name; callers must check before using
		// the result.
		if (false == iterator.hasNext())
			return null;
		return iterator.next();				
	}

	/**
	 * Get Choices from ChoiceList by name
	 * 
	 * @param choiceList
	 * @param choiceName
	 * @return Choice
	 */
	@SuppressWarnings("unchecked")
	private static Choice getChoiceFromChoiceList(ChoiceList choiceList, String choiceName) {
		
		ASALogger.entering(logger, "CEUtil", "getChoiceFromChoiceList", new Object[] {"choiceList", choiceList, "choiceName", choiceName});
				
		// The ChoiceValues collection type has the same simple name as the admin ChoiceList class
		// imported above, so it is written fully qualified.
		com.filenet.api.collection.ChoiceList choices = choiceList.get_ChoiceValues();
		
		Choice choice = null;
		Iterator<Choice> iterator = choices.iterator();
		// Linear scan in list order; the first choice whose display name equals choiceName exactly
		// (case-sensitive) is returned, and choiceName must not be null because equals is called
		// on it.
		while(iterator.hasNext()){
			choice = iterator.next();
			if (choiceName.equals(choice.get_DisplayName()))
				return choice;
		}
		
		// Reached only when nothing matched, so a successful lookup returns earlier and skips this
		// exit trace.
		ASALogger.exiting(logger, "CEUtil", "getChoiceFromChoiceList");
		
		return null;
	}

	/**
	 * Get Choices from GroupChoice by name
	 * 
	 * @param groupChoice
	 * @param choiceName
	 * @return Choice
	 */
	@SuppressWarnings("unchecked")
	private static Choice getChoiceFromGroupChoice(Choice groupChoice, String choiceName) {

		ASALogger.entering(logger, "CEUtil", "getChoiceFromGroupChoice", new Object[] {"groupChoice", groupChoice, "choiceName", choiceName});
		
		// Same lookup as getChoiceFromChoiceList, but one level down: the group choice's own
		// ChoiceValues hold its child choices.
		com.filenet.api.collection.ChoiceList choices = groupChoice.get_ChoiceValues();
		
		Choice choice = null;
		for (Iterator<Choice> iterator = choices.iterator(); iterator.hasNext();) {
			choice = iterator.next();
			if (choiceName.equals(choice.get_DisplayName()))
				return choice;
		}

		ASALogger.exiting(logger, "CEUtil", "getChoiceFromGroupChoice");
		
		return null;
	}

	/**
	 * Get Choice by Path. 
	 * The first items should be the Choice List name, followed by the Choice names at each levels. All items should be separated by "/".
	 * e.g.: 
	 * for input value "MyChoiceListName/MyGroup/MergeIcon" will get the choice identified by "MergeIcon", 
	 * and the choice is a item of a group identified by "MyGroup" in the ChoiceList whose display name is "MyChoiceListName".
	 * 
	 * @param path
	 * @return Choice
	 */
	@SuppressWarnings("unchecked")
	public static Choice getChoice(String path) {
		
		ASALogger.entering(logger, "CEUtil", "getChoice", new Object[] {"path", path});
		
		// For "Colors/Warm/Red" this gives ["Colors","Warm","Red"]: index 0 names the choice list
		// and index 1 a top-level choice, so the path needs at least two segments or tmp[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] tmp = path.split("/");
		
		String rootDisplayName = tmp[0];
		ChoiceList choiceList = getChoiceListByDisplayName(rootDisplayName);
		Choice choice = getChoiceFromChoiceList(choiceList, tmp[1]);
		
		ASALogger.exiting(logger, "CEUtil", "getChoice");
		
		// A two-segment path such as "Colors/Warm" stops at the top-level choice.
		if (2 == tmp.length) return choice;

		int size = tmp.length;
		// Each further segment descends one group level; for "Colors/Warm/Red" the loop runs once
		// with loop = 2, looking for "Red" inside "Warm". If the last segment is not found the
		// result is null.
		for (int loop = 2; loop < size; loop++) {
			choice = getChoiceFromGroupChoice(choice, tmp[loop]);
		} 

		return choice;
	}

	/**
	 * Search documents by sql
	 * 
	 * @param sql
	 * @param number
	 * @return DocumentSet related to a special sql
	 */
	@SuppressWarnings("unchecked")
	public static DocumentSet searchDocuments(String sql, String number) {
		
		ASALogger.entering(logger, "CEUtil", "searchDocuments", new Object[] {"sql", sql, "number", number});
		
		ObjectStore os = CEConnection.getTargetOS();
		SearchScope search = new SearchScope(os);
		SearchSQL ssql = new SearchSQL(sql);	
		// a missing, non-numeric or non-positive number falls back to the default page size
		Integer pageSize = null;
		try {
			// For example "50" gives a page size of 50, while "0", "-5", "abc" and null (parseInt
			// throws NumberFormatException for null too) all leave it null.
			int parsed = Integer.parseInt(number);
			if (parsed > 0) {
				pageSize = parsed;
			}
		} catch (NumberFormatException ex) {
			pageSize = null;
		}
		// The caller's SQL must select documents, because the result is cast to DocumentSet;
		// continuable true lets iteration page past the first batch.
		DocumentSet documents = (DocumentSet)search.fetchObjects(ssql, pageSize, null, true);

		ASALogger.debug(logger, "documents=" + documents);
		
		ASALogger.exiting(logger, "CEUtil", "searchDocuments");
		
		return documents;
	}
	
	/**
	 * Search single document by sql
	 * 
	 * @param sql
	 * @param number
	 * @return Document
	 */
	public static Document searchDocument(String sql, String number) {
		
		ASALogger.entering(logger, "CEUtil", "searchDocument", new Object[] {"sql", sql, "number", number});
		
		DocumentSet documents = searchDocuments(sql, number);
		Document doc = null;
		
		// Only the first document of the result is used; number only sets the page size and does
		// not limit the query. An empty result gives null.
		if(!documents.isEmpty()){
			doc = (Document)documents.iterator().next();				
		}
		
		ASALogger.debug(logger, "doc=" + doc);
		
		ASALogger.exiting(logger, "CEUtil", "searchDocument");
		
		return doc;
	}
	
	/**
	 * Search Folders by sql
	 * 
	 * @param sql
	 * @param number
	 * @return FolderSet
	 */
	@SuppressWarnings("unchecked")
	public static FolderSet searchFolders(String sql, String number) {
		
		ASALogger.entering(logger, "CEUtil", "searchFolders", new Object[] {"sql", sql, "number", number});
		
		ObjectStore os = CEConnection.getTargetOS();
		SearchScope search = new SearchScope(os);
		SearchSQL ssql = new SearchSQL(sql);
		// Unlike searchDocuments, number goes straight through Integer.valueOf with no fallback,
		// so null or non-numeric text throws NumberFormatException before any query runs.
		FolderSet folders = (FolderSet)search.fetchObjects(ssql, Integer.valueOf(number),null, true);

		ASALogger.debug(logger, "folders=" + folders);
		
		ASALogger.exiting(logger, "CEUtil", "searchFolders");
		
		return folders;
	}
	
	/**
	 * Generic search
	 * 
	 * @param sql
	 * @param pageSize
	 * @param continuable
	 * @return IndependentObjectSet
	 */
	public static IndependentObjectSet searchObjects(String sql, Integer pageSize, Boolean continuable) {
		
		ASALogger.entering(logger, "CEUtil", "searchObjects", new Object[] {"sql", sql, "pageSize", pageSize, "continuable", continuable});

		ObjectStore os = CEConnection.getTargetOS();
		SearchScope search	= new SearchScope(os);
		SearchSQL ssql = new SearchSQL(sql);
		// pageSize and continuable are passed through unchanged; the caller's SQL decides which
		// object type comes back and the caller casts the members.
		IndependentObjectSet objectSet = search.fetchObjects(ssql, pageSize, null, continuable);
		
		ASALogger.debug(logger, "objectSet=" + objectSet);
		
		ASALogger.exiting(logger, "CEUtil", "searchObjects");
		
		return objectSet;
	}
	
	
	/**
	 * Search document by documentClassName
	 * 
	 * @param folder
	 * @param documentClassName
	 * @return Document
	 */
	public static Document findDocumentByClassName(Folder folder, String documentClassName){
		
		ASALogger.entering(logger, "CEUtil", "findDocumentByClassName", new Object[] {"folder", folder, "documentClassName", documentClassName});
		
		Document document = null;
		// Scans only documents directly contained in this folder, in the order the collection
		// returns them.
		DocumentSet documents = folder.get_ContainedDocuments();
		Document doc;

		for(Iterator<?> docIterator = documents.iterator(); docIterator.hasNext();){
			doc = (Document)docIterator.next();
			// Compares the class description's name ignoring case; the first match wins and ends
			// the loop, and null is returned when none matches.
			if(doc.get_ClassDescription().get_Name().equalsIgnoreCase(documentClassName)){
				document = doc;
				break;							
			}
		}

		ASALogger.debug(logger, "document=" + document);
		
		ASALogger.exiting(logger, "CEUtil", "findDocumentByClassName");
		
		return document;
	}
	
	/**
	 * Search Document by VsId(Guid)
	 * 
	 * @param vsId
	 * @return Document
	 */
	public static Document findDocumentByVsId(String vsId){
				
		ASALogger.entering(logger, "CEUtil", "findDocumentByVsId", new Object[] {"vsId", vsId});
		
		ObjectStore os = CEConnection.getTargetOS();		
		
		// The id is that of the version series, so the result is the series' current version,
		// whichever version the caller had in mind.
		VersionSeries versionSeries = Factory.VersionSeries.fetchInstance(os, new Id(vsId), null);
		Document attachDoc = (Document)versionSeries.get_CurrentVersion();		
		
		ASALogger.debug(logger, "attachDoc=" + attachDoc);
		
		ASALogger.exiting(logger, "CEUtil", "findDocumentByVsId");
		
		return attachDoc;
	}
	
	/**
	 * Search document by document name
	 * 
	 * @param folder
	 * @param documentName
	 * @return Document
	 */
	public static Document findDocumentByName(Folder folder, String documentName){
		
		ASALogger.entering(logger, "CEUtil", "findDocumentByName", new Object[] {"folder", folder, "documentName", documentName});
		
		Document document = null;
		DocumentSet documents = folder.get_ContainedDocuments();
		Document doc;

		for(Iterator<?> docIterator = documents.iterator(); docIterator.hasNext();){
			doc = (Document)docIterator.next();
			// Case-insensitive name match; the first matching document ends the scan, so
			// duplicates later in the folder are never seen.
			if(doc.get_Name().equalsIgnoreCase(documentName)){
				document = doc;
				break;							
			}
		}

		ASALogger.debug(logger, "document=" + document);
		
		ASALogger.exiting(logger, "CEUtil", "findDocumentByName");
		
		return document;
	}

	/**
	 * Search documents by document names
	 * 
	 * @param folder
	 * @param documentNames
	 * @return Set<Document>
	 */
	public static Set<Document> findDocumentsByNames(Folder folder, String[] documentNames){
		
		ASALogger.entering(logger, "CEUtil", "findDocumentsByNames", new Object[] {"folder", folder, "documentNames", documentNames});
		
		Set<Document> documentSet = new HashSet<Document>();
		
		// A null or empty name array returns an empty set without reading the folder's contents.
		if(null != documentNames && documentNames.length > 0){
			DocumentSet documents = folder.get_ContainedDocuments();
			Document document;
			for(Iterator<?> docIterator = documents.iterator(); docIterator.hasNext();){	
				document = (Document)docIterator.next();
				// Every document is checked against every name, so the cost is documents times
				// names; when two names both match one document (for example "a.pdf" and "A.PDF"),
				// the same instance is added twice and the HashSet keeps one entry.
				for (String documentName : documentNames) {
					if(document.get_Name().equalsIgnoreCase(documentName)){
						documentSet.add(document);
					}
				}
			}
		}
		
		ASALogger.debug(logger, "documentSet=" + documentSet);
		
		ASALogger.exiting(logger, "CEUtil", "findDocumentsByNames");
		
		return documentSet;
		
	}
	
	/**
	 * Create Document
	 * 
	 * @param documentClass
	 * @param properties
	 * @param files
	 * @param folder
	 */
	public static void createDocument(String documentClass, Map<String,String> properties, Map<DocumentFileVO, InputStream> files, Folder folder){		
		ASALogger.entering(logger, "CEUtil", "createDocument", new Object[] {"documentClass", documentClass, "properties", properties, "files", files, "folder", folder });
		
		ObjectStore os = CEConnection.getTargetOS();
		// Creates a new, unsaved document of the given class in the target store; nothing reaches
		// the server until save below.
		Document doc = Factory.Document.createInstance(os, documentClass);
		
		// Properties are optional and are all written as string values.
		if(properties != null) {
			for (Map.Entry<String, String> entry : properties.entrySet()) {
			    doc.getProperties().putValue(entry.getKey(), entry.getValue());
			}
		}

		ContentElementList contentList = Factory.ContentElement.createList();

		// files must not be null; each entry becomes one content element with the key's content
		// type and retrieval name, in the map's iteration order, and the streams must stay open
		// until the save uploads them.
		for (Map.Entry<DocumentFileVO, InputStream> file : files.entrySet()) {
			ContentTransfer ct = com.filenet.api.core.Factory.ContentTransfer.createInstance();     
			ct.setCaptureSource(file.getValue());
			ct.set_ContentType(file.getKey().getContentType());
			ct.set_RetrievalName(file.getKey().getRetrieveName()); 
			contentList.add(ct);
		}

		doc.set_ContentElements(contentList);
		// Check-in as a major version is queued on the new object and committed by the same save
		// as the creation.
		doc.checkin(AutoClassify.AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
		doc.save(RefreshMode.REFRESH);
		// Filing needs the saved document; the containment name comes from the DocumentTitle
		// property (null when properties is null), AUTO_UNIQUE alters a clashing name, and the
		// folder becomes the security parent.
		ReferentialContainmentRelationship rel = folder.file(doc, com.filenet.api.constants.AutoUniqueName.AUTO_UNIQUE, properties != null ? properties.get("DocumentTitle") : null, com.filenet.api.constants.DefineSecurityParentage.DEFINE_SECURITY_PARENTAGE);
		// The relationship is saved separately, so if this save fails the document still exists
		// unfiled.
		rel.save(RefreshMode.REFRESH);		
		
		ASALogger.debug(logger, "doc=" + doc);
		
		ASALogger.exiting(logger, "CEUtil", "createDocument");
	}
	
	/**
	 * Create custom object and file it in the folder
	 * 
	 * @param customObjectClass
	 * @param title
	 * @param properties
	 * @param folder
	 * @return String
	 */
	public static String createCustomObject(String customObjectClass, String title, Map<String, Object> properties, Folder folder){
		
		ASALogger.entering(logger, "CEUtil", "createCustomObject", new Object[] {"customObjectClass", customObjectClass, "title", title, "properties", properties, "folder", folder});

		String customObjectId = null;
		ObjectStore os = CEConnection.getTargetOS();
		CustomObject customObject = Factory.CustomObject.createInstance(os, customObjectClass);
		
		if(properties != null) {
			for (Map.Entry<String, Object> entry : properties.entrySet()) {
				// putObjectValue keeps each value's Java type, unlike the string-only putValue
				// used for documents.
				customObject.getProperties().putObjectValue(entry.getKey(), entry.getValue());
			}
		}
		
		customObject.save(RefreshMode.REFRESH);
		// title is used only as the containment name in the folder, not as a property of the
		// custom object.
		ReferentialContainmentRelationship rel = folder.file(customObject, com.filenet.api.constants.AutoUniqueName.AUTO_UNIQUE, title, com.filenet.api.constants.DefineSecurityParentage.DEFINE_SECURITY_PARENTAGE);
		rel.save(RefreshMode.REFRESH);
		// The id is read after the refreshing save, so it is the server-assigned id of the
		// persisted object.
		customObjectId = customObject.get_Id().toString();
		
		ASALogger.debug(logger, "customObjectId=" + customObjectId);
		
		ASALogger.exiting(logger, "CEUtil", "createCustomObject");
		
		return customObjectId;
	}	

	/**
	 * Same creation as the filing overload above, but the object is saved without being placed in
	 * any folder; returns its id as a string.
	 */
	public static String createCustomObject(String customObjectClass, Map<String, Object> properties){
		
		ASALogger.entering(logger, "CEUtil", "createCustomObject", new Object[] {"customObjectClass", customObjectClass, "properties", properties});

		String customObjectId = null;
		ObjectStore os = CEConnection.getTargetOS();
		CustomObject customObject = Factory.CustomObject.createInstance(os, customObjectClass);
		
		if(properties != null) {
			for (Map.Entry<String, Object> entry : properties.entrySet()) {
				customObject.getProperties().putObjectValue(entry.getKey(), entry.getValue());
			}
		}
		
		customObject.save(RefreshMode.REFRESH);
		customObjectId = customObject.get_Id().toString();
		
		ASALogger.debug(logger, "customObjectId=" + customObjectId);
		
		ASALogger.exiting(logger, "CEUtil", "createCustomObject");
		
		return customObjectId;
	}

	/**
	 * Create Annotation
	 * 
	 * @param annotatedObject
	 * @param annotationDocId
	 * @param descriptiveText
	 * @return String
	 */
	public static String createAnnotation(IndependentObject annotatedObject, String annotationDocId, String descriptiveText){
		
		ASALogger.entering(logger, "CEUtil", "createAnnotation", new Object[] {"annotatedObject", annotatedObject, "annotationDocId", annotationDocId, "descriptiveText", descriptiveText});

		ObjectStore os = CEConnection.getTargetOS();
		// The annotation class is fixed to "Annotation"; annotatedObject is the object it is
		// attached to.
		Annotation annObject = Factory.Annotation.createInstance(os, "Annotation");
		annObject.set_DescriptiveText(descriptiveText);		
		annObject.set_AnnotatedObject(annotatedObject);		
		ContentTransfer ctObject = Factory.ContentTransfer.createInstance();  
		ContentElementList contentList = Factory.ContentTransfer.createList();
					
		// Content is copied from the document named by annotationDocId; only its first content
		// element is read, so that document must have at least one, and it must be a content
		// transfer for the cast to succeed.
		Document doc = Factory.Document.fetchInstance(os, new Id(annotationDocId), null);
		ContentElementList contentElements = doc.get_ContentElements();
		ContentTransfer ct = (ContentTransfer)contentElements.get(0);
		// The source stream is handed over as capture source and read when the annotation is
		// saved.
		ctObject.setCaptureSource(ct.accessContentStream());
		contentList.add(ctObject);
		annObject.set_ContentElements(contentList);		
		annObject.save(RefreshMode.REFRESH);
		// Returns the id as a string, the form deleteAnnotation compares against.
		String annotationId = annObject.get_Id().toString();
		
		ASALogger.debug(logger, "annotationId=" + annotationId);
		
		ASALogger.exiting(logger, "CEUtil", "createAnnotation");
		
		return annotationId;
	}

	/**
	 * Create Link
	 * 
	 * @param linkClass
	 * @param head
	 * @param tail
	 * @param properties
	 * @return String
	 */
	public static String createLink(String linkClass, IndependentObject head, IndependentObject tail, Map<String, Object> properties){
		
		ASALogger.entering(logger, "CEUtil", "createLink", new Object[] {"linkClass", linkClass, "head", head, "tail", tail, "properties", properties});

		String linkId = null;
		ObjectStore os = CEConnection.getTargetOS();
		// Head and tail are set before the optional properties; one save commits the link.
		Link link = Factory.Link.createInstance(os, linkClass);
		link.set_Head(head);
		link.set_Tail(tail);

		if(properties != null) {
			for (Map.Entry<String, Object> entry : properties.entrySet()) {
				link.getProperties().putObjectValue(entry.getKey(), entry.getValue());
			}
		}
		
		link.save(RefreshMode.REFRESH);
		linkId = link.get_Id().toString();
		
		ASALogger.debug(logger, "linkId=" + linkId);
		
		ASALogger.exiting(logger, "CEUtil", "createLink");
		
		return linkId;	
	}

	/**
	 * Create Folder
	 * 
	 * @param name
	 * @param parentFolderPath
	 */
	public static void createFolder(String name, String parentFolderPath){
		
		ASALogger.entering(logger, "CEUtil", "createFolder", new Object[] {"name", name, "parentFolderPath", parentFolderPath});

		ObjectStore os = CEConnection.getTargetOS();
		// Passing null as the class creates an instance of the default Folder class.
		Folder folder = Factory.Folder.createInstance(os, null);
		
		// The parent is fetched by path, so an unknown parent path throws here before anything is
		// saved.
		Folder parentFolder = Factory.Folder.fetchInstance(os, parentFolderPath, null);
		folder.set_Parent(parentFolder);
		folder.set_FolderName(name);	
		// NO_REFRESH is enough because the new folder is not returned or read afterwards.
		folder.save(RefreshMode.NO_REFRESH);
		
		ASALogger.debug(logger, "folder=" + folder);
		
		ASALogger.exiting(logger, "CEUtil", "createFolder");
	}
	
	/**
	 * Set properties to the Folder
	 * 
	 * @param folder
	 * @param props
	 */
	public static void setFolderProperties(Folder folder, Map<String, String> props){
		
		ASALogger.entering(logger, "CEUtil", "setFolderProperties", new Object[] {"folder", folder, "props", props});

		// The returned store is not used; folder already identifies its store.
		CEConnection.getTargetOS();
		
		// Clearing the update sequence number stops the save from being rejected when the folder
		// changed on the server since it was fetched, so these values overwrite any concurrent
		// change.
		folder.setUpdateSequenceNumber(null);
		
		// props must not be null; every value is written as a string.
		for (Map.Entry<String, String> entry : props.entrySet()) {
			folder.getProperties().putValue(entry.getKey(), entry.getValue());
		}
		
		folder.save(RefreshMode.NO_REFRESH);

		ASALogger.exiting(logger, "CEUtil", "setFolderProperties");		
	}	

	/**
	 * Makes sure the current version of the document is reserved and returns that current version
	 * (not the reservation object); checkIn later resolves the reservation from it.
	 */
	public static Document checkOut(Document doc){
		
		ASALogger.entering(logger, "CEUtil", "checkOut", new Object[] {"doc", doc});

		// Saving with REFRESH commits any pending change and reloads IsCurrentVersion and
		// IsReserved, which the checks below read.
		doc.save(RefreshMode.REFRESH);
		
		// Moves from an older version to the current one, because check-out is applied to the
		// current version.
		if (!doc.get_IsCurrentVersion()) {
			doc = (Document) doc.get_CurrentVersion();
		}
		
		// An existing reservation is kept as is, whoever holds it; only an unreserved document
		// gets a new exclusive reservation.
		if (!doc.get_IsReserved()) {
			doc.checkout(ReservationType.EXCLUSIVE, null, null, null);
			doc.save(RefreshMode.REFRESH);
		}
		
		if (!doc.get_IsCurrentVersion()) {
			doc = (Document) doc.get_CurrentVersion();
		}

		ASALogger.exiting(logger, "CEUtil", "checkOut");

		return doc;
	}

	public static void checkIn(Document doc, Map<String,String> properties, Map<DocumentFileVO, InputStream> files){
		
		ASALogger.entering(logger, "CEUtil", "checkIn", new Object[] {"doc", doc, "properties", properties, "files", files });

		// Nothing happens unless the document is reserved and its version status is not RESERVATION;
		// in every other case the call returns without saving, reading or consuming the streams in
		// files.
		if (doc.get_IsReserved() && (doc.get_VersionStatus().getValue() != VersionStatus.RESERVATION.getValue())) {
			// From here on, properties and content are written to the reservation object, which
			// becomes the new version on check-in.
			doc = (Document) doc.get_Reservation();

			if(properties != null) {
				for (Map.Entry<String, String> entry : properties.entrySet()) {
					doc.getProperties().putValue(entry.getKey(), entry.getValue());
				}
			}
		
			ContentElementList contentList = Factory.ContentElement.createList();
			// files must not be null; the new content list replaces all content of the
			// reservation, so elements not passed here are not carried over.
			for (Map.Entry<DocumentFileVO, InputStream> entry : files.entrySet()) {
				ContentTransfer content = Factory.ContentTransfer.createInstance();
				content.setCaptureSource(entry.getValue());
				content.set_ContentType(entry.getKey().getContentType());
				content.set_RetrievalName(entry.getKey().getRetrieveName());
				contentList.add(content);
			}
			doc.set_ContentElements(contentList);
			// Unlike createDocument, no auto-classification is done on this check-in; the result
			// is a new major version.
			doc.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
			doc.save(RefreshMode.REFRESH);
		}

		ASALogger.exiting(logger, "CEUtil", "checkIn");

	}
	
	public static void updateDocument(Document doc, Map<String,String> properties, Map<DocumentFileVO, InputStream> files){		
		
		ASALogger.entering(logger, "CEUtil", "updateDocument", new Object[] {"doc", doc, "properties", properties, "files", files });

		// checkOut must run first so that checkIn finds the reservation; if the document was
		// already reserved, checkIn works on that existing reservation.
		doc = checkOut(doc);
		checkIn(doc, properties, files);
		
		ASALogger.exiting(logger, "CEUtil", "updateDocument");
	}
	
	/**
	 * Update custom object by id
	 * 
	 * @param customObjectId
	 * @param properties
	 * @return String
	 */
	public static String updateCustomObject(String customObjectId, Map<String, Object> properties){
		
		ASALogger.entering(logger, "CEUtil", "updateCustomObject", new Object[] {"customObjectId", customObjectId, "properties", properties});

		ObjectStore os = CEConnection.getTargetOS();
		// Fetches the existing object by id; an unknown id fails here before any change.
		CustomObject customObject = Factory.CustomObject.fetchInstance(os, new Id(customObjectId), null);
		
		if(properties != null) {
			for (Map.Entry<String, Object> entry : properties.entrySet()) {
				customObject.getProperties().putObjectValue(entry.getKey(), entry.getValue());
			}
		}
		
		// Properties not named in the map keep their stored values.
		customObject.save(RefreshMode.REFRESH);
		
		ASALogger.debug(logger, "customObjectId=" + customObjectId);
		
		ASALogger.exiting(logger, "CEUtil", "updateCustomObject");
		
		// Returns the id passed in, not one re-read from the server.
		return customObjectId;
	}	
	
	
	/**
	 * Update Link
	 * 
	 * @param linkId
	 * @param head
	 * @param tail
	 * @param properties
	 * @return String
	 */
	public static String updateLink(String linkId, IndependentObject head, IndependentObject tail, Map<String, Object> properties){
		
		ASALogger.entering(logger, "CEUtil", "updateLink", new Object[] {"linkId", linkId, "head", head, "tail", tail, "properties", properties});

		ObjectStore os = CEConnection.getTargetOS();
		Link link = Factory.Link.fetchInstance(os, new Id(linkId), null);
		// Head and tail are always reassigned from the arguments, along with any properties given.
		link.set_Head(head);
		link.set_Tail(tail);

		if(properties != null) {
			for (Map.Entry<String, Object> entry : properties.entrySet()) {
				link.getProperties().putObjectValue(entry.getKey(), entry.getValue());
			}
		}
		
		link.save(RefreshMode.REFRESH);
		linkId = link.get_Id().toString();
		
		ASALogger.debug(logger, "linkId=" + linkId);
		
		ASALogger.exiting(logger, "CEUtil", "updateLink");
		
		return linkId;	
	}
	
	public static Map<DocumentFileVO, InputStream > getDocumentContentList(Document doc) {

		ASALogger.entering(logger, "CEUtil", "getDocumentContentList", new Object[] {"doc", doc});

		// Refreshes the document so IsCurrentVersion reflects the server before choosing which
		// version to read.
		doc.save(RefreshMode.REFRESH);
		
		if (!doc.get_IsCurrentVersion()) {
			doc = (Document) doc.get_CurrentVersion();
		}
		ContentElementList contentElements = doc.get_ContentElements();
		Map<DocumentFileVO, InputStream > result = new HashMap<DocumentFileVO, InputStream >();
		ContentTransfer ct;
		InputStream content;
		// Every content element is cast to ContentTransfer, so a document holding another element
		// type throws ClassCastException.
		for (int i = 0; i < contentElements.size(); i++) {
			ct = (ContentTransfer)contentElements.get(i);
			// The streams are opened here and returned open; the caller must read and close them.
			content = ct.accessContentStream();
			// Each element becomes a DocumentFileVO built from its content type, retrieval name
			// and size as a double.
			result.put(new DocumentFileVO(ct.get_ContentType(),ct.get_RetrievalName(),ct.get_ContentSize().doubleValue()), content);		
		}
		
		ASALogger.debug(logger, "result=" + result);

		ASALogger.exiting(logger, "CEUtil", "getDocumentContentList");

		return result;
	}
	
	public static Folder fetchFolderByPath(String folderPath) throws Exception {
		
		ASALogger.entering(logger, "CEUtil", "fetchFolderByPath", new Object[] {"folderPath", folderPath});

		Folder folder = null;
		ObjectStore os = CEConnection.getTargetOS();
		// Throws from the fetch when no folder exists at the path; folderExists is the variant
		// that returns false instead.
		folder = Factory.Folder.fetchInstance(os, folderPath, null);

		ASALogger.debug(logger, "folder=" + folder);
		
		ASALogger.exiting(logger, "CEUtil", "fetchFolderByPath");
		
		return folder;
	}
	
	public static Folder fetchFolderByGUID(String folderId) throws Exception {
		
		ASALogger.entering(logger, "CEUtil", "fetchFolderByGUID", new Object[] {"folderId", folderId});

		Folder folder = null;
		ObjectStore os = CEConnection.getTargetOS();
		// The string must parse as an Id; the folder is fetched with all default properties (null
		// filter).
		folder = Factory.Folder.fetchInstance(os, new Id(folderId), null);
		
		ASALogger.debug(logger, "folder=" + folder);
		
		ASALogger.exiting(logger, "CEUtil", "fetchFolderByGUID");
		
		return folder;
	}	

	public static Document fetchDocumentByPath(String documentPath) throws Exception {
		
		ASALogger.entering(logger, "CEUtil", "fetchDocumentByPath", new Object[] {"documentPath", documentPath});

		ObjectStore os = CEConnection.getTargetOS();
		// Path-based fetch; the debug trace logs the requested path, not the document.
		Document doc = Factory.Document.fetchInstance(os, documentPath, null);
		
		ASALogger.debug(logger, "documentPath=" + documentPath);
		
		ASALogger.exiting(logger, "CEUtil", "fetchDocumentByPath");
		
		return doc;
	}	
	
	public static Document fetchDocumentByGUID(String documentId) throws Exception {

		ASALogger.entering(logger, "CEUtil", "fetchDocumentByGUID", new Object[] {"documentId", documentId});

		ObjectStore os = CEConnection.getTargetOS();
		// Id-based fetch with a null property filter.
		Document doc = Factory.Document.fetchInstance(os, new Id(documentId), null);
		
		ASALogger.debug(logger, "doc=" + doc);
		
		ASALogger.exiting(logger, "CEUtil", "fetchDocumentByGUID");
		
		return doc;
	}	
	
	/**
	 * Fetch custom object by id
	 * 
	 * @param customObjectId
	 * @return CustomObject
	 * @throws Exception
	 */
	public static CustomObject fetchCustomObjectByGUID(String customObjectId) throws Exception {

		ASALogger.entering(logger, "CEUtil", "fetchCustomObjectByGUID", new Object[] {"customObjectId", customObjectId});

		ObjectStore os = CEConnection.getTargetOS();
		// Throws when no custom object has this id.
		CustomObject customObject = Factory.CustomObject.fetchInstance(os, new Id(customObjectId), null);
		
		ASALogger.debug(logger, "customObject=" + customObject);
		
		ASALogger.exiting(logger, "CEUtil", "fetchCustomObjectByGUID");
		
		return customObject;
	}
	
	/**
	 * Fetch custom object by path
	 * 
	 * @param customObjectPath
	 * @return CustomObject
	 * @throws Exception
	 */
	public static CustomObject fetchCustomObjectByPath(String customObjectPath) throws Exception {

		ASALogger.entering(logger, "CEUtil", "fetchCustomObjectByPath", new Object[] {"customObjectPath", customObjectPath});

		ObjectStore os = CEConnection.getTargetOS();
		// Throws when nothing exists at the path; customObjectExists returns false instead.
		CustomObject customObject = Factory.CustomObject.fetchInstance(os, customObjectPath, null);
		
		ASALogger.debug(logger, "customObject=" + customObject);
		
		ASALogger.exiting(logger, "CEUtil", "fetchCustomObjectByPath");
		
		return customObject;
	}
	
	/**
	 * Fetch custom object by class within a folder
	 * 
	 * @param folder
	 * @param cusObjClassName
	 * @return List<IndependentObject>
	 */
	@SuppressWarnings("unchecked")
	public static List<IndependentObject> fetchAllCustomObject(Folder folder, String cusObjClassName){
		
		ASALogger.entering(logger, "CEUtil", "fetchAllCustomObject", new Object[] {"folder", folder, "cusObjClassName", cusObjClassName});
		List<IndependentObject> list = new ArrayList<IndependentObject>();
		// Walks every containment relationship of the folder, so each contained object is examined
		// once per relationship.
		ReferentialContainmentRelationshipSet set = folder.get_Containees();
		Iterator<ReferentialContainmentRelationship> it = set.iterator();
		while(it.hasNext()){
			ReferentialContainmentRelationship obj = it.next();
			IndependentObject currentHead = obj.get_Head();
			// Exact, case-sensitive match on the head's class name, unlike the case-insensitive
			// name checks of the document finders; any head type with that class name is
			// collected.
			if(currentHead.getClassName().equals(cusObjClassName)){
				list.add(currentHead);
			}
		}
		
		ASALogger.debug(logger, "list=" + list);
		
		ASALogger.exiting(logger, "CEUtil", "fetchAllCustomObject");
		
		return list;
	}	
	
	public static boolean isDocumentInFolder(Folder folder, String documentName) throws Exception {
		// True when findDocumentByName finds a case-insensitive name match directly in the folder.
		return (findDocumentByName(folder, documentName) != null);
	}	
	

	public static void deleteDocument(Document doc) {
		
		ASALogger.entering(logger, "CEUtil", "deleteDocument", new Object[] {"doc", doc});

		// Deletes the whole version series, so every version of the document is removed, not only
		// the one passed in.
		VersionSeries versions = doc.get_VersionSeries();
		// delete only marks the object; the save below commits the deletion.
		versions.delete();
		versions.save(RefreshMode.REFRESH);
		
		ASALogger.exiting(logger, "CEUtil", "deleteDocument");
	}

	/**
	 * Delete custom object by id
	 * 
	 * @param customObjectId
	 */
	public static void deleteCustomObject(String customObjectId) {
		
		ASALogger.entering(logger, "CEUtil", "deleteCustomObject", new Object[] {"customObjectId", customObjectId});

		ObjectStore os = CEConnection.getTargetOS();
		CustomObject customObject = Factory.CustomObject.fetchInstance(os, new Id(customObjectId), null);
		// Marks the object for deletion; the following save commits it.
		customObject.delete();
		customObject.save(RefreshMode.REFRESH);
		
		ASALogger.exiting(logger, "CEUtil", "deleteCustomObject");
		
	}	

	
	/**
	 * Delete link by id
	 * 
	 * @param linkId
	 */
	public static void deleteLink(String linkId) {
		
		ASALogger.entering(logger, "CEUtil", "deleteLink", new Object[] {"linkId", linkId});

		ObjectStore os = CEConnection.getTargetOS();
		Link link = Factory.Link.fetchInstance(os, new Id(linkId), null);
		// Marks the link for deletion; the following save commits it.
		link.delete();
		link.save(RefreshMode.REFRESH);
		
		ASALogger.exiting(logger, "CEUtil", "deleteLink");
		
	}
	
	/**
	 * Delete Annotation
	 * 
	 * @param annotatedObject
	 * @param annotationId
	 */
	public static void deleteAnnotation(Containable annotatedObject, String annotationId) {

		ASALogger.entering(logger, "CEUtil", "deleteAnnotation", new Object[] {"annotatedObject", annotatedObject, "annotationId", annotationId});

		AnnotationSet annotationSet = annotatedObject.get_Annotations();
		Iterator<?> it = annotationSet.iterator();
		while(it.hasNext()){
			Annotation annoObj =  (Annotation)it.next();
			// annotationId must match the string form of Id.toString, as returned by
			// createAnnotation; the first match is deleted and the scan stops, and nothing happens
			// when no annotation matches.
			if(annoObj.get_Id().toString().equals(annotationId)){	
				annoObj.delete();
				annoObj.save(RefreshMode.REFRESH);
				break;
			}
		}
		
		ASALogger.exiting(logger, "CEUtil", "deleteAnnotation");
		
	}

	public static Document newDocumentByCopy( ObjectStore targetOS, Folder targetFolder, Document sourceDocument) throws Exception{
		
		ASALogger.entering(logger, "CEUtil", "newDocumentByCopy", new Object[] {"targetOS", targetOS, "targetFolder", targetFolder, "sourceDocument", sourceDocument});

		// The new document uses the source's class name, so that class must exist in targetOS.
		String srcDocClass = sourceDocument.getClassName();		
		Document newDocument = Factory.Document.createInstance(targetOS, srcDocClass);
		String sourceDocName = sourceDocument.get_Name();
		String sourceDocType = sourceDocument.get_MimeType();	
		
		ASALogger.debug(logger, "srcDocClass is " + srcDocClass + ", sourceDocName is " + sourceDocName + ", sourceDocType is " + sourceDocType);
			
		ContentElementList sourceDocContentElementList = sourceDocument.get_ContentElements();
		ContentElementList newContentElementList = Factory.ContentElement.createList();
		ContentTransfer sourceDocContentTransfer = null;
		for (Iterator sourceContentElementItor = sourceDocContentElementList.iterator(); sourceContentElementItor.hasNext();) {			 
			sourceDocContentTransfer = (ContentTransfer) sourceContentElementItor.next();
			ContentTransfer newDocContent = Factory.ContentTransfer.createInstance(targetOS);		    
			newDocContent.setCaptureSource(sourceDocContentTransfer.accessContentStream());
			// Every copied element gets the source document's MIME type, not each element's own
			// content type.
			newDocContent.set_ContentType(sourceDocType);		    
			newContentElementList.add(newDocContent);
		}			
					
		newDocument.set_ContentElements(newContentElementList);
		// Check-in and the property changes below are all pending on the new object and committed
		// together by the one save.
		newDocument.checkin(AutoClassify.AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
		// The copy's title is the source document's name.
		newDocument.getProperties().putValue("DocumentTitle", sourceDocName);
		newDocument.set_MimeType(sourceDocType);
		newDocument.save(RefreshMode.REFRESH);			
		
		ASALogger.debug(logger, "Successfully saved the document");
		
		// Unlike the other filing helpers, the folder is not made the security parent; the
		// containment name is the source name, made unique if it clashes.
		ReferentialContainmentRelationship rel = targetFolder.file(newDocument, AutoUniqueName.AUTO_UNIQUE, sourceDocName, DefineSecurityParentage.DO_NOT_DEFINE_SECURITY_PARENTAGE);
		rel.save(RefreshMode.NO_REFRESH);
		
		ASALogger.debug(logger, "Successfully saved the relationship");
		
		ASALogger.exiting(logger, "CEUtil", "newDocumentByCopy");
		
		return newDocument;
	}
	
	public static void fileDocumentToFolder(Document doc, Folder folder){
		
		ASALogger.entering(logger, "CEUtil", "fileDocumentToFolder", new Object[] {"doc", doc, "folder", folder});

		// The containment name is the document's DocumentTitle, which must be present in its
		// property cache; the folder becomes its security parent.
		ReferentialContainmentRelationship rel = folder.file(doc, com.filenet.api.constants.AutoUniqueName.AUTO_UNIQUE, doc.getProperties().getStringValue("DocumentTitle"), DefineSecurityParentage.DEFINE_SECURITY_PARENTAGE);
		rel.save(RefreshMode.REFRESH);
		
		ASALogger.exiting(logger, "CEUtil", "fileDocumentToFolder");
	
	}
	
	
	
	public static void createDocumentInCaseWithoutFiling(String newDocumentName, String documentClass, String mimeType, InputStream inputStream){
		
		ASALogger.entering(logger, "CEUtil", "createDocumentInCaseWithoutFiling", new Object[] {"newDocumentName", newDocumentName, "documentClass", documentClass, "mimeType", mimeType, "inputStream", inputStream});

		ObjectStore os = CEConnection.getTargetOS();
		// Creates one document with one content element in the target store and does not file it
		// in any folder or return it.
		Document newDocument = Factory.Document.createInstance(os, documentClass);
		ContentElementList newContentElementList = Factory.ContentElement.createList();
		ContentTransfer newDocContent = Factory.ContentTransfer.createInstance(os);		    
		newDocContent.setCaptureSource(inputStream);
		newDocContent.set_ContentType(mimeType);		    
		newContentElementList.add(newDocContent);
		
		newDocument.set_ContentElements(newContentElementList);
		// Check-in, title and MIME type are all queued and committed by the single save below.
		newDocument.checkin(AutoClassify.AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
		newDocument.getProperties().putValue("DocumentTitle", newDocumentName);
		newDocument.set_MimeType(mimeType);
		newDocument.save(RefreshMode.REFRESH);	
		
		ASALogger.debug(logger, "newDocument=" + newDocument);

		ASALogger.exiting(logger, "CEUtil", "createDocumentInCaseWithoutFiling");
		
	}
	
	/**
	 * Collects the users of a group and, recursively, of all its member groups into mapUser keyed
	 * by distinguished name, so a user found through several groups is stored once and later
	 * entries replace earlier ones.
	 */
	@SuppressWarnings("unchecked")
	public static void fetchUsersByGroup(String groupName, Map<String, User> mapUser) throws Exception{
		
		ASALogger.entering(logger, "CEUtil", "fetchUsersByGroup", new Object[] {"groupName", groupName, "mapUser", mapUser});

		ObjectStore os = CEConnection.getTargetOS();
		Group group = Factory.Group.fetchInstance(os.getConnection(), groupName, null);
		// Loads the Users property explicitly before it is read.
		group.fetchProperties(new String[]{"Users"});
		UserSet users = group.get_Users();
		Iterator<User> allUsers = users.iterator();
		while(allUsers.hasNext()){
			User user = allUsers.next();
			mapUser.put(user.get_DistinguishedName(), user);
		}
		
		GroupSet groups = group.get_Groups();
		Iterator<Group> allGroups = groups.iterator();
		while(allGroups.hasNext()){
			Group g = allGroups.next();
			// Each subgroup is fetched again by name through the recursive call and adds its users
			// into the same map.
			fetchUsersByGroup(g.get_Name(), mapUser);
		}
		
		ASALogger.exiting(logger, "CEUtil", "fetchUsersByGroup");	
	}
	
	public static User fetchUser(String userName) throws Exception {
		
		ASALogger.entering(logger, "CEUtil", "fetchUser", new Object[] {"userName", userName});

		ObjectStore os = CEConnection.getTargetOS();
		User user = null;
		try {
			user = Factory.User.fetchInstance(os.getConnection(), userName, null);
		} catch (EngineRuntimeException ex) {
			// A not-found user gives null; any other engine error is logged and rethrown.
			if (ex.getExceptionCode().equals(ExceptionCode.E_OBJECT_NOT_FOUND)) {
				ASALogger.debug(logger, userName + " did not exist in Content Engine.");
				return null;
			} else {
				ASALogger.error(logger, "EngineRuntimeException", ex);
				throw ex;
			}
		} catch (Exception ex) {
			// Other exceptions are logged and not rethrown, so user stays null and null is
			// returned, the same as for a missing user.
			ASALogger.error(logger, "Exception", ex);
		}
		
		ASALogger.debug(logger, "user=" + user);
		
		ASALogger.exiting(logger, "CEUtil", "fetchUser");
		
		return user;
	}
	
	public static Group fetchGroup(String groupName) throws Exception {
		
		ASALogger.entering(logger, "CEUtil", "fetchGroup", new Object[] {"groupName", groupName});

		ObjectStore os = CEConnection.getTargetOS();
		Group group = null;
		try {
			group = Factory.Group.fetchInstance(os.getConnection(), groupName, null);
		} catch (EngineRuntimeException ex) {
			// Same handling as fetchUser: not found gives null, other engine errors are rethrown.
			if (ex.getExceptionCode().equals(ExceptionCode.E_OBJECT_NOT_FOUND)) {
				ASALogger.debug(logger, groupName + " did not exist in Content Engine.");
				return null;
			} else {
				ASALogger.error(logger, "EngineRuntimeException", ex);
				throw ex;
			}
		} catch (Exception ex) {
			// Non-engine exceptions are logged and swallowed, leaving group null as the result.
			ASALogger.error(logger, "Exception", ex);
		}
		
		ASALogger.debug(logger, "group=" + group);
		
		ASALogger.exiting(logger, "CEUtil", "fetchGroup");
		
		return group;
	}	
	public static boolean folderExists(String folderPath) throws Exception {
		
		ASALogger.entering(logger, "CEUtil", "folderExists", new Object[] {"folderPath", folderPath});

		boolean exists = false;
		Folder folder = null;
		ObjectStore os = CEConnection.getTargetOS();
		try {
			folder = Factory.Folder.fetchInstance(os, folderPath, null);
			exists = true;			
		} catch (EngineRuntimeException ex) {
			// Only a not-found error maps to false; every other failure is logged and rethrown.
			if (ex.getExceptionCode().equals(ExceptionCode.E_OBJECT_NOT_FOUND)) {
				ASALogger.debug(logger, "Folder '" +  folderPath + "' did not exist in Content Engine.");
				return false;
			} else {
				ASALogger.error(logger, "EngineRuntimeException", ex);
				throw ex;
			}
		} catch (Exception ex) {
			ASALogger.error(logger, "Exception", ex);
			throw ex;
		}

		ASALogger.debug(logger, "folder=" + folder);
		
		ASALogger.exiting(logger, "CEUtil", "folderExists");
		
		return exists;
	}	
	public static boolean customObjectExists(String customObjectPath) throws Exception {
		ASALogger.entering(logger, "CEUtil", "customObjectExists", new Object[] {"customObjectPath", customObjectPath});
		
		boolean exists = false;
		CustomObject customObject = null;
		ObjectStore os = CEConnection.getTargetOS();
		try {
			customObject = Factory.CustomObject.fetchInstance(os, customObjectPath, null);
			exists = true;
		} catch (EngineRuntimeException ex) {
			// Not found gives false; any other failure is logged and rethrown to the caller.
			if (ex.getExceptionCode().equals(ExceptionCode.E_OBJECT_NOT_FOUND)) {
				ASALogger.debug(logger, "Custom object '" +  customObjectPath + "' did not exist in Content Engine.");
				return false;
			} else {
				ASALogger.error(logger, "EngineRuntimeException", ex);
				throw ex;
			}
		} catch (Exception ex) {
			ASALogger.error(logger, "Exception", ex);
			throw ex;
		}

		ASALogger.debug(logger, "customObject=" + customObject);
		
		ASALogger.exiting(logger, "CEUtil", "customObjectExists");
		
		return exists;
	}	
	public static boolean subscriptionExists(String subscriptionName) throws Exception {
		
		ASALogger.entering(logger, "CEUtil", "subscriptionExists", new Object[] {"subscriptionName", subscriptionName});

		boolean exists = false;
		ObjectStore os = CEConnection.fetchTargetOS();
		SubscriptionSet subscriptions = os.get_Subscriptions();
		Iterator<?> subcriptionsIter = subscriptions.iterator();
		// Scans every subscription in the store without stopping at the first match; the
		// comparison with get_Name is exact and case-sensitive.
		while (subcriptionsIter.hasNext()) {
			Subscription subscription = (Subscription)subcriptionsIter.next();
			String name = subscription.get_Name();
			if (subscriptionName.equals(name)) {
				exists = true;
				ASALogger.debug(logger, "Found subscription " + subscriptionName);
			}
		}
		
		ASALogger.exiting(logger, "CEUtil", "subscriptionExists");
		
		return exists;
	}
	
	public static void createSubscription(String subscriptionName,
			String targetClassName, String actionName, Id[] subscribedEventIds,
			Boolean isSynchronous, Boolean includeSubclasses) {
		
		ASALogger.entering(logger, "CEUtil", "createSubscription", new Object[] {
			"subscriptionName", subscriptionName, "targetClassName", targetClassName, "actionName", actionName, "subscribedEventIds", subscribedEventIds, "isSynchronous", isSynchronous, "includeSubclasses", includeSubclasses
		});
		
		ObjectStore os = CEConnection.fetchTargetOS();
		ClassSubscription subscription = Factory.ClassSubscription.createInstance(os, null);
		// The target class is fetched by name and must exist, or the fetch throws before anything
		// is saved.
		ClassDefinition targetClass = Factory.ClassDefinition.fetchInstance(os, targetClassName, null);
		subscription.set_SubscriptionTarget(targetClass);
		subscription.set_IncludeSubclassesRequested(includeSubclasses);
		
		// The event action is found by display name; only the first result is used, and with no
		// match a null action is set on the subscription.
		String sql = "select this from EventAction where DisplayName = '"
				+ escapeSqlLiteral(actionName) + "'";
		SearchScope search = new SearchScope(os);
		SearchSQL ssql = new SearchSQL(sql);
		IndependentObjectSet customObjSet = search
				.fetchObjects(ssql, Integer.valueOf("10"), null, true);
		Iterator<?> it = customObjSet.iterator();
		EventAction eventAction = null;
		if (it.hasNext()) {
			eventAction = (EventAction) it.next();
		}
		subscription.set_EventAction(eventAction);
		
		SubscribedEventList subEventList = Factory.SubscribedEvent
				.createList();
		// subscribedEventIds must not be null; each id becomes one subscribed event, and
		// getInstance builds the class reference without a server fetch.
		for (Id subscribedEventId : subscribedEventIds) {
			EventClassDefinition evDef = Factory.EventClassDefinition
					.getInstance(os, subscribedEventId);
			SubscribedEvent subEvent = Factory.SubscribedEvent
					.createInstance();
			subEvent.set_EventClass(evDef);
			subEventList.add(subEvent);
		}
		subscription.set_SubscribedEvents(subEventList);
		
		subscription.set_IsSynchronous(isSynchronous);
		subscription.set_DisplayName(subscriptionName);
		// One save commits the subscription with its target, action, events and flags.
		subscription.save(RefreshMode.REFRESH);
		
		ASALogger.exiting(logger, "CEUtil", "createSubscription");

	}
	
	public static boolean checkClassPermission(String className, int accessRequired) {
		
		ASALogger.entering(logger, "CEUtil", "checkClassPermission", new Object[] {"className", className, "accessRequired", accessRequired});

		boolean allowed = false;
		ObjectStore os = CEConnection.fetchTargetOS();
		ClassDefinition cd = Factory.ClassDefinition.fetchInstance(os, className, null);
		int accessAllowedMask = cd.getAccessAllowed();
		// Every bit of accessRequired must be allowed: with accessRequired 0x3, a mask of 0x7
		// gives 0x3 and true, while 0x5 gives 0x1 and false. An accessRequired of 0 is always
		// true.
		allowed = ((accessAllowedMask & accessRequired) == accessRequired);
		
		ASALogger.exiting(logger, "CEUtil", "checkClassPermission", new Object[] {"allowed", allowed});

		return allowed;
	}
	
	public static boolean classDefinitionExists(String className) throws Exception {
		ASALogger.entering(logger, "CEUtil", "classDefinitionExists", new Object[] {"className", className});

		boolean exists = false;
		ClassDefinition cd = null;
		ObjectStore os = CEConnection.getTargetOS();
		try {
			cd = Factory.ClassDefinition.fetchInstance(os, className, null);
			exists = true;
		} catch (EngineRuntimeException ex) {
			// A missing class is reported as E_BAD_CLASSID rather than E_OBJECT_NOT_FOUND, so that
			// is the code mapped to false; any other failure is rethrown.
			if (ex.getExceptionCode().equals(ExceptionCode.E_BAD_CLASSID)) {
				ASALogger.debug(logger, "Class definition '" +  className + "' did not exist in Content Engine.");
				return false;
			} else {
				ASALogger.error(logger, "EngineRuntimeException", ex);
				throw ex;
			}
		} catch (Exception ex) {
			ASALogger.error(logger, "Exception", ex);
			throw ex;
		}
		
		ASALogger.debug(logger, "ClassDefinition=" + cd);
		
		ASALogger.exiting(logger, "CEUtil", "classDefinitionExists");
		
		return exists;
	}
	
}
