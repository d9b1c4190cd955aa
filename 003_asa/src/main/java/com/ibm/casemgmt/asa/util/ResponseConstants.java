/*
 * Holds prebuilt JAX-RS responses with status 200 and 400 and no body, built once at class load
 * and shared by every caller.
 */
package com.ibm.casemgmt.asa.util;

import javax.ws.rs.core.Response;

/**
 * This class should contain any constants or predefined objects frequently used
 * for HTTP responses in the APIs.
 *
 */
public class ResponseConstants {

	public static final Response OK = Response.ok().build();
	public static final Response BAD_REQUEST = Response.status(400).build();
}
