/*
 * Creates, lists, updates and deletes checklist items that are stored as CmAsaChecklistItem custom
 * objects, all through the P8Operator given to the constructor. Each write first turns the
 * caller's JSON into a property map with ChecklistItemDataConverter, using the ChecklistItem field
 * map and the property descriptions of the operator's current object store, and then hands that
 * map to the operator. Reads go the other way: a query selects the items of one checklist, and
 * each row is converted back into a map. The item IDs and UniqueSequenceNumber values returned by
 * the list read are the values the update and delete methods take back.
 */
package com.ibm.casemgmt.asa.notification.model;

import com.filenet.api.collection.IndependentObjectSet;
import com.filenet.api.core.CmAbstractPersistable;
import com.filenet.api.property.Properties;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.asa.notification.p8.P8Operator;
import com.ibm.casemgmt.asa.notification.util.ASALogger;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

public class ChecklistItemObject {
	private static Logger logger = Logger.getLogger(ChecklistItemObject.class);
	/**
	 * Every query and write goes through this operator, and the name of its object store selects
	 * which property descriptions the converters use.
	 */
	private P8Operator p8Operator;

    /**
     * A constructor
     */
	public ChecklistItemObject(P8Operator p8Operator) {
		this.p8Operator = p8Operator;
	}
    
    /**
     * Create a checklist item object
     * @param checklistId
     * @param jsonObject - checklist item properties
     * @return checklist item objectID
     * @throws Exception
     */
    public String createChecklistItem(String checklistId, JSONObject jsonObject) throws Exception {

		ASALogger.entering(logger, "ChecklistItemObject", "createChecklistItem", new Object[] {"checklistId", checklistId, "jsonObject", jsonObject});		

    	// Conversion runs before the two puts below, so any value the JSON gave under those
    	// symbolic names is replaced by the parent checklist.
    	Map<String,Object> propertiesMap = ChecklistItemDataConverter.convertJSON2Map(jsonObject, ChecklistItemClassPropertyDefinition.ChecklistItem.nativePropertyFieldMap, ChecklistItemClassPropertyDefinition.ChecklistItem.getPropDescMap(p8Operator.getObjectStore().get_Name()));
    	
		// The parent checklist serves as both security parent and checklist reference of the item.
		String checklistItemObjectId = null;
    	// Fetches the parent CmAsaChecklist by its ID and stores the fetched object itself, not
    	// the ID string, under both properties, so both hold an object reference.
    	CmAbstractPersistable checklist = p8Operator.getCustomRootObject("CmAsaChecklist", checklistId);
    	propertiesMap.put(ChecklistItemClassPropertyDefinition.ChecklistItem.SecurityParent.SymbolicName, checklist);
    	propertiesMap.put(ChecklistItemClassPropertyDefinition.ChecklistItem.ChecklistIdentifier.SymbolicName, checklist);
		
		// Returns the ID that the operator reports for the new object, which is the value later
		// passed to updateChecklistItem or deleteChecklistItem.
		checklistItemObjectId = p8Operator.createCustomRootObject("CmAsaChecklistItem", propertiesMap);
		
		ASALogger.debug(logger, "id = " + checklistItemObjectId);
		ASALogger.exiting(logger, "ChecklistItemObject", "createChecklistItem");		
		return checklistItemObjectId;
    }
    
    /**
     * Retrieve the checklist items for a checklist
     * @param checklistId
     * @return JSONObject holding the list of checklist items
     * @throws Exception
     */
    public JSONObject retrieveChecklistItem(String checklistId) throws Exception {

		ASALogger.entering(logger, "ChecklistItemObject", "retrieveChecklistItem", new Object[] {"checklistId", checklistId});		

		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		StringBuilder sql = new StringBuilder();
        // Limits the query to items whose checklist reference equals the given checklist. The ID
        // is wrapped as OBJECT(...) because the reference property holds an object rather than a
        // string, and it is first passed through new Id(...) so that its toString form is what the
        // query gets.
        sql.append("select Id, ")
        .append(ChecklistItemClassPropertyDefinition.ChecklistItem.ChecklistItemName.SymbolicName).append(", ")
        .append(ChecklistItemClassPropertyDefinition.ChecklistItem.ChecklistItemDescription.SymbolicName).append(", ")
        .append(ChecklistItemClassPropertyDefinition.ChecklistItem.ChecklistItemStatus.SymbolicName).append(", ")
        .append(ChecklistItemClassPropertyDefinition.ChecklistItem.ChecklistItemDueDate.SymbolicName).append(", ")
        .append(ChecklistItemClassPropertyDefinition.ChecklistItem.ChecklistItemRequired.SymbolicName).append(", ")
        .append(ChecklistItemClassPropertyDefinition.ChecklistItem.ChecklistItemNotes.SymbolicName)
        .append(" from ").append("CmAsaChecklistItem")
        .append(" where ").append(ChecklistItemClassPropertyDefinition.ChecklistItem.ChecklistIdentifier.SymbolicName)
        .append(" = ").append("OBJECT(").append(new Id(checklistId).toString()).append(") ");
        // Ascending due date puts the earliest-due items first in the returned array.
        sql.append(" order by ").append(ChecklistItemClassPropertyDefinition.ChecklistItem.ChecklistItemDueDate.SymbolicName).append(" ASC");
        IndependentObjectSet alertObjSet = p8Operator.searchObjects(sql.toString(), null, true);

        // If no item matches, the loop never runs and the result holds an empty
        // ChecklistItemObjectList array.
        Iterator iter = alertObjSet.iterator();
        while (iter.hasNext()) {
            CmAbstractPersistable coRoot = (CmAbstractPersistable)iter.next();
            Id id = coRoot.get_Id();
            Integer usn = coRoot.getUpdateSequenceNumber();
            Properties properties = coRoot.getProperties();  
            Map<String,Object> map = ChecklistItemDataConverter.convertProperties2Map(properties, ChecklistItemClassPropertyDefinition.ChecklistItem.nativePropertyFieldMap, ChecklistItemClassPropertyDefinition.ChecklistItem.getPropDescMap(p8Operator.getObjectStore().get_Name()));
            // The object ID and the update sequence number are added next to the converted
            // properties. The USN goes out as a string, and the three-argument updateChecklistItem
            // parses it back with Integer.parseInt.
            map.put("ChecklistItemObjectId", id.toString());
            map.put("UniqueSequenceNumber", usn.toString());
            jsonArray.add(map);
        }

        jsonObject.put("ChecklistItemObjectList", jsonArray);
        ASALogger.debug(logger, "Result in JSON format: " + jsonObject.toString());

		ASALogger.exiting(logger, "ChecklistItemObject", "retrieveChecklistItem");
    	return jsonObject;
    }
      
    /**
     * Modify the content of the checklist items
     * @param checklistItemObjectId
     * @param jsonObject - properties to update
     * @throws Exception
     */
    public void updateChecklistItem(String checklistItemObjectId, JSONObject jsonObject)
    		throws Exception {

		ASALogger.entering(logger, "ChecklistItemObject", "updateChecklistItem", new Object[] {"checklistItemObjectId", checklistItemObjectId, "jsonObject", jsonObject});		

    	// Only the converted properties reach the operator here; unlike the overload below, no
    	// override flag or UniqueSequenceNumber is sent.
    	Map<String,Object> propertiesMap = ChecklistItemDataConverter.convertJSON2Map(jsonObject, ChecklistItemClassPropertyDefinition.ChecklistItem.nativePropertyFieldMap, ChecklistItemClassPropertyDefinition.ChecklistItem.getPropDescMap(p8Operator.getObjectStore().get_Name()));

    	p8Operator.updateCustomRootObject("CmAsaChecklistItem",checklistItemObjectId,propertiesMap);

		ASALogger.exiting(logger, "ChecklistItemObject", "updateChecklistItem");		
   }
    
    /**
     * Update the content, passing the caller's override flag and the update sequence number from the JSON
     * @param checklistItemObjectId
     * @param overRideFlag
     * @param jsonObject
     * @throws Exception
     */
    public void updateChecklistItem(String checklistItemObjectId, Boolean overRideFlag, JSONObject jsonObject)
    		throws Exception {

		ASALogger.entering(logger, "ChecklistItemObject", "updateChecklistItem", new Object[] {"checklistItemObjectId", checklistItemObjectId, "jsonObject", jsonObject});		

    	Map<String,Object> propertiesMap = ChecklistItemDataConverter.convertJSON2Map(jsonObject, ChecklistItemClassPropertyDefinition.ChecklistItem.nativePropertyFieldMap, ChecklistItemClassPropertyDefinition.ChecklistItem.getPropDescMap(p8Operator.getObjectStore().get_Name()));
        // The JSON must carry UniqueSequenceNumber as a decimal integer, normally the string
        // returned by retrieveChecklistItem, such as "3". Otherwise the parse throws before
        // anything is written.
        int USN = Integer.parseInt(jsonObject.get("UniqueSequenceNumber").toString());
       
    	// The override flag and the parsed USN are passed on unchanged, and the operator decides
    	// how to apply them.
    	p8Operator.updateCustomRootObject("CmAsaChecklistItem", checklistItemObjectId, propertiesMap,overRideFlag,USN);

		ASALogger.exiting(logger, "ChecklistItemObject", "updateChecklistItem");		
   }
    
    /**
     * Delete a checklist item
     * @param checklistItemObjectId - checklistItem object ID
     * @throws Exception
     */
    public void deleteChecklistItem(String checklistItemObjectId) throws Exception {

		ASALogger.entering(logger, "ChecklistItemObject", "deleteChecklistItem", new Object[] {"checklistItemObjectId", checklistItemObjectId});		

    	// Deletes one object by its ID; the parent checklist is not touched by this call.
    	p8Operator.deleteCustomRootObject("CmAsaChecklistItem",checklistItemObjectId);

		ASALogger.exiting(logger, "ChecklistItemObject", "deleteChecklistItem");		
   }
}
