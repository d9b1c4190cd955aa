/*
 * Creates, retrieves, updates and deletes checklist items by delegating to a ChecklistItemObject
 * built on a fresh P8Operator over the cached object store. Every method pushes the current user's
 * subject first and pops it in a finally block. Creation also verifies the domain, pushes the
 * config user's subject above the current one, and borrows a VWSession from P8ConnectionPool,
 * which it returns in the same finally. Ids and JSON results pass straight through from
 * ChecklistItemObject to the caller.
 */
package com.ibm.casemgmt.asa.notification;

import com.ibm.casemgmt.asa.notification.model.ChecklistItemObject;
import com.ibm.casemgmt.asa.notification.p8.P8ConnectionPool;
import com.ibm.casemgmt.asa.notification.p8.P8Operator;
import com.ibm.casemgmt.asa.notification.util.ASALogger;

import filenet.vw.api.VWSession;

import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

public class ChecklistItemService extends BaseService {
	
	private static Logger logger = Logger.getLogger(ChecklistItemService.class);

	public ChecklistItemService(String targetObjectStoreName)
	{
		super(targetObjectStoreName);	   		
	 }
	
	/**
	 * Returns the new item's id exactly as ChecklistItemObject produces it; any exception
	 * propagates only after the session is returned and both subjects are popped.
	 */
	public String createChecklistItem(String checklistId, JSONObject jsonObject)
			throws Exception{
		ASALogger.entering(logger, "ChecklistItemService", "createChecklistItem", new Object[]{"checklistId", checklistId, "jsonObject", jsonObject});
		String checklistItemObjectId;
		
		// Order matters: the current subject goes on the stack first and the config subject above
		// it, so the create runs as the config user.
		establishCurrentUserConnection();
		verifyCurrentUser();
		establishConfigUserConnection();
		
		// Declared outside the try so the finally block can return it to the pool; it is still
		// null there if getVWSession throws.
		VWSession vwSession = null;
		checklistItemObjectId = null;
		
		try{
			vwSession = P8ConnectionPool.getVWSession();	
			P8Operator p8Operator = new P8Operator(getObjectStore(), vwSession);	
						
			ChecklistItemObject checklistItemObject = new ChecklistItemObject(p8Operator);
			checklistItemObjectId = checklistItemObject.createChecklistItem(checklistId, jsonObject);
		}finally{
			// Releases in reverse of the pushes. With the stack at [current, config], popping
			// current first would find config on top and do nothing, so current would stay pushed
			// after config is removed.
			P8ConnectionPool.returnPool(vwSession);
			releaseConfigUserConnection();
			releaseCurrentUserConnection();	
		}
		
		
		ASALogger.debug(logger, "Exit createChecklistItem. checklistItemObjectId = " + checklistItemObjectId);
		ASALogger.exiting(logger, "ChecklistItemService", "createChecklistItem");

		return checklistItemObjectId;
		
	}
	
	
	/**
	 * Reads run under the current user's subject only, with no config login and no VWSession.
	 */
	public JSONObject retrieveChecklistItem(String checklistId)
			throws Exception{
		
		ASALogger.entering(logger, "ChecklistItemService", "retrieveChecklistItem", new Object[]{"checklistId", checklistId});
		
		establishCurrentUserConnection();	
		
		JSONObject jsonObject = null;
		try{
			P8Operator p8Operator = new P8Operator(getObjectStore());
			ChecklistItemObject checklistItemObject = new ChecklistItemObject(p8Operator);
			
			jsonObject = checklistItemObject.retrieveChecklistItem(checklistId);
		}finally{
			releaseCurrentUserConnection();				
		}
		
		ASALogger.debug(logger, "Result in JSON format: " + jsonObject.toString());
		ASALogger.exiting(logger, "ChecklistItemService", "retrieveChecklistItem");
		
		return jsonObject;
	}
	
	
	/**
	 * Same flow as the three-argument overload, but with no override flag passed;
	 * ChecklistItemObject decides how the two updates differ.
	 */
	public void updateChecklistItem(String checklistItemObjectId, JSONObject jsonObject)
			throws Exception{
		
		ASALogger.entering(logger, "ChecklistItemService", "updateChecklistItem", new Object[]{"checklistItemObjectId", checklistItemObjectId, "jsonObject", jsonObject});		
		
		establishCurrentUserConnection();
	
		try{
			P8Operator p8Operator = new P8Operator(getObjectStore());
			ChecklistItemObject checklistItemObject = new ChecklistItemObject(p8Operator);
		
			checklistItemObject.updateChecklistItem(checklistItemObjectId, jsonObject);
		}finally{			
			releaseCurrentUserConnection();		
		}
		
		ASALogger.exiting(logger, "ChecklistItemService", "updateChecklistItem");
	}
	
	/**
	 * Forwards overRideFlag unchanged to ChecklistItemObject; the flag is left out of the entry
	 * log.
	 */
	public void updateChecklistItem(String checklistItemObjectId,Boolean overRideFlag, JSONObject jsonObject)
			throws Exception{
		
		ASALogger.entering(logger, "ChecklistItemService", "updateChecklistItem", new Object[]{"checklistItemObjectId", checklistItemObjectId, "jsonObject", jsonObject});		
		
		establishCurrentUserConnection();
	
		try{
			P8Operator p8Operator = new P8Operator(getObjectStore());
			ChecklistItemObject checklistItemObject = new ChecklistItemObject(p8Operator);
		
			checklistItemObject.updateChecklistItem(checklistItemObjectId, overRideFlag,jsonObject);
		}finally{			
			releaseCurrentUserConnection();		
		}
		
		ASALogger.exiting(logger, "ChecklistItemService", "updateChecklistItem");
	}
	
	
	/**
	 * Deletes by object id under the current user's subject, without borrowing a session.
	 */
	public void deleteChecklistItem(String checklistItemObjectId) throws Exception{
		
		ASALogger.entering(logger, "ChecklistItemService", "deleteChecklistItem", new Object[]{"checklistItemObjectId", checklistItemObjectId});
		
		establishCurrentUserConnection();
		
		try{
			P8Operator p8Operator = new P8Operator(getObjectStore());
			ChecklistItemObject checklistItemObject = new ChecklistItemObject(p8Operator);
		
			checklistItemObject.deleteChecklistItem(checklistItemObjectId);
		}finally{			
			releaseCurrentUserConnection();			
		}
		
		ASALogger.exiting(logger, "ChecklistItemService", "deleteChecklistItem");
	}
	
	
}
