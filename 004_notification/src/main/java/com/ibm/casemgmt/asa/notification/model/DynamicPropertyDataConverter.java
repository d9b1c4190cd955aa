/*
 * Builds the property map used to create a dynamic property object from JSON input. It follows the
 * same steps as DataConverter.convertJSON2Map: each JSON key is resolved to a symbolic name
 * through the native field map, typed by its P8 property description, and turned into a scalar or
 * a P8 list. The one difference is in the single-valued string branch for the PropertyValue field,
 * which shortens a value that is longer than the property's maximum length. The class holds no
 * state apart from its logger.
 */
package com.ibm.casemgmt.asa.notification.model;

import static com.ibm.casemgmt.asa.notification.model.DynamicPropertyClassPropertyDefinition.DynamicProperty.PropertyValue;

import com.filenet.api.collection.BooleanList;
import com.filenet.api.collection.DateTimeList;
import com.filenet.api.collection.Float64List;
import com.filenet.api.collection.IdList;
import com.filenet.api.collection.Integer32List;
import com.filenet.api.collection.StringList;
import com.filenet.api.constants.Cardinality;
import com.filenet.api.constants.TypeID;
import com.filenet.api.core.Factory;
import com.filenet.api.meta.PropertyDescription;
import com.filenet.api.meta.PropertyDescriptionString;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.asa.notification.util.ASALogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

public class DynamicPropertyDataConverter
{
	private static Logger logger = Logger.getLogger(DynamicPropertyDataConverter.class);
 	
	/**
	 * Converts JSONObject to Map, and maps Java property field names to FileNet property symbolic names.
	 * Also, converts JSON values to corresponding Java object values.
	 * 
	 * @param jsonObject
	 * @param nativePropMap
	 * @param propDescMap
	 * @return Map of java object properties
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	static public Map<String, Object> convertJSON2Map(JSONObject jsonObject, Map<String, PropertyField> nativePropMap, Map<String, PropertyDescription> propDescMap) throws Exception
	{
    	ASALogger.entering(logger, "DynamicPropertyDataConverter", "convertJSON2Map", new Object[]{"jsonObject", jsonObject, "nativePropMap", nativePropMap, "propDescMap", propDescMap});
 
    	// Keys are P8 symbolic names; JSON keys whose value is null are left out, so an absent key
    	// and a null key look the same to the caller.
    	Map<String, Object>properties = new HashMap<String, Object>();
	    Iterator iter = jsonObject.keys();
	    while (iter.hasNext()) {
	        String propertyName = (String)iter.next();
	        if (jsonObject.get(propertyName) == null) {
	        	// skip null values
	        	continue;
	        }
	        
	        PropertyField nativeProp = nativePropMap.get(propertyName);
	        // A field found in nativePropMap with isDataModelProp false is never written; an
	        // unknown key passes through as its own symbolic name.
	        if ( nativeProp != null && !nativeProp.isDataModelProp ) {
	        	// skip native property
	        	continue;
	        }
	        String symbolicName = (nativeProp != null) ? nativeProp.SymbolicName : propertyName;
	        
	        // The description decides both the target Java type and whether the value is built as
	        // a P8 list.
	        PropertyDescription propDesc = propDescMap.get(symbolicName);
	        if (propDesc != null)
	        {
		        TypeID dataType = propDesc.get_DataType();
		        // Only LIST cardinality reads a JSON array; any other cardinality reads one value.
		        Boolean isMultiple =  (propDesc.get_Cardinality() == Cardinality.LIST) ? true: false;
		        
		        if (dataType == TypeID.BOOLEAN) {
		        	if (isMultiple) {
		        		JSONArray array = jsonObject.getJSONArray(propertyName);
		        		BooleanList booleanList = Factory.BooleanList.createList();
		        		for (Object obj : array) {
		        			booleanList.add(Boolean.valueOf(obj.toString()));
		        		}
		        		properties.put(symbolicName, booleanList);
		        	} else {
		        		properties.put(symbolicName, jsonObject.getBoolean(propertyName));
		        	}
		        } else if (dataType == TypeID.DATE){
		        	// Created per call because SimpleDateFormat is not thread-safe; no time zone
		        	// is set, so parsing uses the JVM default zone.
		        	DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		        	
		        	if (isMultiple) {
		        		JSONArray array = jsonObject.getJSONArray(propertyName);
		        		DateTimeList dateTimeList = Factory.DateTimeList.createList();
		        		for (Object obj : array) {
		        			String dateStr = obj.toString();
		        			// A ten-character value is read as a bare MM/dd/yyyy date and padded
		        			// to midnight, so the full pattern accepts it.
		        			if (dateStr != null && dateStr.length()==10) {
		        				dateStr = dateStr + " 00:00:00";
		        			}
		        			dateTimeList.add(df.parse(dateStr));
		        		}
		        		properties.put(symbolicName, dateTimeList);		        	
		        	} else {
			        	String dateStr = jsonObject.getString(propertyName);
		    			if (dateStr != null && dateStr.length()==10) {
		    				dateStr = dateStr + " 00:00:00";
		    			}	        	
			        	properties.put(symbolicName,df.parse(dateStr));
		        	}
		        } else if (dataType == TypeID.DOUBLE) {
		        	if (isMultiple) {
		        		JSONArray array = jsonObject.getJSONArray(propertyName);
		        		Float64List floatList = Factory.Float64List.createList();
		        		for (Object obj : array) {
		        			floatList.add(Double.valueOf(obj.toString()));
		        		}
		        		properties.put(symbolicName, floatList);		        	
		        	} else {	        	
		        		properties.put(symbolicName, jsonObject.getDouble(propertyName));
		        	}
		        } else if (dataType == TypeID.GUID){
		        	if (isMultiple) {
		        		JSONArray array = jsonObject.getJSONArray(propertyName);
		        		IdList idList = Factory.IdList.createList();
		        		for (Object obj : array) {
		        			idList.add(new Id(obj.toString()));
		        		}
		        		properties.put(symbolicName, idList);		        		
		        	} else {			        			        	
		        		properties.put(symbolicName, new Id(jsonObject.getString(propertyName)));
		        	}
		        } else if (dataType == TypeID.LONG){
		        	if (isMultiple) {
		        		JSONArray array = jsonObject.getJSONArray(propertyName);
		        		Integer32List integerList = Factory.Integer32List.createList();
		        		for (Object obj : array) {
		        			// LONG values are parsed to 32-bit Integers, so a number with a
		        			// fraction or beyond the int range throws NumberFormatException and
		        			// stops the whole conversion.
		        			integerList.add(Integer.valueOf(obj.toString()));
		        		}
		        		properties.put(symbolicName, integerList);		        		
		        	} else {			        		        	
		        		properties.put(symbolicName, Integer.valueOf(jsonObject.getString(propertyName)));
		        	}
		        } else if (dataType == TypeID.STRING){
		        	if (isMultiple) {
		        		JSONArray array = jsonObject.getJSONArray(propertyName);
		        		StringList stringList = Factory.StringList.createList();
		        		for (Object obj : array) {
		        			stringList.add(obj.toString());
		        		}
		        		properties.put(symbolicName, stringList);		        		
		        	} else {			        	
		        		// The key is compared, ignoring case, with the string form of the
		        		// PropertyValue field, so only that one property is checked for length.
		        		if (propertyName.equalsIgnoreCase(PropertyValue.toString())) {
		        			String propertyValue = jsonObject.getString(propertyName);
		        			
		        			// If the value exceeds the property's maximum length, it is truncated
		        			// and "..." is appended to indicate it's truncated.
		        			Integer maxLen = null;
		        			// The maximum length is known only when the description is a string
		        			// description; otherwise maxLen stays null and no truncation happens.
		        			if (propDesc instanceof PropertyDescriptionString) {
		        				PropertyDescriptionString pdString = (PropertyDescriptionString) propDesc;
		        				maxLen = pdString.get_MaximumLengthString();
		        			}
		        			// The check is strict, so a value exactly maxLen characters long is
		        			// kept whole.
		        			if (maxLen != null && propertyValue != null && propertyValue.length() > maxLen.intValue()) {
			        			ASALogger.warn(logger, new String[]{"The property '" + propertyName + "' exceeded maximum length."});
		        				// Keeps maxLen minus 3 characters and appends three dots, so the
		        				// result is exactly maxLen long; with maxLen 64, a 100-character
		        				// value becomes its first 61 characters plus "...".
		        				propertyValue = propertyValue.substring(0, maxLen-3);
		        				propertyValue += "...";
		        			}
		        			
		        			properties.put(symbolicName, propertyValue);
		        		} else {
		        			properties.put(symbolicName, jsonObject.getString(propertyName));
		        		}		        		
		        	}
		        }
	        } else {
	        	// Keys without a description are reported and dropped, so the input can carry
	        	// extra fields without the conversion failing.
	        	ASALogger.warn(logger, new String[]{"The property '" + propertyName + "' is not defined in the Dynamic Property class."});
	        }
	    }
	    ASALogger.debug(logger, "properties: " + properties);
		ASALogger.exiting(logger, "DynamicPropertyDataConverter", "convertJSON2Map");
	    return properties;
	}
}
