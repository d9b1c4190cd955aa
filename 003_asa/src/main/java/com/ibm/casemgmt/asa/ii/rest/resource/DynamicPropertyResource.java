/*
 * Declares CRUD endpoints under /v1/dynamicproperties. Create and retrieve read the path segment
 * as a case id, while update and delete read it as the dynamic property's own object id. Each call
 * takes an optional TargetObjectStore query parameter.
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

@Path("/v1/dynamicproperties")
public interface DynamicPropertyResource {

	@POST
	@Path("/{caseId}")
	@Consumes("application/json")
	@Produces("application/json")	
	JSONObject createDynamicProperty(@PathParam("caseId") String caseId, @QueryParam("TargetObjectStore") String targetObjectStore, String content, @Context UriInfo ui) throws Exception;

	@GET
	@Path("/{caseId}")
	@Produces("application/json")	
	JSONObject retrieveDynamicProperty(@PathParam("caseId") String caseId, @QueryParam("TargetObjectStore") String targetObjectStore, @Context UriInfo ui) throws Exception;
	
	/**
	 * Override is a boxed Boolean and is null when the query parameter is omitted.
	 */
	@PUT
	@Path("/{dynamicPropertyObjectId}")
	@Consumes("application/json")	
	Response updateDynamicProperty(@PathParam("dynamicPropertyObjectId") String dynamicPropertyObjectId, @QueryParam("TargetObjectStore") String targetObjectStore, @QueryParam("Override") Boolean override, String content, @Context UriInfo ui) throws Exception;

	@DELETE
	@Path("/{dynamicPropertyObjectId}")
	Response deleteDynamicProperty(@PathParam("dynamicPropertyObjectId") String dynamicPropertyObjectId, @QueryParam("TargetObjectStore") String targetObjectStore, @Context UriInfo ui) throws Exception;
}
