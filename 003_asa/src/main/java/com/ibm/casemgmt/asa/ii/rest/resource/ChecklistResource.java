/*
 * Declares CRUD endpoints under /v1/checklists. Create and retrieve read the path segment as a
 * case id, while update and delete read it as the checklist's own object id. Each call takes an
 * optional TargetObjectStore query parameter.
 */
package com.ibm.casemgmt.asa.ii.rest.resource;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.wink.json4j.JSONObject;

@Path("/v1/checklists")
public interface ChecklistResource {

	@POST
	@Path("/{caseId}")
	@Consumes("application/json")
	@Produces("application/json")	
	JSONObject createChecklist(@PathParam("caseId") String caseId, @QueryParam("TargetObjectStore") String targetObjectStore, String content, @Context UriInfo ui) throws Exception;

	@GET
	@Path("/{caseId}")
	@Produces("application/json")	
	JSONObject retrieveChecklist(@PathParam("caseId") String caseId, @QueryParam("TargetObjectStore") String targetObjectStore, @Context UriInfo ui) throws Exception;
	
	/**
	 * Override arrives as null when omitted; the body is the raw JSON string of the new values.
	 */
	@PUT
	@Path("/{checklistObjectId}")
	@Consumes("application/json")	
	Response updateChecklist(@PathParam("checklistObjectId") String checklistObjectId, @QueryParam("TargetObjectStore") String targetObjectStore, @QueryParam("Override") Boolean override, String content, @Context UriInfo ui) throws Exception;

	@DELETE
	@Path("/{checklistObjectId}")
	Response deleteChecklist(@PathParam("checklistObjectId") String checklistObjectId, @QueryParam("TargetObjectStore") String targetObjectStore, @Context UriInfo ui) throws Exception;
}
