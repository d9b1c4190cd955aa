/*
 * Creates, deletes, marks read and lists notifications through NotificationObject, on a new
 * P8Operator over the cached object store for each operation. Every method brackets its work by
 * pushing and popping the current user's subject. createNotification also verifies the domain,
 * pushes the config user's subject and borrows a pooled VWSession. Deletion follows the configured
 * delete mode: HARD removes the objects, and any other value only flags them as deleted. Batch
 * operations build their P8Operator with an extra true argument, while single-item operations pass
 * only the store.
 */
package com.ibm.casemgmt.asa.notification;

import com.ibm.casemgmt.asa.notification.config.NotificationConfiguration;
import com.ibm.casemgmt.asa.notification.model.NotificationObject;
import com.ibm.casemgmt.asa.notification.p8.P8ConnectionPool;
import com.ibm.casemgmt.asa.notification.p8.P8Operator;
import com.ibm.casemgmt.asa.notification.util.ASALogger;

import filenet.vw.api.VWSession;

import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

public class NotificationService extends BaseService {
	
	private static Logger logger = Logger.getLogger(NotificationService.class);
	
	/**
	 * Set once at construction and passed to NotificationObject only when creating notifications.
	 */
	private String appSpaceName ;

	public NotificationService(String targetObjectStoreName, String appSpaceName) {
		super(targetObjectStoreName);
		this.appSpaceName = appSpaceName;
	}
	
	/**
	 * Returns the id array from NotificationObject unchanged; it stays null only if that call
	 * returns null.
	 */
	public String[] createNotification(JSONObject jsonObject)
			throws Exception{
		ASALogger.entering(logger, "NotificationService", "createNotification", new Object[]{"jsonObject", jsonObject});
		
		establishCurrentUserConnection();
		verifyCurrentUser();
		// The config subject ends up on top of the current one, so the create runs as the config
		// user until finally pops config first and then current.
		establishConfigUserConnection();
		
		// Declared before the try so the finally block can return it to the pool; it is null there
		// if getVWSession throws.
		VWSession vwSession = null;
		String [] notificationObjectIds = null;
		
		try{
			vwSession = P8ConnectionPool.getVWSession();	
			
			P8Operator p8Operator = new P8Operator(getObjectStore(), vwSession);
						
			NotificationObject notificationObject = new NotificationObject(p8Operator);
			notificationObjectIds = notificationObject.createNotification(jsonObject, appSpaceName);
		}finally{
			P8ConnectionPool.returnPool(vwSession);
			releaseConfigUserConnection();
			releaseCurrentUserConnection();	
		}
		
		ASALogger.debug(logger, "Exit createNotification. notificationObjectIds = " + notificationObjectIds);
		
		ASALogger.exiting(logger, "NotificationService", "createNotification");

		return notificationObjectIds;
		
	}
	
	
	public void deleteNotification(String notificationObjectId)
			throws Exception{
		ASALogger.entering(logger, "NotificationService", "deleteNotification", new Object[]{"notificationObjectId", notificationObjectId});
		
		establishCurrentUserConnection();
		
		try{
			
			P8Operator p8Operator = new P8Operator(getObjectStore());
						
			NotificationObject notificationObject = new NotificationObject(p8Operator);
			// The mode is compared case-insensitively. "HARD" or "hard" deletes the object, while
			// any other configured value calls updateNotificationDeleteStatus with true instead.
			if (NotificationConfiguration.getDeleteMode().equalsIgnoreCase("HARD"))
				
				notificationObject.deleteNotification(notificationObjectId);
			else{
				notificationObject.updateNotificationDeleteStatus(notificationObjectId, true);
			}
		}
		finally {			
			releaseCurrentUserConnection();
			
		}
		
		ASALogger.exiting(logger, "NotificationService", "deleteNotification");
	}
	
	/**
	 * Applies the same delete-mode choice as deleteNotification, but passes the whole array to
	 * NotificationObject in one call.
	 */
	public void batchDeleteNotification(String[] notificationObjectIdArray)
			throws Exception{
		ASALogger.entering(logger, "NotificationService", "batchDeleteNotification", new Object[]{"notificationObjectIdArray", notificationObjectIdArray});
		
		establishCurrentUserConnection();
		
		try{
			
			// Batch calls pass true as the P8Operator's second argument, unlike single-item calls,
			// which pass only the store.
			P8Operator p8Operator = new P8Operator(getObjectStore(), true);
			
			NotificationObject notificationObject = new NotificationObject(p8Operator);
			//Hard delete removes the notifications
			if (NotificationConfiguration.getDeleteMode().equalsIgnoreCase("HARD"))
				
				notificationObject.batchDeleteNotification(notificationObjectIdArray);
			else{
				//Soft delete only marks the notifications as deleted
				notificationObject.batchUpdateNotificationDeleteStatus(notificationObjectIdArray, true);
			}
		}
		finally {			
			releaseCurrentUserConnection();
			
		}
		
		ASALogger.exiting(logger, "NotificationService", "batchDeleteNotification");
	}
	
	/**
	 * Sets the read flag of one notification to isRead, true or false, under the current user's
	 * subject.
	 */
	public void updateNotificationReadStatus(String notificationObjectId, boolean isRead)
			throws Exception{
		ASALogger.entering(logger, "NotificationService", "updateNotificationReadStatus", new Object[]{"notificationObjectId", notificationObjectId, "isRead", isRead});
		
		establishCurrentUserConnection();
		
		try{
			
			P8Operator p8Operator = new P8Operator(getObjectStore());
						
			NotificationObject notificationObject = new NotificationObject(p8Operator);
			notificationObject.updateNotificationReadStatus(notificationObjectId, isRead);
		}
		finally {			
			releaseCurrentUserConnection();
			
		}
		
		ASALogger.exiting(logger, "NotificationService", "updateNotificationReadStatus");
	}
	
	/**
	 * batch update isRead field of notification object to the value specified by isRead
	 * **/
	public void batchUpdateNotificationReadStatus(String[] notificationObjectIdArray, boolean isRead)
			throws Exception{
		ASALogger.entering(logger, "NotificationService", "batchUpdateNotificationReadStatus", new Object[]{"notificationObjectIdArray", notificationObjectIdArray, "isRead", isRead});
		
		establishCurrentUserConnection();
		
		try{
			
			P8Operator p8Operator = new P8Operator(getObjectStore(), true);
						
			NotificationObject notificationObject = new NotificationObject(p8Operator);
			notificationObject.batchUpdateNotificationReadStatus(notificationObjectIdArray, isRead);
		}
		finally {			
			releaseCurrentUserConnection();
			
		}
		
		ASALogger.exiting(logger, "NotificationService", "batchUpdateNotificationReadStatus");
	}
	
	
	/**
	 * Passes the paging and read-filter arguments straight to NotificationObject. read is a boxed
	 * Boolean, and this method does not inspect its value.
	 */
	public JSONObject retrieveNotificationByUser(String user, Boolean read, int pageSize, int currentPage) 
			throws Exception{
		
		ASALogger.entering(logger, "NotificationService", "retrieveNotificationByUser", new Object[]{"user", user,"read", read,"pageSize", pageSize,"currentPage", currentPage});
		
		establishCurrentUserConnection();
		
		JSONObject jsonObject = null;
		try{
			P8Operator p8Operator = new P8Operator(getObjectStore());
			
			NotificationObject notificationObject = new NotificationObject(p8Operator);
			jsonObject = notificationObject.retrieveNotificationByUser(user, read, pageSize, currentPage);
		}finally{
			releaseCurrentUserConnection();				
		}
		
		ASALogger.debug(logger, "Result in JSON format: " + jsonObject.toString());
		ASALogger.exiting(logger, "NotificationService", "retrieveNotificationByUser");
		
		return jsonObject;
	}

}
