package com.ibm.casemgmt.api.box;

import com.box.sdk.BoxAPIConnection;
import com.filenet.api.collection.FolderSet;
import com.filenet.api.collection.IndependentObjectSet;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.UpdatingBatch;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.property.FilterElement;
import com.filenet.api.property.Properties;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.Case;
import com.ibm.casemgmt.api.CaseType;
import com.ibm.casemgmt.api.constants.ModificationIntent;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.api.properties.CaseMgmtProperty;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.json.java.JSONObject;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides all work related to Box collaboration, including create, update and delete folder/user
 * collaboration.
 */
public final class CaseBoxCollaboration
{

    private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");
    private Id caseId;
    private ObjectStoreReference targetOSRef;
    private String boxFolderId;
    private String connectionName;
    
    private BoxAdministration boxAdmin;
    
    private static final  String selectClause = "SELECT Id, FolderName, CmAcmBoxFolderId FROM CmAcmCaseBoxCollaborationFolder";

    /**
     * Return structure for Box collaboration request. This class is used to return status to client.
     *
     */
    public final class CollaborationResult
    {
        /** The box folder ID. */
        public String boxFolderId;
        /** The P8 folder name. */
        public String p8FolderName;
        int statusCode;
        String errorMsg;
        
        /** The Constructor used to form result. */
        public CollaborationResult(String folderId, String folderName, int code, String errMsg)
        {
        	boxFolderId = folderId;
        	p8FolderName = folderName;
        	statusCode = code;
        	errorMsg = errMsg;
        }
        
        /**
         * Serializes to JSON object so that it can be returned by a REST API
         */
        public JSONObject toJson()
        {
        	JSONObject jsonRs = new JSONObject();
            jsonRs.put("boxFolderId", boxFolderId);
            jsonRs.put("p8FolderName", p8FolderName);
            // errorMsg is not serialized; only the folder id, folder name and status code reach
            // the client.
            jsonRs.put("statusCode", statusCode);
            return jsonRs;
        }
    }    
    
    /**
     * Constructs instance of CaseBoxCollaboration class. The parameters pertain to information
     * required to get Box repo/box folder associated with Target OS. The parameter options would
     * vary depending on what APIs the caller is planning to use.
     * 
     * @param targetOsRef - Target Object Store reference.
     * @param caseId - The Case where Box collaboration is to be performed. Case will have Box folder /metadata
     * 
     */
    public CaseBoxCollaboration(ObjectStoreReference targetOsRef, Id caseId)
    {
    	// The three object-store constructors share this default connection name. The
    	// BoxAdministration constructor leaves it and targetOSRef null, so only searchBoxUsers and
    	// configureBoxCollaboration work on such an instance.
    	connectionName = "IBM Case Manager"; 
    	this.caseId = caseId;
    	this.targetOSRef = targetOsRef;
    	boxFolderId = null;
    	boxAdmin = null;
    }

    /**
     * Constructs instance of CaseBoxCollaboration class. The parameters pertain to information
     * required to get Box repo/box folder associated with Target OS. The parameter options would
     * vary depending on what APIs the caller is planning to use.
     * 
     * @param targetOsRef - Target Object Store reference.
     * @param caseId - The Case where Box collaboration is to be performed. If Case has Box folder reference, there is no need to specify boxFolderId.
     * @param boxFolderId - The Box folder Id. If client knows the folder id then specify the value here.
     * 
     */
    public CaseBoxCollaboration(ObjectStoreReference targetOsRef, Id caseId, String boxFolderId)
    {
    	connectionName = "IBM Case Manager"; 
    	this.caseId = caseId;
    	this.targetOSRef = targetOsRef;
    	this.boxFolderId = boxFolderId;
    	boxAdmin = null;
    }
    
    /**
     * Constructs instance of CaseBoxCollaboration class. The parameters pertain to information
     * required to get Box repo/box folder associated with Target OS. The parameter options would
     * vary depending on what APIs the caller is planning to use.
     * 
     * @param targetOsRef - Target Object Store reference.
     */
    public CaseBoxCollaboration(ObjectStoreReference targetOsRef)
    {
    	connectionName = "IBM Case Manager";
    	this.caseId = null;
    	this.targetOSRef = targetOsRef;
    	this.boxFolderId = null;
    	boxAdmin = null;
    }    

    /**
     * Constructs instance of CaseBoxCollaboration class using an existing Box administration service.
     * 
     * @param boxAdmin - Box administration service
     */
    public CaseBoxCollaboration(BoxAdministration boxAdmin)
    {
    	this.connectionName = null;
    	this.caseId = null;
    	this.targetOSRef = null;
    	this.boxFolderId = null;
    	this.boxAdmin = boxAdmin;
    }
    
    /**
     * Constructs instance of CaseBoxCollaboration class.
     * 
     * @param connectionName - Box connection name defined on the target OS
     * @param targetOsRef - Target Object Store reference that contains admin objects (e.g. folder)
     */
    public CaseBoxCollaboration(String connectionName, ObjectStoreReference targetOsRef)
    {
    	this.connectionName = connectionName; 
    	this.caseId = null;
    	this.targetOSRef = targetOsRef;
    	this.boxFolderId = null;
    	boxAdmin = null;
    }

    /**
     * Used to search Box users. Alternatively can be used by the caller to retrieve a pool of BoxCollaborators
     * for searchUserToAddtoCollaboration window. Method utilizes Box Administration class to search users.
     *
     * @param searchFilter for the user's name or email address
     * @param limit on num of users
     * @return List of Box User Info objects.
     * @throws Exception on error in Box API call
     */
    public List<Collaborator> searchBoxUsers(String searchFilter, int limit) throws Exception
    {
        // The administration service is reused across calls once created or injected.
        BoxAdministration boxAdmin = getAdministrationService();
        return boxAdmin.searchBoxUsers(searchFilter, limit);
    }

    /**
     * Used by admin to configure Box collaboration for an Icm solution. Method utilizes Box Administration
     * class to created the metadata template and cm folder structure and return Id of root ICM folder.
     * 
     * @return The root ICM folder Id. 
     * @throws Exception  on error in Box API call
     */
    public String configureBoxCollaboration() throws Exception
    {
    	BoxAdministration boxAdmin = getAdministrationService();
    	boxAdmin.createMetadataTemplate();
    	String icmRootFolderId = boxAdmin.createICMFolderStructure();
    	
    	return icmRootFolderId;
    }
    
    /**
     * Utility method to retrieve Box repo Id from ObjectStore admin configuration
     *
     * @throws Exception exception while invoking Box API
     * @return The box repo ID.
     */
    public String retrieveBoxRepositoryId() throws Exception
    {
        BoxConnectionInfo boxConnectionObj = BoxConnectionInfo.retrieveBoxConnectionInfo(connectionName, targetOSRef);        
        
        return boxConnectionObj.getRepoId();
    }        
    
    /**
     * Send Box collaboration request using the user collaboration model. In this model user can
     * submit a request for Box collaboration using API in the client side program. This method
     * requires the CaseBoxCollaboration object to be associated with the Case, using the
     * constructor that accepts Case reference.
     *
     * @param collaborators The Box users to collaborate with.
     * @param msg Any comments while requesting Box collaboration
     * @param fileName The file name
     * @param dueDate The due date
     *  
     * @return list of Box Collaborators holding status about each user    
     * @throws Exception on error
     */
    public List<Collaborator> submitRequest(
        List<Collaborator> collaborators,
        String msg,
        String fileName,
        String dueDate
        ) throws Exception
    {
		// boxFolderId is used as given when set; otherwise it is read from the case's proxy folder.
		String folderId = (boxFolderId != null) ? boxFolderId : getBoxFolderId();
		BoxFolderCollaboration boxCollaboration = getCollaborationService();
		return boxCollaboration.sendCollaborationRequest(folderId, collaborators, msg, fileName, dueDate);
    }
    
    /**
     * Retrieves Box collaborators of the Box folder associated with case.
     * \n Prereqs: caseId and target OS were specified using the constructor.
     * 
     * @return List of collaborators in internal representation.
     * @throws Exception thrown for any of the following:
     * 		- box error while invoking API
	 *		- required member variable is null: caseId or target os ref
     */
    public List<Collaborator> retrieveCollaborators() throws Exception
    {
    	// Both fields are needed because getBoxFolderId may have to query the proxy folder of the
    	// case.
    	if (caseId != null && targetOSRef != null) {
			BoxFolderCollaboration boxCollaboration = getCollaborationService();
			List<Collaborator> boxUsers = boxCollaboration.fetchCollaborators(getBoxFolderId());		
			return boxUsers;
    	} else
    		throw ApiBridge.getCaseMgmtExceptionClassBridge().
    			createException("A0794E.BOX_INVALID_MEMBER_VARIABLE_ERROR");
    }
    
    /**
	 * Create/Delete/Modify collaborators associated to a box folder associated
	 * with the case. \n Prereqs: The Box Collaboration was created and the
	 * client code obtained the list of existing collaborators
	 * 
	 * @param collaborators	 
	 *                <br>- Action: A value specifying what update action to be performed on collaborator.
	 *                           Possible values are add , modify , or	remove	              
	 *                <br>- Id: The ID of the collaborator's Box account.
	 *                <br>- emailId: The email ID of the collaborator's Box account 
	 *                <br>- Role: The role for the collaborator.
	 * @return list of Box Collaborators with status information (HTTP codes)
	 *                      
	 * @throws Exception -thrown when any of the following is true
	 *		- boxFolderId is not set.
	 *		- a collaborator to remove or modify has no Id.
	 *		- attempts to remove all users associated with the folder.
	 *		- box error while invoking box API                   
	 */
	public List<Collaborator> updateCollaborators(List<Collaborator> collaborators) throws Exception
    {
    	boolean removeValidated = false;
		// The Box login happens before the boxFolderId check, so a missing folder id still costs a
		// login.
		BoxFolderCollaboration boxCollaboration = getCollaborationService();

		if (boxFolderId == null)
			throw ApiBridge.getCaseMgmtExceptionClassBridge().
				createException("A0794E.BOX_INVALID_MEMBER_VARIABLE_ERROR");
		
    	for (final Iterator<Collaborator> iter = collaborators.iterator(); iter.hasNext();) {
    		boolean bSuccess = false;
    		Collaborator collaborator = iter.next();
    		String action = collaborator.getAction();
    		String idOrEmailAddr = collaborator.getId();
    		// A null action throws NullPointerException. An unrecognized action makes no Box call
    		// and is reported with status 500.
    		if (action.equalsIgnoreCase("add")) {
    			// An add may name the user by email when no Box id is given; remove and modify
    			// require the id.
    			if (idOrEmailAddr == null)
    				idOrEmailAddr = collaborator.getEmailId();
    			bSuccess = boxCollaboration.addCollaborator(boxFolderId, idOrEmailAddr, collaborator.getRole());
    		} else if (action.equalsIgnoreCase("remove")) {
    			if (idOrEmailAddr == null)
        			throw ApiBridge.getCaseMgmtExceptionClassBridge().
                    createException("A0797E.BOX_COLLABORATOR_INVALID_ERROR");
    			// The check runs once, at the first remove, over the whole list. Entries earlier
    			// in the list have already been sent to Box by then. It calls
    			// retrieveCollaborators, so a remove also needs caseId and targetOSRef, while add
    			// and modify do not.
    			if (!removeValidated)	
    				removeValidated = validateCollaboratorRemoval(collaborators);
    			bSuccess = boxCollaboration.removeCollaborator(boxFolderId, idOrEmailAddr);
    		} else if (action.equalsIgnoreCase("modify")) {
    			if (idOrEmailAddr == null)
        			throw ApiBridge.getCaseMgmtExceptionClassBridge().
                    createException("A0797E.BOX_COLLABORATOR_INVALID_ERROR");
    			bSuccess = boxCollaboration.updateCollaborator(boxFolderId, idOrEmailAddr, collaborator.getRole());
    		}
    		
    		// Status is written onto the caller's own objects, and the same list is returned.
    		if (bSuccess)
    			collaborator.setStatusCode(BoxConstants.BOX_SUCCESS_CODE);
    		else
    			collaborator.setStatusCode(BoxConstants.BOX_FAILURE_CODE);
    	}
    	
    	return collaborators;
    }
    
    /**
     * Creates a Box folder for collaboration and  adds Collaborator to it.
     * After creating the folder, a P8 proxy folder is added to case which is used
     * internally for collaboration operations.
     * 
     * \n Prereqs: This object was created with the caseId specified using constructor.
     * 
     * @param boxFolderName The new Box folder name.
     * @param collaborators The create argument; the first entry is added as collaborator:
     *         		<br>- Id: The id of the Box User (may be not provided)
     *           	    <br>- Role: The access role of the creator (may be not provided)
     *                  <br>- EmailId: The email ID of the collaborator's Box account 
     * @return  Information describing collaboration result.
     * @throws Exception - thrown for any of the following:
     *		- caseId or target os ref is null.
     *		- collaboration already exists
     *		- Box collaboration is not enabled for the case type
     *		- retrieving folder properties failed
     */
    @SuppressWarnings("unchecked")
	public CollaborationResult createCollaboration(String boxFolderName, List<Collaborator> collaborators) throws Exception
    {
     	CollaborationResult collResult = null;
    	
		if (caseId != null && targetOSRef != null) {
			// Checked before any Box call, so a case already flagged fails without touching Box.
			if (collaborationCreated())
	    		throw ApiBridge.getCaseMgmtExceptionClassBridge().
	            	createException("A0790E.BOX_COLLABORATION_CONFLICT_ERROR", boxFolderName);	    		
			
			Case caseObj = Case.getFetchlessInstance(targetOSRef, caseId);
			CaseType caseType = caseObj.getCaseType();
			Folder caseFolder = caseObj.getFolderReference().fetchCEObject();
			FolderSet subFolders = caseFolder.get_SubFolders();
			for (final Iterator iterFs = subFolders.iterator(); iterFs.hasNext();) {
				Folder folder = (Folder) iterFs.next();
				// The comparison uses the current, possibly already suffixed, name. If "Docs" and
				// a later "Docs_Box" both exist, "Docs" becomes "Docs_Box_Box".
				if (folder.get_Name().equalsIgnoreCase(boxFolderName))
					boxFolderName += "_Box";
			}
			if (!isBoxCollaborationEnabled(caseType)) {
				// If Box collaboration not enabled, throw error
				throw ApiBridge.getCaseMgmtExceptionClassBridge().
					createException("A0795E.BOX_COLLABORATION_NOT_ENABLED_ERROR");
			}
			String solName = caseType.getSolutionName();

			ObjectStore tos = targetOSRef.fetchCEObject();
			String targetOSName = tos.get_SymbolicName();
			BoxFolderCollaboration boxCollaboration = getCollaborationService();
			// The Box folder is created before the collaborator list is read. An empty list
			// therefore throws IndexOutOfBoundsException after the folder exists in Box.
			BoxFolderCollaboration.BoxFolderResult BoxFolderRslt = boxCollaboration.createCollaboration(targetOSName, solName, caseId.toString(), boxFolderName);
			
			//add first collaborator in the list
			String boxUserId = collaborators.get(0).getId();
			if (boxUserId == null)
				boxUserId = collaborators.get(0).getEmailId();
			// 200 means the Box folder was created, and 409 means a folder with that name already
			// exists.
			if (BoxFolderRslt.errorCode == BoxConstants.BOX_SUCCESS_CODE) {
				// Caches the new id on this instance so later calls skip the proxy-folder lookup.
				boxFolderId = BoxFolderRslt.id;
				String permission = collaborators.get(0).getRole();
				// The result of adding the first collaborator is not checked; the collaboration is
				// reported with status 200 either way.
				boxCollaboration.addCollaborator(BoxFolderRslt.id, boxUserId, permission);		
				Folder proxyFolder = createProxyFolderAndUpdateCase(caseObj, boxFolderName, boxFolderId);
				collResult = new CollaborationResult(boxFolderId, proxyFolder.get_FolderName(), 200, null);
			} else if (BoxFolderRslt.errorCode == BoxConstants.BOX_DUPLICATE_ERROR) {
				//Box folder already exists: fail if the case already records the collaboration
				//or if the existing folder does not belong to this case, otherwise use the
				//returned boxFolderId to create the p8 reference
				if (collaborationCreated())
		    		throw ApiBridge.getCaseMgmtExceptionClassBridge().
		            	createException("A0790E.BOX_COLLABORATION_CONFLICT_ERROR", boxFolderName);
				else if (!BoxFolderRslt.associatedCaseId.equalsIgnoreCase(caseId.toString()))
					throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR");

				// On this path no collaborator is added, and the instance's boxFolderId field is
				// left as it was.
				Folder proxyFolder = createProxyFolderAndUpdateCase(caseObj, boxFolderName, BoxFolderRslt.id);
				collResult = new CollaborationResult(BoxFolderRslt.id, proxyFolder.get_FolderName(), 200, null);				
			} else
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR");
		} else 
			throw ApiBridge.getCaseMgmtExceptionClassBridge().
					createException("A0794E.BOX_INVALID_MEMBER_VARIABLE_ERROR");
		return collResult;
    }
    
    /**
     * Gets Box folder ID for the Box folder associated to case.
     *
     * @return Box folder ID
     */
    public String getBoxFolderId() throws Exception
    {
    	if (caseId != null && targetOSRef != null) {
    		// A folder id given to the constructor takes precedence; otherwise it is read once
    		// from the proxy folder and cached.
    		if (boxFolderId == null)
    		{
    			// Returns null when the case has no proxy folder, and the next line then throws
    			// NullPointerException.
    			Folder proxyFolder = getP8ProxyFolder();
		
    			Properties cfProps = proxyFolder.getProperties();
    			boxFolderId = cfProps.getStringValue("CmAcmBoxFolderId"); 
    		}
    		return boxFolderId;
    	} else
    		throw ApiBridge.getCaseMgmtExceptionClassBridge().
    				createException("A0794E.BOX_INVALID_MEMBER_VARIABLE_ERROR");
    	
    }
    
    /**
	 * Deletes all collaborations associated with case.
	 * <p>Prereqs: caseId and target OS were specified using the constructor.</p>
	 * 
	 * @return true if the collaboration was deleted, false if none was created.
	 * @throws Exception thrown if any one of the following is true:
     *		- required member variable is null: caseId or target os ref
     *		- invoking Box API failed
     */
    public boolean deleteCollaboration() throws Exception
    {
		boolean bSuccess = false;
		// Relies on the case flag rather than on Box, so a case that is not flagged returns false
		// with no Box call.
		if (!collaborationCreated())
			return false;
		
    	BoxFolderCollaboration boxCollaboration = getCollaborationService();
    	// Box is cleaned up first. The proxy folder and flag are removed only when Box reports
    	// success, so on false the case stays flagged.
    	bSuccess = boxCollaboration.deleteCollaboration(getBoxFolderId(), caseId.toString());
    	if (bSuccess) {
			Case caseObj = Case.fetchInstance(targetOSRef,caseId,null, ModificationIntent.MODIFY);
    		Folder proxyFolder = getP8ProxyFolder();
    		bSuccess = deleteProxyFolderAndUpdateCase(proxyFolder,caseObj);
    	}
    	
    	return bSuccess;
    }

    /**
     * Retrieves p8 proxy folder for a case
     */
    private Folder getP8ProxyFolder()
    {
		Folder proxyFolder = null;
    	// The case Id is concatenated into the query as an object reference. Only proxy folders
    	// whose CmAcmParentCase is this case match.
    	String whereClause = " WHERE CmAcmParentCase = Object('" + caseId.toString() + "')";
    	String queryString = selectClause + whereClause;
    	SearchScope ss = new SearchScope(targetOSRef.getFetchlessCEObject());
    	SearchSQL sql = new SearchSQL(queryString);
    	IndependentObjectSet fsResults = null;
    	
		try {
			// No page size and no property filter are given, and the result is not continuable.
			// Only the first matching folder is used.
			fsResults = ss.fetchObjects(sql, null, null, false);
	    	Iterator foldersIt = fsResults.iterator();
			if (foldersIt.hasNext())
			{
				proxyFolder = (Folder) foldersIt.next();
			}	
		} catch (EngineRuntimeException e) {
			// Engine errors are rethrown as a case-management exception carrying the engine's
			// localized message.
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, new Object[]{e.getLocalizedMessage()});
		} 
		return proxyFolder;
    }

	/**
     * Logs in to Box with the configured connection and creates the folder collaboration service.
     * 
     * @return the Box folder collaboration service.
     * @throws Exception on error.
     */
    private BoxFolderCollaboration getCollaborationService() throws Exception
    {
        // Unlike the administration service, this logs in to Box again on every call; nothing is
        // cached.
        BoxConnectionInfo boxConnectionObj = BoxConnectionInfo.retrieveBoxConnectionInfo(connectionName, targetOSRef);        
        BoxServerToken boxServerToken = new BoxServerToken(boxConnectionObj);
        BoxAPIConnection boxAPIToken = boxServerToken.login();
        BoxFolderCollaboration boxCollaboration = new BoxFolderCollaboration(boxAPIToken, boxConnectionObj);

        return boxCollaboration;
    }

    /**
	 * Returns the Box administration service, logging in to Box to create it
	 * if not already available.
	 * 
	 * @return the Box administration service.
	 * @throws Exception
	 *             on error.
	 */
    private BoxAdministration getAdministrationService() throws Exception
    {
    	// Created lazily from the connection on the target object store, unless one was passed to
    	// the constructor.
    	if (boxAdmin == null)
    	{
	        BoxConnectionInfo boxConnectionObj = BoxConnectionInfo.retrieveBoxConnectionInfo(connectionName, targetOSRef);        
	        BoxServerToken boxServerToken = new BoxServerToken(boxConnectionObj);
	        BoxAPIConnection boxAPIToken = boxServerToken.login();
	        boxAdmin = new BoxAdministration(boxAPIToken);
    	}
        return boxAdmin;
    }

    /**
	 * Creates proxy Folder and Updates Case with new value for P8
	 * boxCollaborationCreated version
	 * 
	 * @param caseObj
	 * @param folderName
	 * @param boxFid
	 */
    private Folder createProxyFolderAndUpdateCase(Case caseObj, String folderName, String boxFid)
    {
    	// The batch is scoped to the domain that holds the object store. The new proxy folder and
    	// the case flag are committed together by one updateBatch call.
    	UpdatingBatch ub = UpdatingBatch.createUpdatingBatchInstance(targetOSRef.getParentObjectReference().getFetchlessCEObject(), RefreshMode.REFRESH);
    	Folder caseFolder = caseObj.getFolderReference().fetchCEObject();
    	caseFolder.get_SubFolders();
    	
        Folder proxyFolder = Factory.Folder.createInstance(targetOSRef.getFetchlessCEObject(), "CmAcmCaseBoxCollaborationFolder");
        proxyFolder.set_Parent(caseFolder);
        proxyFolder.set_FolderName(folderName);
        Properties cfProps = proxyFolder.getProperties();
        // This property is what getBoxFolderId later reads back for the case.
        cfProps.putValue("CmAcmBoxFolderId", boxFid); 
        ub.add(proxyFolder, null);

        //Update Case with new value for P8 boxCollaboration
        Properties props = caseFolder.getProperties();
        // This flag is what collaborationCreated checks to reject a second collaboration and to
        // allow deletion.
        props.putValue("CmAcmBoxCollaborationCreated", true);
    	ub.add(caseFolder, null);
    	ub.updateBatch();
        
        return proxyFolder;
    }
    
    /**
	 * Checks whether the case is flagged as having a Box collaboration.
	 * 
	 * @return true if the collaboration created flag is set on the case.
	 */
    private boolean collaborationCreated()
    {
		PropertyFilter pf = new PropertyFilter();
		pf.addIncludeProperty(new FilterElement(null, null, null, "CmAcmBoxCollaborationCreated", null));
		Case currCase = Case.fetchInstance(targetOSRef, caseId, pf, ModificationIntent.NOT_MODIFY);
		CaseMgmtProperty createdFlagProp = currCase.getProperties().get("CmAcmBoxCollaborationCreated");
		// An unset flag counts as no collaboration.
		if (createdFlagProp.getValue() != null)
			return (Boolean) createdFlagProp.getValue();
		else
			return false;
	}
        
    /**
	 * Deletes Proxy Folder and Updates Case with new value for P8
	 * boxCollaborationCreated version
	 * 
	 * @param proxyFolder
	 * @param caseObj
	 */
    private boolean deleteProxyFolderAndUpdateCase(Folder proxyFolder, Case caseObj)
    {
    	UpdatingBatch ub = UpdatingBatch.createUpdatingBatchInstance(targetOSRef.getParentObjectReference().getFetchlessCEObject(), RefreshMode.REFRESH);
		// delete() only marks the folder for deletion. It is committed together with the flag
		// reset by updateBatch below.
		proxyFolder.delete();
		ub.add(proxyFolder, null);
    	
		//Update the case
		Folder caseFolder = caseObj.getFolderReference().fetchCEObject();
		Properties props = caseFolder.getProperties();
    	props.putValue("CmAcmBoxCollaborationCreated", false);
		ub.add(caseFolder, null);
		
		ub.updateBatch();
		
		// A failed update surfaces as an exception from updateBatch, so this method never returns
		// false.
		return true;
    }
    
    /**
     * Utility method to find if the Box collaboration is enabled for the case.
     *
     * @param caseType The case type.
     * @return TRUE if Box collaboration is enabled on the casetype.
     */
    private boolean isBoxCollaborationEnabled(CaseType caseType)
    {
    	// Wraps the case type setting; createCollaboration fails when it is off.
    	boolean retVal = caseType.isBoxCollaborationAllowed();        
    	return retVal;
    }
    
    /**
	 * We should not permit removal of all collaborators from Box folder.
	 * 
	 * @param collaborators
	 *            list of collaborators and the requested update actions
	 * @return true if removal was allowed
	 */	
    private boolean validateCollaboratorRemoval(List<Collaborator> collaborators) throws Exception
    {
    	List<Collaborator> currCollaborators = retrieveCollaborators();
    	int currCnt = currCollaborators.size();
    	int addCnt = 0;
    	int removeCnt = 0;
    	for (final Iterator<Collaborator> iter = collaborators.iterator(); iter.hasNext();) {
    		Collaborator collaborator = iter.next();
    		String action = collaborator.getAction();
    		if (action.equalsIgnoreCase("remove")) {
    			// Only removals that match a current collaborator by id are counted, so removing
    			// unknown ids cannot trigger the error.
    			if (findCollaborator(currCollaborators, collaborator))
    				++removeCnt;
    		} else if (action.equalsIgnoreCase("add")) {
    			++addCnt;
    		}
    	}
    	// Rejects a request that would leave the folder with no collaborators. With 3 current
    	// collaborators, removing all 3 with no add throws, while removing 3 and adding 1 passes.
    	// Modify entries are ignored.
    	if (removeCnt >= currCnt && addCnt == 0)
    			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0796E.BOX_COLLABORATOR_REMOVE_ALL_ERROR", boxFolderId);
		return true;
	}
    
    /**
	 * Find corresponding collaborator in list using id
	 * 
	 * @param collaboratorList
	 * @param collaborator
	 * @return true if found
	 */
    private boolean findCollaborator(List<Collaborator> collaboratorList, Collaborator collaborator)
    {
    	String targetColId = collaborator.getId();
    	for (final Iterator<Collaborator> iter = collaboratorList.iterator(); iter.hasNext();) {
    		Collaborator currC = iter.next();
    		// Ids are compared ignoring case. A current collaborator without an id throws
    		// NullPointerException, and a null target id never matches.
    		if (currC.getId().equalsIgnoreCase(targetColId))
    			return true;
    	}
    	return false;    	    		
   }
}
