/*
 * Exposes create, read, update and delete for case checklists as REST resource methods. Each call
 * builds a ChecklistService for the target object store and delegates to it. Create and retrieve
 * are keyed by case ID, while update and delete take the checklist's own object ID. Bodies are
 * parsed into org.apache.commons.json objects for the service, and results are converted back into
 * Apache Wink json4j objects.
 */
package com.ibm.casemgmt.asa.ii.rest.resource.impl;

import com.ibm.casemgmt.asa.ii.rest.resource.ChecklistResource;
import com.ibm.casemgmt.asa.notification.ChecklistService;
import com.ibm.casemgmt.asa.util.ASALogger;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONObject;

public class ChecklistResourceImpl implements ChecklistResource {

	private static Logger logger = Logger.getLogger(ChecklistResourceImpl.class);

	@Override
	public JSONObject createChecklist(String caseId, String targetObjectStore, String content, UriInfo uriInfo) throws Exception {
		ASALogger.entering(logger, "ChecklistResourceImpl", "createChecklist", new Object[] { "caseId", caseId, "targetObjectStore",targetObjectStore, "content", content, "uriInfo", uriInfo });
		ChecklistService service=new ChecklistService(targetObjectStore);
		// The new checklist's ID is returned under the key "ChecklistObjectId".
		String checklistObjectId = service.createChecklist(caseId, new org.apache.commons.json.JSONObject(content));
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("ChecklistObjectId", checklistObjectId);
		ASALogger.debug(logger, "jsonObject=" + jsonObject);
		ASALogger.exiting(logger, "ChecklistResourceImpl", "createChecklist");
		return jsonObject;
	}

	@Override
	public JSONObject retrieveChecklist(String caseId, String targetObjectStore, UriInfo uriInfo) throws Exception {
		ASALogger.entering(logger, "ChecklistResourceImpl", "retrieveChecklist", new Object[] { "caseId", caseId, "targetObjectStore",targetObjectStore, "uriInfo", uriInfo });
		ChecklistService service=new ChecklistService(targetObjectStore);
		org.apache.commons.json.JSONObject   jsonObject=service.retrieveChecklist(caseId);
		// Converted by serializing the result and parsing the text again, because the two JSON
		// libraries share no type.
		String   str=jsonObject.toString();
		JSONObject obj=new JSONObject(str);
		ASALogger.debug(logger, "obj=" + obj);
		ASALogger.exiting(logger, "ChecklistResourceImpl", "retrieveChecklist");
		return obj;
	}

	@Override
	public Response updateChecklist(String checklistObjectId, String targetObjectStore,Boolean overRideFlag,String content, UriInfo uriInfo) throws Exception {
		ASALogger.entering(logger, "ChecklistResourceImpl", "updateChecklist", new Object[] { "checklistObjectId", checklistObjectId, "targetObjectStore",targetObjectStore, "Override", overRideFlag,"content", content, "uriInfo", uriInfo });
		ChecklistService service=new ChecklistService(targetObjectStore);
		// overRideFlag is handed to the service as given, which may be null.
		service.updateChecklist(checklistObjectId, overRideFlag,new org.apache.commons.json.JSONObject(content));
		ASALogger.exiting(logger, "ChecklistResourceImpl", "updateChecklist");
		return Response.ok().build();
	}

	@Override
	public Response deleteChecklist(String checklistObjectId, String targetObjectStore, UriInfo uriInfo ) throws Exception {
		ASALogger.entering(logger, "ChecklistResourceImpl", "deleteChecklist", new Object[] { "checklistObjectId", checklistObjectId, "targetObjectStore",targetObjectStore, "uriInfo", uriInfo });
		ChecklistService service=new ChecklistService(targetObjectStore);
		service.deleteChecklist(checklistObjectId);
		ASALogger.exiting(logger, "ChecklistResourceImpl", "deleteChecklist");
		return Response.ok().build();
	}

}
