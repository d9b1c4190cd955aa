/*
 * Runs the deployed web application from src/main/webapp in an embedded Jetty server, with a
 * BASIC-login realm read from a properties file and an SMTP listener on port 3025, and drives its
 * REST API under /rest/v1 over real HTTP. start sets the static server, mail listener and base URL
 * once before any test, and stop tears them down after all tests. All tests therefore share one
 * server and one data store, so each test either creates its own objects or compares against
 * counts it took before acting. call builds every request, json also demands a 200 and parses the
 * body, and status sends as alice and returns only the status code.
 */
package com.ibm.casemgmt.asa.ii.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.TreeSet;

import javax.mail.Address;
import javax.mail.internet.MimeMessage;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.casemgmt.asa.MailServer;
import com.ibm.casemgmt.asa.ce.util.CEUtil;

/**
 * The web application as it is deployed (src/main/webapp with its web.xml and BASIC login) in an embedded Jetty, called
 * over HTTP on the content-engine stand-in's seed, with an SMTP server on localhost for the notification mail.
 */
class SolutionRESTEntryTest
{
	/**
	 * Case folder id used by the checklist and dynamic-property tests; call percent-encodes its
	 * braces before the URI is built.
	 */
	private static final String CASE = "{6A3C5F10-0000-4000-8000-000000000201}";
	/**
	 * Target object store query; it must come first in a path, because later parameters such as
	 * Override or AppSpaceName are appended with & after it.
	 */
	private static final String TOS = "?TargetObjectStore=TOS";
	/**
	 * Set by start and shared by every test; stop also relies on start having run.
	 */
	private static Server server;
	private static MailServer mail;
	private static String base;

	@BeforeAll
	static void start() throws Exception
	{
		// Opened before Jetty starts, so notification mail sent during any test has a listener;
		// tests read mail.received() to see what arrived.
		mail = new MailServer(3025, "mailer", "secret");
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		// Serving the unpacked webapp folder at the root context means its web.xml security
		// constraints apply here just as they do when deployed.
		WebAppContext app = new WebAppContext("src/main/webapp", "/");
		// Parent-first class loading makes the webapp use the test classpath's classes, so the
		// server and the test share static state; CEUtil.subscriptionExists depends on this.
		app.setParentLoaderPriority(true);
		// The realm file supplies the users; call sends each user id as its own password, so the
		// entries in that file must match that pattern.
		app.getSecurityHandler().setLoginService(new HashLoginService("asa", "src/main/jetty/realm.properties"));
		server.setHandler(app);
		server.start();
		base = "http://localhost:" + connector.getLocalPort() + "/rest/v1";
	}

	@AfterAll
	static void stop() throws Exception
	{
		server.stop();
		mail.close();
	}

	private static HttpResponse<String> call(String method, String user, String path, String body) throws Exception
	{
		// Braces are not legal in a URI and would make URI.create throw, so GUIDs are sent as %7B
		// and %7D; a null body becomes an empty request body.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path.replace("{", "%7B").replace("}", "%7D"))).header("Content-Type", "application/json")
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		// A null user sends no Authorization header, which is how the 401 check works; otherwise
		// the password is the user id, so "bob" is sent as "bob:bob" in Base64.
		if (user != null)
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8)));
		// A new client per call keeps no cookies, so every request logs in again with BASIC
		// instead of reusing a session.
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	private static JSONObject json(String method, String user, String path, String body) throws Exception
	{
		HttpResponse<String> response = call(method, user, path, body);
		// The response body is the failure message, so the server's error text is shown whenever
		// the status is not 200.
		assertEquals(200, response.statusCode(), response.body());
		return new JSONObject(response.body());
	}

	private static int status(String method, String path, String body) throws Exception
	{
		// Always sent as alice; used where only the code matters, including expected 500s that
		// json would reject.
		return call(method, "alice", path, body).statusCode();
	}

	@Test
	void configurationNeedsALoginAndAnswersTheSettings() throws Exception
	{
		// Without credentials the container refuses the request before the resource runs.
		assertEquals(401, call("GET", null, "/config/sn", null).statusCode());
		assertEquals("FR", json("GET", "alice", "/config/sn", null).getString("SolutionIdentifier"));
		JSONObject settings = json("GET", "alice", "/config/setting", null);
		assertEquals("TOS", settings.getString("filenet.ce.icm.targetos"));
		assertEquals("ce-seed.xml", settings.getString("filenet.ce.url"));
	}

	@Test
	void checklistsAreCreatedListedUpdatedAndDeleted() throws Exception
	{
		// The create call returns only the generated id; later lookups find the checklist again
		// through checklist(id).
		String id = json("POST", "alice", "/checklists/" + CASE + TOS, "{\"ChecklistName\":\"Intake\",\"ChecklistDescription\":\"Initial checks\","
				+ "\"ChecklistStatus\":\"Open\",\"ChecklistDueDate\":\"12/31/2026\",\"ChecklistRequired\":true}").getString("ChecklistObjectId");
		JSONObject listed = checklist(id);
		assertEquals("Intake", listed.getString("ChecklistName"));
		assertEquals("12/31/2026", listed.getString("ChecklistDueDate"));
		// The %s is filled with a sequence number, so the same body can be sent as current, stale
		// or overridden.
		String update = "{\"ChecklistName\":\"Intake checked\",\"ChecklistDescription\":\"Initial checks\",\"ChecklistStatus\":\"Done\","
				+ "\"ChecklistDueDate\":\"12/30/2026\",\"ChecklistRequired\":true,\"UniqueSequenceNumber\":\"%s\"}";
		// a stale sequence number is refused (the 409 of the service arrives as a server error) and changes nothing
		int usn = Integer.parseInt(listed.getString("UniqueSequenceNumber"));
		// If the listed number is 3, this sends 2; the update is refused and the name check below
		// shows nothing changed.
		assertEquals(500, status("PUT", "/checklists/" + id + TOS + "&Override=false", String.format(update, usn - 1)));
		assertEquals("Intake", checklist(id).getString("ChecklistName"));
		assertEquals(200, status("PUT", "/checklists/" + id + TOS + "&Override=false", String.format(update, usn)));
		assertEquals("Done", checklist(id).getString("ChecklistStatus"));
		// with Override the sequence number is not checked
		assertEquals(200, status("PUT", "/checklists/" + id + TOS + "&Override=true", String.format(update.replace("Done", "Reopened"), usn - 1)));
		assertEquals("Reopened", checklist(id).getString("ChecklistStatus"));
		assertEquals(200, status("DELETE", "/checklists/" + id + TOS, null));
		// After the delete, checklist(id) finds no matching entry and returns null.
		assertEquals(null, checklist(id));
	}

	/**
	 * Scans the case's whole checklist list for the id and returns null when it is absent, which
	 * the deletion check depends on.
	 */
	private static JSONObject checklist(String id) throws Exception
	{
		JSONArray list = json("GET", "alice", "/checklists/" + CASE + TOS, null).getJSONArray("ChecklistObjectList");
		for (int i = 0; i < list.size(); i++)
			if (list.getJSONObject(i).getString("ChecklistObjectId").equals(id))
				return list.getJSONObject(i);
		return null;
	}

	@Test
	void checklistItemsBelongToTheirChecklist() throws Exception
	{
		String checklist = json("POST", "alice", "/checklists/" + CASE + TOS, "{\"ChecklistName\":\"Documents\",\"ChecklistDescription\":\"d\","
				+ "\"ChecklistStatus\":\"Open\",\"ChecklistDueDate\":\"12/31/2026\",\"ChecklistRequired\":false}").getString("ChecklistObjectId");
		// Name, status and due date are filled in; the sequence number is always 1.
		String item = "{\"ChecklistItemName\":\"%s\",\"ChecklistItemDescription\":\"d\",\"ChecklistItemStatus\":\"%s\",\"ChecklistItemDueDate\":\"%s\","
				+ "\"ChecklistItemRequired\":true,\"ChecklistItemNotes\":\"n\",\"UniqueSequenceNumber\":\"1\"}";
		String passport = json("POST", "alice", "/checklistitems/" + checklist + TOS, String.format(item, "Passport", "Open", "12/20/2026"))
				.getString("ChecklistItemObjectId");
		// Payslip is created second but has the earlier due date, so the list order below proves
		// sorting by due date rather than by creation order.
		json("POST", "alice", "/checklistitems/" + checklist + TOS, String.format(item, "Payslip", "Open", "12/10/2026"));
		JSONArray items = json("GET", "alice", "/checklistitems/" + checklist + TOS, null).getJSONArray("ChecklistItemObjectList");
		// ordered by due date
		assertEquals("Payslip", items.getJSONObject(0).getString("ChecklistItemName"));
		assertEquals("Passport", items.getJSONObject(1).getString("ChecklistItemName"));
		// A first update with sequence number 1 succeeds.
		assertEquals(200, status("PUT", "/checklistitems/" + passport + TOS + "&Override=false", String.format(item, "Passport", "Received", "12/20/2026")));
		// The same number sent again after that successful update is refused, in the same way as
		// the stale checklist update.
		assertEquals(500, status("PUT", "/checklistitems/" + passport + TOS + "&Override=false", String.format(item, "Passport", "Lost", "12/20/2026")));
		assertEquals(200, status("DELETE", "/checklistitems/" + passport + TOS, null));
		items = json("GET", "alice", "/checklistitems/" + checklist + TOS, null).getJSONArray("ChecklistItemObjectList");
		// Only Payslip is left.
		assertEquals(1, items.size());
	}

	@Test
	void dynamicPropertiesOfACase() throws Exception
	{
		// A new dynamic property is created on the case; its first update carries sequence number
		// 1.
		String id = json("POST", "alice", "/dynamicproperties/" + CASE + TOS, "{\"PropertyName\":\"Risk\",\"PropertyDescription\":\"Risk level\",\"PropertyValue\":\"High\"}")
				.getString("DynamicPropertyObjectId");
		assertEquals(200, status("PUT", "/dynamicproperties/" + id + TOS + "&Override=false",
				"{\"PropertyName\":\"Risk\",\"PropertyDescription\":\"Risk level\",\"PropertyValue\":\"Low\",\"UniqueSequenceNumber\":\"1\"}"));
		JSONArray list = json("GET", "alice", "/dynamicproperties/" + CASE + TOS, null).getJSONArray("DynamicPropertyObjectList");
		// If the id is missing from the list, risk stays null and the assertion below fails with
		// an exception.
		JSONObject risk = null;
		for (int i = 0; i < list.size(); i++)
			if (list.getJSONObject(i).getString("DynamicPropertyObjectId").equals(id))
				risk = list.getJSONObject(i);
		assertEquals("Low", risk.getString("PropertyValue"));
		assertEquals(200, status("DELETE", "/dynamicproperties/" + id + TOS, null));
		// The raw body is checked, so the deleted id must not appear anywhere in the response.
		assertFalse(call("GET", "alice", "/dynamicproperties/" + CASE + TOS, null).body().contains(id));
	}

	@Test
	void notificationsReachUsersGroupsAndRolesAndAreMailed() throws Exception
	{
		// The mail listener is shared across tests, so only messages after this count are
		// examined.
		int mailed = mail.received().size();
		// bob, the group Supervisors (dave, excluded) and the role Managers (p8admin) of the application space
		JSONArray ids = json("POST", "alice", "/notifications" + TOS + "&AppSpaceName=ClaimsApp", "{\"Receivers\":[\"bob\",\"Supervisors\"],"
				+ "\"ReceiverRoles\":[\"Managers\"],\"ExcludedReceivers\":[\"dave\"],\"Subject\":\"Review\",\"Sender\":\"alice\",\"Content\":\"Please review\","
				+ "\"Priority\":2,\"NotificationType\":\"Task\",\"RetentionPeriod\":\"1w\"}").getJSONArray("NotificationObjectId");
		// One id per reached user, matching the two recipients mailed below.
		assertEquals(2, ids.size());
		// A sorted set removes duplicates across messages and compares regardless of arrival
		// order.
		Set<String> recipients = new TreeSet<>();
		for (MimeMessage message : mail.received().subList(mailed, mail.received().size()))
			for (Address address : message.getAllRecipients())
				recipients.add(address.toString());
		assertEquals(Set.of("bob@localhost", "p8admin@localhost"), recipients);

		// RetrieveType is appended last, so one prefix serves the Unread, Read and All queries.
		String page = "/notifications" + TOS + "&UserId=bob&PageSize=5&CurrentPage=1&RetrieveType=";
		JSONObject unread = json("GET", "bob", page + "Unread", null);
		assertEquals(1, unread.getInt("TotalItems"));
		String id = unread.getJSONArray("NotificationObjectList").getJSONObject(0).getString("NotificationObjectId");
		assertTrue(ids.contains(id));
		// alice marks bob's notification read; the unread and read counts then move from 1/0 to
		// 0/1.
		assertEquals(200, status("PUT", "/notifications/" + id + TOS, "{\"IsRead\":true}"));
		assertEquals(0, json("GET", "bob", page + "Unread", null).getInt("TotalItems"));
		assertEquals(1, json("GET", "bob", page + "Read", null).getInt("TotalItems"));
		assertEquals(200, status("DELETE", "/notifications/" + id + TOS, null));
		assertEquals(0, json("GET", "bob", page + "All", null).getInt("TotalItems"));
		// no current page: the service cannot page
		assertEquals(500, status("GET", "/notifications" + TOS + "&UserId=bob", null));
	}

	@Test
	void notificationTemplatesOfASolution() throws Exception
	{
		// Case types come back in a fixed order, each with its symbolic name and display name.
		JSONArray caseTypes = json("GET", "alice", "/notificationcfg/solution/Fraud/casetypes", null).getJSONArray("CaseTypes");
		assertEquals(2, caseTypes.size());
		assertEquals("FR_Investigation", caseTypes.getJSONObject(0).getString("CaseType"));
		assertEquals("Investigation", caseTypes.getJSONObject(0).getString("DisplayName"));
		assertEquals("Alert", caseTypes.getJSONObject(1).getString("DisplayName"));
		// An unknown solution returns an empty object rather than an error; its status is not
		// checked.
		assertEquals("{}", call("GET", "alice", "/notificationcfg/solution/NoSuchSolution/casetypes", null).body());

		// who may create templates: the class grants bit 256 to p8admin and Supervisors (dave), not to alice
		assertEquals(true, json("GET", "p8admin", "/notificationcfg/permission", null).getBoolean("HasPermission"));
		assertEquals(true, json("GET", "dave", "/notificationcfg/permission", null).getBoolean("HasPermission"));
		assertEquals(false, json("GET", "alice", "/notificationcfg/permission", null).getBoolean("HasPermission"));

		assertEquals("Case Deletion", json("GET", "alice", "/notificationcfg/template/CaseDeletion/default", null).getString("Subject"));
		// An unknown default template answers 204 with no body, which is why json, which demands
		// 200, is not used here.
		assertEquals(204, call("GET", "alice", "/notificationcfg/template/NoSuchTemplate/default", null).statusCode());

		// The custom-template endpoint returns a bare JSON array, so the body is parsed directly
		// instead of going through json.
		JSONArray templates = new JSONArray(call("GET", "p8admin", "/notificationcfg/template/custom?SolutionName=Fraud", null).body());
		assertEquals(2, templates.size());
		JSONObject investigation = templates.getJSONObject(0);
		// Each case type carries 11 template entries in ConfigData.
		assertEquals(11, investigation.getJSONObject("ConfigData").size());
		JSONObject creation = investigation.getJSONObject("ConfigData").getJSONObject("CaseCreation");
		creation.put("Enabled", true);
		creation.put("Receivers", new JSONArray("[\"bob\"]"));
		creation.put("Subject", "New investigation");
		// Sent in upper case; it is read back in lower case below.
		creation.put("RetentionPeriod", "12D");
		JSONArray update = new JSONArray();
		update.add(investigation);
		// the engine refuses alice the new template objects; dave may create them
		assertEquals(500, status("PUT", "/notificationcfg/template/custom", update.toString()));
		// After the refused update the template is still disabled, so the failure left no partial
		// change.
		assertEquals(false, new JSONArray(call("GET", "p8admin", "/notificationcfg/template/custom?SolutionName=Fraud", null).body())
				.getJSONObject(0).getJSONObject("ConfigData").getJSONObject("CaseCreation").getBoolean("Enabled"));
		// The same payload succeeds for dave.
		assertEquals(200, call("PUT", "dave", "/notificationcfg/template/custom", update.toString()).statusCode());

		JSONArray stored = new JSONArray(call("GET", "p8admin", "/notificationcfg/template/custom?SolutionName=Fraud", null).body());
		JSONObject saved = stored.getJSONObject(0).getJSONObject("ConfigData").getJSONObject("CaseCreation");
		assertEquals("New investigation", saved.getString("Subject"));
		assertEquals("12d", saved.getString("RetentionPeriod"));
		assertEquals("[\"bob\"]", saved.getJSONArray("Receivers").toString());
		assertEquals(false, stored.getJSONObject(1).getJSONObject("ConfigData").getJSONObject("CaseCreation").getBoolean("Enabled"));
		// Enabling creation for FR_Investigation creates its case-creation and file subscriptions,
		// while FR_Alert stays without one.
		assertTrue(CEUtil.subscriptionExists("CmAsaCaseFR_InvestigationCreationSubscription"));
		assertTrue(CEUtil.subscriptionExists("CmAsaCaseSubFolderFR_InvestigationFileSubscription"));
		assertFalse(CEUtil.subscriptionExists("CmAsaCaseFR_AlertCreationSubscription"));

		// an unknown template name in the update fails the whole update
		assertEquals(500, call("PUT", "dave", "/notificationcfg/template/custom",
				"[{\"CaseType\":{\"Name\":\"FR_Alert\"},\"ConfigData\":{\"NoSuchTemplate\":{\"Enabled\":true}}}]").statusCode());
	}
}
