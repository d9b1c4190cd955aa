/*
 * Declares two read-only GET endpoints under /v1/config, /sn and /setting, each returning a JSON
 * object.
 */
package com.ibm.casemgmt.asa.ii.rest.resource;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;

import org.apache.wink.json4j.JSONObject;

@Path("/v1/config")
public interface ConfigurationResource {

	@GET
	@Produces("application/json")
	@Path("/sn")
	JSONObject getSymbolicNames(@Context UriInfo ui) throws Exception;

	@GET
	@Produces("application/json")
	@Path("/setting")
	JSONObject getSetting(@Context UriInfo ui) throws Exception;
}
