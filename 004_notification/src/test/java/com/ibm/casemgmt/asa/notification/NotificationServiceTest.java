/*
 * Tests NotificationService against the Settings.OS store, a process engine application space and
 * a GreenMail SMTP server. A receiver list is expanded from users, groups and roles, minus
 * excluded users. Notifications are stored per owner, listed page by page with read and expiry
 * filters, marked read and deleted softly or hard. Some are mailed, depending on settings. The
 * mail server is started once and named in the shared settings before any test sends mail.
 * Messages and notifications accumulate across tests, so lookups filter by subject. Tests that
 * change a setting restore it in a finally block.
 */
package com.ibm.casemgmt.asa.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.ibm.casemgmt.asa.notification.util.EnhancedProperties;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import filenet.vw.api.VWException;

class NotificationServiceTest
{
	/**
	 * One server for the whole class; received messages are never cleared between tests.
	 */
	private static GreenMail smtp;

	/**
	 * A mail server on a free local port, which the settings then name (before the first mail of the JVM). It reads
	 * what it receives through the JVM's default mail session without an authenticator, so the mail alias has no
	 * login here and the sending side passes none either.
	 */
	@BeforeAll
	static void startMailServer() throws Exception
	{
		// Writes a temporary properties file of authentication aliases and points the
		// stubs.authdata system property at it; CFMEmail has no user or password.
		File authData = File.createTempFile("j2c", ".properties");
		authData.deleteOnExit();
		Files.writeString(authData.toPath(), "CFMP8=p8admin/p8admin\nCFMEmail=/\n");
		System.setProperty("stubs.authdata", authData.getPath());
		int port;
		// Binding port 0 lets the system pick a free port, which is read and released so GreenMail
		// can bind it next.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		smtp = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		// Points the notification settings at the GreenMail port; this must happen before the
		// first mail is sent.
		Settings.set("SMTP_PORT", String.valueOf(port));
	}

	@AfterAll
	static void stopMailServer()
	{
		smtp.stop();
		// Clears the property so that later tests in the same JVM do not pick up this file.
		System.clearProperty("stubs.authdata");
	}

	/**
	 * Sender, a bold HTML Content and Priority 2 are fixed. A null array leaves its key out of the
	 * JSON, rather than sending an empty list.
	 */
	private static JSONObject notification(String subject, String type, String[] receivers, String[] roles, String[] excluded) throws Exception
	{
		JSONObject json = new JSONObject();
		json.put("Subject", subject);
		json.put("Sender", "cases@localhost");
		json.put("Content", "<b>" + subject + "</b>");
		json.put("Priority", 2);
		json.put("NotificationType", type);
		if (receivers != null)
			json.put("Receivers", new JSONArray(receivers));
		if (roles != null)
			json.put("ReceiverRoles", new JSONArray(roles));
		if (excluded != null)
			json.put("ExcludedReceivers", new JSONArray(excluded));
		return json;
	}

	/** The owner's notifications with this subject, from all pages of the given read filter. */
	private static List<JSONObject> page(String owner, Boolean read, String subject) throws Exception
	{
		// Reads page 1 with up to 100 items, with read status null, true or false as given. It
		// then keeps only matching subjects, because other tests leave notifications for the same
		// owners.
		JSONObject result = new NotificationService(Settings.OS, null).retrieveNotificationByUser(owner, read, 100, 1);
		List<JSONObject> found = new ArrayList<>();
		for (Object o : result.getJSONArray("NotificationObjectList"))
			if (subject.equals(((JSONObject) o).getString("Subject")))
				found.add((JSONObject) o);
		return found;
	}

	@Test
	void createForUserGroupAndRoleMinusExcluded() throws Exception
	{
		// user carol, group Supervisors (dave), role Adjusters (alice + group CaseWorkers: bob, carol, dave); bob excluded
		String[] ids = new NotificationService(Settings.OS, Settings.APP_SPACE).createNotification(
				notification("Claim filed", "Info", new String[] { "carol", "Supervisors" }, new String[] { "Adjusters" }, new String[] { "bob" }));
		// carol, dave (via Supervisors) and alice, bob, carol, dave (via Adjusters and
		// CaseWorkers) give {alice, bob, carol, dave}. Removing bob leaves three owners, each with
		// one notification despite carol and dave appearing twice.
		assertEquals(3, ids.length);
		for (String owner : new String[] { "alice", "carol", "dave" })
		{
			List<JSONObject> mine = page(owner, null, "Claim filed");
			assertEquals(1, mine.size(), owner);
			JSONObject n = mine.get(0);
			assertEquals(owner, n.getString("CmAsaNotificationOwner"));
			assertEquals("<b>Claim filed</b>", n.getString("Content"));
			assertEquals(2, n.getInt("Priority"));
			assertFalse(n.getBoolean("IsRead"));
			// DateSent is UTC to the second, ending in Z.
			assertTrue(n.getString("DateSent").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
			assertTrue(Arrays.asList(ids).contains(n.getString("NotificationObjectId")));
		}
		assertTrue(page("bob", null, "Claim filed").isEmpty());
	}

	@Test
	void markReadAndListOnlyUnread() throws Exception
	{
		NotificationService service = new NotificationService(Settings.OS, null);
		String[] ids = service.createNotification(notification("Read me", "Info", new String[] { "carol" }, null, null));
		// Marking read moves the notification from the unread filter to the read one; a null
		// filter lists both.
		service.updateNotificationReadStatus(ids[0], true);
		assertTrue(page("carol", false, "Read me").isEmpty());
		assertEquals(1, page("carol", true, "Read me").size());
		service.updateNotificationReadStatus(ids[0], false);
		assertEquals(1, page("carol", false, "Read me").size());
	}

	@Test
	void softAndHardDelete() throws Exception
	{
		NotificationService service = new NotificationService(Settings.OS, null);
		String[] ids = service.createNotification(notification("Delete me", "Info", new String[] { "carol", "alice" }, null, null));
		// The default delete only sets CmAsaIsDeleted, so the object can still be fetched.
		service.deleteNotification(ids[0]);
		assertEquals(Boolean.TRUE, Settings.fetch("CmAsaNotification", ids[0]).getProperties().getBooleanValue("CmAsaIsDeleted"));
		String old = Settings.set("DELETE_MODE", "HARD");
		try
		{
			service.deleteNotification(ids[1]);
		}
		finally
		{
			// The settings are static and shared, so the old mode is put back even if the delete
			// fails.
			Settings.set("DELETE_MODE", old);
		}
		EngineRuntimeException e = assertThrows(EngineRuntimeException.class, () -> Settings.fetch("CmAsaNotification", ids[1]));
		// A HARD delete removes the object itself, and the fetch fails with E_OBJECT_NOT_FOUND.
		assertEquals(ExceptionCode.E_OBJECT_NOT_FOUND, e.getExceptionCode());
		// Neither a soft nor a hard deleted notification is listed.
		assertTrue(page("carol", null, "Delete me").isEmpty());
		assertTrue(page("alice", null, "Delete me").isEmpty());
	}

	@Test
	void emailReachesTheMailServer() throws Exception
	{
		// alice has an e-mail preference in the process engine; bob has only the directory's address
		new NotificationService(Settings.OS, null).createNotification(notification("Mail me", "Alert", new String[] { "alice", "bob" }, null, null));
		MimeMessage mail = received("Mail me");
		Set<String> to = new HashSet<>();
		for (Address a : mail.getRecipients(Message.RecipientType.TO))
			to.add(a.toString());
		// alice's address comes from her process engine preference and bob's from the directory,
		// so both are sent as one message.
		assertEquals(Set.of("alice.preferred@localhost", "bob@localhost"), to);
		assertEquals("cases@localhost", mail.getFrom()[0].toString());
		assertTrue(mail.getContentType().startsWith("multipart/"));
		// the HTML body keeps its UTF-8 text; a notification without content is mailed all the same
		int before = smtp.getReceivedMessages().length;
		JSONObject accented = notification("Gr\u00fc\u00dfe", "Alert", new String[] { "carol" }, null, null);
		accented.put("Content", "<b>Gr\u00fc\u00dfe \u20ac</b>");
		new NotificationService(Settings.OS, null).createNotification(accented);
		JSONObject empty = notification("No content", "Alert", new String[] { "carol" }, null, null);
		empty.remove("Content");
		new NotificationService(Settings.OS, null).createNotification(empty);
		// Waits until both new messages have arrived, counted from the total before they were
		// sent.
		smtp.waitForIncomingEmail(5000, before + 2);
		// The first body part holds the HTML with ü, ß and € intact.
		assertEquals("<b>Gr\u00fc\u00dfe \u20ac</b>", ((MimeMultipart) received("Gr\u00fc\u00dfe").getContent()).getBodyPart(0).getContent());
		// A notification without Content is still mailed.
		assertNotNull(received("No content"));
	}

	@Test
	void settingValuesWithBracesAndEscapes() throws Exception
	{
		EnhancedProperties p = new EnhancedProperties();
		p.setProperty("b", "1");
		p.setProperty("close", "a}b");
		p.setProperty("after", "{b}x}");
		p.setProperty("escaped", "\\{{b}");
		// A closing brace with no opening one stays as it is.
		assertEquals("a}b", p.getProperty("close"));
		// {b} is replaced by 1, and the brace after it stays literal, giving "1x}".
		assertEquals("1x}", p.getProperty("after"));
		// The backslash escapes the first brace, which is kept without the backslash; {b} then
		// becomes 1, giving "{1".
		assertEquals("{1", p.getProperty("escaped"));
	}

	private static MimeMessage received(String subject) throws Exception
	{
		// Waits for at least one message in total, not for this subject. It then searches
		// everything received so far and returns null when no message has the subject.
		smtp.waitForIncomingEmail(5000, 1);
		for (MimeMessage m : smtp.getReceivedMessages())
			if (subject.equals(m.getSubject()))
				return m;
		return null;
	}

	@Test
	void pagesNewestFirstWithTotalAndLastPage() throws Exception
	{
		NotificationService service = new NotificationService(Settings.OS, Settings.APP_SPACE);
		for (int i = 1; i <= 3; i++)
		{
			service.createNotification(notification("Page " + i, "Info", null, new String[] { "Managers" }, null));
			// Spaces the creations apart so that each has its own creation time for newest-first
			// ordering.
			Thread.sleep(5);
		}
		// Two per page: Page 3 and Page 2 come first, TotalItems counts all three and IsLastPage
		// is false.
		JSONObject first = service.retrieveNotificationByUser("P8ADMIN", null, 2, 1);
		JSONArray items = first.getJSONArray("NotificationObjectList");
		assertEquals(2, items.size());
		assertEquals("Page 3", items.getJSONObject(0).getString("Subject"));
		assertEquals(3, first.getInt("TotalItems"));
		assertFalse(first.getBoolean("IsLastPage"));
		// Owner "p8admin" finds the same notifications as "P8ADMIN", so the owner match ignores
		// case. Page 2 holds only Page 1 and is the last page.
		JSONObject second = service.retrieveNotificationByUser("p8admin", null, 2, 2);
		assertEquals("Page 1", second.getJSONArray("NotificationObjectList").getJSONObject(0).getString("Subject"));
		assertTrue(second.getBoolean("IsLastPage"));
	}

	@Test
	void retentionAndReceiverRules() throws Exception
	{
		NotificationService service = new NotificationService(Settings.OS, null);
		// an expired notification is not listed; a retention with a unit sets the expiration date
		JSONObject expired = notification("Expired", "Info", new String[] { "carol" }, null, null);
		// A retention of -1 sets an expiration already past, so the notification is stored but
		// never listed.
		expired.put("RetentionPeriod", "-1");
		service.createNotification(expired);
		assertTrue(page("carol", null, "Expired").isEmpty());
		JSONObject hours = notification("Two hours", "Info", new String[] { "carol" }, null, null);
		// "2h" sets an expiration two hours ahead, so the notification is still listed.
		hours.put("RetentionPeriod", "2h");
		service.createNotification(hours);
		assertEquals(1, page("carol", null, "Two hours").size());
		// unknown receivers, and roles without an application space, give no notification
		assertNull(service.createNotification(notification("Nobody", "Info", new String[] { "nobody" }, new String[] { "Adjusters" }, null)));
		// an unknown application space fails; an unknown role is skipped
		assertThrows(VWException.class, () -> new NotificationService(Settings.OS, "NoSuchSpace")
				.createNotification(notification("No space", "Info", null, new String[] { "Adjusters" }, null)));
		// An unknown role adds no receiver but does not fail, so carol alone gets one.
		assertEquals(1, new NotificationService(Settings.OS, Settings.APP_SPACE)
				.createNotification(notification("No role", "Info", new String[] { "carol" }, new String[] { "NoSuchRole" }, null)).length);
	}

	@Test
	void mailRules() throws Exception
	{
		NotificationService service = new NotificationService(Settings.OS, null);
		// only the listed notification types are mailed
		String old = Settings.set("EMAIL_NOTIFICATION_TYPE_LIST", "Alert,Urgent");
		try
		{
			// Info is not in the list Alert,Urgent and is not mailed, while Urgent is.
			service.createNotification(notification("Not mailed", "Info", new String[] { "carol" }, null, null));
			service.createNotification(notification("Mailed", "Urgent", new String[] { "carol" }, null, null));
		}
		finally
		{
			Settings.set("EMAIL_NOTIFICATION_TYPE_LIST", old);
		}
		assertEquals("carol@localhost", received("Mailed").getRecipients(Message.RecipientType.TO)[0].toString());
		// received returns null because no message with this subject ever arrives.
		assertNull(received("Not mailed"));
		// the receiver's short name is the address of last resort; EMAIL mode makes no native notification
		String oldSource = Settings.set("EMAIL_ADDRESS_SOURCE", "RECEIVER");
		// RECEIVER makes the receiver's short name the address. EMAIL mode only mails, so nothing
		// is stored and null is returned.
		String oldMode = Settings.set("NOTIFICATION_MODE", "EMAIL");
		try
		{
			assertNull(service.createNotification(notification("Short name", "Info", new String[] { "carol" }, null, null)));
		}
		finally
		{
			Settings.set("EMAIL_ADDRESS_SOURCE", oldSource);
			Settings.set("NOTIFICATION_MODE", oldMode);
		}
		assertEquals("carol", received("Short name").getRecipients(Message.RecipientType.TO)[0].toString());
		assertTrue(page("carol", null, "Short name").isEmpty());
	}
}
