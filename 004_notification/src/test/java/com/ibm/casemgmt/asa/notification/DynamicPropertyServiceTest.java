/*
 * Runs DynamicPropertyService against the Settings.OS store. It creates name, description and
 * value entries on a case, lists them, updates them under the UniqueSequenceNumber lock and
 * deletes them. It then checks how long values are cut and which fields an update requires.
 */
package com.ibm.casemgmt.asa.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.junit.jupiter.api.Test;

class DynamicPropertyServiceTest
{
	private static JSONObject property(String name, String value) throws Exception
	{
		JSONObject json = new JSONObject();
		json.put("PropertyName", name);
		json.put("PropertyDescription", name + " of the claim");
		json.put("PropertyValue", value);
		return json;
	}

	@Test
	void dynamicPropertyCreateListUpdateDelete() throws Exception
	{
		DynamicPropertyService service = new DynamicPropertyService(Settings.OS);
		String region = service.createDynamicProperty(Settings.CASE_1, property("Region", "North"));
		String amount = service.createDynamicProperty(Settings.CASE_1, property("Amount", "1200"));

		// Amount, created second, is listed first, so index 1 is Region.
		JSONArray list = service.retrieveDynamicProperty(Settings.CASE_1).getJSONArray("DynamicPropertyObjectList");
		assertEquals(2, list.size());
		assertEquals("Amount", list.getJSONObject(0).getString("PropertyName"));
		JSONObject read = list.getJSONObject(1);
		assertEquals(region, read.getString("DynamicPropertyObjectId"));
		assertEquals("North", read.getString("PropertyValue"));
		assertEquals("Region of the claim", read.getString("PropertyDescription"));

		JSONObject change = property("Region", "South");
		change.put("UniqueSequenceNumber", read.getString("UniqueSequenceNumber"));
		// The first update with the read sequence number succeeds and advances the number.
		service.updateDynamicProperty(region, false, change);
		change.put("PropertyValue", "East");
		assertEquals("Error Message: Object Mismatch: ErrorCode:409",
				assertThrows(Exception.class, () -> service.updateDynamicProperty(region, false, change)).getMessage());
		assertEquals("South", service.retrieveDynamicProperty(Settings.CASE_1).getJSONArray("DynamicPropertyObjectList").getJSONObject(1).getString("PropertyValue"));

		service.deleteDynamicProperty(region);
		service.deleteDynamicProperty(amount);
		assertTrue(service.retrieveDynamicProperty(Settings.CASE_1).getJSONArray("DynamicPropertyObjectList").isEmpty());
	}

	@Test
	void dynamicPropertyRules() throws Exception
	{
		DynamicPropertyService service = new DynamicPropertyService(Settings.OS);
		String id = service.createDynamicProperty(Settings.CASE_2, property("Notes", "short"));
		// an overriding update cuts a value longer than the class allows to the maximum with "..."
		JSONObject change = property("Notes", "y".repeat(400));
		// With override true the number is not compared, so "999" is accepted.
		change.put("UniqueSequenceNumber", "999");
		service.updateDynamicProperty(id, true, change);
		String value = Settings.fetch("CmAsaDynamicProperty", id).getProperties().getStringValue("CmAsaPropertyValue");
		// 400 characters are cut to 252 y's plus "...", 255 in all.
		assertEquals(255, value.length());
		assertTrue(value.endsWith("y..."));
		// an update needs all of name, description, value and sequence number
		change.remove("PropertyDescription");
		assertThrows(JSONException.class, () -> service.updateDynamicProperty(id, true, change));
		service.deleteDynamicProperty(id);
	}
}
