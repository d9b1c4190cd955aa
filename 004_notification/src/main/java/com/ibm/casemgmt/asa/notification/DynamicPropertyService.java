/*
 * Creates, reads, updates and deletes dynamic properties for a case through DynamicPropertyObject,
 * using a new P8Operator over the cached object store on each call. The current user's subject
 * brackets every operation. Creation also pushes the config user's subject and borrows a pooled
 * VWSession, then releases all three in finally. Exit logging carries the result only when debug
 * logging is enabled.
 */
package com.ibm.casemgmt.asa.notification;

import com.ibm.casemgmt.asa.notification.model.DynamicPropertyObject;
import com.ibm.casemgmt.asa.notification.p8.P8ConnectionPool;
import com.ibm.casemgmt.asa.notification.p8.P8Operator;
import com.ibm.casemgmt.asa.notification.util.ASALogger;

import filenet.vw.api.VWSession;

import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

public class DynamicPropertyService extends BaseService {
	private static Logger logger = Logger.getLogger(DynamicPropertyService.class);

	public DynamicPropertyService(String targetObjectStoreName) {
		super(targetObjectStoreName);
	}
	
	/**
	 * Returns the id produced by DynamicPropertyObject. Exceptions from the verify, login or
	 * create steps propagate to the caller.
	 */
	public String createDynamicProperty(String caseId, JSONObject jsonObject) throws Exception {
		ASALogger.entering(logger, "DynamicPropertyService", "createDynamicProperty", new Object[]{"caseId", caseId, "jsonObject", jsonObject});
		
		String id;
		
		establishCurrentUserConnection();
		verifyCurrentUser();
		// The config subject is pushed above the current one, so it must be popped first in
		// finally.
		establishConfigUserConnection();
		
		VWSession vwSession = null;
		id = null;
		
		try{
			vwSession = P8ConnectionPool.getVWSession();	
			P8Operator p8Operator = new P8Operator(getObjectStore(), vwSession);	

			DynamicPropertyObject dynamicPropertyObject = new DynamicPropertyObject(p8Operator);
			id = dynamicPropertyObject.createDynamicProperty(caseId, jsonObject);
		}finally{
			P8ConnectionPool.returnPool(vwSession);
			releaseConfigUserConnection();
			releaseCurrentUserConnection();	
		}

		// Guarded so the argument array holding the id is built only for debug output; with debug
		// off, no exit line is logged.
		if(logger.isDebugEnabled()) {
			ASALogger.exiting(logger, "DynamicPropertyService", "createDynamicProperty", new Object[]{"id", id});
		}

		return id;
	}

	public JSONObject retrieveDynamicProperty(String caseId) throws Exception {
		ASALogger.entering(logger, "DynamicPropertyService", "retrieveDynamicProperty", new Object[]{"caseId", caseId});
		
		establishCurrentUserConnection();
		
		JSONObject jsonObject = null;
		try{
			P8Operator p8Operator = new P8Operator(getObjectStore());
			DynamicPropertyObject dynamicPropertyObject = new DynamicPropertyObject(p8Operator);
			
			jsonObject = dynamicPropertyObject.retrieveDynamicProperty(caseId);
		}finally{
			releaseCurrentUserConnection();				
		}

		// The guard also skips building the result string when debug is off.
		if(logger.isDebugEnabled()) {
			ASALogger.exiting(logger, "DynamicPropertyService", "retrieveDynamicProperty", new Object[]{"result", jsonObject.toString()});
		}
		
		return jsonObject;
	}
	
	/**
	 * overRideFlag goes straight to DynamicPropertyObject.updateDynamicProperty with no checks
	 * here.
	 */
	public void updateDynamicProperty(String dynamicPropertyObjectId, Boolean overRideFlag, JSONObject jsonObject) throws Exception {
		ASALogger.entering(logger, "DynamicPropertyService", "updateDynamicProperty", new Object[]{"dynamicPropertyObjectId", dynamicPropertyObjectId, "jsonObject", jsonObject});		
		
		establishCurrentUserConnection();
	
		try{
			P8Operator p8Operator = new P8Operator(getObjectStore());
			DynamicPropertyObject dynamicPropertyObject = new DynamicPropertyObject(p8Operator);
		
			dynamicPropertyObject.updateDynamicProperty(dynamicPropertyObjectId, overRideFlag, jsonObject);
		}finally{			
			releaseCurrentUserConnection();		
		}
		
		ASALogger.exiting(logger, "DynamicPropertyService", "updateDynamicProperty");
	}

	/**
	 * Deletes by object id under the current user's subject, with no session borrowed.
	 */
	public void deleteDynamicProperty(String dynamicPropertyObjectId) throws Exception {
		ASALogger.entering(logger, "DynamicPropertyService", "deleteDynamicProperty", new Object[]{"dynamicPropertyObjectId", dynamicPropertyObjectId});
		
		establishCurrentUserConnection();
		
		try{
			P8Operator p8Operator = new P8Operator(getObjectStore());
			DynamicPropertyObject dynamicPropertyObject = new DynamicPropertyObject(p8Operator);
		
			dynamicPropertyObject.deleteDynamicProperty(dynamicPropertyObjectId);
		}finally{			
			releaseCurrentUserConnection();			
		}
		
		ASALogger.exiting(logger, "DynamicPropertyService", "deleteDynamicProperty");
	}
}
