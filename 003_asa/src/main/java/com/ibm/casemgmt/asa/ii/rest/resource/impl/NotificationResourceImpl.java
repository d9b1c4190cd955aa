/*
 * Maps notification REST calls onto NotificationService: create, set read status, delete and paged
 * retrieval for a user. A service is built per call for the named object store, and only creation
 * passes an app space name while the others pass null. Request bodies are JSON text. Commons JSON
 * results are converted to wink JSON by serializing and reparsing them. Exceptions are not caught
 * here, so they propagate to the caller and skip the exit log.
 */
package com.ibm.casemgmt.asa.ii.rest.resource.impl;

import com.ibm.casemgmt.asa.ii.rest.resource.NotificationResource;
import com.ibm.casemgmt.asa.notification.NotificationService;
import com.ibm.casemgmt.asa.util.ASALogger;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

/**
 * Notification Resource implementation class.
 */
public class NotificationResourceImpl implements NotificationResource {

	private static Logger logger = Logger.getLogger(NotificationResourceImpl.class);

	@Override
	public JSONObject createNotification(String targetObjectStore, String appSpaceName, String content, UriInfo uriInfo)
			throws Exception {
		ASALogger.entering(logger, NotificationResourceImpl.class.getSimpleName(), "createNotification",
				new Object[] { "targetObjectStore", targetObjectStore, "appSpaceName", appSpaceName, "content", content,
						"uriInfo", uriInfo });

		NotificationService service = new NotificationService(targetObjectStore, appSpaceName);

		// The service returns an array of ids because one request can create several
		// notifications. All of them are returned under "NotificationObjectId" as a JSON array.
		String[] notificationObjectIds = service
				.createNotification(new org.apache.commons.json.JSONObject(content));

		JSONObject jsonObject = new JSONObject();

		JSONArray jsonArray = new JSONArray(notificationObjectIds);

		jsonObject.put("NotificationObjectId", jsonArray);

		ASALogger.debug(logger, "jsonObject=" + jsonObject);

		ASALogger.exiting(logger, NotificationResourceImpl.class.getSimpleName(), "createNotification");
		return jsonObject;
	}

	@Override
	public Response updateNotificationReadStatus(String notificationObjectId, String targetObjectStore, String content,
			UriInfo uriInfo) throws Exception {
		ASALogger.entering(logger, NotificationResourceImpl.class.getSimpleName(), "updateNotificationReadStatus",
				new Object[] { "notificationObjectId", notificationObjectId, "targetObjectStore", targetObjectStore,
						"content", content, "uriInfo", uriInfo });

		NotificationService service = new NotificationService(targetObjectStore, null);
		JSONObject jsonObject = new JSONObject(content);
		// toString lets both a boolean true and the string "true" work. Boolean.valueOf is
		// case-insensitive and turns any other text into false.
		String isRead = jsonObject.get("IsRead").toString();

		service.updateNotificationReadStatus(notificationObjectId, Boolean.valueOf(isRead));
		ASALogger.exiting(logger, NotificationResourceImpl.class.getSimpleName(), "updateNotificationReadStatus");
		return Response.ok().build();
	}

	@Override
	public Response deleteNotification(String notificationObjectId, String targetObjectStore, UriInfo uriInfo)
			throws Exception {
		ASALogger.entering(logger, NotificationResourceImpl.class.getSimpleName(), "deleteNotification",
				new Object[] { "notificationObjectId", notificationObjectId, "targetObjectStore", targetObjectStore,
						"uriInfo", uriInfo });
		ASALogger.entering(logger, "", "");
		
		NotificationService service = new NotificationService(targetObjectStore, null);
		service.deleteNotification(notificationObjectId);
		
		ASALogger.exiting(logger, NotificationResourceImpl.class.getSimpleName(), "deleteNotification");
		return Response.ok().build();
	}

	@Override
	public JSONObject retrieveNotificationByUser(String targetObjectStore, String userId, String retrieveType,
			String pageSize, String currentPage, UriInfo uriInfo) throws Exception {
		ASALogger.entering(logger, NotificationResourceImpl.class.getSimpleName(), "retrieveNotificationByUser",
				new Object[] { "targetObjectStore", targetObjectStore, "userId", userId,
						"retrieveType", retrieveType, "pageSize", pageSize,
						"currentPage", currentPage, "uriInfo", uriInfo });

		NotificationService service = new NotificationService(targetObjectStore, null);
		
		// retrieveType mapping: null becomes "All", "Read" gives true, "Unread" gives false, and
		// "All" gives null (no filter), all case-insensitive. An unrecognised value also leaves
		// null, so it behaves like "All".
		Boolean bRead = null;
		
		if (retrieveType == null){
			retrieveType = "All";
		}
		if (retrieveType.equalsIgnoreCase("Read")) {
			bRead = true;
		} else if (retrieveType.equalsIgnoreCase("Unread")) {
			bRead = false;
		} else if (retrieveType.equalsIgnoreCase("All")) {
			bRead = null;
		}
		// pageSize defaults to 10, but currentPage has no default, so a missing or non-numeric
		// value makes Integer.valueOf throw NumberFormatException.
		if (pageSize == null){
			pageSize = "10";
		}
		
		org.apache.commons.json.JSONObject jsonObject = service.retrieveNotificationByUser(userId, bRead,  Integer.valueOf(pageSize), Integer.valueOf(currentPage));
		
		// Convert from org.apache.commons.json.JSONObject to org.apache.wink.json4j.JSONObject
        String str = jsonObject.toString();
        // The string round trip converts the service's commons JSON result into the wink type this
        // endpoint returns.
        JSONObject obj = new JSONObject(str);

		ASALogger.debug(logger, "obj=" + obj);
		
		ASALogger.exiting(logger, NotificationResourceImpl.class.getSimpleName(), "retrieveNotificationByUser");
		return obj;
	}

}
