/*
 * Exercises Box collaboration for case folders against the local BoxService and the content engine
 * store TOS. The tests run in @Order sequence and depend on each other: the connection settings
 * saved in test 1 are read by every later test, the root folder id saved in test 3 anchors the
 * boxFolder helper, and the collaboration created in test 5 is listed, changed, used for tasks and
 * finally deleted in tests 7 to 9. startBox registers an app with a fresh RSA public key and some
 * users, points BoxServerToken at the service and creates one case with a "Review" subfolder. Each
 * test runs under a fresh CaseMgmtContext, and the previous one is restored afterwards.
 */
package com.ibm.casemgmt.api.box;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.box.sdk.BoxAPIConnection;
import com.box.sdk.BoxAPIRequest;
import com.box.sdk.BoxFile;
import com.box.sdk.BoxFolder;
import com.box.sdk.BoxTask;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.context.CaseMgmtContext;
import com.ibm.casemgmt.api.context.SimpleP8ConnectionCache;
import com.ibm.casemgmt.api.context.SimpleVWSessionCache;
import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.json.java.JSONObject;

import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.box.BoxService;

/**
 * Box collaboration against the local Box stand-in (stubs.box.BoxService) and the content-engine stand-in: settings,
 * app-user login, administrator set-up, user search, then one case's collaboration from creation to deletion.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BoxCollaborationTest
{
	/**
	 * State kept across ordered tests: user ids returned by the service, the target store and the
	 * one case most tests collaborate on.
	 */
	private static BoxService box;
	private static KeyPair appKey;
	private static String appUser, alice, bob;
	private static ObjectStoreReference tos;
	private static Id caseId;
	private CaseMgmtContext previous;

	@BeforeAll
	static void startBox() throws Exception
	{
		box = BoxService.start();
		// BoxServerToken reads this property to find the service, so it must be set before any
		// login.
		System.setProperty(BoxServerToken.BOX_URL_PROPERTY, box.url());
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		// The public half is registered with app "client1"; the private half is saved with the
		// connection settings in test 1. Logins succeed only while the two match, which test 2
		// checks.
		appKey = generator.generateKeyPair();
		box.addApp("client1", "secret1", "key1", appKey.getPublic());
		appUser = box.addUser("Case Automation", "automation@localhost");
		alice = box.addUser("Alice Able", "alice@localhost");
		bob = box.addUser("Bob Baker", "bob@localhost");
		box.addUser("Carol Clark", "carol@localhost");
		ObjectStore os = Factory.ObjectStore.getInstance(Factory.Domain.getInstance(Factory.Connection.getConnection("ce-seed.xml"), null), "TOS");
		tos = new ObjectStoreReference(os);
		// The case is created with a fixed folder name; test 5 looks up its proxy folder by that
		// name.
		caseId = newCase(os, "CL_Claim", "CL_Claim_000000900001").get_Id();
		// A case subfolder named "Review" is made so that test 5's request for "Review" collides
		// and is renamed.
		Folder review = Factory.Folder.createInstance(os, "CmAcmCaseSubfolder");
		review.set_Parent(Factory.Folder.fetchInstance(os, caseId, null));
		review.set_FolderName("Review");
		review.save(RefreshMode.REFRESH);
	}

	@AfterAll
	static void stopBox()
	{
		System.clearProperty(BoxServerToken.BOX_URL_PROPERTY);
		box.stop();
	}

	@BeforeEach
	void setContext()
	{
		// set returns the context it replaces, which resetContext puts back.
		previous = CaseMgmtContext.set(new CaseMgmtContext(new SimpleVWSessionCache(), new SimpleP8ConnectionCache()));
	}

	@AfterEach
	void resetContext()
	{
		CaseMgmtContext.set(previous);
	}

	private static Folder newCase(ObjectStore os, String caseType, String name)
	{
		// Creates a folder of the given case class directly under /CaseFolders; tests 5 and 6 use
		// it for cases beyond the shared one.
		Folder folder = Factory.Folder.createInstance(os, caseType);
		folder.set_Parent(Factory.Folder.fetchInstance(os, "/CaseFolders", null));
		folder.set_FolderName(name);
		folder.save(RefreshMode.REFRESH);
		return folder;
	}

	private static Collaborator collaborator(String action, String id, String email, String role)
	{
		// Fields the caller passes as null are still put into the JSON with a null value; tests
		// use that to identify a user by id alone or by email alone.
		JSONObject json = new JSONObject();
		json.put("updateAction", action);
		json.put("id", id);
		json.put("emailId", email);
		json.put("role", role);
		return Collaborator.createfromJson(json);
	}

	private static String boxFolder(String... path) throws Exception
	{
		// Walks child folder names down from the root id saved in test 3. Once a step finds
		// nothing the id stays null, so a missing folder anywhere on the path returns null, which
		// test 9 uses.
		String id = BoxConnectionInfo.retrieveBoxConnectionInfo(tos).getICMBoxRootFolderId();
		for (String name : path)
			id = id == null ? null : box.childId(id, name);
		return id;
	}

	private static String today()
	{
		// The current date as yyyyMMdd, matching the date-level Box folder under "TOS_Claims".
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	private static void assertFails(String messageNumber, org.junit.jupiter.api.function.Executable call)
	{
		CaseMgmtException e = assertThrows(CaseMgmtException.class, call);
		// Message numbers are checked as a prefix: "A0798E" matches a message beginning with
		// "FNRPA0798E".
		assertTrue(e.getMessage().startsWith("FNRP" + messageNumber), e.getMessage());
	}

	@Test
	@Order(1)
	void connectionSettingsAreSavedEncryptedAndReadBack() throws Exception
	{
		BoxConnectionInfo info = BoxConnectionInfo.createBoxConnData(BoxConstants.BOX_ICM_CONNECTION_NAME, "client1", "secret1", appUser, "key1",
				appKey.getPrivate());
		info.setRepoId("repo1");
		info.saveConnectionData(tos);
		// A second named connection, so that lookup by name and the list count can be checked.
		BoxConnectionInfo.createBoxConnData("Second", "client2", "secret2", appUser, "key2", appKey.getPrivate()).saveConnectionData(tos);

		BoxConnectionInfo read = BoxConnectionInfo.retrieveBoxConnectionInfo(tos);
		assertEquals(Arrays.asList("client1", "secret1", appUser, "key1", "repo1"),
				Arrays.asList(read.getclientId(), read.getclientSecret(), read.getAutomationAppId(), read.getKeyID(), read.getRepoId()));
		// The private key reads back equal, so it survives storage intact.
		assertEquals(appKey.getPrivate(), read.getPrivateKey());
		assertEquals("secret2", BoxConnectionInfo.retrieveBoxConnectionInfo("Second", tos).getclientSecret());
		assertEquals(2, BoxConnectionInfo.retrieveBoxConnectionInfoList(tos).size());
		assertEquals("repo1", new CaseBoxCollaboration(BoxConstants.BOX_ICM_CONNECTION_NAME, tos).retrieveBoxRepositoryId());
		// the secrets are kept encrypted
		String stored = BoxConnectionInfo.getBoxCustomObject("Second", tos).getProperties().getStringValue("CmAcmBoxClientSecret");
		assertNotEquals("secret2", stored);
		// The stored secret is upper-case hex at least 32 characters long, not the plain value.
		assertTrue(stored.matches("[0-9A-F]{32,}"), stored);

		// saved again with a change, the settings read back changed
		info.setRepoId("repo2");
		info.saveConnectionData(tos);
		assertEquals("repo2", BoxConnectionInfo.retrieveBoxConnectionInfo(tos).getRepoId());
		// Saving an existing connection again replaces it: the list stays at 2.
		assertEquals(2, BoxConnectionInfo.retrieveBoxConnectionInfoList(tos).size());
		// An unknown connection name throws A0798E.
		assertFails("A0798E", () -> BoxConnectionInfo.retrieveBoxConnectionInfo("NoSuchConnection", tos));
	}

	@Test
	@Order(2)
	void appUserLogsInWithASignedAssertion() throws Exception
	{
		// The API base URL comes from the service started in startBox, and the app user sees the
		// root "All Files".
		BoxAPIConnection api = new BoxServerToken(BoxConnectionInfo.retrieveBoxConnectionInfo(tos)).login();
		assertTrue(api.getBaseURL().startsWith(box.url()));
		assertEquals("All Files", BoxFolder.getRootFolder(api).getInfo().getName());

		// the service takes no assertion signed with another key, nor a wrong client secret
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		BoxServerToken otherKey = new BoxServerToken(BoxConnectionInfo.createBoxConnData("x", "client1", "secret1", appUser, "key1",
				generator.generateKeyPair().getPrivate()));
		// Both a foreign signing key and a wrong client secret are reported as A0791E.
		assertFails("A0791E", otherKey::login);
		assertFails("A0791E", () -> new BoxServerToken(BoxConnectionInfo.createBoxConnData("x", "client1", "wrong", appUser, "key1",
				appKey.getPrivate())).validateBoxConnection());
		// Administration without connection settings is refused with A0792E.
		assertFails("A0792E", () -> new BoxAdministration(null));
	}

	@Test
	@Order(3)
	void administratorSetsUpTheTemplateAndRootFolderOnce() throws Exception
	{
		// The returned id is the root folder created under Box's top folder "0" with name
		// ICM_ROOT_FOLDER.
		String rootId = new CaseBoxCollaboration(tos).configureBoxCollaboration();
		assertEquals(rootId, box.childId("0", BoxConstants.ICM_ROOT_FOLDER));
		// a second set-up finds both (409 from Box)
		assertEquals(rootId, new CaseBoxCollaboration(tos).configureBoxCollaboration());
		BoxConnectionInfo info = BoxConnectionInfo.retrieveBoxConnectionInfo(tos);
		// Saving the root id is what lets boxFolder resolve paths in later tests.
		info.setICMBoxRootFolderId(rootId);
		info.saveConnectionData(tos);
		assertEquals(rootId, BoxConnectionInfo.retrieveBoxConnectionInfo(tos).getICMBoxRootFolderId());
	}

	@Test
	@Order(4)
	void usersAreFoundByNameOrLogin() throws Exception
	{
		// "ali" matches only alice; an empty term matches everyone, capped by the limit, so 2
		// gives two users and 0 gives none.
		List<Collaborator> found = new CaseBoxCollaboration(tos).searchBoxUsers("ali", 10);
		assertEquals(1, found.size());
		assertEquals(Arrays.asList(alice, "alice@localhost"), Arrays.asList(found.get(0).getId(), found.get(0).getEmailId()));
		assertEquals(2, new CaseBoxCollaboration(tos).searchBoxUsers("", 2).size());
		assertTrue(new CaseBoxCollaboration(tos).searchBoxUsers("", 0).isEmpty());
	}

	@Test
	@Order(5)
	void caseFolderIsCollaboratedOnce() throws Exception
	{
		CaseBoxCollaboration.CollaborationResult result = new CaseBoxCollaboration(tos, caseId).createCollaboration("Review",
				List.of(collaborator(null, null, "alice@localhost", "viewer")));
		// "Review" is taken by a case subfolder, so the Box folder and its proxy folder are "Review_Box"
		assertEquals(boxFolder("TOS_Claims", today(), "Review_Box"), result.boxFolderId);
		assertEquals(Arrays.asList("Review_Box", 200), Arrays.asList(result.toJson().get("p8FolderName"), result.toJson().get("statusCode")));
		ObjectStore os = tos.fetchCEObject();
		// The case folder records that a collaboration exists; test 9 checks it is reset to FALSE.
		assertEquals(Boolean.TRUE, Factory.Folder.fetchInstance(os, caseId, null).getProperties().getBooleanValue("CmAcmBoxCollaborationCreated"));
		Folder proxy = Factory.Folder.fetchInstance(os, "/CaseFolders/CL_Claim_000000900001/Review_Box", null);
		// The proxy folder keeps the Box folder id, which getBoxFolderId reads back without the id
		// being passed in.
		assertEquals(result.boxFolderId, proxy.getProperties().getStringValue("CmAcmBoxFolderId"));
		assertEquals(result.boxFolderId, new CaseBoxCollaboration(tos, caseId).getBoxFolderId());

		// A case that already has a collaboration is refused with A0790E; a case of type FR_Alert
		// with A0795E; a collaboration with no case with A0794E.
		assertFails("A0790E", () -> new CaseBoxCollaboration(tos, caseId).createCollaboration("Other", List.of(collaborator(null, alice, null, null))));
		Id notEnabled = newCase(os, "FR_Alert", "FR_Alert_000000900002").get_Id();
		assertFails("A0795E", () -> new CaseBoxCollaboration(tos, notEnabled).createCollaboration("Other", List.of(collaborator(null, alice, null, null))));
		assertFails("A0794E", () -> new CaseBoxCollaboration(tos).createCollaboration("Other", List.of()));
	}

	@Test
	@Order(6)
	void existingBoxFolderIsTakenOverOnlyForItsOwnCase() throws Exception
	{
		// a Box folder tagged with the case by an earlier attempt that did not reach the case folder is taken over
		ObjectStore os = tos.fetchCEObject();
		Id secondCase = newCase(os, "CL_Claim", "CL_Claim_000000900003").get_Id();
		String dateFolder = boxFolder("TOS_Claims", today());
		BoxAPIConnection api = new BoxServerToken(BoxConnectionInfo.retrieveBoxConnectionInfo(tos)).login();
		// Created directly through the API under today's date folder, as an earlier attempt would
		// leave it, with no proxy folder on the case.
		String orphan = new BoxFolder(api, dateFolder).createFolder("Orphan").getID();
		// Tags the folder's CmAcmBoxCollaborationTemplate metadata with the second case's id; that
		// tag is what lets this case take the folder over.
		BoxAPIRequest tag = new BoxAPIRequest(api, new URL(api.getBaseURL() + "folders/" + orphan + "/metadata/enterprise/CmAcmBoxCollaborationTemplate"), "POST");
		tag.addHeader("Content-Type", "application/json");
		tag.setBody("{\"CmAcmCaseIdentifier\":\"" + secondCase + "\"}");
		tag.send();
		assertEquals(orphan, new CaseBoxCollaboration(tos, secondCase).createCollaboration("Orphan", List.of(collaborator(null, alice, null, null)))
				.boxFolderId);
		assertEquals(orphan, new CaseBoxCollaboration(tos, secondCase).getBoxFolderId());
		// now tagged with the second case, the folder is refused to a third one
		Id thirdCase = newCase(os, "CL_Claim", "CL_Claim_000000900004").get_Id();
		// The folder is now tagged with the second case, so a third case asking for the same name
		// gets A0087E.
		assertFails("A0087E", () -> new CaseBoxCollaboration(tos, thirdCase).createCollaboration("Orphan", List.of(collaborator(null, alice, null, null))));
	}

	@Test
	@Order(7)
	void collaboratorsAreListedAddedChangedAndRemoved() throws Exception
	{
		CaseBoxCollaboration collaboration = new CaseBoxCollaboration(tos, caseId);
		// The collaboration from test 5 has alice as its one viewer.
		List<Collaborator> current = collaboration.retrieveCollaborators();
		assertEquals(1, current.size());
		assertEquals(Arrays.asList(alice, "viewer"), Arrays.asList(current.get(0).getId(), current.get(0).getRole()));
		// updates need the Box folder id, which retrieveCollaborators looked up; a new instance has none yet
		assertFails("A0794E", () -> new CaseBoxCollaboration(tos, caseId).updateCollaborators(List.of(collaborator("add", bob, null, "previewer"))));
		// Each entry reports its own status: adding bob by email and changing alice by id give
		// 200, while the unknown id "999" gives 500 instead of throwing.
		List<Collaborator> changes = collaboration.updateCollaborators(List.of(collaborator("add", null, "bob@localhost", "previewer"),
				collaborator("modify", alice, null, "uploader"), collaborator("modify", "999", null, "uploader")));
		assertEquals(Arrays.asList(200, 200, 500), Arrays.asList(changes.get(0).statusCode, changes.get(1).statusCode, changes.get(2).statusCode));
		current = collaboration.retrieveCollaborators();
		// Listed in order alice (now uploader), then bob (previewer).
		assertEquals(Arrays.asList("uploader", "previewer"), Arrays.asList(current.get(0).getRole(), current.get(1).getRole()));

		// A change that would remove every collaborator is refused with A0796E, and removing by
		// email only with A0797E; neither removes anyone, so bob is still there for the removal
		// below.
		assertFails("A0796E", () -> collaboration.updateCollaborators(List.of(collaborator("remove", alice, null, null),
				collaborator("remove", bob, null, null))));
		assertFails("A0797E", () -> collaboration.updateCollaborators(List.of(collaborator("remove", null, "bob@localhost", null))));
		collaboration.updateCollaborators(List.of(collaborator("remove", bob, null, null)));
		assertEquals(1, collaboration.retrieveCollaborators().size());
	}

	@Test
	@Order(8)
	void reviewTaskGoesToTheFolderCollaborators() throws Exception
	{
		// The Box folder id is passed in here instead of being looked up from the case.
		CaseBoxCollaboration collaboration = new CaseBoxCollaboration(tos, caseId, boxFolder("TOS_Claims",
				today(), "Review_Box"));
		List<Collaborator> sent = collaboration.submitRequest(List.of(collaborator(null, alice, null, null), collaborator(null, bob, null, null)),
				"Please review", "Claim review.txt", "2030-01-31T12:00:00Z");
		// alice is a collaborator and gets the task; bob is not and is reported back unassigned
		assertEquals("alice@localhost", sent.get(0).getEmailId());
		assertEquals(bob, sent.get(1).getId());
		// Per-collaborator status: 200 for the task given to alice, 500 for bob.
		assertEquals(Arrays.asList(200, 500), Arrays.asList(sent.get(0).statusCode, sent.get(1).statusCode));
		String fileId = box.childId(collaboration.getBoxFolderId(), "Claim review.txt");
		assertNotNull(fileId);
		// The second request names the file in other letter case yet reaches the same file, which
		// now carries two tasks instead of a second file being made.
		collaboration.submitRequest(List.of(collaborator(null, alice, null, null)), "Again", "claim REVIEW.txt", "None");
		assertEquals(fileId, box.childId(collaboration.getBoxFolderId(), "claim review.txt"));
		// the file's two tasks as Box keeps them, each assigned to alice alone
		List<BoxTask.Info> tasks = new BoxFile(new BoxServerToken(BoxConnectionInfo.retrieveBoxConnectionInfo(tos)).login(), fileId).getTasks();
		assertEquals(2, tasks.size());
		for (BoxTask.Info task : tasks)
		{
			assertEquals(1, task.getTaskAssignments().size());
			assertEquals("alice@localhost", task.getTaskAssignments().get(0).getAssignedTo().getLogin());
		}
		// an invitation to a login Box does not know stays pending, with no accessible-by user
		collaboration.retrieveCollaborators();
		collaboration.updateCollaborators(List.of(collaborator("add", null, "dave@elsewhere", "viewer")));
		// made for the case alone (no Box folder id given), the request goes to the case's Box folder
		sent = new CaseBoxCollaboration(tos, caseId).submitRequest(
				List.of(collaborator(null, bob, null, null), collaborator(null, alice, null, null)), "By case", "By case.txt", "None");
		// Results come back in request order: bob, unassigned, first, then alice.
		assertEquals(bob, sent.get(0).getId());
		assertEquals("alice@localhost", sent.get(1).getEmailId());
		assertNotNull(box.childId(collaboration.getBoxFolderId(), "By case.txt"));
	}

	@Test
	@Order(9)
	void collaborationIsDeletedWithItsProxyFolder() throws Exception
	{
		// The id is kept so the folder's former contents can be checked after deletion.
		String boxFolderId = new CaseBoxCollaboration(tos, caseId).getBoxFolderId();
		assertTrue(new CaseBoxCollaboration(tos, caseId).deleteCollaboration());
		assertNull(boxFolder("TOS_Claims", today(), "Review_Box"));
		ObjectStore os = tos.fetchCEObject();
		assertEquals(Boolean.FALSE, Factory.Folder.fetchInstance(os, caseId, null).getProperties().getBooleanValue("CmAcmBoxCollaborationCreated"));
		// The proxy folder is gone with the collaboration, so fetching it by path throws.
		assertThrows(EngineRuntimeException.class, () -> Factory.Folder.fetchInstance(os, "/CaseFolders/CL_Claim_000000900001/Review_Box", null));
		assertFalse(new CaseBoxCollaboration(tos, caseId).deleteCollaboration());
		assertNull(box.childId(boxFolderId, "Claim review.txt"));
	}
}
