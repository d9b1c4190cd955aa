/*
 * Serves configuration over REST: the full symbolic-name map from SymbolicNamesUtil, and the
 * "configuration" bundle's entries as a JSON object.
 */
package com.ibm.casemgmt.asa.ii.rest.resource.impl;

import com.ibm.casemgmt.asa.ii.rest.resource.ConfigurationResource;
import com.ibm.casemgmt.asa.util.ResourceFileUtil;
import com.ibm.casemgmt.asa.util.SymbolicNamesUtil;

import javax.ws.rs.core.UriInfo;

import org.apache.wink.json4j.JSONObject;

public class ConfigurationResourceImpl implements ConfigurationResource {

	@Override
	public JSONObject getSymbolicNames(UriInfo uriInfo) throws Exception {
		return SymbolicNamesUtil.getAllSNs();
	}

	@Override
	public JSONObject getSetting(UriInfo uriInfo) throws Exception {
		// The bundle map's keys become the JSON keys.
		JSONObject data = new JSONObject(ResourceFileUtil.getBundleMap("configuration"));
		return data;
	}
}
