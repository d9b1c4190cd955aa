/*
 * Declares a single POST on /v1/meetingnotes that takes a JSON body as a string, with the
 * request's UriInfo passed as location.
 */
package com.ibm.casemgmt.asa.ii.rest.resource;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/v1/meetingnotes")
public interface MeetingNotesResource {

	@POST
	@Consumes("application/json")	
	Response createMeetingNotes(String content, @Context UriInfo location) throws Exception;
}
