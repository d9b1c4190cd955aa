/*
 * Creates, retrieves, updates and deletes checklists tied to a case. Each call goes to a
 * ChecklistObject over a new P8Operator for the cached object store. All methods push the current
 * user's subject before the work and pop it in a finally block. createChecklist also verifies the
 * domain, pushes the config user's subject on top, and borrows a VWSession. Afterwards it returns
 * the session and pops both subjects in reverse order.
 */
package com.ibm.casemgmt.asa.notification;

import com.ibm.casemgmt.asa.notification.model.ChecklistObject;
import com.ibm.casemgmt.asa.notification.p8.P8ConnectionPool;
import com.ibm.casemgmt.asa.notification.p8.P8Operator;
import com.ibm.casemgmt.asa.notification.util.ASALogger;

import filenet.vw.api.VWSession;

import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

public class ChecklistService extends BaseService {
	
private static Logger logger = Logger.getLogger(ChecklistService.class);


 /**
  * The object store is not fetched here; getObjectStore resolves it on the first call that needs
  * it.
  */
 public ChecklistService(String targetObjectStoreName)
 {
	 super(targetObjectStoreName);	   		
 }

 	/**
	 * create checklist object for the given case from JSON format data
	 * **/
	public String createChecklist(String caseId, JSONObject jsonObject)
			throws Exception{
		ASALogger.entering(logger, "ChecklistService", "createChecklist", new Object[]{"caseId", caseId, "jsonObject", jsonObject});
		
		String checklistObjectId;
		
		// The current subject goes on first, then the config subject on top, so the create runs as
		// the config user; the release order in finally mirrors this.
		establishCurrentUserConnection();
		verifyCurrentUser();
		establishConfigUserConnection();
		
		// Kept outside the try so finally can hand it back; it remains null if borrowing from the
		// pool fails.
		VWSession vwSession = null;
		checklistObjectId = null;
		
		try{
			vwSession = P8ConnectionPool.getVWSession();	
			P8Operator p8Operator = new P8Operator(getObjectStore(), vwSession);	
						
			ChecklistObject checklistObject = new ChecklistObject(p8Operator);
			checklistObjectId = checklistObject.createChecklist(caseId, jsonObject);
		}finally{
			// The session goes back to the pool before the subjects are popped. The config pop
			// must come before the current pop, because each pop checks that its own subject is on
			// top.
			P8ConnectionPool.returnPool(vwSession);
			releaseConfigUserConnection();
			releaseCurrentUserConnection();	
		}
		
		
		ASALogger.debug(logger, "Exit createChecklist. checklistObjectId = " + checklistObjectId);
		ASALogger.exiting(logger, "ChecklistService", "createChecklist");

		return checklistObjectId;
		
	}

	/**
	 * retrieve checklist object by caseId associated with checklist object
	 * **/
	public JSONObject retrieveChecklist(String caseId)
			throws Exception{
		
		ASALogger.entering(logger, "ChecklistService", "retrieveChecklist", new Object[]{"caseId", caseId});
		
		// Reads need only the current user's subject and a P8Operator built without a session.
		establishCurrentUserConnection();	
		
		JSONObject jsonObject = null;
		try{
			P8Operator p8Operator = new P8Operator(getObjectStore());
			ChecklistObject checklistObject = new ChecklistObject(p8Operator);
			
			jsonObject = checklistObject.retrieveChecklist(caseId);
		}finally{
			releaseCurrentUserConnection();				
		}
		
		ASALogger.debug(logger, "Result in JSON format: " + jsonObject.toString());
		ASALogger.exiting(logger, "ChecklistService", "retrieveChecklist");
		
		return jsonObject;
	}
	
	
	/**
	 * Forwards overRideFlag untouched to ChecklistObject.updateChecklist; the flag is not part of
	 * the entry log.
	 */
	public void updateChecklist(String checklistObjectId, Boolean overRideFlag, JSONObject jsonObject)
			throws Exception{
		
		ASALogger.entering(logger, "ChecklistService", "updateChecklist", new Object[]{"checklistObjectId", checklistObjectId, "jsonObject", jsonObject});		
		
		establishCurrentUserConnection();
	
		try{
			P8Operator p8Operator = new P8Operator(getObjectStore());
			ChecklistObject checklistObject = new ChecklistObject(p8Operator);
		
			checklistObject.updateChecklist(checklistObjectId, overRideFlag,jsonObject);
		}finally{			
			releaseCurrentUserConnection();		
		}
		
		ASALogger.exiting(logger, "ChecklistService", "updateChecklist");
	}

	/**
	 * Removes the checklist by object id under the current user's subject only.
	 */
	public void deleteChecklist(String checklistObjectId) throws Exception{
		
		ASALogger.entering(logger, "ChecklistService", "deleteChecklist", new Object[]{"checklistObjectId", checklistObjectId});
		
		establishCurrentUserConnection();
		
		try{
			P8Operator p8Operator = new P8Operator(getObjectStore());
			ChecklistObject checklistObject = new ChecklistObject(p8Operator);
		
			checklistObject.deleteChecklist(checklistObjectId);
		}finally{			
			releaseCurrentUserConnection();			
		}
		
		ASALogger.exiting(logger, "ChecklistService", "deleteChecklist");
	}

}
