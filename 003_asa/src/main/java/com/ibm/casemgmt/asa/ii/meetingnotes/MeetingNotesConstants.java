/*
 * Holds shared string constants for the meeting-notes feature: the keys expected in a JSON request
 * payload, and the type and file name of the generated minutes document.
 */
package com.ibm.casemgmt.asa.ii.meetingnotes;

/**
 * Constants for Meetings Notes Interactive Item
 * 
 *
 */
public class MeetingNotesConstants {
	public static final String JSON_KEY_ATTENDEES = "attendees";				
	public static final String JSON_KEY_SEND_EMAIL = "sendEmail";	
	public static final String JSON_KEY_USE_CURRENT_TIME = "useCurrentTime";
	public static final String JSON_KEY_MEETINGTIME = "meetingTime";	
	public static final String JSON_KEY_MEETINGDATE = "meetingDate";
	public static final String JSON_KEY_SUBJECT = "subject";
	public static final String JSON_KEY_NOTES = "notes";
	public static final String JSON_KEY_TIMEZONE = "timezone";	
	public static final String JSON_KEY_CASE_GUID = "caseGUID";		
	
    /**
     * A PDF MIME type and a matching .pdf name, which fit the mimeTypeAttachment and
     * attachmentFileName parameters of EmailSender.sendEmail.
     */
    public static final String MEETINGMINUTES_FILE_TYPE = "application/pdf";
    public static final String MEETINGMINUTES_FILE_NAME = "MeetingMinutes.pdf";
}
