package com.ibm.casemgmt.asa.ii.rest.resource;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

/**
 * Declares the endpoints under /v1/notificationcfg for notification settings. They list a
 * solution's case types, read the default template, read and replace the custom templates, and
 * check the caller's permission.
 */
@Path("/v1/notificationcfg")
public interface NotificationConfigurationResource {
	
	@GET
	@Produces("application/json")
	@Path("/solution/{name}/casetypes")
	JSONObject getCaseTypes(@PathParam("name") String solutionName, @Context UriInfo uriInfo) throws Exception;
	
	/**
	 * Here the solution name is the SolutionName query parameter, whereas the case-type and
	 * default-template calls take it from the path.
	 */
	@GET
	@Produces("application/json")
	@Path("/template/custom")
	JSONArray getCustomTemplates(@QueryParam("SolutionName") String solutionName, @Context UriInfo uriInfo) throws Exception;
	
	/**
	 * Replaces the custom templates with the whole JSON body; the solution is not named in the
	 * URL.
	 */
	@PUT
	@Consumes("application/json")	
	@Path("/template/custom")
	Response updateCustomTemplates(String content, @Context UriInfo uriInfo) throws Exception;
	
	@GET
	@Produces("application/json")
	@Path("/template/{name}/default")
	JSONObject getDefaultTemplate(@PathParam("name") String solutionName, @Context UriInfo uriInfo) throws Exception;
	
	@GET
	@Produces("application/json")
	@Path("/permission")
	JSONObject checkPermission(@Context UriInfo uriInfo) throws Exception;
}
