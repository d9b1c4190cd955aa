/*
 * Translates property values between JSON input, FileNet P8 property collections and plain Java
 * maps. convertJSON2Map walks the JSON keys and resolves each one to a P8 symbolic name through
 * the native field map. It then uses the property description stored under that name to pick the
 * Java type and to decide whether to build a P8 list. convertProperties2Map goes the other way: it
 * reads a P8 Properties collection back into a map keyed by field name and renders single dates as
 * UTC strings. The two date helpers format one Date and turn null into an empty string, and none
 * of the methods keeps state between calls.
 */
package com.ibm.casemgmt.asa.notification.model;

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
import com.filenet.api.property.Properties;
import com.filenet.api.property.Property;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.asa.notification.util.ASALogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

public class DataConverter
{
	private static Logger logger = Logger.getLogger(DataConverter.class);
 	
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
    	ASALogger.entering(logger, "DataConverter", "convertJSON2Map", new Object[]{"jsonObject", jsonObject, "nativePropMap", nativePropMap, "propDescMap", propDescMap});
 
    	// Keys of the result are P8 symbolic names, not JSON names; a JSON key whose get returns
    	// null is left out, so it never appears in the map.
    	Map<String, Object>properties = new HashMap<String, Object>();
	    Iterator iter = jsonObject.keys();
	    while (iter.hasNext()) {
	        String propertyName = (String)iter.next();
	        if (jsonObject.get(propertyName) == null) {
	        	// skip null values
	        	continue;
	        }
	        
	        // nativePropMap is looked up by the JSON key; an entry whose isDataModelProp is false
	        // is dropped, while a key with no entry is used unchanged as the symbolic name.
	        PropertyField nativeProp = nativePropMap.get(propertyName);
	        if ( nativeProp != null && !nativeProp.isDataModelProp ) {
	        	// skip native property
	        	continue;
	        }
	        String symbolicName = (nativeProp != null) ? nativeProp.SymbolicName : propertyName;
	        
	        // Without a property description the value cannot be typed, so it is logged as a
	        // warning and left out of the result.
	        PropertyDescription propDesc = propDescMap.get(symbolicName);
	        if (propDesc != null)
	        {
		        TypeID dataType = propDesc.get_DataType();
		        // Only LIST cardinality builds a P8 list from a JSON array; any other cardinality
		        // reads one scalar value.
		        Boolean isMultiple =  (propDesc.get_Cardinality() == Cardinality.LIST) ? true: false;
		        
		        // A data type with no branch below, such as an object reference, is not copied and
		        // produces no warning.
		        if (dataType == TypeID.BOOLEAN) {
		        	if (isMultiple) {
		        		JSONArray array = jsonObject.getJSONArray(propertyName);
		        		BooleanList booleanList = Factory.BooleanList.createList();
		        		for (Object obj : array) {
		        			// Each element goes through its string form, so Boolean.valueOf gives
		        			// true only for "true" in any letter case and false for every other
		        			// value.
		        			booleanList.add(Boolean.valueOf(obj.toString()));
		        		}
		        		properties.put(symbolicName, booleanList);
		        	} else {
		        		properties.put(symbolicName, jsonObject.getBoolean(propertyName));
		        	}
		        } else if (dataType == TypeID.DATE){
		        	// A new SimpleDateFormat is made per date property because the class is not
		        	// thread-safe; no zone is set, so parsing uses the JVM default time zone.
		        	DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		        	
		        	if (isMultiple) {
		        		JSONArray array = jsonObject.getJSONArray(propertyName);
		        		DateTimeList dateTimeList = Factory.DateTimeList.createList();
		        		for (Object obj : array) {
		        			String dateStr = obj.toString();
		        			// A ten-character value is taken as a bare MM/dd/yyyy date and gets "
		        			// 00:00:00" appended, so the full pattern reads it as midnight; other
		        			// lengths are parsed as given, and text the pattern cannot read makes
		        			// parse throw ParseException.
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
		        			// Each element's string form must be a GUID that the Id constructor
		        			// accepts.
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
		        			// LONG values become 32-bit Integers here, so Integer.valueOf throws
		        			// NumberFormatException on a fraction or on a number outside the int
		        			// range, for example 3000000000.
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
		        		properties.put(symbolicName, jsonObject.getString(propertyName));		        		
		        	}
		        }
	        } else {
	        	ASALogger.warn(logger, new String[]{"The property '" + propertyName + "' is not defined in the Notification class."});
	        }
	    }
	    ASALogger.debug(logger, "properties: " + properties);
	    
		ASALogger.exiting(logger, "DataConverter", "convertJSON2Map");
	    return properties;
	}

	/**
	 * Convert FileNet P8 properties to a Map data structure with the property field name as key and property value as value.
	 * 
	 * @param properties
	 * @param nativePropMap
	 * @param propDescMap
	 * @return Map
	 * @throws Exception
	 */
	static public Map<String, Object> convertProperties2Map(Properties properties, Map<String, PropertyField> nativePropMap, Map<String, PropertyDescription> propDescMap) throws Exception {
    	ASALogger.entering(logger, "DataConverter", "convertProperties2Map", new Object[]{"properties", properties, "nativePropMap", nativePropMap, "propDescMap", propDescMap});
 
    	Map<String, Object>map = new HashMap<String, Object>();
        
        Iterator it = properties.iterator();
        while(it.hasNext()){
            Property prop = (Property)it.next();
            String propName = prop.getPropertyName();
            // Only properties that have a description in propDescMap are copied; any other
            // property in the collection is skipped without a log line.
            PropertyDescription propDesc = propDescMap.get(propName);
            if (propDesc != null)
            {
            	PropertyField nativeProp = nativePropMap.get(propName);
            	// The result key is the field's Name when nativePropMap has an entry under the P8
            	// property name; otherwise the P8 name itself is the key.
            	propName = ( nativeProp != null) ? nativeProp.Name : propName;
            		
                TypeID dataType = propDesc.get_DataType();
                
    	        Object value = prop.getObjectValue();
    	                    
    	        if (value == null)
    	        {
    	        	// A null value is kept as an explicit null entry, so the caller still sees the
    	        	// key.
    	        	map.put(propName, null);
    	            continue;
    	        }
    	        if (value instanceof List)
    	        { 
    	        	// Multi-valued properties are passed through as the list the property
    	        	// returned, with no per-element date formatting.
    	        	map.put(propName, (List) value);
    	            continue;
    	        }
    	        if (dataType == TypeID.DATE){
    	        	// Single dates become ISO-8601 UTC strings through convertDateToUTCString;
    	        	// every other type is stored as the raw object.
    	        	map.put(propName, convertDateToUTCString((Date)value));			        	
    	        } else {
    	        	map.put(propName, value);
    	        }
            }
        }
        ASALogger.debug(logger, "map: " + map);
        
		ASALogger.exiting(logger, "DataConverter", "convertProperties2Map");
        return map;
    }
	
	/**
	 * Returns "" for null; otherwise it formats in UTC whatever the JVM zone is, so an instant 90
	 * minutes after UTC midnight prints that day followed by T01:30:00Z.
	 */
	public static String convertDateToUTCString(Date date) {
		if (date == null) {
			return "";
		} else {
			SimpleTimeZone tz = new SimpleTimeZone(0, "UTC");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			sdf.setTimeZone(tz);
	
			return sdf.format(date);
		}
	}
	
	/**
	 * Unlike the UTC helper, this one formats in the JVM default time zone, so the same instant
	 * can fall on different days on servers in different zones; null gives "".
	 */
	public static String convertDateToOnlyDatePart(Date date) {
		if (date == null) {
			return "";
		} else {		
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
	
			return sdf.format(date);
		}
	}	
}
