/*
 * Keeps ResourceBundles in a static map keyed by base name, starting with "configuration", which
 * is loaded when the class initializes. Lookups go either to one named bundle or to whichever
 * registered bundle has the key. The map is a plain HashMap shared by all callers.
 */
package com.ibm.casemgmt.asa.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class ResourceFileUtil {
	
	private static Map<String, ResourceBundle> bundles = new HashMap<String,ResourceBundle>();

	static {
		// If this bundle is missing, getBundle throws MissingResourceException and the class fails
		// to initialize.
		addBundle("configuration");

	}
	
	/**
	 * Registering the same key again replaces the earlier bundle.
	 */
	public static String addBundle(String key, Locale locale){
		ResourceBundle bundle = ResourceBundle.getBundle(key, locale);
		bundles.put(key, bundle);
		return key;
	}
	
	public static String addBundle(String key){
		ResourceBundle bundle = ResourceBundle.getBundle(key);
		bundles.put(key, bundle);
		return key;
	}
	
	/**
	 * Returns null when the bundle is not registered. A key missing from a registered bundle
	 * throws MissingResourceException instead.
	 */
	public static String getString(String bundleName, String key){
		String result = null;
		if (bundles.containsKey(bundleName)){
			result = bundles.get(bundleName).getString(key);
		}
		return result;
	}
	
	public static String getString(String key){
		String result = null;
		// HashMap iteration order is not defined, so when two bundles share a key either value may
		// come back. A key found in no bundle yields null.
		for (Map.Entry<String, ResourceBundle> entry: bundles.entrySet()){
			try{
				result = entry.getValue().getString(key);
			}catch(Exception e){
				result = null;
			}
			if (result != null){
				break;
			}
		}
		return result;
	}
	
	/**
	 * Copies every key into a new map; an unregistered bundle name gives an empty map.
	 */
	public static Map<String,String> getBundleMap(String bundleName){
		Map<String, String> result = new HashMap<String, String>();
		if (bundles.containsKey(bundleName)){
			for (String key: bundles.get(bundleName).keySet()){
				result.put(key, bundles.get(bundleName).getString(key));
			}
		}
		return result;
	}

}
