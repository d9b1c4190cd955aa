/*
 * Declares the JAX-RS contract under /v1/casepackage for case packages. A client can preview a
 * package from posted JSON, save it for a case as a PDF or a ZIP file, and keep a per-user
 * temporary package for a case that can be read, replaced and deleted. Request bodies arrive as
 * raw JSON strings, and every method also gets the request's UriInfo.
 */
package com.ibm.casemgmt.asa.ii.rest.resource;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.wink.json4j.JSONObject;

@Path("/v1/casepackage")
public interface CasePackageResource {

	/**
	 * Has no path of its own, so it answers POST on the /v1/casepackage root.
	 */
	@POST
	@Consumes("application/json")
	@Produces("application/json")	
	Response previewPackage(String content, @Context UriInfo ui) throws Exception;

	/**
	 * documentClass is an optional query parameter; JAX-RS passes null when it is absent.
	 */
	@POST
	@Path("/{caseId}/pdf")
	@Consumes("application/json")
	@Produces("application/json")	
	Response saveCasePackagePdfFile(@PathParam("caseId") String caseId, @QueryParam("documentClass") String documentClass, String content, @Context UriInfo ui) throws Exception;

	@POST
	@Path("/{caseId}/zip")
	@Consumes("application/json")
	@Produces("application/json")	
	Response saveCasePackageZipFile(@PathParam("caseId") String caseId, @QueryParam("documentClass") String documentClass, String content, @Context UriInfo ui) throws Exception;

	/**
	 * GET, POST and DELETE share the /{caseId}/{userId}/temp path and differ only by HTTP method,
	 * so the temporary package is addressed by the case and user pair.
	 */
	@GET
	@Path("/{caseId}/{userId}/temp")
	@Produces("application/json")
	JSONObject getTempCasePackageFile(@PathParam("caseId") String caseId, @PathParam("userId") String userId, @Context UriInfo ui) throws Exception;

	@POST
	@Path("/{caseId}/{userId}/temp")
	@Consumes("application/json")
	@Produces("application/json")	
	Response saveTempCasePackageFile(@PathParam("caseId") String caseId, @PathParam("userId") String userId, String content, @Context UriInfo ui) throws Exception;

	@DELETE
	@Path("/{caseId}/{userId}/temp")
	@Produces("application/json")
	Response deleteTempCasePackageFile(@PathParam("caseId") String caseId, @PathParam("userId") String userId, @Context UriInfo ui) throws Exception;
}
