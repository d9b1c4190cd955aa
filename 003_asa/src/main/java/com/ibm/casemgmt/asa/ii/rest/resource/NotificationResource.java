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

/**
 * Declares the endpoints under /v1/notifications to create a notification, mark one read, list a
 * user's notifications and delete one. Each call takes an optional TargetObjectStore query
 * parameter.
 */
@Path("/v1/notifications")
public interface NotificationResource {

	@POST
	@Consumes("application/json")
	@Produces("application/json")
	JSONObject createNotification(@QueryParam("TargetObjectStore") String targetObjectStore, @QueryParam("AppSpaceName") String appSpaceName, String content, @Context UriInfo ui) throws Exception;

	/**
	 * The body carries the new read status for the notification named in the path.
	 */
	@PUT
	@Consumes("application/json")
	@Path("/{notificationObjectId}")
	Response updateNotificationReadStatus(@PathParam("notificationObjectId") String notificationObjectId, @QueryParam("TargetObjectStore") String targetObjectStore, String content, @Context UriInfo ui) throws Exception;

	/**
	 * PageSize and CurrentPage arrive as strings, or null when omitted, so the implementation must
	 * parse them and supply defaults.
	 */
	@GET
	@Produces("application/json")
	JSONObject retrieveNotificationByUser(@QueryParam("TargetObjectStore") String targetObjectStore, @QueryParam("UserId") String userId, @QueryParam("RetrieveType") String retrieveType, @QueryParam("PageSize") String pageSize, @QueryParam("CurrentPage") String currentPage, @Context UriInfo ui) throws Exception;
	
	@DELETE
	@Path("/{notificationObjectId}")
	Response deleteNotification(@PathParam("notificationObjectId") String notificationObjectId, @QueryParam("TargetObjectStore") String targetObjectStore, @Context UriInfo ui) throws Exception;
		
}
