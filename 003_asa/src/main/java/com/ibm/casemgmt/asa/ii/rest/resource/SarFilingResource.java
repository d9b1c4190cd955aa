package com.ibm.casemgmt.asa.ii.rest.resource;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriInfo;

import org.apache.wink.json4j.JSONObject;

/**
 * Declares endpoints under /v1/sarFiling to save and read SAR data for a case, generate a batch
 * from posted JSON, and export a batch as streamed plain text.
 */
@Path("/v1/sarFiling")
public interface SarFilingResource {

	@POST
	@Path("/{caseId}")
	@Consumes("application/json")	
	@Produces("application/json")
	Response saveSarData(@PathParam("caseId") String caseId, String content, @Context UriInfo ui) throws Exception;

	@GET
	@Path("/getSarInfo/{caseId}")
	@Produces("application/json")
	JSONObject getSarInfo(@PathParam("caseId") String caseId, @Context UriInfo ui) throws Exception;
	
	@POST
	@Path("/generateBatch")
	@Consumes("application/json")	
	@Produces("application/json")
	JSONObject generateSarBatch(String content, @Context UriInfo ui) throws Exception;
	
	/**
	 * JAX-RS converts the id path segment to a Long; a non-numeric segment fails conversion before
	 * this method is called.
	 */
	@GET
	@Path("/exportBatch/{id}")
	@Produces("text/plain")
	StreamingOutput exportSarBatch(@PathParam("id") Long id, String content, @Context UriInfo ui) throws Exception;
}
