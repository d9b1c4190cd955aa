/*
 * Exposes create, retrieve, update and delete of dynamic properties as REST operations by handing
 * each one to a DynamicPropertyService built for the object store named in the request. Request
 * bodies arrive as JSON text and are parsed into org.apache.commons.json objects for the service.
 * Results go back as org.apache.wink.json4j objects or as bare 200 responses. Nothing is caught
 * here, so a parse or service exception propagates to the caller and skips the exit log. The only
 * shared state is the static logger.
 */
package com.ibm.casemgmt.asa.ii.rest.resource.impl;

import com.ibm.casemgmt.asa.ii.rest.resource.DynamicPropertyResource;
import com.ibm.casemgmt.asa.notification.DynamicPropertyService;
import com.ibm.casemgmt.asa.util.ASALogger;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONObject;

/**
 * Implementation of the Dynamic Property Resource methods.
 */
public class DynamicPropertyResourceImpl implements DynamicPropertyResource {

	/** logger */
	private static Logger logger = Logger.getLogger(DynamicPropertyResourceImpl.class);

	/**
	 * Returns a single-key object, {"DynamicPropertyObjectId": <id>}, where the id is whatever the
	 * service reports for the new property of caseId.
	 */
	@Override
	public JSONObject createDynamicProperty(String caseId, String targetObjectStore, String content, UriInfo uriInfo)
			throws Exception {
		ASALogger.entering(logger, DynamicPropertyResourceImpl.class.getSimpleName(), "createDynamicProperty",
				new Object[] { "caseId", caseId, "targetObjectStore", targetObjectStore, "content", content, "uriInfo",
						uriInfo });

		// A fresh service is built on every call and bound to targetObjectStore, so nothing
		// carries over between requests.
		DynamicPropertyService service = new DynamicPropertyService(targetObjectStore);

		// The body is parsed after the service is constructed, so malformed content throws from
		// here and nothing has been created yet.
		String dynamicPropertyObjectId = service.createDynamicProperty(caseId, new org.apache.commons.json.JSONObject(content));

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("DynamicPropertyObjectId", dynamicPropertyObjectId);

		ASALogger.debug(logger, "jsonObject=" + jsonObject);
		ASALogger.exiting(logger, DynamicPropertyResourceImpl.class.getSimpleName(), "createDynamicProperty");

		return jsonObject;
	}

	/**
	 * The service returns a commons JSON object, and it is converted to the wink type before it
	 * goes back to the client.
	 */
	@Override
	public JSONObject retrieveDynamicProperty(String caseId, String targetObjectStore, UriInfo uriInfo)
			throws Exception {
		ASALogger.entering(logger, DynamicPropertyResourceImpl.class.getSimpleName(), "retrieveDynamicProperty",
				new Object[] { "caseId", caseId, "targetObjectStore", targetObjectStore, "uriInfo", uriInfo });

		DynamicPropertyService service = new DynamicPropertyService(targetObjectStore);

		org.apache.commons.json.JSONObject jsonObject = service.retrieveDynamicProperty(caseId);

        // Convert from org.apache.commons.json.JSONObject to org.apache.wink.json4j.JSONObject
        String str = jsonObject.toString();
        // Serializing and reparsing is the whole conversion, so only what survives as JSON text
        // reaches the client.
        JSONObject obj = new JSONObject(str);

		ASALogger.debug(logger, "obj=" + obj);
		ASALogger.exiting(logger, DynamicPropertyResourceImpl.class.getSimpleName(), "retrieveDynamicProperty");

		return obj;
	}

	/**
	 * Succeeds with an empty 200. overRideFlag is passed through unchanged and may be null, and
	 * its effect is decided entirely by the service.
	 */
	@Override
	public Response updateDynamicProperty(String dynamicPropertyObjectId, String targetObjectStore, Boolean overRideFlag, String content, UriInfo uriInfo)
			throws Exception {
		ASALogger.entering(logger, DynamicPropertyResourceImpl.class.getSimpleName(), "updateDynamicProperty",
				new Object[] { "dynamicPropertyObjectId", dynamicPropertyObjectId, "targetObjectStore", targetObjectStore, "Override", overRideFlag, "content", content, "uriInfo",
						uriInfo });

		DynamicPropertyService service = new DynamicPropertyService(targetObjectStore);

		service.updateDynamicProperty(dynamicPropertyObjectId, overRideFlag, new org.apache.commons.json.JSONObject(content));

		ASALogger.exiting(logger, DynamicPropertyResourceImpl.class.getSimpleName(), "updateDynamicProperty");

		return Response.ok().build();
	}

	/**
	 * Deletes by object id rather than by case id, and answers with an empty 200 once the service
	 * returns without throwing.
	 */
	@Override
	public Response deleteDynamicProperty(String dynamicPropertyObjectId, String targetObjectStore, UriInfo uriInfo)
			throws Exception {
		ASALogger.entering(logger, DynamicPropertyResourceImpl.class.getSimpleName(), "deleteDynamicProperty",
				new Object[] { "dynamicPropertyObjectId", dynamicPropertyObjectId, "targetObjectStore", targetObjectStore, "uriInfo", uriInfo });

		DynamicPropertyService service = new DynamicPropertyService(targetObjectStore);

		service.deleteDynamicProperty(dynamicPropertyObjectId);

		ASALogger.exiting(logger, DynamicPropertyResourceImpl.class.getSimpleName(), "deleteDynamicProperty");

		return Response.ok().build();
	}
}
