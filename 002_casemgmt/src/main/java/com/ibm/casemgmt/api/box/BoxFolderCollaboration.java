/*
 * Manages Box folders, collaborators and review tasks for cases through one Box connection that
 * each object keeps. Creating a case folder walks a fixed hierarchy: a root folder whose id comes
 * from the connection info, then a folder named from the target and solution names, then a folder
 * named for today's date. Each level is found by search or by listing and is created only when it
 * is missing, and the new case folder is then tagged with a metadata entry that holds the case id.
 * A name conflict is resolved by reading that metadata to decide whether the existing folder
 * already belongs to the case. The collaborator methods match users by login when the given id
 * contains "@" and by Box id otherwise, and they convert between permission strings and Box roles.
 */
package com.ibm.casemgmt.api.box;

import com.box.sdk.BoxAPIConnection;
import com.box.sdk.BoxAPIException;
import com.box.sdk.BoxAPIRequest;
import com.box.sdk.BoxCollaboration;
import com.box.sdk.BoxFile;
import com.box.sdk.BoxFolder;
import com.box.sdk.BoxGroup;
import com.box.sdk.BoxItem;
import com.box.sdk.BoxJSONResponse;
import com.box.sdk.BoxUser;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class BoxFolderCollaboration {
	
	/**
	 * One logger is shared by all instances, obtained by a category string rather than by the
	 * class.
	 */
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

	
	/**
	 * Holds the outcome of createCollaboration, and this class fills its package-private fields
	 * directly. errorCode is BOX_SUCCESS_CODE for a newly created folder, or BOX_DUPLICATE_ERROR
	 * when an existing folder with the same name was reused. Because the class is a non-static
	 * inner class, each instance is tied to an enclosing BoxFolderCollaboration.
	 */
	public class BoxFolderResult {
		String id;
		String name;
		String associatedCaseId;
		String parentFolderId;
		int errorCode;
	}
	
	/**
	 * Every BoxFolder, BoxFile and raw BoxAPIRequest built here uses this connection; the
	 * constructor guarantees it is non-null.
	 */
	private  transient  BoxAPIConnection boxAPIConnection = null;
	/**
	 * Read only when the case folder hierarchy is resolved, to get the root folder id.
	 */
	private transient BoxConnectionInfo connectionInfo;
	
	/**
	 * With no connection, this throws a case-management exception keyed by a message id. bcInfo is
	 * stored without a check.
	 */
	public BoxFolderCollaboration(BoxAPIConnection boxConnection, BoxConnectionInfo bcInfo) {
		if(boxConnection == null) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0792E.BOX_INVALID_CONNECTION_TOKEN_ERROR");
		}
		this.boxAPIConnection = boxConnection;	
		this.connectionInfo = bcInfo;
	}
		
	/**
	 * Creates a Box folder for a case and attaches the case metadata if successfully created
	 * @param targetOSName
	 * @param solutionName
	 * @param caseId
	 * @param boxFolderName
	 * @return
	 * @throws Exception
	 */
	public BoxFolderResult createCollaboration(String targetOSName, String solutionName,String caseId, String boxFolderName) throws Exception {
		String collFolderId = null;
		BoxFolderResult folderRslt = new BoxFolderResult();
		// Resolving the parent can create the solution and date folders, and they stay even if
		// creating the case folder below fails.
		BoxFolder parentFolder = getCaseParentFolder(targetOSName,solutionName);
		try {
			BoxFolder.Info collFolderInfo = parentFolder.createFolder(boxFolderName);
			collFolderId = collFolderInfo.getID();
			folderRslt.id = collFolderId;
			folderRslt.name = boxFolderName;
			folderRslt.associatedCaseId = caseId;
			folderRslt.errorCode = BoxConstants.BOX_SUCCESS_CODE;  // success
		}
		catch(BoxAPIException boxEx) {
			// The SDK reports failures as BoxAPIException, and the HTTP status is compared with
			// the duplicate constant to tell a name conflict from other errors.
			if(boxEx.getResponseCode() == BoxConstants.BOX_DUPLICATE_ERROR) {
				CaseMgmtLogger.trace(logger, "Box folder creation fails due to name conflict, folder name:"+boxFolderName);
				// Returns early because the conflict handler decides for itself whether the case
				// metadata still has to be attached.
				return handleBoxFolderConflict(parentFolder.getID(), boxFolderName, caseId, folderRslt);
			}
			else {
				CaseMgmtLogger.error(logger, "Box folder creation fails with box error, Err msg:"+boxEx.getMessage()+", folder name:"+boxFolderName);
				throw boxEx;
			}
		}
		// Metadata is attached only after the folder was created. If this step throws, the folder
		// exists without a case id, and a later call with the same name reaches
		// handleBoxFolderConflict, which attaches the metadata when it reads no case id.
		initializeCollaborationFolder(collFolderId, caseId);
		return folderRslt;
	}
		
	/**
	 * Adds a user as a COLLABORATOR to a folder
	 *
	 * @param boxFolderId
	 * @param userId box user ID or box user email address (ID)
	 * @param permission
	 * @return true if successful otherwise false
	 * @throws Exception 
	 */
	public boolean addCollaborator(String boxFolderId, String userId, String permission) throws Exception {
		BoxFolder folder = new BoxFolder(boxAPIConnection, boxFolderId);
		BoxCollaboration.Info collabInfo = null;
		// A null or unrecognised permission string becomes VIEWER_UPLOADER (see getPermission).
		BoxCollaboration.Role boxRole = getPermission(permission);
		try {
			// Ids that look like email addresses are passed as a login string, so Box can invite
			// by address. Any other value is wrapped as a BoxUser id.
			if(emailAddrID(userId)) {
				collabInfo = folder.collaborate(userId, boxRole);
			}
			else {
				BoxUser boxUser = new BoxUser(boxAPIConnection, userId);
				collabInfo = folder.collaborate(boxUser, boxRole);
			}
		}catch(Exception ex) {
			CaseMgmtLogger.error(logger, ex.getMessage());
			throw ex;
		}
		if(collabInfo != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Updates a user as a COLLABORATOR to a folder
	 *
	 * @param boxFolderId
	 * @param userId box user ID or box user email address (ID)
	 * @param permission
	 * @return true if successful otherwise false
	 */
	public boolean updateCollaborator(String boxFolderId, String userId, String permission) {
		// Decided once, so that every collaborator is compared on the same field: the login for
		// email-style ids, the Box id otherwise. The comparison ignores case.
		boolean bIDIsEmailAddr = emailAddrID(userId);
		boolean foundUser = false;
		BoxFolder folder = new BoxFolder(boxAPIConnection, boxFolderId);
    	BoxCollaboration.Role boxRole = getPermission(permission);
		Collection<BoxCollaboration.Info> collaborators = folder.getCollaborations();
		Iterator<BoxCollaboration.Info> iter = collaborators.iterator();
		while(iter.hasNext()) {
			BoxCollaboration.Info collaborator = iter.next();
			// Collaborations granted to groups or other entities are not users; they are traced
			// and skipped.
			BoxUser.Info boxUser = collaborator.getAccessibleBy() instanceof BoxUser.Info ? (BoxUser.Info)collaborator.getAccessibleBy() : null;
			if(boxUser == null) {
				// getInfo() makes an extra API call only to get the folder name for the trace
				// message.
				CaseMgmtLogger.trace(logger, "Found non-box user as collaborator in folder: "+folder.getInfo().getName());
				CaseMgmtLogger.trace(logger, "Collaborator status: "+collaborator.getStatus());
				continue;
			}
			String boxId;
			if(bIDIsEmailAddr) {
				boxId = boxUser.getLogin();
			}else {
				boxId = boxUser.getID();
			}
			// Only the first match is updated. The method returns false, rather than throwing,
			// when no user collaboration matches.
			if(boxId.equalsIgnoreCase(userId)) {
				// The role is changed on the local info object, and then updateInfo on the
				// collaboration resource sends the change to Box.
				collaborator.setRole(boxRole);
				BoxCollaboration collaboration = collaborator.getResource();
				collaboration.updateInfo(collaborator);
				foundUser = true;
				break;
			}
		}
		return foundUser;
	}
	
	/**
	 * Fetches all collaborators in provided BOX folder
	 *
	 * @param boxFolderId
	 * @return List of ICM collaborator objects
	 */
	public List<Collaborator> fetchCollaborators(String boxFolderId){
		BoxFolder folder = new BoxFolder(boxAPIConnection, boxFolderId);
		Collection<BoxCollaboration.Info> collaborationsInfo = folder.getCollaborations();
		List<Collaborator> icmCollaborators = new ArrayList<Collaborator>();
		Iterator<BoxCollaboration.Info> iter = collaborationsInfo.iterator();
		while(iter.hasNext()) {
			BoxCollaboration.Info boxCollaborationInfo = iter.next();
			// Only user collaborations become Collaborator objects, so the returned list can be
			// shorter than the folder's collaboration count.
			BoxUser.Info boxUser = boxCollaborationInfo.getAccessibleBy() instanceof BoxUser.Info ? (BoxUser.Info)boxCollaborationInfo.getAccessibleBy() : null;
			if(boxUser != null) {
				Collaborator aCollaborator = Collaborator.createfromBoxUser(boxUser);
				aCollaborator.setDateAdded(boxCollaborationInfo.getCreatedAt());
				// The Box role is mapped back to the permission strings that addCollaborator
				// accepts. Roles outside the five known ones come back as "viewer-uploader".
				aCollaborator.setRole(getCasePermission(boxCollaborationInfo.getRole()));
				aCollaborator.setStatusCode(BoxConstants.BOX_SUCCESS_CODE);
				icmCollaborators.add(aCollaborator);
			}else {
				CaseMgmtLogger.trace(logger, "Found non-box user as collaborator in folder: "+folder.getInfo().getName());
				CaseMgmtLogger.trace(logger, "Collaborator status: "+boxCollaborationInfo.getStatus());
			}
		}
		return icmCollaborators;
		
	}
	
	/**
	 * Removes a user as a COLLABORATOR from a folder
	 *
	 * @param boxFolderId
	 * @param userId box user ID or email address (ID)
	 * @return true if successful otherwise false
	 */
	public boolean removeCollaborator(String boxFolderId, String userId) {
		// Uses the same login-or-id matching as updateCollaborator.
		boolean bIDIsEmailAddr = emailAddrID(userId);
		boolean foundUser = false;
		BoxFolder folder = new BoxFolder(boxAPIConnection, boxFolderId);
		Collection<BoxCollaboration.Info> collaborationsInfo = folder.getCollaborations();
		Iterator<BoxCollaboration.Info> iter = collaborationsInfo.iterator();
		while(iter.hasNext()) {
			BoxCollaboration.Info collaborationInfo = iter.next();
			BoxUser.Info boxUser = collaborationInfo.getAccessibleBy() instanceof BoxUser.Info ? (BoxUser.Info)collaborationInfo.getAccessibleBy() : null;
			if(boxUser == null) {
				CaseMgmtLogger.trace(logger, "Found non-box user as collaborator in folder: "+folder.getInfo().getName());
				CaseMgmtLogger.trace(logger, "Collaborator status: "+collaborationInfo.getStatus());
				continue;
			}
			String boxId;
			if(bIDIsEmailAddr) {
				boxId = boxUser.getLogin();
			}else {
				boxId = boxUser.getID();
			}
			if(boxId.equalsIgnoreCase(userId)) {
				// Deletes the collaboration resource, not the user, and stops at the first match.
				collaborationInfo.getResource().delete();
				foundUser = true;
				break;
			}
		}
		return foundUser;
	}
	
	/**
	 * Creates a Box TASK for those corresponding Workflow_task and assigns users
	 *
	 * @param boxFolderId
	 * @param collaborators, a list of collaborators to be assigned the task
	 * @param requestMsg, notes/message of the TASK
	 * @param docName, document to be reviewed
	 * @param deadLine, due date of the task
	 * @return a list of collaborator objects successfully and unsuccessfully assigned
	 * @throws Exception 
	 */
	public List<Collaborator> sendCollaborationRequest(String boxFolderId, List<Collaborator> collaborators, String requestMsg,
			String docName, String deadLine) throws Exception {
		String newDocId = null;
		List<Collaborator> result = new ArrayList<Collaborator>();
		//browse box to see if that document already exists or not
		try {
			// Reuses a direct child with the document name (case-insensitive) if one exists, so
			// repeated requests share one document.
			newDocId = browseFolderContent(boxFolderId, docName);
			if(newDocId == null) {
				//upload the new document which we want the collaborators to review
				newDocId = uploadDoc(boxFolderId, docName);
			}
		}catch(Exception ex) {
			throw ex;
		}
		//new documents uploaded, then create task
		String taskId = createTask(newDocId, requestMsg, deadLine);
		
		Iterator<Collaborator> iter = collaborators.iterator();
		while(iter.hasNext()) {
			Collaborator collaborator = iter.next();
			//check if that user already a collaborator of that folder,
			//if not a Task request cannot be made
			if(isValidCollaborator(boxFolderId, collaborator.getId())){
				// An exception from assignTask ends the loop and discards the results gathered so
				// far.
				Collaborator col = assignTask(taskId, collaborator.getId());
				result.add(col);
			}else {
				// Collaborators who are not on the folder are returned as given, with
				// BOX_FAILURE_CODE. The result therefore holds one entry per input, in input
				// order.
				collaborator.setStatusCode(BoxConstants.BOX_FAILURE_CODE);
				result.add(collaborator);
			}
		}
		return result;
	}
	
	/**
	 * Deletes Box collaboration folder
	 *
	 * @param boxFolderId
	 * @param caseId
	 * @return true if successful otherwise false
	 */
	protected boolean deleteCollaboration(String boxFolderId, String caseId) {
		BoxFolder boxFldr = new BoxFolder(this.boxAPIConnection, boxFolderId);		
		try{
			// Fetching the info costs an API call before the delete, and a missing folder fails
			// here with 404 as well.
			logger.debug("Deleting folder name:"+boxFldr.getInfo().getName());
			// The true argument makes the delete recursive, so the folder is removed together with
			// its contents.
			boxFldr.delete(true);
		}catch(BoxAPIException boxEx) {
			// A 404 means the folder is already gone and is reported as success, so repeating a
			// delete does not fail.
			if(boxEx.getResponseCode()==404) {
				return true;
			}
			throw boxEx;
		}
		return true;
	}
	
	private Collaborator assignTask(String taskId, String userId) throws Exception {
		// The endpoint name is appended directly to the connection's base URL, so that base must
		// end with a path separator.
		StringBuilder strBuilder = new StringBuilder(boxAPIConnection.getBaseURL()).append("task_assignments");
		
		URL url = new URL(strBuilder.toString());
		BoxAPIRequest boxRequest = new BoxAPIRequest(boxAPIConnection, url, "POST");
		JSONObject jsonTaskAssignParam = new JSONObject();
		JSONObject jsonTaskObj = new JSONObject();
		jsonTaskObj.put("id", taskId);
		jsonTaskObj.put("type", "task");
		JSONObject jsonUserObj = new JSONObject();
		jsonUserObj.put("id", userId);
		jsonTaskAssignParam.put("task", jsonTaskObj);
		jsonTaskAssignParam.put("assign_to", jsonUserObj);
		// The body has the form {"task":{"id":taskId,"type":"task"},"assign_to":{"id":userId}}.
		boxRequest.setBody(jsonTaskAssignParam.toString());
		BoxJSONResponse response = (BoxJSONResponse)boxRequest.send();
		
		// The assigned_to object in the response is copied to the keys id, emailId and name, which
		// Collaborator.createfromJson reads.
		JSONObject jsonTaskReturned = OrderedJSONObject.parse(response.getJSON());
		JSONObject taskAssignedObject = new JSONObject();
		JSONObject assignedToObj = (JSONObject)jsonTaskReturned.get("assigned_to");
		taskAssignedObject.put("id", (String) assignedToObj.get("id"));
		taskAssignedObject.put("emailId", (String) assignedToObj.get("login"));
		taskAssignedObject.put("name", (String)assignedToObj.get("name"));
		Collaborator collaborator = Collaborator.createfromJson(taskAssignedObject);
		collaborator.setStatusCode(BoxConstants.BOX_SUCCESS_CODE);
		return collaborator;
	}
	
	private BoxFolderResult handleBoxFolderConflict(String parentId, String boxFolderName, String caseId, BoxFolderResult folderRslt) throws Exception {
		// Looks the folder up under the same parent where creation failed, because the conflict
		// reply itself is not parsed for an id.
		String collFolderId = searchFolder(boxFolderName, parentId);
		logger.debug("Found already created box folder:"+boxFolderName);
		folderRslt.id = collFolderId;
		// The duplicate code stays set on every path, including the one where metadata is attached
		// now, so callers can tell the folder was reused.
		folderRslt.errorCode = BoxConstants.BOX_DUPLICATE_ERROR; //conflict
		folderRslt.associatedCaseId = caseId;
		//now we have found the box folder, if that folder has case information attached
		String existingCaseId = getFolderMetadata(collFolderId);
		// There are three outcomes. With no case id, the folder is tagged for this case. With the
		// same id, ignoring case, the result is returned unchanged. With a different id, for
		// example a folder tagged "A" and requested for "B", associatedCaseId is set to "A" so the
		// caller can detect the mismatch.
		if(existingCaseId == null) {
			//folder creation succeeded before, but for some unknown reason 
			//the metadata was never created or failed to create
			//now we need to reassociate this case with existing box folder
			logger.debug("Reassign Case if to existing box folder:"+boxFolderName);
			initializeCollaborationFolder(collFolderId, caseId);
		}else if(existingCaseId.equalsIgnoreCase(caseId)) {
			//okay, that folder is exactly what the user has assigned
			//since folder might have been created the second time
			return folderRslt;
		}else {
			logger.debug("Unexpected Error");
			logger.debug("Found unmatched CaseId on existed box folder:"+existingCaseId+", expected CaseId:"+caseId);
			folderRslt.associatedCaseId = existingCaseId;
		}
		return folderRslt;
	}
	
	private void initializeCollaborationFolder(String collFolderId,String caseId) throws Exception { 	
		String boxTemplateId = getMetaDataTemplateId();
		// Produces a POST to folders/{id}/metadata/enterprise/{template}, whose JSON body carries
		// the case id as the single template property.
		String folderMetadataRequestStr = generateFolderMetadataRequest(collFolderId, boxTemplateId);
		URL url = new URL(folderMetadataRequestStr);
		BoxAPIRequest boxRequest = new BoxAPIRequest(boxAPIConnection, url, "POST");
		boxRequest.addHeader("Content-Type", "application/json");
		JSONObject jsonTemplateProps = new JSONObject();
		jsonTemplateProps.put("CmAcmCaseIdentifier", caseId);
		boxRequest.setBody(jsonTemplateProps.toString());
		boxRequest.send();
	}
	
	private String generateFolderMetadataRequest(String folderId, String templateId) {
		// For folder id 123 this yields base +
		// "folders/123/metadata/enterprise/CmAcmBoxCollaborationTemplate". The same URL serves
		// both reading and creating metadata.
		StringBuilder strBuilder = new StringBuilder(boxAPIConnection.getBaseURL());
		strBuilder.append("folders");
		strBuilder.append("/").append(folderId);
		strBuilder.append("/").append("metadata");
		strBuilder.append("/").append("enterprise");
		strBuilder.append("/").append(templateId);
		return strBuilder.toString();
	}
	
	//given Box folder id, find if case metadata is associated with that folder or not
	//if associated, return case identifier
	//if NOT associated then return null
	private String getFolderMetadata(String folderId) throws Exception {
		String boxTemplateId = getMetaDataTemplateId();
		String folderMetadataRequestStr = generateFolderMetadataRequest(folderId, boxTemplateId);
		URL url = new URL(folderMetadataRequestStr);
		BoxAPIRequest boxRequest = new BoxAPIRequest(boxAPIConnection, url, "GET");
		BoxJSONResponse response = (BoxJSONResponse)boxRequest.send();
		JSONObject jsonTemplateReturned = OrderedJSONObject.parse(response.getJSON());
		// Returns null when the response has no case id property, which handleBoxFolderConflict
		// treats as an untagged folder.
		String folderdata = (String)jsonTemplateReturned.get("CmAcmCaseIdentifier");
		return folderdata;
	}
	
	private String uploadDoc(String folderId, String docName) throws Exception{
		String docId = null;
		BoxFolder folder = new BoxFolder(boxAPIConnection, folderId);
		try {
				//open the empty placeholder resource to upload
				InputStream fis = this.getClass().getResourceAsStream("/empty.txt");
				BoxFile.Info docInfo = folder.uploadFile(fis, docName);
				docId = docInfo.getID();
				// The name is set again and pushed with updateInfo after the upload, keeping the
				// stored name equal to docName.
				docInfo.setName(docName);
				BoxFile file = new BoxFile(boxAPIConnection, docId);
				file.updateInfo(docInfo);
				fis.close();
		}catch(IOException ex) {
			// Only IOException is caught here; Box API errors pass straight through to the caller.
			ex.printStackTrace();
			throw ex;
		}
		return docId;
	}
	
	private String createTask(String docId, String message, String dueDate) throws Exception {		
		String urlStr = boxAPIConnection.getBaseURL()+"tasks";
		URL url = new URL(urlStr);
		BoxAPIRequest boxRequest = new BoxAPIRequest(boxAPIConnection, url, "POST");
		JSONObject jsonTaskParam = new JSONObject();
		JSONObject jsonDoc = new JSONObject();
		jsonDoc.put("type", "file");
		jsonDoc.put("id", docId);
		jsonTaskParam.put("item", jsonDoc);
		// Every task is created with the "review" action.
		jsonTaskParam.put("action", "review");
		jsonTaskParam.put("message", message);
		// The value "None", in any case, means no due date. Any other string is sent unchanged as
		// due_at, so the caller must supply the format Box expects.
		if(!dueDate.equalsIgnoreCase("None")) {
			jsonTaskParam.put("due_at", dueDate);
		}
		boxRequest.setBody(jsonTaskParam.toString());
		BoxJSONResponse response = (BoxJSONResponse)boxRequest.send();
		JSONObject jsonTaskReturned = OrderedJSONObject.parse(response.getJSON());
		// toString() is used so that the id is returned as text whatever JSON type the parser gave
		// it.
		return jsonTaskReturned.get("id").toString();
	}
	
	
	/**
	 * Matching ignores case, and null or unknown strings fall back to VIEWER_UPLOADER. For
	 * example, "Viewer" gives VIEWER and "editor" gives VIEWER_UPLOADER.
	 */
	private BoxCollaboration.Role getPermission(String permStr) {
		if(permStr == null) {
			return BoxCollaboration.Role.VIEWER_UPLOADER;
		}
		if(permStr.equalsIgnoreCase("previewer")) {
			return BoxCollaboration.Role.PREVIEWER;
		}
		if(permStr.equalsIgnoreCase("uploader")) {
			return BoxCollaboration.Role.UPLOADER;
		}
		if(permStr.equalsIgnoreCase("viewer")) {
			return BoxCollaboration.Role.VIEWER;
		}
		if(permStr.equalsIgnoreCase("previewer-uploader")) {
			return BoxCollaboration.Role.PREVIEWER_UPLOADER;
		}
		if(permStr.equalsIgnoreCase("viewer-uploader")) {
			return BoxCollaboration.Role.VIEWER_UPLOADER;
		}
		
		return BoxCollaboration.Role.VIEWER_UPLOADER;
	}
	
	/**
	 * This is the reverse of getPermission for the five roles it knows; a null or any other role
	 * reads back as "viewer-uploader".
	 */
	private String getCasePermission(BoxCollaboration.Role boxRole) {
		if(boxRole == null) {
			return "viewer-uploader";
		}
		if(boxRole== BoxCollaboration.Role.PREVIEWER ) {
			return "previewer";
		}
		if(boxRole== BoxCollaboration.Role.UPLOADER ) {
			return "uploader";
		}
		if(boxRole== BoxCollaboration.Role.VIEWER ) {
			return "viewer";
		}
		if(boxRole== BoxCollaboration.Role.PREVIEWER_UPLOADER ) {
			return "previewer-uploader";
		}
		if(boxRole== BoxCollaboration.Role.VIEWER_UPLOADER ) {
			return "viewer-uploader";
		}
		return "viewer-uploader";
	}
	
	private boolean emailAddrID(String userId) {
		// The "@" must come after the first character: "a@b" counts as an email and "@b" does not.
		// A null userId throws NullPointerException.
		if(userId.indexOf("@") > 0 ) {
			return true;
		}
		return false;
	}
	
	private String getMetaDataTemplateId() {
		// One fixed template key is used both when attaching and when reading case metadata, so
		// the two paths address the same metadata instance.
		return "CmAcmBoxCollaborationTemplate";
	}
	
	private BoxFolder getICMRootFolder() {
		// This only builds a folder handle from the configured id; Box is not called until the
		// folder is used.
		String rootFolderId = connectionInfo.getICMBoxRootFolderId();
		BoxFolder caseBoxFolder = new BoxFolder(boxAPIConnection, rootFolderId);
		return caseBoxFolder;
	}

	/**
	 * Finds or creates the hierarchy root > targetOS_solution_name > CaseDate(today's date)
	 * and returns the CaseDate folder
	 */
	private BoxFolder getCaseParentFolder(String targetOSName, String solutionName) throws Exception {

		BoxFolder icmRootFolder = getICMRootFolder();
		BoxFolder boxSolutionFolder = getSolutionFolder(icmRootFolder, targetOSName,solutionName);
		// The format yyyyMMdd in the JVM's default time zone gives an eight-digit, zero-padded
		// folder name, so each day gets one date folder per solution.
		String todayStr = getTodayDateStr();
		String parentFolderId = searchFolder(todayStr,boxSolutionFolder.getID());
		if(parentFolderId == null) {
			// Creation happens only when the search and listing both found nothing;
			// createCaseDateFolder handles the case where another request creates the folder
			// first.
			return createCaseDateFolder(boxSolutionFolder, todayStr);
		}
		return new BoxFolder(boxAPIConnection, parentFolderId);
			
	}
	
	/**
	 * Finds against ICM root folder for a folder name
	 * If not found, a new folder will be created
	 *
	 * @param icmRootFolder
	 * @param targetOSName
	 * @param solutionName
	 * @return Box folder
	 * @throws Exception 
	 */
	private BoxFolder getSolutionFolder(BoxFolder icmRootFolder, String targetOSName, String solutionName) throws Exception {
		BoxFolder boxSolFolder = null;
		// Joins the two names with an underscore, so "OS1" and "Sol" give the folder name
		// "OS1_Sol".
		String uniqueSolName = generateSolutionFolderName(targetOSName, solutionName);

		String solFolderId = searchFolder(uniqueSolName, icmRootFolder.getID());
		if(solFolderId == null) {
			// Any error from creating the folder here, including a name conflict, goes to the
			// caller.
			BoxFolder.Info newFolderInfo = icmRootFolder.createFolder(uniqueSolName);
			boxSolFolder = new BoxFolder(boxAPIConnection, newFolderInfo.getID());
		}else {
			boxSolFolder = new BoxFolder(boxAPIConnection, solFolderId);	
		}
		return boxSolFolder;
	}
	
	private BoxFolder createCaseDateFolder(BoxFolder solutionFolder,String dateStr) throws Exception {
		BoxFolder caseDateFolder = null;
		try {
			BoxFolder.Info newFolderInfo = solutionFolder.createFolder(dateStr);
			caseDateFolder = new BoxFolder(boxAPIConnection, newFolderInfo.getID());
		}catch(BoxAPIException boxEx) {
			// A conflict means the date folder appeared between the search and the create, so it
			// is looked up again instead of failing.
			if(boxEx.getResponseCode()==BoxConstants.BOX_DUPLICATE_ERROR) {//conflict
				String folderId = searchFolder(dateStr,solutionFolder.getID());	
				caseDateFolder = new BoxFolder(boxAPIConnection, folderId);
			}else {
				throw boxEx;
			}
		}
		return caseDateFolder;
	}

	private String searchFolder(String folderName, String parentFolderId) throws Exception{
		String fId = null;
		StringBuilder strBuilder = new StringBuilder(boxAPIConnection.getBaseURL()).append("search?");
		// The name is URL-encoded as UTF-8, and String.valueOf turns a null name into the text
		// "null". The parent id is appended without encoding.
		strBuilder.append("query=").append(URLEncoder.encode(String.valueOf(folderName), "UTF-8"));
		strBuilder.append("&type=folder");
		strBuilder.append("&scope=user_content");
		// The ancestor filter limits results to items under the parent, which can include deeper
		// descendants as well as direct children.
		strBuilder.append("&ancestor_folder_ids="+parentFolderId);
		try {
			URL url = new URL(strBuilder.toString());
			BoxAPIRequest boxRequest = new BoxAPIRequest(boxAPIConnection, url, "GET");
			BoxJSONResponse response = (BoxJSONResponse)boxRequest.send();
			JSONObject jsonSearchReturned = OrderedJSONObject.parse(response.getJSON());
			// When the search returns no results, the method falls back to listing the parent's
			// children directly. When there are results but no exact name match, it returns null
			// without listing.
			if((Long)jsonSearchReturned.get("total_count") > 0) {
				JSONArray entries = (JSONArray)jsonSearchReturned.get("entries");			
				if(entries != null) {
					for(int i=0;i<entries.size();i++) {
						JSONObject fldr = (JSONObject)entries.get(i);
						String name = (String)fldr.get("name");
						// Box search matches loosely, so the entries are filtered to the first
						// name equal to the query, ignoring case.
						if(name.equalsIgnoreCase(folderName)) {
							fId =(String) fldr.get("id");
							logger.debug("Found box folder:"+name);
							break;
						}
					}
				}
			}else {
				logger.debug("Box search cannot find folder:"+folderName);
				logger.debug("Now need to browse for it.");
				fId = browseFolderContent(parentFolderId,folderName);
			}
		}catch(Exception ex) {
			throw ex;
		}	
		return fId;
	}
	
	
	private String generateSolutionFolderName(String targetOSName, String solutionName) {
		StringBuilder strBuilder = new StringBuilder(targetOSName);
		strBuilder.append("_");
		strBuilder.append(solutionName);
		return strBuilder.toString();
	}
	
	private String browseFolderContent(String fId, String folderName) {
		
		String result = null;
		BoxFolder aFolder = new BoxFolder(boxAPIConnection, fId);
		// Requests only the minimal field set and walks every child through the SDK iterable. It
		// returns the first file or folder whose name matches, ignoring case, and returns null
		// when folderName is null.
		Iterable<BoxItem.Info>  folderContent = aFolder.getChildren(BoxConstants.BOX_MIN_FOLDER_PROPS);
		Iterator<BoxItem.Info>  iter = folderContent.iterator();
		while(iter.hasNext()) {
			BoxItem.Info infoObj = iter.next();
			if(folderName != null) {
				if(infoObj.getName().equalsIgnoreCase(folderName)) {
					return infoObj.getID();
				}
			}
		}
		return result;
	}

	private boolean isValidCollaborator(String fId, String Id) {
		BoxFolder aFolder = new BoxFolder(boxAPIConnection, fId);
		Collection<BoxCollaboration.Info>  collaborators = aFolder.getCollaborations();
		Iterator<BoxCollaboration.Info>  iter = collaborators.iterator();
		while(iter.hasNext()) {
			BoxCollaboration.Info collaborator = iter.next();
			// Compares Id, ignoring case, against user ids and against the ids of other
			// collaborators, which are read as groups.
			if(collaborator.getAccessibleBy() instanceof BoxUser.Info) {
				BoxUser.Info info = (BoxUser.Info)collaborator.getAccessibleBy();
				if(info.getID().equalsIgnoreCase(Id)) {
					return true;
				}
			}else if(collaborator.getAccessibleBy() != null) {
				//any other collaborator with an accessible-by entity is treated as a group
				BoxGroup.Info  info = (BoxGroup.Info )collaborator.getAccessibleBy();
				if(info.getID().equalsIgnoreCase(Id)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private String getTodayDateStr() {
		// A new formatter is built on each call rather than kept in a field, because
		// SimpleDateFormat instances hold mutable state.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar c1 = Calendar.getInstance();
		return sdf.format(c1.getTime());
	}

}
