/*
 * Turns one meeting-minutes request into a PDF, files it as a document in the case folder and, if
 * asked, emails the same PDF to the attendees. The flow picks a resource locale from the query
 * string, then reads the JSON fields and builds the meeting date. It renders the PDF into memory,
 * derives a file name from the time and subject, and creates the document in the folder found by
 * caseGUID. Only after that does it send mail. Every step sits inside one try, so any failure,
 * including one in sending mail after the document already exists, is logged and answered with
 * BAD_REQUEST.
 */
package com.ibm.casemgmt.asa.ii.rest.resource.impl;

import com.filenet.api.core.Folder;
import com.ibm.casemgmt.asa.ce.util.CEUtil;
import com.ibm.casemgmt.asa.ce.util.DocumentFileVO;
import com.ibm.casemgmt.asa.ii.meetingnotes.EmailSender;
import com.ibm.casemgmt.asa.ii.meetingnotes.MeetingNotesPDFGenerator;
import com.ibm.casemgmt.asa.ii.meetingnotes.UserAnalyzer;
import com.ibm.casemgmt.asa.ii.rest.resource.MeetingNotesResource;
import com.ibm.casemgmt.asa.notification.config.NotificationConfiguration;
import com.ibm.casemgmt.asa.util.ASALogger;
import com.ibm.casemgmt.asa.util.ResourceFileUtil;
import com.ibm.casemgmt.asa.util.ResponseConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.resource.spi.security.PasswordCredential;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONObject;

public class MeetingNotesResourceImpl implements MeetingNotesResource {

    /** logger */
	private static Logger logger = Logger.getLogger(MeetingNotesResourceImpl.class);
	
	@Override
	public Response createMeetingNotes(String content, UriInfo uriInfo) throws Exception {
		
		ASALogger.entering(logger, MeetingNotesResourceImpl.class.getSimpleName(), "createMeetingNotes", new Object[] {
			"content", content, "uriInfo", uriInfo
		});
		
		try {
			
			String uriLocale = uriInfo.getQueryParameters().getFirst("locale");
			ASALogger.debug(logger, "Query parameter - locale from UriInfo: " + uriLocale);
	
			// Locale selection: missing or empty uses the JVM default. Five characters such as
			// "en_us" become Locale("en", "US") from characters 0-1 and 3-4, with the separator
			// ignored. Anything else is used whole as the language.
			if(uriLocale == null || uriLocale.equals("")){
				ResourceFileUtil.addBundle("resources.meetingnotes", Locale.getDefault());			
			}else if(uriLocale.trim().length() == 5){
				ResourceFileUtil.addBundle("resources.meetingnotes", new Locale(uriLocale.substring(0,2), uriLocale.substring(3,5).toUpperCase()));
			}else{
				ResourceFileUtil.addBundle("resources.meetingnotes", new Locale(uriLocale));
			}
	        
	        JSONObject jsonObj = new JSONObject(content);
			String users = (String) jsonObj.get("attendees");
			// Attendees are one comma-separated string, and split keeps surrounding spaces, so "a,
			// b" yields "a" and " b".
			String[] usersArray = users.split(",");
			List<String> attendees = new ArrayList<String>();
			for (String user : usersArray){
				attendees.add(user);
			}
			String subject = jsonObj.getString("subject");
			Date meetingDate = null;
			// timezone is read in both branches, so it must be present even when the current time
			// is used.
			String timezone = jsonObj.getString("timezone");
			boolean bUseCurrentTime = jsonObj.getBoolean("useCurrentTime");
			
			// The render pattern only controls how the generator prints the date. Parsing uses the
			// separate pattern below.
			String datePattern = "yyyy.MM.dd HH:mm:ss a, Z(zzzz)";
			SimpleDateFormat renderFormat = new SimpleDateFormat(datePattern);
			if (bUseCurrentTime) {
				meetingDate = new Date();
			} else {
				String time = jsonObj.getString("meetingTime");
				String date = jsonObj.getString("meetingDate");
				String pattern = "yyyy-MM-dd HH:mm:ss Z";
				// date, time and timezone are joined with spaces and must match "yyyy-MM-dd
				// HH:mm:ss Z", so timezone has to be an offset such as "+0100". A mismatch throws
				// ParseException and ends in BAD_REQUEST.
				String dateStr = date + " " + time + " " + timezone;
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				meetingDate = format.parse(dateStr);
			}
			
			String notes = jsonObj.getString("notes");
			boolean bSendEmail = jsonObj.getBoolean("sendEmail");
	
			String caseGUID = jsonObj.getString("caseGUID");
		
			MeetingNotesPDFGenerator generator = new MeetingNotesPDFGenerator(attendees, subject, meetingDate, notes, renderFormat);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
			// The PDF bytes stay in baos and are reused twice, once as the stored document content
			// and once as the email attachment.
			generator.generateMeetingNotesPDF(baos);
	
			// capitalized subject terms, joined without spaces, until at least 20 characters
			StringBuilder sbSubjectPart = new StringBuilder();
			if (subject != null && subject.length() > 0) {
				String regex = "\\S+";
				Pattern p1 = Pattern.compile(regex.toString(), Pattern.UNICODE_CASE);
				Matcher m1 = p1.matcher(subject);
				// The length check runs before each term is taken, so the result can exceed 20.
				// "weekly status review" gives 6, then 12, then 18 characters with terms left
				// over, ending as "WeeklyStatusReview".
				while (m1.find() && sbSubjectPart.length() < 20) {
					String term = m1.group();
					if (term.length() > 0 && term.charAt(0) >= 'a' && term.charAt(0) <= 'z') {
						// Only a first character in a-z reaches here, so using it as the regex in
						// replaceFirst matches it literally.
						term = term.replaceFirst(term.substring(0, 1), term.substring(0, 1).toUpperCase());
					}
					sbSubjectPart.append(term);
				}
			}
			
			StringBuilder sbFileName = new StringBuilder();
			// The name has the form minutes_<MMddyyHHmm of now>_<subject part>.pdf. An empty
			// subject leaves "minutes_<stamp>_.pdf".
			sbFileName.append("minutes_").append(new SimpleDateFormat("MMddyyHHmm").format(new Date())).append("_").append(sbSubjectPart).append(".pdf");
	
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			Map<DocumentFileVO, InputStream> files = new HashMap<DocumentFileVO, InputStream>();
			files.put(new DocumentFileVO("application/pdf", sbFileName.toString()), bais);
	
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("DocumentTitle", sbFileName.toString());
	
			Folder folder = CEUtil.fetchFolderByGUID(caseGUID);
			// The document is created with class "Document", and its DocumentTitle is the same as
			// the generated file name.
			CEUtil.createDocument("Document", properties, files, folder);
	
			// This lookup passes no locale, so it resolves against the JVM default locale.
			ResourceBundle bundle = ResourceBundle.getBundle("resources.meetingnotes");
			
			if (bSendEmail) {
				// Attendee entries are resolved to email addresses here, and that list, not the
				// raw attendees, drives the recipients.
				List<String> userEmailList = UserAnalyzer.analyzeUsers(attendees);
				
				String smtpHost = NotificationConfiguration.getSMTPHost();
				String smtpPort = NotificationConfiguration.getSMTPPort();
				boolean sslEnabled = NotificationConfiguration.getSSLEnabled();
				PasswordCredential pc = NotificationConfiguration.getEmailCredentials();
				
				EmailSender emailSender = new EmailSender(smtpHost, smtpPort, sslEnabled, pc);
				String emailSubject = bundle.getString("MeetingMinutes.Email.Subject");
				
				StringBuffer emailBody = new StringBuffer();
				emailBody.append("<p>");
				emailBody.append(bundle.getString("MeetingMinutes.Email.Hi"));
				emailBody.append("</p>");
				emailBody.append("<p>");
				emailBody.append(bundle.getString("MeetingMinutes.Email.Tip"));
				emailBody.append("</p>");
				emailBody.append("<br>");
				
				StringBuffer toList = new StringBuffer();
				int index = 0;
				// Builds a comma-separated recipient list with no trailing comma. An empty address
				// list gives an empty string.
				while (index < userEmailList.size()){
					if (index == userEmailList.size() - 1) {
						toList.append(userEmailList.get(index));
					}else{
						toList.append(userEmailList.get(index)).append(",");
					}
					index++;
				}
				String sender = bundle.getString("MeetingMinutes.Email.Sender");
				// The attachment is always named "MeetingMinutes.pdf", not the stored file name,
				// and the body is HTML paragraphs taken from the bundle.
				emailSender.sendEmail(emailSubject, sender, toList.toString(), emailBody.toString(), baos.toByteArray(), "MeetingMinutes.pdf", "application/pdf");
			}
		} catch (Exception ex) {
			ASALogger.error(logger, "Exception", ex);

			// The exit log is skipped on this path, and the caller gets a generic bad request
			// whichever step failed.
			return ResponseConstants.BAD_REQUEST;
		}
		
		ASALogger.exiting(logger, MeetingNotesResourceImpl.class.getSimpleName(), "createMeetingNotes");
		return ResponseConstants.OK;
	}
}
