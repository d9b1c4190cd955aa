/*
 * Runs development-environment re-initialization end to end on the content engine that ce-seed.xml
 * describes, with RDOS holding the re-initialization folder and DEVTOS as the target. Every test
 * gets a fresh CaseMgmtContext and the p8admin subject. It then drives ObjectStoreManifest,
 * ObjectStoreReinitStatus or ObjectStoreReInit.execute and reads results back from the stores, the
 * status log and the workflow system. DEVTOS changes carry from test to test, so the @Order values
 * matter: the manifest saved in Order 3 is what Order 4 restores from, and Order 5 deletes both.
 */
package com.ibm.casemgmt.intgimpl.reinitos;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.security.auth.Subject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.filenet.api.admin.AddOnInstallationRecord;
import com.filenet.api.admin.ColumnDefinition;
import com.filenet.api.admin.CmEventExportStore;
import com.filenet.api.admin.IsolatedRegion;
import com.filenet.api.admin.PEConnectionPoint;
import com.filenet.api.admin.PropertyDefinition;
import com.filenet.api.collection.AccessPermissionList;
import com.filenet.api.constants.AccessType;
import com.filenet.api.constants.AuditLevel;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.EventExporterType;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.constants.ReservationType;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.security.AccessPermission;
import com.filenet.api.util.Id;
import com.filenet.api.util.UserContext;
import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.constants.TargetEnvironmentType;
import com.ibm.casemgmt.api.context.CaseMgmtContext;
import com.ibm.casemgmt.api.context.SimpleP8ConnectionCache;
import com.ibm.casemgmt.api.context.SimpleVWSessionCache;
import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.CEObject;
import com.ibm.casemgmt.intgimpl.callcache.TargetObjectStoreCallCache;

import filenet.vw.api.VWSession;
import filenet.vw.api.VWSystemConfiguration;

import stubs.cm8.LibraryServer;

/** The tests run one after another on the seed's development target store DEVTOS: manifest, re-initialization, restore. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ObjectStoreReInitTest
{
	/**
	 * Every execute, status lookup and getDevEnvObjectStore call passes CONN; URI is both the
	 * connection the factory opens and the value handed to execute.
	 */
	private static final String URI = "ce-seed.xml", CONN = CEConstants.DEVENVREINIT_CONNECTION_DEF_NAME;
	/**
	 * The id DEVTOS has in the seed; re-initialization and restore must keep it, since
	 * assertRebuilt and the event export store's source check compare against it.
	 */
	private static final String DEVTOS_ID = "{6A3C5F10-0000-4000-8000-000000000A31}";

	/**
	 * Instance fields are made anew for each test, so every test fetches the stores as the earlier
	 * tests left them.
	 */
	private final Domain domain = Factory.Domain.getInstance(Factory.Connection.getConnection(URI), null);
	private final ObjectStore rdos = Factory.ObjectStore.fetchInstance(domain, "RDOS", null);
	private final ObjectStoreReference rdosRef = new ObjectStoreReference(rdos);
	private CaseMgmtContext previous;

	@BeforeEach
	void setUp()
	{
		// CaseMgmtContext.set returns the context it replaces, which is kept so tearDown can put
		// it back; new caches keep sessions and connections from carrying between tests.
		previous = CaseMgmtContext.set(new CaseMgmtContext(new SimpleVWSessionCache(), new SimpleP8ConnectionCache()));
		// Each test starts with one subject pushed; a test that logs on another user pops that one
		// itself, so tearDown pops p8admin's.
		logOn("p8admin");
	}

	@AfterEach
	void tearDown()
	{
		UserContext.get().popSubject();
		CaseMgmtContext.set(previous);
	}

	private void logOn(String user)
	{
		Subject subject = UserContext.createSubject(Factory.Connection.getConnection(URI), user, user, null);
		UserContext.get().pushSubject(subject);
		UserContext.get().setLocale(Locale.US);
	}

	private Folder reinitFolder()
	{
		return Factory.Folder.fetchInstance(rdos, CEConstants.DEVENVREINIT_FOLDER_NAME, null);
	}

	private static String text(Document doc) throws Exception
	{
		try (InputStream in = ((ContentTransfer) doc.get_ContentElements().get(0)).accessContentStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private String statusLog() throws Exception
	{
		// The status log lives in the re-initialization folder of RDOS, beside the manifest and
		// data set documents the runs use.
		return text(CEObject.getDocument(rdosRef, reinitFolder(), CEConstants.DEVENVREINIT_STATUSOBJECT_NAME));
	}

	@Test
	@Order(1)
	void manifestIsWrittenFromTheStoreAndReadBack() throws Exception
	{
		ObjectStoreReinitStatus status = new ObjectStoreReinitStatus(rdosRef, CONN);
		// no run yet: the status is missing
		assertTrue(assertThrows(CaseMgmtException.class, () -> status.getReinitObjectStoreStatus(false)).hasCategory(ErrorCategory.REINIT_STATUS_NOT_FOUND));

		ObjectStore devtos = Factory.ObjectStore.fetchInstance(domain, "DEVTOS", null);
		// Built from the live DEVTOS and the connection details, the manifest comes out as XML; a
		// second instance given only nulls is filled by readManifest, so each getter below reports
		// what survived the write-and-read cycle.
		String xml = new ObjectStoreManifest(devtos, false, status, rdos, URI, CONN).getManifest().toString();
		ObjectStoreManifest read = new ObjectStoreManifest(null, true, status, null, null, null);
		read.readManifest(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

		assertTrue(read.haveManifest() && read.haveCompleteManifest(), xml);
		assertEquals("DEVTOS", read.getSymbolicName());
		assertEquals(new Id(DEVTOS_ID), new Id(read.getOSID()));
		assertEquals("DEVDB", read.getDatabaseConnectionName());
		assertEquals("DEV_TS", read.getDatabaseTableStorageLocation());
		// No index storage location reads back as null, not as an empty string.
		assertNull(read.getDatabaseIndexStorageLocation());
		assertEquals("P8", read.getIntegrationType());
		assertEquals("Claims", read.getDeployedSolutions());
		assertEquals("3", read.getCmEventHandlerCodeModuleVersion());
		assertArrayEquals(new String[] { "p8admin" }, read.getAdmins());
		assertArrayEquals(new String[] { "CaseWorkers" }, read.getUsers());
		assertEquals(2, read.getListAddOns().size());
		// Neither of the two add-ons carries the 5.0 extensions add-on id, unlike the partial
		// manifest below.
		assertFalse(read.isManifest50Version());
		assertEquals("http://localhost:9080/WorkplaceXT", read.getPE_LMMWebSvr());
		assertEquals("2", read.getIsolatedRegions().get(0).getRegionNumber());
		PEConnectionPointInfo point = read.getPEConnPoints().get(0);
		assertEquals("CP_DEV", point.getName());
		assertEquals("ClaimsCaseTable", point.getRDBObjectDefinitions()[0].getObjectRoot());
		EventExportObjectStoreInfo export = read.getEventExportObjectStores().get(0);
		assertEquals(EventExporterType.ANALYSIS, export.getExporterType());
		assertEquals("CADB", export.getDBConnName());

		// a manifest without the store's name is incomplete; a 5.0 add-on marks a 5.0 store
		ObjectStoreManifest partial = new ObjectStoreManifest(null, true, status, null, null, null);
		// The greedy .* does not cross line breaks, so it removes everything from the first
		// opening to the last closing SymbolicName tag on that line; the added AddOn goes first
		// inside AddOns.
		partial.readManifest(new ByteArrayInputStream(xml.replaceAll("<SymbolicName>.*</SymbolicName>", "")
			.replace("<AddOns>", "<AddOns><AddOn dname=\"5.0\" ID=\"" + ObjectStoreManifest.tos50ExtensionsAddOnId + "\"/>").getBytes(StandardCharsets.UTF_8)));
		assertFalse(partial.haveCompleteManifest());
		assertTrue(partial.isManifest50Version());

		// DEVTOS was never configured: no last configured date
		assertNull(TargetObjectStoreCallCache.getInstance(new ObjectStoreReference(devtos)).getLastConfiguredDate());
		// the writer marks a secured BPM connection with "1"
		ObjectStoreManifest bpm = new ObjectStoreManifest(null, true, status, null, null, null);
		// String.replace changes every closing ObjectStore tag, appending one IBMBPMHost element
		// whose UseSecuredProtocol is 1.
		bpm.readManifest(new ByteArrayInputStream(xml.replace("</ObjectStore>", "<IBMBPMHost><UseSecuredProtocol>1</UseSecuredProtocol></IBMBPMHost></ObjectStore>")
			.getBytes(StandardCharsets.UTF_8)));
		assertTrue(bpm.isIBMBPMenabled() && bpm.getIBMBPMUseSecuredProtocol());
	}

	/**
	 * Shares Order 2 with the next test; neither changes DEVTOS, so they can run in either order.
	 */
	@Test
	@Order(2)
	void preflightChecksNeedTheAdministrationRights()
	{
		ObjectStore devtos = Factory.ObjectStore.fetchInstance(domain, "DEVTOS", null);
		assertTrue(ObjectStoreReInit.verifyReinitPermissions(domain, devtos, reinitFolder()));
		// bob is pushed on top of p8admin and popped in the finally block, so later steps and
		// tearDown act as p8admin again even when the assertion fails.
		logOn("bob");
		try
		{
			assertFalse(ObjectStoreReInit.verifyReinitPermissions(domain, devtos, reinitFolder()));
		}
		finally
		{
			UserContext.get().popSubject();
		}
		// DEVTOS is found from RDOS through CONN, and its id must be the seeded one.
		assertEquals(DEVTOS_ID, ObjectStoreReInit.getDevEnvObjectStore(rdosRef, CONN).get_Id().toString());
		// the solution Claims is deployed (state 1), no deployment is under way
		assertFalse(ObjectStoreReInit.isSolutionDeploymentActive(new ObjectStoreReference(devtos)));
	}

	@Test
	@Order(2)
	void aFolderWhosePermissionsDenyTheUserIsRefused()
	{
		// The test folder is made under Datasets in RDOS, leaving DEVTOS and the real
		// re-initialization folder untouched.
		Folder folder = CEObject.createFolder(Factory.Folder.fetchInstance(rdos, "/IBM Case Manager/Datasets", null), "Denied");
		AccessPermissionList permissions = Factory.AccessPermission.createList();
		// every right, less one that the re-initialization needs on its folder
		for (AccessType type : AccessType.values())
		{
			// One entry per AccessType value for p8admin: the ALLOW entry carries mask 0xFFFFFFF,
			// and every other type carries mask 0x100.
			AccessPermission permission = Factory.AccessPermission.createInstance();
			permission.set_GranteeName("p8admin");
			permission.set_AccessMask(type == AccessType.ALLOW ? 0xFFFFFFF : 0x100);
			permission.set_AccessType(type);
			permissions.add(permission);
		}
		folder.set_Permissions(permissions);
		// Saved with refresh before the check, so verifyReinitPermissions sees the stored
		// permissions.
		folder.save(RefreshMode.REFRESH);
		assertFalse(ObjectStoreReInit.verifyReinitPermissions(domain, Factory.ObjectStore.fetchInstance(domain, "DEVTOS", null), folder));
	}

	@Test
	@Order(3)
	void aStoreIsReinitializedAgainAndAgainWithItsDataSet() throws Exception
	{
		for (int run = 0; run < 2; run++)
		{
			new ObjectStoreReInit(domain, rdos, Factory.ObjectStore.fetchInstance(domain, "DEVTOS", null), reinitFolder()).execute(Locale.US, URI, rdosRef, CONN);
			String log = statusLog();
			// The log grows with each run; requiring the last FNRPA0440I to come after the last
			// FNRPA0400I ties the success line to this run.
			assertTrue(log.lastIndexOf("FNRPA0440I") > log.lastIndexOf("FNRPA0400I"), log);
		}
		// true expects ForceCaseInsensitiveSearch still set, since the store existed through both
		// runs.
		assertRebuilt(true);
		ObjectStore os = Factory.ObjectStore.fetchInstance(domain, "DEVTOS", null);
		IsolatedRegion region = (IsolatedRegion) os.get_IsolatedRegions().iterator().next();
		assertEquals("DEVDB", region.get_DatabaseConnection().get_DisplayName());
		assertEquals("PEDEV", region.get_DatabaseSchemaName());
		// the seeded data set: a case folder with its document
		Folder claim = Factory.Folder.fetchInstance(os, "/Sample Cases/CL_Claim_000000000101", null);
		assertEquals("CL_Claim_000000000101", claim.getProperties().getStringValue("CmAcmCaseIdentifier"));
		assertEquals("Claimant: Jane Roe, amount 2500", text(CEObject.getDocument(new ObjectStoreReference(os), claim, "Claim form")));
		// the case identifier's column is indexed
		for (Iterator<?> it = Factory.ClassDefinition.fetchInstance(os, CEConstants.CASE_FOLDER_CLASS_ID, null).get_PropertyDefinitions().iterator(); it.hasNext();)
		{
			// Each property's column is the one whose id equals the property's column id; that
			// column must be single-indexed exactly when the property is the case identifier, and
			// a failure names the property's symbolic name.
			PropertyDefinition def = (PropertyDefinition) it.next();
			for (Iterator<?> columns = def.get_TableDefinition().get_ColumnDefinitions().iterator(); columns.hasNext();)
			{
				ColumnDefinition column = (ColumnDefinition) columns.next();
				if (column.get_Id().equals(def.get_ColumnId()))
					assertEquals(def.get_PrimaryId().equals(CEConstants.CASE_IDENTIFER_PROP_ID), column.get_IsSingleIndexed(), def.get_SymbolicName());
			}
		}
	}

	/**
	 * Shares Order 3 with the previous test; both leave DEVTOS re-initialized and the manifest
	 * saved.
	 */
	@Test
	@Order(3)
	void reinitializationRebuildsTheStoreWithItsAddOnsAndSettings() throws Exception
	{
		ObjectStore devtos = Factory.ObjectStore.fetchInstance(domain, "DEVTOS", null);
		new ObjectStoreReInit(domain, rdos, devtos, reinitFolder()).execute(Locale.US, URI, rdosRef, CONN);

		assertTrue(statusLog().contains("FNRPA0440I"), statusLog());
		// The status now reads as succeeded, where before any run the first test found it missing.
		assertEquals(CEConstants.DEVENVREINIT_STATUSGET_SUCCEEDED, new ObjectStoreReinitStatus(rdosRef, CONN).getReinitObjectStoreStatus(false));
		// The run stores the manifest as DevEnvReinitManifest; the Order 4 restore and the Order 5
		// failure depend on it being there or gone.
		assertTrue(text(CEObject.getDocument(rdosRef, reinitFolder(), "DevEnvReinitManifest")).contains("<SymbolicName>DEVTOS</SymbolicName>"));
		assertRebuilt(true);
		// the store's former content is gone
		assertThrows(RuntimeException.class, () -> Factory.Folder.fetchInstance(Factory.ObjectStore.fetchInstance(domain, "DEVTOS", null), "/Cases", null));
	}

	/** The rebuilt store: same id and settings, add-ons in prerequisite order, folders, code module, configuration, region. */
	private void assertRebuilt(boolean caseInsensitive) throws Exception
	{
		// Fetched afresh, so the properties are those of the re-initialized or restored store.
		ObjectStore os = Factory.ObjectStore.fetchInstance(domain, "DEVTOS", null);
		assertEquals(new Id(DEVTOS_ID), os.get_Id());
		assertEquals("Development Target Object Store", os.get_DisplayName());
		assertEquals("DEVDB", os.get_DatabaseConnection().get_DisplayName());
		assertEquals("DEVSCHEMA", os.get_DatabaseSchemaName());
		assertEquals("Initial Site", os.get_Site().get_DisplayName());
		// The flag is either TRUE or unset; a restored store has null, never FALSE.
		assertEquals(caseInsensitive ? Boolean.TRUE : null, os.get_ForceCaseInsensitiveSearch());
		assertEquals(AuditLevel.ENABLED, os.get_AuditLevel());
		List<String> addOns = new ArrayList<String>();
		for (Iterator<?> it = os.get_AddOnInstallationRecords().iterator(); it.hasNext();)
			addOns.add(((AddOnInstallationRecord) it.next()).get_AddOnName());
		// List equality checks order too, so the records must list Case Base Extensions before
		// Case Extensions.
		assertEquals(List.of("Case Base Extensions", "Case Extensions"), addOns);
		assertEquals(Boolean.TRUE, Factory.Folder.fetchInstance(os, "/IBM Case Manager", null).getProperties().getBooleanValue("IsHiddenContainer"));
		// The event handler code module must be rebuilt with deployment version 3, the value the
		// manifest records, and with its content.
		Document module = CEObject.getDocument(new ObjectStoreReference(os), Factory.Folder.fetchInstance(os, "/CodeModules", null), "CmAcmEventHandler");
		assertEquals("3", module.getProperties().getStringValue("CmAcmDeploymentVersionNumber"));
		assertEquals("event handler classes", text(module));
		assertTrue(module instanceof com.filenet.api.admin.CodeModule);
		// a new context: the run's call caches hold the store as it was before
		CaseMgmtContext.set(new CaseMgmtContext(new SimpleVWSessionCache(), new SimpleP8ConnectionCache()));
		// The context installed just above is not saved; tearDown still restores the one kept in
		// setUp.
		TargetObjectStoreCallCache cache = TargetObjectStoreCallCache.getInstance(new ObjectStoreReference(os));
		assertEquals(TargetEnvironmentType.DEVELOPMENT, cache.getTargetEnvironmentType());
		assertNotNull(cache.getLastConfiguredDate());
		assertNotNull(cache.getEventAction("CmAcmDocumentCreateCaseEventAction"));

		IsolatedRegion region = (IsolatedRegion) os.get_IsolatedRegions().iterator().next();
		assertEquals(Integer.valueOf(2), region.get_IsolatedRegionNumber());
		PEConnectionPoint point = (PEConnectionPoint) region.get_PEConnectionPoints().iterator().next();
		assertEquals("CP_DEV", point.get_Name());
		// A workflow session on CP_DEV shows the region's single RDB object definition and the
		// system configuration written back by the run.
		VWSession session = new VWSession("CP_DEV");
		assertEquals(1, session.fetchRegionAdministration().getRDBObjectDefinitions().length);
		assertEquals("5", session.fetchSystemConfiguration().getAttributeInfo().getFieldValue("F_WebApp"));
		// The event export store is fetched by its fixed id; its source must be DEVTOS under the
		// preserved id.
		CmEventExportStore export = (CmEventExportStore) domain.fetchObject("CmEventExportStore", new Id("{6A3C5F10-0000-4000-8000-000000000A51}"), null);
		assertEquals(DEVTOS_ID, export.get_SourceObjectStore().get_Id().toString());
	}

	@Test
	@Order(4)
	void aStoreThatIsGoneIsRestoredFromTheSavedManifest() throws Exception
	{
		ObjectStore devtos = Factory.ObjectStore.fetchInstance(domain, "DEVTOS", null);
		devtos.delete();
		// save commits the deletion; getDevEnvObjectStore then finds no store for CONN.
		devtos.save(RefreshMode.REFRESH);
		assertNull(ObjectStoreReInit.getDevEnvObjectStore(rdosRef, CONN));

		// A null target store makes the run rebuild DEVTOS from the saved manifest.
		new ObjectStoreReInit(domain, rdos, null, reinitFolder()).execute(Locale.US, URI, rdosRef, CONN);

		String log = statusLog();
		assertTrue(log.lastIndexOf("FNRPA0440I") > log.lastIndexOf("FNRPA0400I"), log);
		// the manifest keeps no store-wide case-insensitive search flag, so the restored store has none
		assertRebuilt(false);
	}

	/**
	 * Shares Order 4 with the restore; both leave DEVTOS in place, so either may run first.
	 */
	@Test
	@Order(4)
	void aDataSetDocumentWithoutDataFilesImportsNothing() throws Exception
	{
		Document dataSet = CEObject.getDocument(rdosRef, reinitFolder(), CEConstants.DEVENVREINIT_DEPLOYDATASET_NAME);
		// Checking out, saving, giving the reservation an empty content list and checking it in as
		// a major version leaves the data set document's current version without content.
		dataSet.checkout(ReservationType.EXCLUSIVE, null, null, null);
		dataSet.save(RefreshMode.REFRESH);
		Document reservation = (Document) dataSet.get_Reservation();
		reservation.set_ContentElements(Factory.ContentElement.createList());
		reservation.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
		reservation.save(RefreshMode.REFRESH);

		new ObjectStoreReInit(domain, rdos, Factory.ObjectStore.fetchInstance(domain, "DEVTOS", null), reinitFolder()).execute(Locale.US, URI, rdosRef, CONN);

		String log = statusLog();
		// FNRPA0403I must fall between the latest FNRPA0400I and the FNRPA0440I after it, so the
		// run still succeeds.
		assertTrue(log.lastIndexOf("FNRPA0403I") > log.lastIndexOf("FNRPA0400I") && log.lastIndexOf("FNRPA0440I") > log.lastIndexOf("FNRPA0403I"), log);
		// No data was imported, so the seeded /Sample Cases folder does not exist.
		assertThrows(RuntimeException.class, () -> Factory.Folder.fetchInstance(Factory.ObjectStore.fetchInstance(domain, "DEVTOS", null), "/Sample Cases", null));
	}

	/**
	 * Runs last on RDOS: it removes the manifest and DEVTOS, leaving nothing to restore from.
	 */
	@Test
	@Order(5)
	void restoreWithoutASavedManifestFails() throws Exception
	{
		// Deleting the version series removes every version of the manifest document.
		com.filenet.api.core.VersionSeries manifest = CEObject.getDocument(rdosRef, reinitFolder(), "DevEnvReinitManifest").get_VersionSeries();
		manifest.delete();
		manifest.save(RefreshMode.REFRESH);
		ObjectStore devtos = Factory.ObjectStore.fetchInstance(domain, "DEVTOS", null);
		devtos.delete();
		devtos.save(RefreshMode.REFRESH);

		// With neither store nor manifest, execute still returns; the failure shows only in the
		// log and the status.
		new ObjectStoreReInit(domain, rdos, null, reinitFolder()).execute(Locale.US, URI, rdosRef, CONN);

		String log = statusLog();
		// This run ends with FNRPA0441I after the latest FNRPA0400I, and FNRPA0434E must appear in
		// the log.
		assertTrue(log.lastIndexOf("FNRPA0441I") > log.lastIndexOf("FNRPA0400I"), log);
		assertTrue(log.contains("FNRPA0434E"), log);
		assertEquals(CEConstants.DEVENVREINIT_STATUSGET_FAILED, new ObjectStoreReinitStatus(rdosRef, CONN).getReinitObjectStoreStatus(false));
		assertNull(ObjectStoreReInit.getDevEnvObjectStore(rdosRef, CONN));
	}

	@Test
	@Order(6)
	void aCM8StoreIsReinitializedAndItsItemTypesSubscribedInTheLibraryAgain() throws Exception
	{
		// design store RDOS8, CM8 development target DEVTOS8 with a proxy document of item type DV_Invoice
		ObjectStore rdos8 = Factory.ObjectStore.fetchInstance(domain, "RDOS8", null);
		// RDOS8 has its own re-initialization folder, status log and CM8 target DEVTOS8, apart
		// from RDOS.
		Folder folder = Factory.Folder.fetchInstance(rdos8, CEConstants.DEVENVREINIT_FOLDER_NAME, null);
		new ObjectStoreReInit(domain, rdos8, Factory.ObjectStore.fetchInstance(domain, "DEVTOS8", null), folder).execute(Locale.US, URI,
			new ObjectStoreReference(rdos8), CONN);

		String log = text(CEObject.getDocument(new ObjectStoreReference(rdos8), folder, CEConstants.DEVENVREINIT_STATUSOBJECT_NAME));
		assertTrue(log.contains("FNRPA0440I") && !log.contains("FNRPA0529E"), log);
		// The LibraryServer at localhost port 50002 records subscriptions by item type; DV_Invoice
		// must be subscribed again under icmadmin.
		assertEquals("icmadmin", LibraryServer.at("localhost", "50002").subscriptions().get("DV_Invoice"));
	}

	@Test
	@Order(7)
	void reinitializationTransfersTheComponentQueuesOfBothOperationsModules() throws Exception
	{
		ObjectStore opsdos = Factory.ObjectStore.fetchInstance(domain, "OPSDOS", null);
		ObjectStoreReference opsdosRef = new ObjectStoreReference(opsdos);
		Folder folder = Factory.Folder.fetchInstance(opsdos, CEConstants.DEVENVREINIT_FOLDER_NAME, null);
		new ObjectStoreReInit(domain, opsdos, Factory.ObjectStore.fetchInstance(domain, "OPSTOS", null), folder).execute(Locale.US, URI, opsdosRef, CONN);

		String log = text(CEObject.getDocument(opsdosRef, folder, CEConstants.DEVENVREINIT_STATUSOBJECT_NAME));
		// FNRPA0611I and FNRPA0643I must be logged beside FNRPA0440I.
		assertTrue(log.contains("FNRPA0611I") && log.contains("FNRPA0643I") && log.contains("FNRPA0440I"), log);
		VWSystemConfiguration config = new VWSession("CP_OPS").fetchSystemConfiguration();
		// Both operations component queues must end up under p8admin, the user logged on for the
		// run.
		assertEquals("p8admin", config.getComponentQueueDefinition(CEConstants.CASE_OPERATIONS_QUEUE_NAME).getUserName());
		assertEquals("p8admin", config.getComponentQueueDefinition(CEConstants.ILOG_OPERATIONS_QUEUE_NAME).getUserName());
	}
}
