/*
 * Defines the string keys used in the JSON built for callers.
 * NotificationObject.retrieveNotificationByUser uses the notification list, object id, last-page
 * and total-items keys when it assembles one page of results. The constants are grouped by the
 * kind of object whose JSON they name, and each group is headed by a comment.
 */
package com.ibm.casemgmt.asa.notification.model;

public class JSONPropertyConstant {

	/** CmAsaNotification Object Property **/
	public static final String ISREAD = "IsRead";
	public static final String NOTIFICATIONOBJECTLIST = "NotificationObjectList";
	/**
	 * Carries the stored object's repository Id as a string, so a client can pass it back to the
	 * update and delete methods that take notification ids.
	 */
	public static final String NOTIFICATIONOBJECTID = "NotificationObjectId";

	/** retrieveNotification Pagination Support Property **/
	public static final String ISLASTPAGE = "IsLastPage";
	/**
	 * Paired with IsLastPage in a page of results: TotalItems counts matching notifications on
	 * every page, not only the page returned.
	 */
	public static final String TOTAL_ITEMS = "TotalItems";
	
	/** DynamicProperty Object Property **/
	public static final String DYNAMICPROPERTYOBJECTLIST = "DynamicPropertyObjectList";
	public static final String DYNAMICPROPERTYOBJECTID = "DynamicPropertyObjectId";
	public static final String PROPERTYNAME = "PropertyName";
	public static final String PROPERTYDESCRIPTION = "PropertyDescription";
	public static final String PROPERTYVALUE = "PropertyValue";
	
	/** CMACMChecklist Object **/ 
	public static final String CHECKLISTOBJECTLIST = "ChecklistObjectList";
	public static final String CHECKLISTOBJECTID = "ChecklistObjectId";
	public static final String CHECKLISTNAME = "ChecklistName";
	public static final String CHECKLISTDESCRIPTION = "ChecklistDescription";
	public static final String CHECKLISTSTATUS = "ChecklistStatus";
	public static final String CHECKLISTDUEDATE = "ChecklistDueDate";
	public static final String CHECKLISTREQUIRED = "ChecklistRequired";
	
	/** CMACMChecklistItem Object **/
	public static final String CHECKLISTITEMOBJECTLIST = "ChecklistItemObjectList";	
	public static final String CHECKLISTITEMOBJECTID = "ChecklistItemObjectId";
	public static final String CHECKLISTITEMNAME = "ChecklistItemName";
	public static final String CHECKLISTITEMDESCRIPTION = "ChecklistItemDescription";
	public static final String CHECKLISTITEMSTATUS = "ChecklistItemStatus";
	public static final String CHECKLISTITEMDUEDATE = "ChecklistItemDueDate";
	public static final String CHECKLISTITEMREQUIRED = "ChecklistItemRequired";
	public static final String CHECKLISTITEMNOTES = "ChecklistItemNotes";
	
	/** UniqueSequenceNumber Support  ***/
	public static final String UNIQUESEQUENCENUMBER="UniqueSequenceNumber";
}
