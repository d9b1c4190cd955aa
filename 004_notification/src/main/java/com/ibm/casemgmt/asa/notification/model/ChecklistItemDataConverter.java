/*
 * Translates checklist item data between client JSON and FileNet property values. convertJSON2Map
 * maps each JSON key to a symbolic name through the field map. It then picks the FileNet value
 * type from the description's data type and cardinality. convertProperties2Map reverses this,
 * returning described properties under business names with single dates passed through
 * DataConverter.convertDateToOnlyDatePart. It differs from ChecklistDataConverter in three ways:
 * three fields may be cleared, no description is truncated, and OBJECT properties are skipped on
 * output. Both methods are static and keep no state.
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

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

public class ChecklistItemDataConverter {
	
	private static Logger logger = Logger.getLogger(ChecklistItemDataConverter.class);
	
	/**
	 * Converts the JSON object into a map of native symbolic property names to FileNet property values,
	 * typed according to the property descriptions of the Checklist Item class.
	 * @throws Exception 
	 */
    public static Map<String, Object> convertJSON2Map(JSONObject jsonObject, Map<String, PropertyField> nativePropMap,
                    Map<String, PropertyDescription> propDescMap) throws Exception {
		ASALogger.entering(logger, "ChecklistItemDataConverter", "convertJSON2Map", new Object[] {"jsonObject", jsonObject, "nativePropMap", nativePropMap, "propDescMap", propDescMap});//$NON-NLS-4$
		
		Map<String, Object> properties = new HashMap<String, Object>();
		// Keys are cast to String. Result entries are keyed by native symbolic name.
		Iterator iter = jsonObject.keys();
		while (iter.hasNext()) {
            // Fresh for each key. When true, the property is stored as null instead of converted.
            Boolean isPropertyValueNull = false;
            String propertyName = (String) iter.next();
            //Allow setting a value that is null on the server by setting the value to null so that it does not get ignored
            if (jsonObject.get(propertyName) == null) {
                //Only description, due date and notes may be set to null
                if (propertyName.equals("ChecklistItemDescription") ||
                    propertyName.equals("ChecklistItemDueDate") ||
                    propertyName.equals("ChecklistItemNotes")) {
                    ASALogger.debug(logger, "Allowing setting to null for " + propertyName);
                    isPropertyValueNull = true;
                } else {
                    // A null value on any other key is ignored, so the result has no entry for it.
                    continue;
                }
            }
            PropertyField nativeProp = nativePropMap.get(propertyName);
            // An unmapped key is used as the symbolic name directly. A mapped field counts only
            // when isDataModelProp is set; other mapped fields are skipped without logging.
            if (nativeProp == null || nativeProp.isDataModelProp) {
                String symbolicName = (nativeProp != null) ? nativeProp.SymbolicName : propertyName;
                PropertyDescription propDesc = propDescMap.get(symbolicName);
                // Without a description there is nothing to type the value by, so the key falls to
                // the warning below.
                if (propDesc != null) {
                    TypeID dataType = propDesc.get_DataType();
                    // LIST cardinality means the value is read as a JSON array, and a single value
                    // is read directly.
                    Boolean isMultiple = propDesc.get_Cardinality() == Cardinality.LIST;
                    if (isPropertyValueNull) {
                        // Null out the value of the property
                        properties.put(symbolicName, null);
                    } else if (dataType == TypeID.BOOLEAN) {
                        if (isMultiple) {
                            JSONArray array = jsonObject.getJSONArray(propertyName);
                            BooleanList booleanList =  Factory.BooleanList.createList();
                            for (Object obj : array) {
                                // Boolean.valueOf on each element's text gives true only for true
                                // (case ignored), and false for anything else.
                                booleanList.add(Boolean.valueOf(obj.toString()));
                            }

                            properties.put(symbolicName, booleanList);
                        } else {
                            properties.put(symbolicName, jsonObject.getBoolean(propertyName));
                        }
                    } else if (dataType == TypeID.DATE) {
                        // One formatter per date property, so no SimpleDateFormat is shared across
                        // calls. The HH pattern reads 24-hour times.
                        DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");//$NON-NLS-1$
                        if (isMultiple) {
                            JSONArray array = jsonObject.getJSONArray(propertyName);
                            DateTimeList dateTimeList = Factory.DateTimeList.createList();
                            for (Object obj : array) {
                                String dateStr = obj.toString();
                                // Append a default time part to date-only values
                                if (dateStr != null && dateStr.length() == 10) {
                                    // A ten-character MM/dd/yyyy value gains 00:00:00 and becomes
                                    // midnight. Values of other lengths are parsed unchanged, and
                                    // unparseable text throws ParseException out of the method.
                                    dateStr = dateStr + " 00:00:00"; //$NON-NLS-1$
                                }

                                dateTimeList.add(df.parse(dateStr));
                            }

                            properties.put(symbolicName, dateTimeList);
                        } else {
                            String dateStr = jsonObject.getString(propertyName);
                            // Append a default time part to date-only values
                            if (dateStr != null && dateStr.length() == 10) {
                                // Same padding as the list branch, so a date-only string matches
                                // the full pattern.
                                dateStr = dateStr + " 00:00:00"; //$NON-NLS-1$
                            }
                            properties.put(symbolicName, df.parse(dateStr));
                        }
                    } else if (dataType == TypeID.DOUBLE) {
                        if (isMultiple) {
                            JSONArray array = jsonObject.getJSONArray(propertyName);
                            Float64List floatList =  Factory.Float64List.createList();
                            for (Object obj : array) {
                                // A non-numeric element makes Double.valueOf throw
                                // NumberFormatException, which ends the whole conversion.
                                floatList.add(Double.valueOf(obj.toString()));
                            }

                            properties.put(symbolicName, floatList);
                        } else {
                            properties.put(symbolicName, jsonObject.getDouble(propertyName));
                        }
                    } else if (dataType == TypeID.GUID) {
                        if (isMultiple) {
                            JSONArray array = jsonObject.getJSONArray(propertyName);
                            IdList idList =  Factory.IdList.createList();
                            for (Object obj : array) {
                                // Each element's text must be a GUID string the Id constructor
                                // accepts.
                                idList.add(new Id(obj.toString()));
                            }

                            properties.put(symbolicName, idList);
                        } else {
                            properties.put(symbolicName, new Id(jsonObject.getString(propertyName)));
                        }
                    } else if (dataType == TypeID.LONG) {
                        if (isMultiple) {
                            JSONArray array = jsonObject.getJSONArray(propertyName);
                            Integer32List integerList =  Factory.Integer32List.createList();
                            for (Object obj : array) {
                                integerList.add(Integer.valueOf(obj.toString()));
                            }

                            properties.put(symbolicName, integerList);
                        } else {
                            // Parsed as a 32-bit Integer from the string form. A value past the
                            // int range, such as 3000000000, throws NumberFormatException.
                            properties.put(symbolicName, Integer.valueOf(jsonObject.getString(propertyName)));
                        }
                    } else if (dataType == TypeID.STRING) {
                        if (isMultiple) {
                            JSONArray array = jsonObject.getJSONArray(propertyName);
                            StringList stringList =  Factory.StringList.createList();
                            for (Object obj : array) {
                                stringList.add(obj.toString());
                            }

                            properties.put(symbolicName, stringList);
                        } else {
                            // Item strings, notes and description included, are stored without any
                            // length check.
                            properties.put(symbolicName, jsonObject.getString(propertyName));
                        }
                    }
                } else {
                    // An unknown name is logged and skipped, so the remaining keys still convert.
                    ASALogger.warn(logger, new String[] {"The property '" + propertyName + "' is not defined in the " + "Checklist Item" + " class."});//$NON-NLS-4$
                }
            }
        }

        ASALogger.debug(logger, "properties: " + properties);//$NON-NLS-1$
        
        ASALogger.exiting(logger, "ChecklistItemDataConverter", "convertJSON2Map");
        
        return properties;
    }
	
	/**
	 * convert com.filenet.api.property.Properties into Map<String, Object>
	 * @throws Exception 
	 */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> convertProperties2Map(Properties properties, Map<String, PropertyField> nativePropMap,
                    Map<String, PropertyDescription> propDescMap) throws Exception {
		ASALogger.entering(logger, "ChecklistItemDataConverter", "convertProperties2Map", new Object[] {"properties", properties, "nativePropMap", nativePropMap, "propDescMap", propDescMap});//$NON-NLS-4$
		
		// Keys are business names where a mapping exists, otherwise FileNet property names.
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<Property> it = properties.iterator();
		while(it.hasNext()) {
			Property prop = it.next();
			String propName = prop.getPropertyName();
			
			// propertyDescription
			PropertyDescription propDesc = propDescMap.get(propName);
			// A property lacking a description is omitted from the result.
			if ((propDesc != null)) {
			    // data type
			    TypeID dataType = propDesc.get_DataType();
			    // Checked before renaming, so an OBJECT property never appears in the result, not
			    // even as a null entry.
			    if (dataType == TypeID.OBJECT) {
			        // Skip object-valued properties
			        continue;
			    }
			    
				PropertyField nativeProp = nativePropMap.get(propName);
				// The FileNet name is the lookup key. On a hit, the business Name becomes the
				// result key.
				propName  = (nativeProp != null) ? nativeProp.Name : propName;
			    Object value = prop.getObjectValue();
			    // Null values stay as explicit entries.
			    if (value == null) {
			        // Return the property value so the clients can have the property defined and can set the value
			        map.put(propName, null);
			    } else if (value instanceof List<?>) {
			    	// Lists are passed through as returned. The cast is unchecked and elements
			    	// keep their FileNet types.
			    	map.put(propName, (List<String>) value);
			    } else {
			    	if (dataType == TypeID.DATE) {
				        // Get only date portion of property 
			        	map.put(propName, DataConverter.convertDateToOnlyDatePart((Date)value));
			        }
			        else {
			        	// Other scalar values are stored as getObjectValue returned them.
			        	map.put(propName, value);
			        }		   		    	
			    }			    					
			}
		}
		
		ASALogger.debug(logger, "map: " + map);//$NON-NLS-1$
		
		ASALogger.exiting(logger, "ChecklistItemDataConverter", "convertProperties2Map");
		
		return map;
	}
}
