/*
 * Runs DevelopmentSolution deployment, security configuration and audit configuration end to end,
 * from the design store DOS into the target store TOS (and CMTOS and a process region in two
 * tests). The tests run in @Order sequence and share state through the stores: test 1 deploys
 * "Dev", tests 2 and 3 configure that deployment, and test 4 deploys "Dev" again once the
 * kept-alive activity stops. logIn pushes one subject onto the UserContext for the test thread,
 * and logOut pops it. The helpers build design-store input (manifest, solution, bpmSolution), wait
 * on a deployment (awaitDeployment) and inspect the target (count, property). The tests assert
 * state 1 where a run succeeds and 2 where it fails.
 */
package com.ibm.casemgmt.api.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.filenet.api.admin.AuditDefinition;
import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.PropertyDefinition;
import com.filenet.api.admin.PropertyDefinitionInteger32;
import com.filenet.api.admin.PropertyDefinitionObject;
import com.filenet.api.collection.ContentElementList;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.constants.GuidConstants;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.constants.ReservationType;
import com.filenet.api.core.Connection;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.filenet.api.security.AccessPermission;
import com.filenet.api.util.Id;
import com.filenet.api.util.UserContext;
import com.ibm.casemgmt.api.CaseType;
import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.targetos.SolutionDeploymentFolder;

import filenet.vw.api.VWSession;
import filenet.vw.api.VWSystemConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.cm8.LibraryServer;

/**
 * Deploys the seed's development solution "Dev" (design store DOS, connection definition DevConnection, target TOS)
 * and configures its security and audit.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DevelopmentSolutionTest
{
	/**
	 * One connection, opened from "ce-seed.xml", serves both stores and the login subject, so
	 * every test uses the same domain.
	 */
	private static final Connection CONNECTION = Factory.Connection.getConnection("ce-seed.xml");
	private static final ObjectStore DOS = Factory.ObjectStore.getInstance(Factory.Domain.getInstance(CONNECTION, null), "DOS");
	private static final ObjectStore TOS = Factory.ObjectStore.getInstance(Factory.Domain.getInstance(CONNECTION, null), "TOS");
	/**
	 * DESIGN is the store the initiate* calls read solutions from; TARGET is where fetchInstance
	 * looks for deployed solutions.
	 */
	private static final ObjectStoreReference DESIGN = new ObjectStoreReference(DOS);
	private static final ObjectStoreReference TARGET = new ObjectStoreReference(TOS);
	/**
	 * Version series ids of a security manifest and an audit manifest that tests 2 and 3 pass in.
	 * The tests never create these documents, so they must already be in DOS.
	 */
	private static final Id SECURITY_VS = new Id("{6A3C5F10-0000-4000-8000-000000007130}");
	private static final Id AUDIT_VS = new Id("{6A3C5F10-0000-4000-8000-000000007140}");

	@BeforeAll
	static void logIn()
	{
		// The property is set before any deployment starts, so every activity in these tests,
		// including the kept-alive one in test 4, runs with it. It is cleared in logOut so the
		// value does not carry into other test classes.
		System.setProperty("com.ibm.casemgmt.config.keep.alive.interval", "1000");
		// The subject applies only to the current thread; the keep-alive thread in test 4 pushes
		// its own for that reason.
		UserContext.get().pushSubject(UserContext.createSubject(CONNECTION, "p8admin", "p8admin", null));
		UserContext.get().setLocale(Locale.US);
	}

	@AfterAll
	static void logOut()
	{
		UserContext.get().popSubject();
		System.clearProperty("com.ibm.casemgmt.config.keep.alive.interval");
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it in every case, so each log opened by the tests
	 * is released. An empty log reads as "", which test 1 compares against.
	 */
	private static String read(InputStream in) throws Exception
	{
		try (InputStream stream = in)
		{
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Polls at most 200 times, 50 ms apart (about 10 s), while the deployment state is 0. It
	 * returns the same object whatever state was reached, so a run still at 0 fails the caller's
	 * state assertion instead of blocking the suite.
	 */
	private static DevelopmentSolution awaitDeployment(DevelopmentSolution devSol) throws Exception
	{
		for (int i = 0; i < 200 && devSol.fetchStatus().getDeploymentState() == 0; i++)
			Thread.sleep(50);
		return devSol;
	}

	/**
	 * Counts rows by walking the iterator, because the query returns objects rather than a count.
	 * Test 1 uses it to show a redeployment keeps exactly one subscription.
	 */
	private static int count(String sql)
	{
		SearchSQL search = new SearchSQL();
		search.setQueryString(sql);
		int n = 0;
		for (Iterator<?> it = new SearchScope(TOS).fetchObjects(search, null, null, false).iterator(); it.hasNext(); it.next())
			n++;
		return n;
	}

	/**
	 * Linear search by symbolic name, returning null when the class lacks the property; test 4
	 * asserts that null for MX_Code.
	 */
	private static PropertyDefinition property(ClassDefinition cd, String name)
	{
		for (Object each : cd.get_PropertyDefinitions())
			if (((PropertyDefinition) each).get_SymbolicName().equals(name))
				return (PropertyDefinition) each;
		return null;
	}

	/** A manifest document of the design store, as the security and audit configurations read them. */
	@SuppressWarnings("unchecked")
	private static Id manifest(String xml)
	{
		// Checkin comes before save, so the new version series has a current version when
		// solution() fetches get_CurrentVersion(). The content is never parsed here: test 8 stores
		// plain text the same way.
		Document doc = Factory.Document.createInstance(DOS, "Document");
		doc.getProperties().putValue("DocumentTitle", "Manifest");
		ContentTransfer ct = Factory.ContentTransfer.createInstance();
		ct.setCaptureSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		ct.set_ContentType("text/xml");
		ContentElementList cel = Factory.ContentElement.createList();
		cel.add(ct);
		doc.set_ContentElements(cel);
		doc.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
		doc.save(RefreshMode.REFRESH);
		return doc.get_VersionSeries().get_Id();
	}

	/** A solution folder of the design store with a solution definition (version 5.2, P8). */
	private static void solution(String name, String prefix, String types)
	{
		// The folder is placed under /IBM Case Manager/Solutions in DOS, where initiateDeployment
		// looks a solution up by name (test 4's "Nope" has no folder and is refused with A0064E).
		Folder folder = Factory.Folder.createInstance(DOS, "CmAcmSolution");
		folder.set_Parent(Factory.Folder.fetchInstance(DOS, "/IBM Case Manager/Solutions", null));
		folder.set_FolderName(name);
		folder.getProperties().putValue("CmAcmVersionNumber", "5.2.0.0");
		// Integration type 0 for every solution made here; test 5 sets Ext2's to 1 before
		// deploying it through CM8Connection.
		folder.getProperties().putValue("CmAcmIntegrationType", 0);
		folder.save(RefreshMode.REFRESH);
		// types is spliced in raw between <Types> and </Types>, so a caller can close the element
		// early and add sibling elements. The Mix, Tasks and BPM solutions do exactly that.
		Id vs = manifest("<Solution xmlns=\"http://www.ibm.com/xmlns/prod/ecm/acm/sdf\" xmlns:cmis=\"http://docs.oasis-open.org/ns/cmis/core/200908/\">"
			+ "<Name>" + name + "</Name><Prefix>" + prefix + "</Prefix><Types>" + types + "</Types></Solution>");
		Document sdf = (Document) Factory.VersionSeries.fetchInstance(DOS, vs, null).get_CurrentVersion();
		// Filing under the containment name "Solution Definition" is what ties the manifest to the
		// solution folder; test 8 files its process configuration the same way under "PE
		// Configuration".
		folder.file(sdf, AutoUniqueName.NOT_AUTO_UNIQUE, "Solution Definition", DefineSecurityParentage.DO_NOT_DEFINE_SECURITY_PARENTAGE).save(RefreshMode.REFRESH);
	}

	/** A solution whose definition names a BPM process app and snapshot. */
	private static void bpmSolution(String name, String prefix, String app, String acronym, String snapshotId)
	{
		// Example: app "Loans", acronym "LOANS" and snapshot "2064.12" give
		// <Types></Types><OneBPMIntegrationInfo>…</OneBPMIntegrationInfo><Types></Types>, that is,
		// an empty type list with the BPM block between.
		solution(name, prefix, "</Types><OneBPMIntegrationInfo><ProcessApplicationName>" + app + "</ProcessApplicationName><ProcessApplicationAcronym>"
			+ acronym + "</ProcessApplicationAcronym><SnapshotId>" + snapshotId + "</SnapshotId></OneBPMIntegrationInfo><Types>");
	}

	@Test
	@Order(1)
	void deploysTheSolutionDefinitionIntoTheTargetStore() throws Exception
	{
		// Deploys by connection definition name and solution name, then waits. Passing the detail
		// log as the message makes a failed state show its log.
		DevelopmentSolution devSol = awaitDeployment(DevelopmentSolution.initiateDeployment(DESIGN, "DevConnection", "Dev"));
		String detail = read(devSol.openDetailLog());
		assertEquals(1, devSol.fetchStatus().getDeploymentState(), detail);
		// A successful run leaves the error log empty.
		assertEquals("", read(devSol.openErrorLog()));
		assertTrue(detail.contains("DEV_Claim") && detail.contains("DEV_Invoice"), detail);

		ClassDefinition caseClass = Factory.ClassDefinition.fetchInstance(TOS, "DEV_Claim", null);
		// The case class keeps a fixed id and derives from CmAcmCaseFolder.
		assertEquals(new Id("{6A3C5F10-0000-4000-8000-000000007231}"), caseClass.get_Id());
		assertEquals("CmAcmCaseFolder", caseClass.get_SuperclassDefinition().get_SymbolicName());
		assertEquals(100, ((PropertyDefinitionInteger32) property(caseClass, "DEV_Amount")).get_PropertyDefaultInteger32());
		// The default of CmAcmCaseTypeFolder is the folder CaseTypeHandler creates and sets
		// through associateWithCaseClass. Its path is the deployment folder, then "Case Types",
		// then the case type name: …/Dev/Case Types/DEV_Claim.
		Folder caseTypeFolder = (Folder) ((PropertyDefinitionObject) property(caseClass, "CmAcmCaseTypeFolder")).get_PropertyDefaultObject();
		assertEquals("/IBM Case Manager/Solution Deployments/Dev/Case Types/DEV_Claim", caseTypeFolder.get_PathName());
		assertEquals("Document", Factory.ClassDefinition.fetchInstance(TOS, "DEV_Invoice", null).get_SuperclassDefinition().get_SymbolicName());
		ClassDefinition task = Factory.ClassDefinition.fetchInstance(TOS, new Id("{6A3C5F10-0000-4000-8000-000000007241}"), null);
		assertEquals("DEV_Review", task.get_SymbolicName());
		assertEquals("CmAcmTriggerDocument IS NOT NULL", property(task, "PreCondition").getProperties().getStringValue("PropertyDefaultString"));
		assertEquals(1, count("SELECT [Id] FROM [CmAcmDocumentCreateCaseSubscription] WHERE [CmAcmCaseType] = 'DEV_Claim'"));

		Folder deployed = Factory.Folder.fetchInstance(TOS, "/IBM Case Manager/Solution Deployments/Dev", null);
		assertEquals("DEV", deployed.getProperties().getStringValue("CmAcmSolutionPrefix"));
		// The deployment folder's CmAcmConfiguration is JSON text; only fragments are checked, so
		// key order elsewhere does not matter.
		assertTrue(deployed.getProperties().getStringValue("CmAcmConfiguration").contains("\"CaseTypeList\":[\"DEV_Claim\"]"));
		assertTrue(deployed.getProperties().getStringValue("CmAcmConfiguration").contains("\"Pages\":{\"DEV_Page\":\"{6A3C5F10-0000-4000-8000-000000007151}\"}"));
		// Page output goes under the temp directory at pages/<store>/<prefix>, here pages/TOS/DEV,
		// both as loose files and as Dev.zip.
		File pages = new File(System.getProperty("java.io.tmpdir"), "pages/TOS/DEV");
		assertTrue(new File(pages, "templates/DEV_Page.html").isFile() && new File(pages, "CmAcmSOLUTION_PAGE.js.jgz").isFile());
		assertTrue(read(new FileInputStream(new File(pages, "nls/Resources.js"))).contains("\"DEV_Page.title\":\"Claim Details\""));
		try (ZipFile zip = new ZipFile(new File(pages, "Dev.zip")))
		{
			assertNotNull(zip.getEntry("templates/DEV_Page.html"));
			assertNotNull(zip.getEntry("nls/Resources.js"));
		}
		assertEquals("Dev", DevelopmentSolution.fetchInstance(TARGET, "Dev").getName());
		// Only one solution is found, because test 1 runs first and no other solution has been
		// deployed yet.
		List<DevelopmentSolution> all = DevelopmentSolution.fetchSolutions("ce-seed.xml", "http://localhost:9080/navigator/?desktop=icm");
		assertEquals(1, all.size());
		assertEquals("Dev", all.get(0).getName());

		// deploying again reuses the classes and the subscription
		DevelopmentSolution again = awaitDeployment(DevelopmentSolution.initiateDeployment(DESIGN, "DevConnection", "Dev"));
		assertEquals(1, again.fetchStatus().getDeploymentState(), read(again.openDetailLog()));
		assertEquals(1, count("SELECT [Id] FROM [CmAcmDocumentCreateCaseSubscription] WHERE [CmAcmCaseType] = 'DEV_Claim'"));
	}

	@Test
	@Order(2)
	void appliesASecurityAndAnAuditConfiguration() throws Exception
	{
		// The state is asserted right after initiation with no polling, so the security
		// configuration has finished when the call returns.
		DevelopmentSolution sec = DevelopmentSolution.initiateSecurityConfiguration(DESIGN, "DevConnection", "Dev", SECURITY_VS);
		assertEquals(1, sec.fetchStatus().getSecurityConfigurationState(), read(sec.openSecurityConfigurationDetailLog()));
		assertTrue(read(sec.openSecurityConfigurationDetailLog()).contains("{6A3C5F10-0000-4000-8000-000000007301}"));
		Folder deployed = Factory.Folder.fetchInstance(TOS, "/IBM Case Manager/Solution Deployments/Dev", null);
		List<?> permissions = (List<?>) deployed.getProperties().getObjectValue("Permissions");
		// Index 1 of the folder's permission list must be the CaseWorkers grant with the exact
		// mask 131201.
		assertEquals("CaseWorkers", ((AccessPermission) permissions.get(1)).get_GranteeName());
		assertEquals(131201, ((AccessPermission) permissions.get(1)).get_AccessMask());

		DevelopmentSolution audit = DevelopmentSolution.initiateAuditConfiguration(DESIGN, "DevConnection", "Dev", AUDIT_VS);
		assertEquals(1, audit.fetchStatus().getAuditConfigurationState(), read(audit.openAuditConfigurationDetailLog()));
		List<?> audited = Factory.ClassDefinition.fetchInstance(TOS, "DEV_Claim", null).get_AuditDefinitions();
		// The audit manifest gives DEV_Claim two audit definitions, the first for the creation
		// event.
		assertEquals(2, audited.size());
		assertEquals(GuidConstants.Class_CreationEvent, ((AuditDefinition) audited.get(0)).get_EventClass().get_Id());
		// Configuring audit leaves the deployment state at 1.
		assertEquals(1, audit.fetchStatus().getDeploymentState());
	}

	@Test
	@Order(3)
	void configurationsWithUnknownGranteesOrClassesFail() throws Exception
	{
		// A grantee the directory does not know fails the security configuration (state 2) and is
		// named in its error log.
		Id badSecurity = manifest("<SecurityManifest xmlns=\"http://www.ibm.com/xmlns/prod/ecm/acm/sec\"><Permission grantee=\"nobody\" accessMask=\"1\"/></SecurityManifest>");
		DevelopmentSolution sec = DevelopmentSolution.initiateSecurityConfiguration(DESIGN, "DevConnection", "Dev", badSecurity);
		assertEquals(2, sec.fetchStatus().getSecurityConfigurationState());
		assertTrue(read(sec.openSecurityConfigurationErrorLog()).contains("nobody"));

		// The audit manifest has one unknown class and one unknown event; both appear in the same
		// error log, so processing goes on past the first bad entry.
		Id badAudit = manifest("<AuditManifest xmlns=\"http://www.ibm.com/xmlns/prod/ecm/acm/audit\"><Audit class=\"DEV_Nothing\" event=\"Creation\"/>"
			+ "<Audit class=\"DEV_Claim\" event=\"Teleport\"/></AuditManifest>");
		DevelopmentSolution audit = DevelopmentSolution.initiateAuditConfiguration(DESIGN, "DevConnection", "Dev", badAudit);
		assertEquals(2, audit.fetchStatus().getAuditConfigurationState());
		String errors = read(audit.openAuditConfigurationErrorLog());
		assertTrue(errors.contains("DEV_Nothing") && errors.contains("Teleport"), errors);

		// No manifest was created for this id, so the call throws A0912E at once instead of
		// recording a failed state.
		CaseMgmtException unreadable = assertThrows(CaseMgmtException.class,
			() -> DevelopmentSolution.initiateAuditConfiguration(DESIGN, "DevConnection", "Dev", new Id("{6A3C5F10-0000-4000-8000-0000000071FF}")));
		assertTrue(unreadable.getMessage().contains("A0912E"), unreadable.getMessage());
	}

	@Test
	@Order(4)
	void unknownSolutionsClashingPrefixesBadTypesAndRunningDeploymentsAreRefused() throws Exception
	{
		// Refusals here throw from initiateDeployment or fetchInstance, before any deployment
		// runs.
		CaseMgmtException unknown = assertThrows(CaseMgmtException.class, () -> DevelopmentSolution.initiateDeployment(DESIGN, "DevConnection", "Nope"));
		assertTrue(unknown.getMessage().contains("A0064E"), unknown.getMessage());
		CaseMgmtException notDeployed = assertThrows(CaseMgmtException.class, () -> DevelopmentSolution.fetchInstance(TARGET, "Nope"));
		assertTrue(notDeployed.hasCategory(ErrorCategory.NOT_FOUND));

		// a prefix another solution has (in any letter case) is refused; a document type whose id differs from the
		// deployed class fails the deployment, with the error in the error log
		solution("Clash", "dev", "");
		// "dev" clashes with Dev's prefix "DEV" regardless of case, and the deployment is refused
		// up front with A0597E.
		CaseMgmtException clash = assertThrows(CaseMgmtException.class, () -> DevelopmentSolution.initiateDeployment(DESIGN, "DevConnection", "Clash"));
		assertTrue(clash.getMessage().contains("A0597E"), clash.getMessage());
		solution("Bad", "BAD", "<cmis:typeDocumentDefinition><cmis:id>{6A3C5F10-0000-4000-8000-0000000072FF}</cmis:id>"
			+ "<cmis:localName>DEV_Invoice</cmis:localName><cmis:displayName>Invoice</cmis:displayName></cmis:typeDocumentDefinition>");
		// Unlike the clash, the id mismatch is only found while deploying: the run ends in state 2
		// with FNRPA0580E in the error log.
		DevelopmentSolution bad = awaitDeployment(DevelopmentSolution.initiateDeployment(DESIGN, "DevConnection", "Bad"));
		assertEquals(2, bad.fetchStatus().getDeploymentState());
		assertTrue(read(bad.openErrorLog()).contains("FNRPA0580E"), read(bad.openDetailLog()));
		// a property declared integer over a string template is refused and not added to the class
		solution("Mix", "MX", "</Types><Properties><cmis:propertyStringDefinition><cmis:id>{6A3C5F10-0000-4000-8000-0000000079A1}</cmis:id>"
			+ "<cmis:localName>MX_Code</cmis:localName><cmis:displayName>Code</cmis:displayName><cmis:propertyType>string</cmis:propertyType>"
			+ "<cmis:cardinality>single</cmis:cardinality></cmis:propertyStringDefinition></Properties><Types>"
			+ "<cmis:typeDocumentDefinition><cmis:id>{6A3C5F10-0000-4000-8000-0000000079A2}</cmis:id><cmis:localName>MX_Doc</cmis:localName>"
			+ "<cmis:displayName>Doc</cmis:displayName><cmis:baseId>cmis:document</cmis:baseId>"
			+ "<cmis:propertyIntegerDefinition><cmis:id>{6A3C5F10-0000-4000-8000-0000000079A1}</cmis:id><cmis:localName>MX_Code</cmis:localName>"
			+ "<cmis:displayName>Code</cmis:displayName><cmis:propertyType>integer</cmis:propertyType><cmis:cardinality>single</cmis:cardinality>"
			+ "</cmis:propertyIntegerDefinition></cmis:typeDocumentDefinition>");
		// MX_Code is declared as a string template and, with the same id, as an integer property
		// of MX_Doc. The mismatch is logged as FNRPA0048E.
		DevelopmentSolution mix = awaitDeployment(DevelopmentSolution.initiateDeployment(DESIGN, "DevConnection", "Mix"));
		assertTrue(read(mix.openErrorLog()).contains("FNRPA0048E"), read(mix.openDetailLog()));
		assertNull(property(Factory.ClassDefinition.fetchInstance(TOS, "MX_Doc", null), "MX_Code"));
		// a task type without an id is left out of its case type; the other task type is deployed
		solution("Tasks", "TK", "</Types><CaseTypes><CaseType><Id>{6A3C5F10-0000-4000-8000-0000000079B1}</Id><Name>TK_Case</Name>"
			+ "<DisplayName>Case</DisplayName><Tasks><Task><Name>TK_NoId</Name><DisplayName>No id</DisplayName></Task><Task>"
			+ "<Id>{6A3C5F10-0000-4000-8000-0000000079B2}</Id><Name>TK_Task</Name><DisplayName>Task</DisplayName></Task></Tasks>"
			+ "</CaseType></CaseTypes><Types>");
		// The task without an id fails inside its own NEXT_TASK DeploymentStep in CaseTypeHandler,
		// so it never enters taskHandlers. postPEDeploy writes only the keys of taskHandlers into
		// TaskTypes, which leaves ["TK_Task"].
		DevelopmentSolution tasks = awaitDeployment(DevelopmentSolution.initiateDeployment(DESIGN, "DevConnection", "Tasks"));
		String taskErrors = read(tasks.openErrorLog());
		assertTrue(taskErrors.contains("A0148E") && !taskErrors.contains("A0087E"), taskErrors);
		assertEquals("TK_Task", Factory.ClassDefinition.fetchInstance(TOS, new Id("{6A3C5F10-0000-4000-8000-0000000079B2}"), null).get_SymbolicName());
		assertTrue(Factory.Folder.fetchInstance(TOS, "/IBM Case Manager/Solution Deployments/Tasks/Case Types/TK_Case", null).getProperties()
			.getStringValue("CmAcmConfiguration").contains("\"TaskTypes\":[\"TK_Task\"]"));

		// another process is deploying "Dev" (initiated, kept alive): a second deployment is refused
		SolutionDeploymentFolder.ActivitiesManager running = new SolutionDeploymentFolder(TARGET, "Dev")
			.initiateActivities(new SolutionDeploymentFolder.ActivityType[] { SolutionDeploymentFolder.ActivityType.DEPLOYMENT }, "dev");
		// keepAlive runs every 50 ms until interrupted; an interrupt during sleep ends the thread
		// through the return.
		Thread keepAlive = new Thread(() -> {
			UserContext.get().pushSubject(UserContext.createSubject(CONNECTION, "p8admin", "p8admin", null));
			while (!Thread.currentThread().isInterrupted())
			{
				running.keepAlive();
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		});
		keepAlive.start();
		try
		{
			// While the activity is kept alive, a new deployment of "Dev" is refused with category
			// FORBIDDEN.
			CaseMgmtException busy = assertThrows(CaseMgmtException.class, () -> DevelopmentSolution.initiateDeployment(DESIGN, "DevConnection", "Dev"));
			assertTrue(busy.hasCategory(ErrorCategory.FORBIDDEN), busy.getMessage());
		}
		finally
		{
			// Joining after the interrupt makes sure no keepAlive call lands after the next
			// deployment begins.
			keepAlive.interrupt();
			keepAlive.join();
		}
		// once it is no longer kept alive, it is taken for abandoned: marked failed, and the deployment runs
		DevelopmentSolution devSol = awaitDeployment(DevelopmentSolution.initiateDeployment(DESIGN, "DevConnection", "Dev"));
		assertEquals(1, devSol.fetchStatus().getDeploymentState());
		assertFalse(read(devSol.openDetailLog()).isEmpty());
		assertNotNull(devSol.getTargetOS());
	}

	@Test
	@Order(5)
	void aCM8SolutionMakesProxyClassesAndSubscribesItsItemTypesInTheLibrary() throws Exception
	{
		// The CM8 connection deploys "Ext" into a different store, CMTOS.
		DevelopmentSolution ext = awaitDeployment(DevelopmentSolution.initiateDeployment(DESIGN, "CM8Connection", "Ext"));
		assertEquals(1, ext.fetchStatus().getDeploymentState(), read(ext.openDetailLog()));
		ObjectStore cmtos = Factory.ObjectStore.getInstance(Factory.Domain.getInstance(CONNECTION, null), "CMTOS");
		assertEquals("CmAcmCM8ProxyDocument", Factory.ClassDefinition.fetchInstance(cmtos, "EX_Invoice", null).get_SuperclassDefinition().get_SymbolicName());
		// The library keeps one subscription per item type, mapped to the subscribing user.
		assertEquals(Map.of("EX_Invoice", "icmadmin", "EX_Receipt", "icmadmin"), LibraryServer.at("localhost", "50001").subscriptions());

		// a document type the library has no item type for (id 0): the deployment fails, nothing is subscribed
		solution("Ext2", "EY", "<cmis:typeDocumentDefinition><cmis:localName>EY_Unknown</cmis:localName><cmis:displayName>Unknown</cmis:displayName>"
			+ "<cmis:baseId>cmis:document</cmis:baseId></cmis:typeDocumentDefinition>");
		Folder ext2 = Factory.Folder.fetchInstance(DOS, "/IBM Case Manager/Solutions/Ext2", null);
		// solution() always writes integration type 0; Ext2 is switched to 1 and saved before
		// deploying through CM8Connection.
		ext2.getProperties().putValue("CmAcmIntegrationType", 1);
		ext2.save(RefreshMode.REFRESH);
		DevelopmentSolution bad = awaitDeployment(DevelopmentSolution.initiateDeployment(DESIGN, "CM8Connection", "Ext2"));
		assertEquals(2, bad.fetchStatus().getDeploymentState());
		assertTrue(read(bad.openErrorLog()).contains("FNRPA0087E"), read(bad.openDetailLog()));
		// The failed run adds nothing, so the library still has only Ext's two subscriptions.
		assertEquals(2, LibraryServer.at("localhost", "50001").subscriptions().size());
	}

	@Test
	@Order(7)
	void deploysTheProcessConfigurationAndTaskWorkflowsToTheRegion() throws Exception
	{
		DevelopmentSolution devSol = awaitDeployment(DevelopmentSolution.initiateDeployment(DESIGN, "DevConnection", "Route"));
		assertEquals(1, devSol.fetchStatus().getDeploymentState(), read(devSol.openDetailLog()));
		VWSession session = new VWSession("CP1");
		VWSystemConfiguration config = session.fetchSystemConfiguration();
		assertEquals("RT_Approvals", config.getQueueDefinition("RT_Approvals").getName());
		assertEquals("Route", config.getRosterDefinition("Route").getName());
		assertEquals("RT_Amount", config.getFieldDefinition("RT_Amount").getName());
		assertTrue(session.fetchWorkflowDefinition("RT_Approve").toXPDL().contains("Performer>RT_Approvals<"));
		assertTrue(session.fetchWorkflowDefinition("Solution Workflow Collection").toXPDL().contains("\"RT_Ship\""));
		assertEquals("CP1", CaseType.fetchInstance(TARGET, "RT_Order").getVWSession().getConnectionPointName());

		// a new version of the workflow collection: the redeployment replaces the region's workflows
		Document collection = Factory.Document.fetchInstance(DOS, "/IBM Case Manager/Solutions/Route/Solution Workflow Collection", null);
		// Checking out creates a reservation, the next version; new content is set on it and it is
		// checked in as a major version.
		collection.checkout(ReservationType.EXCLUSIVE, null, null, null);
		collection.save(RefreshMode.REFRESH);
		Document next = (Document) collection.get_Reservation();
		ContentTransfer ct = Factory.ContentTransfer.createInstance();
		ct.setCaptureSource(new ByteArrayInputStream(("<Package><WorkflowProcesses><WorkflowProcess Name=\"RT_Approve\"/>"
			+ "<WorkflowProcess Name=\"RT_Ship\"><Activities><Activity Name=\"Pack\"/></Activities></WorkflowProcess></WorkflowProcesses></Package>").getBytes(StandardCharsets.UTF_8)));
		ContentElementList cel = Factory.ContentElement.createList();
		cel.add(ct);
		next.set_ContentElements(cel);
		next.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
		next.save(RefreshMode.REFRESH);
		DevelopmentSolution again = awaitDeployment(DevelopmentSolution.initiateDeployment(DESIGN, "DevConnection", "Route"));
		assertEquals(1, again.fetchStatus().getDeploymentState(), read(again.openDetailLog()));
		// After the redeployment, RT_Ship has the new Pack activity and RT_Approve has lost its
		// performer, so the region's definitions are replaced rather than merged.
		assertTrue(session.fetchWorkflowDefinition("RT_Ship").toXPDL().contains("\"Pack\""));
		assertFalse(session.fetchWorkflowDefinition("RT_Approve").toXPDL().contains("Performer"));
	}

	@Test
	@Order(6)
	void aBPMSolutionNeedsTheActiveDefaultSnapshotOfItsProcessApp() throws Exception
	{
		// the app, its acronym and its default snapshot; another name; a snapshot not the default; an inactive default
		String[][] cases = { { "Loans", "LOANS", "2064.12", null }, { "Lending", "LOANS", "2064.12", "A0501E" },
			{ "Loans", "LOANS", "2064.11", "A0503E" }, { "Archive", "ARCH", "2064.21", "A0505E" } };
		// Each case gets its own solution "Bpm<i>" with prefix "BP<i>", so no run is refused for a
		// prefix clash. For example, i = 1 ("Lending") expects state 2 and A0501E in the error
		// log.
		for (int i = 0; i < cases.length; i++)
		{
			bpmSolution("Bpm" + i, "BP" + i, cases[i][0], cases[i][1], cases[i][2]);
			DevelopmentSolution bpm = awaitDeployment(DevelopmentSolution.initiateDeployment(DESIGN, "DevConnection", "Bpm" + i));
			// A null expected message means the deployment must succeed (state 1); any other value
			// means it must fail (state 2).
			assertEquals(cases[i][3] == null ? 1 : 2, bpm.fetchStatus().getDeploymentState(), read(bpm.openDetailLog()));
			assertTrue(cases[i][3] == null || read(bpm.openErrorLog()).contains(cases[i][3]), read(bpm.openErrorLog()));
		}
	}

	@Test
	@Order(8)
	void aProcessConfigurationThatIsNotXmlFailsTheDeployment() throws Exception
	{
		// BadPE has no types; its only problem is the process configuration filed below.
		solution("BadPE", "BPE", "");
		// The "PE Configuration" content is plain text, which the deployment rejects with
		// FNRPA0903E.
		Document config = (Document) Factory.VersionSeries.fetchInstance(DOS, manifest("queues: BPE_Review"), null).get_CurrentVersion();
		Factory.Folder.fetchInstance(DOS, "/IBM Case Manager/Solutions/BadPE", null)
			.file(config, AutoUniqueName.NOT_AUTO_UNIQUE, "PE Configuration", DefineSecurityParentage.DO_NOT_DEFINE_SECURITY_PARENTAGE).save(RefreshMode.REFRESH);
		DevelopmentSolution bad = awaitDeployment(DevelopmentSolution.initiateDeployment(DESIGN, "DevConnection", "BadPE"));
		assertEquals(2, bad.fetchStatus().getDeploymentState());
		assertTrue(read(bad.openErrorLog()).contains("FNRPA0903E"), read(bad.openDetailLog()));
	}
}
