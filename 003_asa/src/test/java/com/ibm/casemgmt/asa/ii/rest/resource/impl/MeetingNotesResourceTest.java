/*
 * Drives the meeting-notes resource in process: notes JSON becomes a minutes PDF filed in the case
 * folder and mailed as an attachment to every attendee through an SMTP listener on port 3025. The
 * listener is opened once before all tests and closed after them. A separate test builds
 * EmailSender directly against its own throwaway server to show that each send uses the host, port
 * and login it is given. Missing cases and non-GUID ids answer 400.
 */
package com.ibm.casemgmt.asa.ii.rest.resource.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.resource.spi.security.PasswordCredential;

import org.apache.wink.json4j.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.filenet.api.core.Document;
import com.ibm.casemgmt.asa.Fakes;
import com.ibm.casemgmt.asa.MailServer;
import com.ibm.casemgmt.asa.ce.util.CEUtil;
import com.ibm.casemgmt.asa.ii.meetingnotes.EmailSender;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** Meeting notes become a PDF filed in the case and mailed to the attendees (SMTP on localhost). */
class MeetingNotesResourceTest
{
	/**
	 * Case folder the minutes are filed in.
	 */
	private static final String CASE = "{6A3C5F10-0000-4000-8000-000000000202}";
	private static MailServer mail;

	@BeforeAll
	static void mailServer() throws Exception
	{
		// the SMTP settings of NotificationService.properties (localhost:3025) and the J2C alias CFMEmail of
		// j2c-authdata.properties
		mail = new MailServer(3025, "mailer", "secret");
	}

	@AfterAll
	static void stop() throws Exception
	{
		mail.close();
	}

	/**
	 * Attendees mix a user, a group and an outside address; useCurrentTime false makes the
	 * resource use meetingDate and meetingTime.
	 */
	private static JSONObject notes(String caseId) throws Exception
	{
		JSONObject notes = new JSONObject();
		notes.put("attendees", "alice,CaseWorkers,guest@example.org");
		notes.put("subject", "weekly claim review");
		notes.put("timezone", "+0000");
		notes.put("useCurrentTime", false);
		notes.put("meetingDate", "2024-05-06");
		notes.put("meetingTime", "14:30:00");
		notes.put("notes", "<p>Agreed to <b>pay</b> the claim.</p>");
		notes.put("sendEmail", true);
		notes.put("caseGUID", caseId);
		return notes;
	}

	@Test
	void eachMailUsesTheSettingsItIsGiven() throws Exception
	{
		// Binding port 0 gets a free port; the socket is closed at once so the mail server can
		// take it.
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		try (MailServer other = new MailServer(port, "mailer", "secret"))
		{
			// Sends without a login (null credential) to the throwaway server.
			new EmailSender("localhost", String.valueOf(port), false, null).sendEmail("settings", "casemanager@localhost", "guest@example.org", "<p>x</p>", new byte[] { 1 }, "a.txt", "text/plain");
			assertEquals(1, other.received().size());
		}
		// that server is gone now: the send fails rather than going to the mail server of an earlier session
		PasswordCredential login = new PasswordCredential("mailer", "secret".toCharArray());
		// The server on that port is closed, so the connection fails and the send throws.
		assertThrows(MessagingException.class, () -> new EmailSender("localhost", String.valueOf(port), false, login)
				.sendEmail("settings", "casemanager@localhost", "guest@example.org", "<p>x</p>", new byte[] { 1 }, "a.txt", "text/plain"));
	}

	@Test
	void minutesAreFiledAndMailedToEveryAttendee() throws Exception
	{
		assertEquals(200, new MeetingNotesResourceImpl().createMeetingNotes(notes(CASE).toString(), Fakes.query("locale", "en_US")).getStatus());

		Document minutes = null;
		// Scans every document in the case and keeps the last one whose name starts with minutes_.
		for (Iterator<?> it = CEUtil.fetchFolderByGUID(CASE).get_ContainedDocuments().iterator(); it.hasNext();)
		{
			Document doc = (Document) it.next();
			if (doc.get_Name().startsWith("minutes_"))
				minutes = doc;
		}
		// 10 digits, then the subject in CamelCase with its spaces removed.
		assertTrue(minutes.get_Name().matches("minutes_\\d{10}_WeeklyClaimReview\\.pdf"), minutes.get_Name());
		byte[] pdf;
		try (InputStream in = CEUtil.getDocumentContentList(minutes).values().iterator().next())
		{
			pdf = in.readAllBytes();
		}
		String text = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
		// The date is printed with dots, and the HTML tags are stripped from the notes.
		for (String expected : new String[] { "Meeting Minutes", "weekly claim review", "alice,CaseWorkers,guest@example.org", "2024.05.06", "Agreed to pay the claim." })
			assertTrue(text.contains(expected), expected + " in " + text);

		List<MimeMessage> received = mail.received();
		Set<String> recipients = new TreeSet<>();
		for (MimeMessage message : received)
			Arrays.stream(message.getAllRecipients()).forEach(address -> recipients.add(address.toString()));
		// The CaseWorkers group expands to its members, and the outside address is mailed
		// unchanged.
		assertEquals(Set.of("alice@localhost", "bob@localhost", "carol@localhost", "dave@localhost", "guest@example.org"), recipients);
		MimeMessage message = received.get(0);
		assertEquals("Meeting minutes", message.getSubject());
		assertEquals("casemanager@localhost", message.getFrom()[0].toString());
		Multipart parts = (Multipart) message.getContent();
		// Part 0 is the body, and part 1 is the PDF under a fixed file name with the same size as
		// the stored copy.
		assertEquals("MeetingMinutes.pdf", parts.getBodyPart(1).getFileName());
		ByteArrayOutputStream attachment = new ByteArrayOutputStream();
		parts.getBodyPart(1).getInputStream().transferTo(attachment);
		assertEquals(pdf.length, attachment.size());
	}

	@Test
	void missingCaseOrBadIdIsABadRequest() throws Exception
	{
		MeetingNotesResourceImpl resource = new MeetingNotesResourceImpl();
		// An unknown GUID and an id that is not a GUID both answer 400 instead of throwing.
		assertEquals(400, resource.createMeetingNotes(notes("{6A3C5F10-0000-4000-8000-0000000009FF}").toString(), Fakes.query()).getStatus());
		assertEquals(400, resource.createMeetingNotes(notes("CL_Claim_000000100002").toString(), Fakes.query()).getStatus());
	}
}
