/*
 * Declares CRUD endpoints under /v1/checklistitems. Create and retrieve read the single path
 * segment as the parent checklist id, while update and delete read it as the item's own object id.
 * Every call takes an optional TargetObjectStore query parameter, which is null when absent.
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

@Path("/v1/checklistitems")
public interface ChecklistItemResource {

	@POST
	@Path("/{checklistId}")
	@Consumes("application/json")
	@Produces("application/json")	
	JSONObject createChecklistItem(@PathParam("checklistId") String checklistId, @QueryParam("TargetObjectStore") String targetObjectStore, String content, @Context UriInfo ui) throws Exception;

	@GET
	@Path("/{checklistId}")
	@Produces("application/json")	
	JSONObject retrieveChecklistItem(@PathParam("checklistId") String checklistId, @QueryParam("TargetObjectStore") String targetObjectStore, @Context UriInfo ui) throws Exception;
	
	@PUT
	@Path("/{checklistItemObjectId}")
	@Consumes("application/json")	
	Response updateChecklistItem(@PathParam("checklistItemObjectId") String checklistItemObjectId, @QueryParam("TargetObjectStore") String targetObjectStore, @QueryParam("Override") Boolean override, String content, @Context UriInfo ui) throws Exception;

	@DELETE
	@Path("/{checklistItemObjectId}")
	Response deleteChecklistItem(@PathParam("checklistItemObjectId") String checklistItemObjectId, @QueryParam("TargetObjectStore") String targetObjectStore, @Context UriInfo ui) throws Exception;
}
