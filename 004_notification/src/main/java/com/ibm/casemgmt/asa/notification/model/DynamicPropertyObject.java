/*
 * Creates, reads, updates and deletes dynamic property records, each tied to a case by its case
 * identifier. Every operation goes through the P8Operator given to the constructor, which supplies
 * the object store, the deployed case type folder and the create, search, update and delete calls.
 * Create and retrieve convert data through DynamicPropertyDataConverter and DataConverter, using
 * the property descriptions fetched for the current object store name. Retrieve returns each
 * record's update sequence number, and update reads that number back from its input.
 */
package com.ibm.casemgmt.asa.notification.model;

import com.filenet.api.collection.IndependentObjectSet;
import com.filenet.api.core.CmAbstractPersistable;
import com.filenet.api.core.Folder;
import com.filenet.api.meta.PropertyDescription;
import com.filenet.api.meta.PropertyDescriptionString;
import com.filenet.api.property.Properties;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.asa.notification.model.DynamicPropertyClassPropertyDefinition.DynamicProperty;
import com.ibm.casemgmt.asa.notification.p8.P8Operator;
import com.ibm.casemgmt.asa.notification.util.ASALogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

/**
 * This class implements the dynamic property service operations.
 */
public class DynamicPropertyObject
{
	private static Logger logger = Logger.getLogger(DynamicPropertyObject.class);
	
	/**
	 * Supplies the object store and every P8 call made by the methods below.
	 */
	private P8Operator p8Operator;
	
	public DynamicPropertyObject(P8Operator p8Operator) {
		this.p8Operator = p8Operator;
	}
	
	/**
	 * This method create new DynamicProperty object with the inputData JSON content.
	 * 
	 * @param caseId
	 * @param jsonObject
	 * @return id
	 * @throws Exception
	 */
	public String createDynamicProperty(String caseId, JSONObject jsonObject)
		throws Exception
	{
		ASALogger.entering(logger, "DynamicPropertyObject", "createDynamicProperty", new Object[]{"caseId", caseId, "jsonObject", jsonObject});

		// Property descriptions are looked up under the current object store name, so values are
		// typed against that store's class definition; keys in the result are symbolic names.
		Map<String, Object>propertiesMap = DynamicPropertyDataConverter.convertJSON2Map(jsonObject, DynamicProperty.nativePropertyFieldMap, DynamicProperty.getPropDescMap(p8Operator.getObjectStore().get_Name()));
		String dynamicPropertyObjectId = null;
		String val = (String) propertiesMap.get(DynamicProperty.PropertyValue);
		Folder deployedCaseType = p8Operator.getDeployedCaseType(caseId);
		// These two entries are put after conversion, so they replace any JSON values under the
		// same keys; the security parent is the deployed case type folder for caseId.
		propertiesMap.put(DynamicProperty.SecurityParent.SymbolicName, deployedCaseType);
		propertiesMap.put(DynamicProperty.CaseIdentifier.SymbolicName, caseId);
		// The id string produced by the operator for the new object is what the caller receives.
		dynamicPropertyObjectId = p8Operator.createCustomRootObject(DynamicProperty.ClassName, propertiesMap);

		ASALogger.debug(logger, "id = " + dynamicPropertyObjectId);
		ASALogger.exiting(logger, "DynamicPropertyObject", "createDynamicProperty");
		return dynamicPropertyObjectId;
	}
	
	/**
	 * This method retrieves DynamicProperty object with the specified criteria
	 * 
	 * @param caseId
	 * @return JSONObject
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public JSONObject retrieveDynamicProperty(String caseId)
		throws Exception
	{
		ASALogger.entering(logger, "DynamicPropertyObject", "retrieveDynamicProperty", new Object[]{"caseId", caseId});

		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		// escape single quotes so the case id stays inside the string literal
		String escapedCaseId = (caseId == null) ? null : caseId.replace("'", "''");

		// assemble the search string
		StringBuilder sql = new StringBuilder();
		sql.append("select Id, ").append(DynamicProperty.CaseIdentifier.SymbolicName).append(", ").append(DynamicProperty.PropertyName.SymbolicName).append(", ").append(DynamicProperty.PropertyDescription.SymbolicName).append(", ").append(DynamicProperty.PropertyValue.SymbolicName)
			.append(" from ").append(DynamicProperty.ClassName)
			.append(" where ").append("UPPER(").append(DynamicProperty.CaseIdentifier.SymbolicName).append(")").append(" = ").append("UPPER('").append(escapedCaseId).append("') ");
		// Results are sorted in ascending order by property name, so the returned list comes back
		// in name order.
		sql.append(" order by ").append(DynamicProperty.PropertyName.SymbolicName).append(" ASC");

		// run the search
		IndependentObjectSet alertObjSet = p8Operator.searchObjects(sql.toString(), null, true);

		// When nothing matches, the array stays empty and the result holds an empty
		// DynamicPropertyObjectList.
		Iterator iter = alertObjSet.iterator();
		while (iter.hasNext())
		{
			CmAbstractPersistable coRoot = (CmAbstractPersistable)iter.next();
			Id id = coRoot.get_Id();
			// The update sequence number is returned to the caller so that a later update can pass
			// it back to the operator.
			Integer usn = coRoot.getUpdateSequenceNumber();

			Properties properties = coRoot.getProperties();
			// Keys come back as field names where the native field map has an entry, with single
			// dates as UTC strings; descriptions are fetched for each row through the synchronized
			// getter.
			Map<String, Object>map = DataConverter.convertProperties2Map(properties, DynamicProperty.nativePropertyFieldMap, DynamicProperty.getPropDescMap(p8Operator.getObjectStore().get_Name()));
			// These two keys are added after conversion and would replace a converted property of
			// the same name.
			map.put("DynamicPropertyObjectId", id.toString());
			map.put("UniqueSequenceNumber", usn.toString());

			jsonArray.add(map);
		}
		jsonObject.put("DynamicPropertyObjectList", jsonArray);
		ASALogger.debug(logger, "Result in JSON format: " + jsonObject.toString());

		ASALogger.exiting(logger, "DynamicPropertyObject", "retrieveDynamicProperty");
		return jsonObject;
	}	
	
	/**
	 * This method updates a dynamic property object with the inputData JSON content.
	 * 
	 * @param dynamicPropertyObjectId
	 * @param overRideFlag
	 * @param jsonObject
	 * @throws Exception
	 */
	public void updateDynamicProperty(String dynamicPropertyObjectId, Boolean overRideFlag, JSONObject jsonObject)
		throws Exception
	{
		ASALogger.entering(logger, "DynamicPropertyObject", "updateDynamicProperty", new Object[]{"dynamicPropertyObjectId", dynamicPropertyObjectId, "jsonObject", jsonObject});

		// The code expects all four keys to be present, and a missing key makes this step throw
		// before anything is written.
		String propertyName = jsonObject.get("PropertyName").toString();
		String propertyDescription = jsonObject.get("PropertyDescription").toString();
		String propertyValue = jsonObject.get("PropertyValue").toString();
		// The sequence number must be an integer string such as "3", otherwise parseInt throws
		// NumberFormatException.
		int USN  = Integer.parseInt(jsonObject.get("UniqueSequenceNumber").toString());

		if (propertyValue != null) {
			// Applies the same truncation rule as DynamicPropertyDataConverter, because the update
			// does not go through that converter.
			Map<String, PropertyDescription> propDescMap = DynamicProperty.getPropDescMap(p8Operator.getObjectStore().get_Name());
			PropertyDescription propDesc = propDescMap.get(DynamicProperty.PropertyValue.SymbolicName.toString());
			Integer maxLen = null;
			if (propDesc instanceof PropertyDescriptionString) {
				PropertyDescriptionString pdString = (PropertyDescriptionString) propDesc;
				maxLen = pdString.get_MaximumLengthString();
			}
			// Applies only when the description carries a maximum length; with maxLen 10,
			// "abcdefghijkl" (12 characters) becomes "abcdefg...", while a value of exactly 10
			// characters is kept.
			if (maxLen != null && propertyValue.length() > maxLen.intValue()) {
    			ASALogger.warn(logger, new String[]{"The property value exceeded maximum length."});
				propertyValue = propertyValue.substring(0, maxLen-3);
				propertyValue += "...";
			}
		}		
		
		// Only name, description and value are sent, so the case identifier and security parent
		// set at creation are left as they are.
		Map<String, Object>properties = new HashMap<String, Object>();
		properties.put(DynamicProperty.PropertyName.SymbolicName, propertyName);
		properties.put(DynamicProperty.PropertyDescription.SymbolicName, propertyDescription);
		properties.put(DynamicProperty.PropertyValue.SymbolicName, propertyValue);
		// overRideFlag and the sequence number read from the input are passed to the operator
		// together with the new values.
		p8Operator.updateCustomRootObject(DynamicProperty.ClassName, dynamicPropertyObjectId, properties, overRideFlag, USN);

		ASALogger.exiting(logger, "DynamicPropertyObject", "updateDynamicProperty");
	}	
	
	/**
	 * This method deletes DynamicProperty object
	 * 
	 * @param dynamicPropertyObjectId
	 * @throws Exception
	 */
	public void deleteDynamicProperty(String dynamicPropertyObjectId) throws Exception
	{
		ASALogger.entering(logger, "DynamicPropertyObject", "deleteDynamicProperty", new Object[]{"dynamicPropertyObjectId", dynamicPropertyObjectId});

		// Deletion uses only the class name and object id; no case check is made here.
		p8Operator.deleteCustomRootObject(DynamicProperty.ClassName, dynamicPropertyObjectId);

		ASALogger.exiting(logger, "DynamicPropertyObject", "deleteDynamicProperty");
	}		
}
