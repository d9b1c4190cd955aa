/*
 * Creates, lists, updates and deletes checklists that are stored as CmAsaChecklist custom objects,
 * each tied to a case through a case identifier string. Before each write it converts the caller's
 * JSON to a property map with ChecklistDataConverter and the object store's property descriptions,
 * and on a read it converts query rows back to maps. The list read finds checklists by case ID and
 * returns each one with its object ID and UniqueSequenceNumber, which the update overload that
 * takes an override flag reads back from the JSON. That overload also shortens an over-long
 * description before conversion, so the stored value fits the property's declared maximum length.
 */
package com.ibm.casemgmt.asa.notification.model;

import com.filenet.api.collection.IndependentObjectSet;
import com.filenet.api.core.CmAbstractPersistable;
import com.filenet.api.core.Folder;
import com.filenet.api.meta.PropertyDescription;
import com.filenet.api.meta.PropertyDescriptionString;
import com.filenet.api.property.Properties;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.asa.notification.p8.P8Operator;
import com.ibm.casemgmt.asa.notification.util.ASALogger;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

public class ChecklistObject {
	private static Logger logger = Logger.getLogger(ChecklistObject.class);
	private P8Operator p8Operator;

    /**
     * A constructor
     */
	public ChecklistObject(P8Operator p8Operator) {
		this.p8Operator = p8Operator;
	}
    
    /**
     * Create a checklist object
     * @param caseId
     * @param jsonObject - checklist properties
     * @return checklist objectID
     * @throws Exception
     */
    public String createChecklist(String caseId, JSONObject jsonObject) throws Exception {

		ASALogger.entering(logger, "ChecklistObject", "createChecklist", new Object[] {"caseId", caseId, "jsonObject", jsonObject});		

    	// Conversion runs before the two puts below, so the security parent and the case
    	// identifier come from the arguments and never from the JSON.
    	Map<String,Object> propertiesMap = ChecklistDataConverter.convertJSON2Map(jsonObject, ChecklistClassPropertyDefinition.Checklist.nativePropertyFieldMap, ChecklistClassPropertyDefinition.Checklist.getPropDescMap(p8Operator.getObjectStore().get_Name()));
    	
		// The deployed case type of the case is the security parent of the checklist.
		String checklistObjectId = null;
    	// Looks up the case's deployed case type folder from the case ID and uses it as the
    	// security parent. The case ID itself is stored as a plain string, unlike items, which
    	// store their checklist as an object reference.
    	Folder deployedCaseType = p8Operator.getDeployedCaseType(caseId);
    	propertiesMap.put(ChecklistClassPropertyDefinition.Checklist.SecurityParent.SymbolicName, deployedCaseType);
    	propertiesMap.put(ChecklistClassPropertyDefinition.Checklist.CaseIdentifier.SymbolicName, caseId);
		
		// Returns the new object's ID as the operator reports it.
		checklistObjectId = p8Operator.createCustomRootObject("CmAsaChecklist", propertiesMap);
		
		ASALogger.debug(logger, "id = " + checklistObjectId);
		ASALogger.exiting(logger, "ChecklistObject", "createChecklist");		
		return checklistObjectId;
    }
    
    /**
     * Retrieve the checklist for a case
     * @param caseId
     * @return JSONObject holding the list of checklists
     * @throws Exception
     */
    public JSONObject retrieveChecklist(String caseId) throws Exception {

		ASALogger.entering(logger, "ChecklistObject", "retrieveChecklist", new Object[] {"caseId", caseId});		

		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		// escape single quotes so the case ID stays inside the string literal
		String escapedCaseId = caseId == null ? null : caseId.replace("'", "''");

		// UPPER() on both sides compares the caseId case-insensitively
		StringBuilder sql = new StringBuilder();
        // Selects the case identifier together with the display fields. The doubled quotes from
        // escapedCaseId keep an ID such as O'Neil inside the literal as 'O''Neil'.
        sql.append("select Id, ")
        .append(ChecklistClassPropertyDefinition.Checklist.CaseIdentifier.SymbolicName).append(", ")
        .append(ChecklistClassPropertyDefinition.Checklist.ChecklistName.SymbolicName).append(", ")
        .append(ChecklistClassPropertyDefinition.Checklist.ChecklistDescription.SymbolicName).append(", ")
        .append(ChecklistClassPropertyDefinition.Checklist.ChecklistStatus.SymbolicName).append(", ")
        .append(ChecklistClassPropertyDefinition.Checklist.ChecklistDueDate.SymbolicName).append(", ")
        .append(ChecklistClassPropertyDefinition.Checklist.ChecklistRequired.SymbolicName)
        .append(" from ").append("CmAsaChecklist")
        .append(" where ").append("UPPER(").append(ChecklistClassPropertyDefinition.Checklist.CaseIdentifier.SymbolicName).append(")")
        .append(" = ").append("UPPER('").append(escapedCaseId).append("') ");
        // Ascending due date returns the earliest-due checklist first.
        sql.append(" order by ").append(ChecklistClassPropertyDefinition.Checklist.ChecklistDueDate.SymbolicName).append(" ASC");
        IndependentObjectSet alertObjSet = p8Operator.searchObjects(sql.toString(), null, true);

        // When no checklist matches, the loop is never entered and an empty ChecklistObjectList is
        // returned.
        Iterator iter = alertObjSet.iterator();
        
        while (iter.hasNext()) {
            CmAbstractPersistable coRoot = (CmAbstractPersistable)iter.next();
            Id id = coRoot.get_Id();
            Integer usn = coRoot.getUpdateSequenceNumber();
            Properties properties = coRoot.getProperties();  
            
            Map<String,Object> map = ChecklistDataConverter.convertProperties2Map(properties, ChecklistClassPropertyDefinition.Checklist.nativePropertyFieldMap, ChecklistClassPropertyDefinition.Checklist.getPropDescMap(p8Operator.getObjectStore().get_Name()));
            // The USN added here as a string is the value the updateChecklist overload with the
            // flag expects back under UniqueSequenceNumber.
            map.put("ChecklistObjectId", id.toString());
            map.put("UniqueSequenceNumber", usn.toString());
            jsonArray.add(map);
        }
 
        jsonObject.put("ChecklistObjectList", jsonArray);
        ASALogger.debug(logger, "Result in JSON format: " + jsonObject.toString());

		ASALogger.exiting(logger, "ChecklistObject", "retrieveChecklist");
    	return jsonObject;
    }	
    
    /**
     * Modify the content of the checklists
     * @param checklistObjectId
     * @param jsonObject - properties to update
     * @throws Exception
     */
    public void updateChecklist(String checklistObjectId, JSONObject jsonObject)
    		throws Exception {

		ASALogger.entering(logger, "ChecklistObject", "updateChecklist", new Object[] {"checklistObjectId", checklistObjectId, "jsonObject", jsonObject});		

    	// On this path no override flag or sequence number is passed, and the description is not
    	// shortened.
    	Map<String,Object> propertiesMap = ChecklistDataConverter.convertJSON2Map(jsonObject, ChecklistClassPropertyDefinition.Checklist.nativePropertyFieldMap, ChecklistClassPropertyDefinition.Checklist.getPropDescMap(p8Operator.getObjectStore().get_Name()));

    	p8Operator.updateCustomRootObject("CmAsaChecklist",checklistObjectId,propertiesMap);

		ASALogger.exiting(logger, "ChecklistObject", "updateChecklist");
	}
    
    /**
     * Update the content, passing the caller's override flag and the update sequence number from the JSON
     * @param checklistObjectId
     * @param overRideFlag
     * @param jsonObject
     * @throws Exception
     */
    public void updateChecklist(String checklistObjectId, Boolean overRideFlag, JSONObject jsonObject)
    		throws Exception {

		ASALogger.entering(logger, "ChecklistObject", "updateChecklist", new Object[]{"checklistObjectId", checklistObjectId, "jsonObject", jsonObject});		

    	// truncate the caller provided checklist description if it exceeds the maximum length
    	Object descriptionValue = jsonObject.get("ChecklistDescription");
    	// A missing or null ChecklistDescription skips the length check; any other value is
    	// measured by its toString form.
    	String checklistDescription = descriptionValue == null ? null : descriptionValue.toString();
    	
		if (checklistDescription != null) {

			// The maximum length comes from the object store's own property description, so it
			// follows whatever that store defines for the property.
			Map<String, PropertyDescription> propDescMap = ChecklistClassPropertyDefinition.Checklist.getPropDescMap(p8Operator.getObjectStore().get_Name());

			PropertyDescription propDesc = propDescMap.get(ChecklistClassPropertyDefinition.Checklist.ChecklistDescription.SymbolicName.toString());

			Integer maxLen = null;

			// If the description is absent from the map or is not a string description, maxLen
			// stays null and no truncation happens.
			if (propDesc instanceof PropertyDescriptionString){
				PropertyDescriptionString pdString = (PropertyDescriptionString) propDesc;							
				maxLen = pdString.get_MaximumLengthString();
			}		

			if (maxLen != null && checklistDescription.length() > maxLen) {
				ASALogger.warn(logger, new String[] {"The checklist description exceeded maximum length."});
				// Keeps maxLen-3 characters and adds three dots, so the result is exactly maxLen
				// long. For example, with maxLen 10 and a 15-character description, the first 7
				// characters plus "..." make 10.
				checklistDescription = checklistDescription.substring(0, maxLen-3);					
				checklistDescription = checklistDescription + "...";
				// Writes the shortened text back into the caller's JSONObject. This changes the
				// caller's object and also lets the conversion below pick up the new text;
				// truncating after conversion would leave the full text in the map.
				jsonObject.put("ChecklistDescription", checklistDescription.toString());
			}

		}
		
    	Map<String,Object> propertiesMap = ChecklistDataConverter.convertJSON2Map(jsonObject, ChecklistClassPropertyDefinition.Checklist.nativePropertyFieldMap,ChecklistClassPropertyDefinition.Checklist.getPropDescMap(p8Operator.getObjectStore().get_Name()));

    	// UniqueSequenceNumber must be present and hold a decimal integer, normally the string
    	// from retrieveChecklist. Otherwise the parse throws before the update is sent.
    	int USN = Integer.parseInt(jsonObject.get("UniqueSequenceNumber").toString());
      
    	p8Operator.updateCustomRootObject("CmAsaChecklist", checklistObjectId, propertiesMap,overRideFlag,USN);

		ASALogger.exiting(logger, "ChecklistObject", "updateChecklist");
	}
   
    /**
     * Delete a checklist
     * @param checklistObjectId - checklist object ID
     * @throws Exception
     */
    public void deleteChecklist(String checklistObjectId) throws Exception {

		ASALogger.entering(logger, "ChecklistObject", "deleteChecklist", new Object[] {"checklistObjectId", checklistObjectId});		

    	// Removes only the checklist object; items that refer to it are not queried or deleted
    	// here.
    	p8Operator.deleteCustomRootObject("CmAsaChecklist",checklistObjectId);

		ASALogger.exiting(logger, "ChecklistObject", "deleteChecklist");
	}
}
