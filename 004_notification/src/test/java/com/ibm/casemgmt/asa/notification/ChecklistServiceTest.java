/*
 * Runs ChecklistService and ChecklistItemService against the object store named by Settings.OS.
 * Each test creates, lists, updates and deletes checklists or items through their JSON form.
 * Updates use UniqueSequenceNumber as an optimistic lock, which the Override argument can bypass.
 * The store is shared by all tests, so the list tests delete what they created, which lets the
 * final empty-list checks hold. One test covers rejected input and the rules for long and cleared
 * values.
 */
package com.ibm.casemgmt.asa.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.filenet.api.core.IndependentObject;
import com.filenet.api.exception.EngineRuntimeException;

class ChecklistServiceTest
{
	/**
	 * Message of the exception thrown when an update that does not override carries a sequence
	 * number the object no longer has.
	 */
	private static final String STALE = "Error Message: Object Mismatch: ErrorCode:409";

	/**
	 * Every checklist built here is Open and required. Due dates use month/day/year, with or
	 * without a time, which are the two forms the service accepts here.
	 */
	private static JSONObject checklist(String name, String description, String due) throws Exception
	{
		JSONObject json = new JSONObject();
		json.put("ChecklistName", name);
		json.put("ChecklistDescription", description);
		json.put("ChecklistStatus", "Open");
		json.put("ChecklistDueDate", due);
		json.put("ChecklistRequired", true);
		return json;
	}

	@Test
	void checklistCreateListUpdateDelete() throws Exception
	{
		ChecklistService service = new ChecklistService(Settings.OS);
		// Created first but due last; it is deleted at the end with the other checklist so that
		// CASE_2's list is empty again.
		String late = service.createChecklist(Settings.CASE_2, checklist("Payments", "Pay out", "12/31/2026 10:00:00"));
		String early = service.createChecklist(Settings.CASE_2, checklist("Documents", "Collect papers", "01/15/2026"));
		// the case type folder guards the checklist
		assertEquals(Settings.CASE_TYPE, ((IndependentObject) Settings.fetch("CmAsaChecklist", early).getProperties()
				.getObjectValue("CmAsaSecurityParent")).getProperties().getIdValue("Id").toString());

		// The case id is passed in lower case, yet the list comes back with CaseIdentifier in the
		// upper case of Settings.CASE_2, so the lookup does not depend on case.
		JSONArray list = service.retrieveChecklist(Settings.CASE_2.toLowerCase()).getJSONArray("ChecklistObjectList");
		assertEquals(2, list.size());
		JSONObject first = list.getJSONObject(0);
		// The checklist created second comes first, so the list is not in creation order.
		assertEquals(early, first.getString("ChecklistObjectId"));
		assertEquals("Documents", first.getString("ChecklistName"));
		// A due date given without a time comes back in the same short form.
		assertEquals("01/15/2026", first.getString("ChecklistDueDate"));
		assertEquals(Settings.CASE_2, first.getString("CaseIdentifier"));
		assertTrue(first.getBoolean("ChecklistRequired"));

		// with Override=false the sequence number must still match
		JSONObject change = checklist("Documents", "Collect all papers", "01/16/2026");
		change.put("ChecklistStatus", "Done");
		change.put("UniqueSequenceNumber", first.getString("UniqueSequenceNumber"));
		// The first update with the current sequence number succeeds and moves the number on, so
		// the same JSON is now stale.
		service.updateChecklist(early, false, change);
		change.put("ChecklistStatus", "Reopened");
		// Reusing the old number with Override=false fails with the 409 mismatch message.
		assertEquals(STALE, assertThrows(Exception.class, () -> service.updateChecklist(early, false, change)).getMessage());
		// A null Override lets the same stale update through, so null is not treated like false.
		service.updateChecklist(early, null, change);
		first = service.retrieveChecklist(Settings.CASE_2).getJSONArray("ChecklistObjectList").getJSONObject(0);
		assertEquals("Reopened", first.getString("ChecklistStatus"));
		assertEquals("01/16/2026", first.getString("ChecklistDueDate"));

		service.deleteChecklist(late);
		service.deleteChecklist(early);
		// Both checklists are gone, so the list for the case is empty rather than missing.
		assertTrue(service.retrieveChecklist(Settings.CASE_2).getJSONArray("ChecklistObjectList").isEmpty());
	}

	@Test
	void checklistItemCreateListUpdateDelete() throws Exception
	{
		// The parent checklist is made on CASE_1, so it does not change the counts that the CASE_2
		// test checks.
		String checklistId = new ChecklistService(Settings.OS).createChecklist(Settings.CASE_1, checklist("Visit", "Visit the site", "03/01/2026"));
		ChecklistItemService service = new ChecklistItemService(Settings.OS);
		JSONObject item = new JSONObject();
		item.put("ChecklistItemName", "Photos");
		item.put("ChecklistItemStatus", "Open");
		item.put("ChecklistItemDueDate", "02/20/2026");
		item.put("ChecklistItemRequired", false);
		item.put("ChecklistItemNotes", "front and back");
		String itemId = service.createChecklistItem(checklistId, item);
		// The item points back to its checklist through the CmAsaChecklistIdentifier object
		// property.
		assertEquals(checklistId, ((IndependentObject) Settings.fetch("CmAsaChecklistItem", itemId).getProperties()
				.getObjectValue("CmAsaChecklistIdentifier")).getProperties().getIdValue("Id").toString());

		JSONArray list = service.retrieveChecklistItem(checklistId).getJSONArray("ChecklistItemObjectList");
		assertEquals(1, list.size());
		JSONObject read = list.getJSONObject(0);
		assertEquals(itemId, read.getString("ChecklistItemObjectId"));
		assertEquals("front and back", read.getString("ChecklistItemNotes"));
		assertEquals("02/20/2026", read.getString("ChecklistItemDueDate"));

		JSONObject change = new JSONObject();
		change.put("ChecklistItemStatus", "Done");
		change.put("UniqueSequenceNumber", read.getString("UniqueSequenceNumber"));
		service.updateChecklistItem(itemId, false, change);
		// The same JSON again carries a number that the first update has already advanced, so it
		// fails as stale.
		assertEquals(STALE, assertThrows(Exception.class, () -> service.updateChecklistItem(itemId, false, change)).getMessage());
		// Override=true passes the same stale number through.
		service.updateChecklistItem(itemId, true, change);
		assertEquals("Done", service.retrieveChecklistItem(checklistId).getJSONArray("ChecklistItemObjectList").getJSONObject(0).getString("ChecklistItemStatus"));

		service.deleteChecklistItem(itemId);
		assertTrue(service.retrieveChecklistItem(checklistId).getJSONArray("ChecklistItemObjectList").isEmpty());
	}

	@Test
	void checklistRules() throws Exception
	{
		ChecklistService service = new ChecklistService(Settings.OS);
		// a description longer than the class allows is cut to the maximum with "..."
		String id = service.createChecklist(Settings.CASE_1, checklist("Long", "x".repeat(300), "04/01/2026"));
		String stored = Settings.fetch("CmAsaChecklist", id).getProperties().getStringValue("CmAsaChecklistDescription");
		assertEquals(255, stored.length());
		assertTrue(stored.endsWith("xx..."));
		// description and due date may be cleared with null
		JSONObject clear = new JSONObject();
		clear.put("ChecklistDescription", (Object) null);
		clear.put("ChecklistDueDate", (Object) null);
		// Any number passes while Override is true; "0" is only there because the key is required.
		clear.put("UniqueSequenceNumber", "0");
		service.updateChecklist(id, true, clear);
		// A null due date in the JSON clears the stored date rather than leaving it unchanged.
		assertNull(Settings.fetch("CmAsaChecklist", id).getProperties().getDateTimeValue("CmAsaChecklistDueDate"));
		// an update without the sequence number, a bad date, an item list of a non-id and a case that is no id fail
		assertThrows(JSONException.class, () -> service.updateChecklist(id, true, checklist("Long", "d", "04/01/2026")));
		// A year-first date does not match the month/day/year pattern and fails to parse.
		assertThrows(java.text.ParseException.class, () -> service.createChecklist(Settings.CASE_1, checklist("Bad", "d", "2026-04-01")));
		// A checklist id that is not a GUID fails in the content engine rather than giving an
		// empty list.
		assertThrows(EngineRuntimeException.class, () -> new ChecklistItemService(Settings.OS).retrieveChecklistItem("not-an-id"));
		// A case given by its identifier string instead of its GUID fails in the same way.
		assertThrows(EngineRuntimeException.class, () -> service.createChecklist("CL_Claim_000000100001", checklist("Bad", "d", "04/01/2026")));
		service.deleteChecklist(id);
	}
}
