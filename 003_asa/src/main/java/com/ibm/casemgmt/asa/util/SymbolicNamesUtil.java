/*
 * Loads a JSON map of names from a classpath data file once, at class load, and builds prefixed
 * names from it. getSN joins the "SolutionIdentifier" value and the value stored under the given
 * key with an underscore: with "X" and "Y" it returns "X_Y". If parsing fails, the exception is
 * printed and names stays null.
 */
package com.ibm.casemgmt.asa.util;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class SymbolicNamesUtil {
	private static Logger logger = Logger.getLogger(SymbolicNamesUtil.class);
	private static JSONObject names;
	
	static {
		String json = DataFileReader.getData("/com/ibm/casemgmt/asa/data/symbolicNames.json");
		try {
			names = new JSONObject(json);
			if (logger.isDebugEnabled()){
				logger.debug("All symbolic names are:" + names);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static String getSI(){
		String result = null;
		try {
			// A missing key raises JSONException, which is printed, and null is returned.
			result = names.getString("SolutionIdentifier");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  result;
	}
	
	public static String getSN(String name){
		String result = null;
		try {
			result = names.getString("SolutionIdentifier") + "_" + names.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the shared field itself, not a copy, so any change a caller makes is seen by every
	 * later call.
	 */
	public static JSONObject getAllSNs(){
		return names;
	}
}
