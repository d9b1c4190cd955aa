/*
 * Exposes create, read, update and delete for checklist items as REST resource methods. Each call
 * builds a ChecklistItemService for the requested object store and delegates to it, so no state is
 * kept between requests. Request bodies arrive as JSON strings and are parsed into
 * org.apache.commons.json objects for the service. Results go back as Apache Wink json4j objects,
 * and update and delete answer with an empty 200 response. Any service failure propagates as an
 * exception.
 */
package com.ibm.casemgmt.asa.ii.rest.resource.impl;

import com.ibm.casemgmt.asa.ii.rest.resource.ChecklistItemResource;
import com.ibm.casemgmt.asa.notification.ChecklistItemService;
import com.ibm.casemgmt.asa.util.ASALogger;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONObject;

public class ChecklistItemResourceImpl implements ChecklistItemResource  {
	
	private static Logger logger = Logger.getLogger(ChecklistItemResourceImpl.class);
	
	@Override
	public JSONObject createChecklistItem(String checklistId, String targetObjectStore, String content, UriInfo uriInfo) throws Exception {
		ASALogger.entering(logger, "ChecklistItemResourceImpl", "createChecklistItem", new Object[] { "checklistId", checklistId, "targetObjectStore",targetObjectStore, "content", content,"uriInfo", uriInfo });
		ChecklistItemService service=new ChecklistItemService(targetObjectStore);
		// Create is keyed by the parent checklist ID; the new item's ID is returned under the key
		// "ChecklistItemObjectId".
		String checklistItemObjectId=service.createChecklistItem(checklistId, new org.apache.commons.json.JSONObject(content));
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("ChecklistItemObjectId", checklistItemObjectId);
		ASALogger.debug(logger, "jsonObject=" + jsonObject);
		ASALogger.exiting(logger, "ChecklistItemResourceImpl", "createChecklistItem");
		return jsonObject;
		
	}
	
	@Override
	public JSONObject retrieveChecklistItem(String checklistId, String targetObjectStore, UriInfo uriInfo) throws Exception {
		ASALogger.entering(logger, "ChecklistItemResourceImpl", "retrieveChecklistItem", new Object[] { "checklistId", checklistId, "targetObjectStore",targetObjectStore, "uriInfo", uriInfo });
		ChecklistItemService service=new ChecklistItemService(targetObjectStore);
		org.apache.commons.json.JSONObject   jsonObject=service.retrieveChecklistItem(checklistId);
		// The two JSON libraries share no type, so the service result is converted by serializing
		// it and parsing the text again.
		String   str=jsonObject.toString();
		JSONObject obj=new JSONObject(str);
		ASALogger.debug(logger, "obj=" + obj);
		ASALogger.exiting(logger, "ChecklistItemResourceImpl", "retrieveChecklistItem");
		return obj;
	}
	
	@Override
	public Response updateChecklistItem(String checklistItemObjectId, String targetObjectStore,Boolean overRideFlag,String content, UriInfo uriInfo) throws Exception {
		ASALogger.entering(logger, "ChecklistItemResourceImpl", "updateChecklistItem", new Object[] { "checklistItemObjectId", checklistItemObjectId, "targetObjectStore",targetObjectStore, "Override", overRideFlag,"content", content, "uriInfo", uriInfo });
		ChecklistItemService service=new ChecklistItemService(targetObjectStore);
		// overRideFlag is passed through unchanged, including null when the caller omits it.
		service.updateChecklistItem(checklistItemObjectId, overRideFlag,new org.apache.commons.json.JSONObject(content));
		ASALogger.exiting(logger, "ChecklistItemResourceImpl", "updateChecklistItem");
		return Response.ok().build();
	}
	
	@Override
	public Response deleteChecklistItem(String checklistItemObjectId, String targetObjectStore, UriInfo uriInfo ) throws Exception {
		ASALogger.entering(logger, "ChecklistItemResourceImpl", "deleteChecklistItem", new Object[] { "checklistItemObjectId", checklistItemObjectId, "targetObjectStore",targetObjectStore, "uriInfo", uriInfo });
		ChecklistItemService service=new ChecklistItemService(targetObjectStore);
		// Delete, like update, addresses the item by its own object ID rather than by the
		// checklist.
		service.deleteChecklistItem(checklistItemObjectId);
		ASALogger.exiting(logger, "ChecklistItemResourceImpl", "deleteChecklistItem");
		return Response.ok().build();
	}

}
