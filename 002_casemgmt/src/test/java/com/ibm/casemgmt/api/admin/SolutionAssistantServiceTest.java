/*
 * Exercises SolutionAssistantService against the design object store DOS of a seeded connection.
 * Each test calls one service operation (copy, create from template, convert, validate) and then
 * reads back the folders, documents and solution definitions it wrote. setUp installs a fresh
 * CaseMgmtContext and keeps the one it replaced, and tearDown restores it, so every test runs with
 * its own session and connection caches. The helpers folder, doc, text and sdf fetch objects by
 * repository path. unzip, count and draftAreas inspect page archives, subfolders and draft areas.
 */
package com.ibm.casemgmt.api.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.constants.ReservationType;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.CustomObject;
import com.filenet.api.core.Document;
import com.filenet.api.core.EngineObject;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.VersionSeries;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.ibm.casemgmt.api.constants.IntegrationType;
import com.ibm.casemgmt.api.context.CaseMgmtContext;
import com.ibm.casemgmt.api.context.SimpleP8ConnectionCache;
import com.ibm.casemgmt.api.context.SimpleVWSessionCache;
import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEObject;
import com.ibm.casemgmt.intgimpl.designos.SolutionDefinitionReader;
import com.ibm.xmlns.prod.ecm.acm.sdf.CaseTypeType;
import com.ibm.xmlns.prod.ecm.acm.sdf.OneBPMIntegrationInfoType;
import com.ibm.xmlns.prod.ecm.acm.sdf.SolutionType;
import com.ibm.xmlns.prod.ecm.cmis.caseextensions.FromTemplate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.oasis_open.docs.ns.cmis.core._200908.CmisTypeDefinitionType;

/**
 * The solution assistant on the design object store DOS of the seed: solution "Claims" (prefix CL, project area
 * DevConnection) and the templates "ClaimsTemplate" (prefix CT) and "OldTemplate" (version 5.1).
 */
class SolutionAssistantServiceTest
{
	/**
	 * Folder paths under which solutions and templates live; the helpers append a name directly,
	 * so both keep their trailing slash.
	 */
	private static final String SOLUTIONS = "/IBM Case Manager/Solutions/";
	private static final String TEMPLATES = "/IBM Case Manager/Solution Templates/";
	/**
	 * Id that the CmAcmProjectArea property of a solution placed in the DevConnection project area
	 * must carry, compared as the string form of its Id value.
	 */
	private static final String DEV_CONNECTION_SERIES = "{6A3C5F10-0000-4000-8000-000000007110}";

	/**
	 * Context that was current before setUp, kept so tearDown can put it back.
	 */
	private CaseMgmtContext previous;
	/**
	 * All service calls and lookups go through this store reference; getFetchlessCEObject gives
	 * the store object that the Factory fetch calls need.
	 */
	private ObjectStoreReference dos;
	/**
	 * Built anew for each test, so flags set through setReuseProperty or setCopyExternalContent
	 * never carry over to the next test.
	 */
	private SolutionAssistantService sa;

	@BeforeEach
	void setUp()
	{
		// CaseMgmtContext.set returns the context it replaces, which is what makes the restore in
		// tearDown possible.
		previous = CaseMgmtContext.set(new CaseMgmtContext(new SimpleVWSessionCache(), new SimpleP8ConnectionCache()));
		// Opens the connection described by ce-seed.xml and looks up the DOS store in its domain.
		dos = new ObjectStoreReference(Factory.ObjectStore.getInstance(
			Factory.Domain.getInstance(Factory.Connection.getConnection("ce-seed.xml"), null), "DOS"));
		sa = new SolutionAssistantService(dos);
	}

	@AfterEach
	void tearDown()
	{
		// Restoring the earlier context keeps the caches made here out of later tests.
		CaseMgmtContext.set(previous);
	}

	@Test
	void copiesASolutionWithNewPrefixAndIdentities() throws IOException
	{
		// Copies with a new name, prefix CC and a description. With the last flag false, a missing
		// PE Configuration would fail the copy, as validatesTheSourceBeforeCopying shows.
		sa.copySolution("Claims", "Claims Copy", "CC", "A copy of Claims", IntegrationType.P8, false);

		Folder copy = folder(SOLUTIONS + "Claims Copy");
		// The copy's folder keeps the solution folder class and the source's version, locale, icon
		// and project area; only the prefix changes.
		assertEquals("CmAcmSolutionFolder", copy.getClassName());
		assertEquals("CC", copy.getProperties().getStringValue("CmAcmSolutionPrefix"));
		assertEquals("5.2.0.1", copy.getProperties().getStringValue("CmAcmVersionNumber"));
		assertEquals("en_US", copy.getProperties().getStringValue("CmAcmRulePersistenceLocale"));
		assertEquals("icons/Claims.png", copy.getProperties().getStringValue("CmAcmIconURI"));
		assertEquals(DEV_CONNECTION_SERIES, ((EngineObject) copy.getProperties().getObjectValue("CmAcmProjectArea")).getProperties().getIdValue("Id").toString());

		// Both definitions are read so identities can be compared: property, choice list and
		// document type ids get new values in the copy.
		SolutionType original = sdf(SOLUTIONS, "Claims");
		SolutionType sdf = sdf(SOLUTIONS, "Claims Copy");
		assertEquals("Claims Copy", sdf.getName());
		assertEquals("CC", sdf.getPrefix());
		assertEquals("A copy of Claims", sdf.getDescription());
		// amountId is the copy's new Amount property id; the document type and the case type must
		// refer to it rather than to the original id.
		String amountId = sdf.getProperties().getPropertyDefinition().get(0).getId();
		assertEquals("CC_Amount", sdf.getProperties().getPropertyDefinition().get(0).getLocalName());
		assertNotEquals(original.getProperties().getPropertyDefinition().get(0).getId(), amountId);
		assertNotEquals(original.getChoiceLists().getChoiceListDefinition().get(0).getId(), sdf.getChoiceLists().getChoiceListDefinition().get(0).getId());
		CmisTypeDefinitionType receipt = sdf.getTypes().getTypeDefinition().get(0);
		assertEquals("CC_Receipt", receipt.getLocalName());
		assertNotEquals(original.getTypes().getTypeDefinition().get(0).getId(), receipt.getId());
		assertEquals(amountId, receipt.getPropertyDefinition().get(0).getId());
		// Case type, initiating document type, task name and both task triggers all move from
		// prefix CL to CC, e.g. CL_Review becomes CC_Review.
		CaseTypeType claim = sdf.getCaseTypes().getCaseType().get(0);
		assertEquals("CC_Claim", claim.getName());
		assertEquals("CC_Receipt", claim.getInitiatingDocumentType());
		assertEquals(amountId, claim.getCaseProperties().getPropertyDefinition().get(0).getId());
		assertEquals("CC_Review", claim.getTasks().get(0).getName());
		assertEquals("CC_Receipt", claim.getTasks().get(0).getFilingTriggerDocumentType().get(0));
		assertEquals("CC_Amount", claim.getTasks().get(0).getPropertyUpdateTrigger().get(0));
		// Re-reads the source to show that copying left its prefix CL untouched.
		assertEquals("CL", sdf(SOLUTIONS, "Claims").getPrefix());

		// The PE Configuration holds the prefixed names and the solution name without its space,
		// ClaimsCopy.
		String config = text(SOLUTIONS + "Claims Copy/PE Configuration");
		assertTrue(config.contains("\"CC_Review\"") && config.contains("\"ClaimsCopy\"") && config.contains("\"CC_Amount\""), config);
		// The workflow document named after the case type carries the new solution name and must
		// contain no CL_ leftover.
		String xpdl = text(SOLUTIONS + "Claims Copy/CC_Claim");
		assertTrue(xpdl.contains("Name=\"Claims Copy\"") && xpdl.contains("<Performer>CC_Review</Performer>") && !xpdl.contains("CL_"), xpdl);
		assertTrue(text(SOLUTIONS + "Claims Copy/Solution Workflow Collection").contains("Id=\"CC_Review\""));

		Document page = doc(SOLUTIONS + "Claims Copy/Pages/CC_Start");
		assertEquals("CC_Start", page.getProperties().getStringValue("CmAcmReferenceName"));
		// A page is stored as a zip archive whose entry names are renamed to the new prefix too;
		// the keys list sorted because unzip uses a TreeMap.
		Map<String, String> entries = unzip(page.accessContentStream(0));
		assertEquals("[CC_Start.js, CC_Start.json, templates/CC_Start.html]", entries.keySet().toString());
		assertTrue(entries.get("CC_Start.js").contains("\"CC_Claim\""));
		// The expected rule text still reads CL_Amount with the less-than escaped, so rule bodies
		// come over without prefix replacement.
		assertEquals("<rule name=\"Approve\" when=\"CL_Amount &lt; 1000\"/>", text(SOLUTIONS + "Claims Copy/Rules/CC_Claim/Approve"));
		assertTrue(text(SOLUTIONS + "Claims Copy/Views/CC_Claim/CC_ClaimView").contains("\"CC_Amount\""));
		// The default task view keeps its own name rather than a prefixed one.
		assertNotNull(doc(SOLUTIONS + "Claims Copy/Views/CC_Todo/CmAcmTASK_DEFAULT_VIEW"));
		assertNotNull(Factory.CustomObject.fetchInstance(dos.getFetchlessCEObject(), SOLUTIONS + "Claims Copy/Solution Locks", null));
		// Exactly one draft area must name the new folder as its security folder.
		assertEquals(1, draftAreas(copy));
		// the other documents and folders are copied only on request
		assertNull(CEObject.findExistingFolder(dos, SOLUTIONS + "Claims Copy/nls"));
	}

	@Test
	void copiesASolutionReusingItsPropertiesAndDocumentTypes()
	{
		// With both reuse flags set, the copy points at the source's property and document type
		// definitions instead of minting new ones.
		sa.setReuseProperty(true);
		sa.setReuseDocType(true);
		// A null description is accepted.
		sa.copySolution("Claims", "Claims Reuse", "CR", null, IntegrationType.P8, false);

		SolutionType original = sdf(SOLUTIONS, "Claims");
		SolutionType sdf = sdf(SOLUTIONS, "Claims Reuse");
		// The property keeps both its id and its CL_ local name, and the choice list keeps its id.
		assertEquals(original.getProperties().getPropertyDefinition().get(0).getId(), sdf.getProperties().getPropertyDefinition().get(0).getId());
		assertEquals("CL_Amount", sdf.getProperties().getPropertyDefinition().get(0).getLocalName());
		assertEquals(original.getChoiceLists().getChoiceListDefinition().get(0).getId(), sdf.getChoiceLists().getChoiceListDefinition().get(0).getId());
		// A reused document type carries no property definitions of its own.
		CmisTypeDefinitionType receipt = sdf.getTypes().getTypeDefinition().get(0);
		assertEquals("", receipt.getId());
		assertTrue(receipt.getPropertyDefinition().isEmpty());
		// Case type names are still renamed to the new prefix, while the PE Configuration refers
		// to the reused CL_Amount.
		assertEquals("CR_Claim", sdf.getCaseTypes().getCaseType().get(0).getName());
		String config = text(SOLUTIONS + "Claims Reuse/PE Configuration");
		assertTrue(config.contains("\"CR_Review\"") && config.contains("\"CL_Amount\""), config);
	}

	@Test
	void createsASolutionFromATemplateInAProjectArea()
	{
		// Creates Requests with prefix RQ from ClaimsTemplate, placed in the DevConnection project
		// area.
		sa.createSolutionFromTemplate("ClaimsTemplate", "Requests", "RQ", "Requests", IntegrationType.P8, "DevConnection", false, false);

		Folder created = folder(SOLUTIONS + "Requests");
		assertEquals(DEV_CONNECTION_SERIES, ((EngineObject) created.getProperties().getObjectValue("CmAcmProjectArea")).getProperties().getIdValue("Id").toString());
		SolutionType sdf = sdf(SOLUTIONS, "Requests");
		CmisTypeDefinitionType form = sdf.getTypes().getTypeDefinition().get(0);
		assertEquals("RQ_Form", form.getLocalName());
		// The document type carries a FromTemplate marker among its extension elements, set to
		// true; get() fails the test if there is no marker.
		FromTemplate fromTemplate = (FromTemplate) form.getAny().stream().filter(o -> o instanceof FromTemplate).findFirst().get();
		assertTrue(fromTemplate.isValue());
		assertEquals("RQ_Request", sdf.getCaseTypes().getCaseType().get(0).getName());
		assertTrue(text(SOLUTIONS + "Requests/PE Configuration").contains("\"RQ_Check\""));
		// Creating from a template leaves the template folder in place.
		assertNotNull(CEObject.findExistingFolder(dos, TEMPLATES + "ClaimsTemplate"));
	}

	@Test
	void convertsASolutionToATemplateAndBack()
	{
		// Works on a scratch copy, so converting it leaves the seeded Claims alone.
		sa.copySolution("Claims", "Convertible", "CV", null, IntegrationType.P8, true);

		// Conversion moves the folder from Solutions to Solution Templates. The solution path
		// vanishes, the project area is cleared, CmAcmPreserveIdentifier reads true and the pages
		// come along.
		sa.convertSolutionToTemplate("Convertible", true, false);
		assertNull(CEObject.findExistingFolder(dos, SOLUTIONS + "Convertible"));
		Folder template = folder(TEMPLATES + "Convertible");
		assertTrue(template.getProperties().getBooleanValue("CmAcmPreserveIdentifier"));
		assertNull(template.getProperties().getObjectValue("CmAcmProjectArea"));
		assertNotNull(doc(TEMPLATES + "Convertible/Pages/CV_Start"));

		// Converting back moves it again, sets the DevConnection project area and keeps prefix CV.
		sa.convertTemplateToSolution("Convertible", "DevConnection");
		assertNull(CEObject.findExistingFolder(dos, TEMPLATES + "Convertible"));
		Folder solution = folder(SOLUTIONS + "Convertible");
		assertEquals(DEV_CONNECTION_SERIES, ((EngineObject) solution.getProperties().getObjectValue("CmAcmProjectArea")).getProperties().getIdValue("Id").toString());
		assertEquals("CV", sdf(SOLUTIONS, "Convertible").getPrefix());
	}

	@Test
	void refusesBadNamesAndPrefixes()
	{
		// Each call must throw a CaseMgmtException whose message starts with the given code.
		// Covered are the existing name, an empty name, 65 characters, a leading digit, and a
		// hyphen with the template flag.
		assertFails("FNRPA0258E", () -> sa.validateNewSolutionName("Claims", "Claims", false));
		assertFails("FNRPA0444E", () -> sa.validateNewSolutionName("Claims", "", false));
		assertFails("FNRPA0445E", () -> sa.validateNewSolutionName("Claims", "N".repeat(65), false));
		assertFails("FNRPA0446E", () -> sa.validateNewSolutionName("Claims", "1Claims", false));
		assertFails("FNRPA0447E", () -> sa.validateNewSolutionName("ClaimsTemplate", "Claims-2", true));
		// A space and an underscore in a name are accepted.
		sa.validateNewSolutionName("Claims", "Claims 2_b", false);

		// One character and six are refused, as are a leading digit, an underscore and cmx; ab1
		// passes, so lower case and digits after the first character are allowed.
		assertFails("FNRPA0448E", () -> SolutionAssistantService.validateNewPrefix("C"));
		assertFails("FNRPA0449E", () -> SolutionAssistantService.validateNewPrefix("ABCDEF"));
		assertFails("FNRPA0450E", () -> SolutionAssistantService.validateNewPrefix("1A"));
		assertFails("FNRPA0451E", () -> SolutionAssistantService.validateNewPrefix("A_B"));
		assertFails("FNRPA0452E", () -> SolutionAssistantService.validateNewPrefix("cmx"));
		SolutionAssistantService.validateNewPrefix("ab1");
		// the copy checks them too, before anything is written
		assertFails("FNRPA0452E", () -> sa.copySolution("Claims", "Claims Rm", "RMX", null, IntegrationType.P8, false));
		assertNull(CEObject.findExistingFolder(dos, SOLUTIONS + "Claims Rm"));
	}

	@Test
	void refusesALockedSolutionAnUnsupportedVersionAndAnotherIntegrationType()
	{
		// Copies to Lockable so a lock can be set without changing the seed.
		sa.copySolution("Claims", "Lockable", "LK", null, IntegrationType.P8, true);
		CustomObject locks = Factory.CustomObject.fetchInstance(dos.getFetchlessCEObject(), SOLUTIONS + "Lockable/Solution Locks", null);
		// A non-empty CmAcmLockDefinition makes the solution count as locked: copying and
		// converting both refuse it, and the folder stays.
		locks.getProperties().putValue("CmAcmLockDefinition", "CL_Start:alice");
		locks.save(RefreshMode.REFRESH);
		assertFails("FNRPA0259E", () -> sa.copySolution("Lockable", "Lockable 2", "LL", null, IntegrationType.P8, false));
		assertFails("FNRPA0259E", () -> sa.convertSolutionToTemplate("Lockable", false, true));
		assertNotNull(CEObject.findExistingFolder(dos, SOLUTIONS + "Lockable"));

		// OldTemplate is refused for its version, the CM8 integration type is refused, and so is
		// an unknown template name; none leaves a solution folder behind.
		assertFails("FNRPA0665E", () -> sa.createSolutionFromTemplate("OldTemplate", "Old", "OD", null, IntegrationType.P8, "DevConnection", false, true));
		assertFails("FNRPA0478E", () -> sa.createSolutionFromTemplate("ClaimsTemplate", "Cm8", "CE", null, IntegrationType.CM8, "DevConnection", false, true));
		assertFails("FNRPA0282E", () -> sa.convertTemplateToSolution("NoSuchTemplate", null));
		assertNull(CEObject.findExistingFolder(dos, SOLUTIONS + "Old"));
	}

	@Test
	void validatesTheSourceBeforeCopying()
	{
		// Copies, then deletes the whole version series of the copy's PE Configuration, so the new
		// source lacks it.
		sa.copySolution("Claims", "NoConfig", "NC", null, IntegrationType.P8, true);
		VersionSeries config = doc(SOLUTIONS + "NoConfig/PE Configuration").get_VersionSeries();
		config.delete();
		config.save(RefreshMode.REFRESH);
		// With the last flag false, the copy checks its source and names the missing document in
		// the message.
		CaseMgmtException e = assertFails("FNRPA0262E", () -> sa.copySolution("NoConfig", "NoConfig 2", "NN", null, IntegrationType.P8, false));
		assertTrue(e.getMessage().contains("has no PE Configuration document"), e.getMessage());
		// told to, the copy goes ahead without one
		sa.copySolution("NoConfig", "NoConfig 2", "NN", null, IntegrationType.P8, true);
		// The same copy with true goes ahead and writes a solution definition.
		assertNotNull(doc(SOLUTIONS + "NoConfig 2/Solution Definition"));
	}

	@Test
	void copiesTheOtherContentOnRequestButNotWhatIsCheckedOut()
	{
		// Turns on copying of the documents and folders the builder does not write itself, such as
		// Notes and nls.
		sa.setCopyExternalContent(true);
		sa.copySolution("Claims", "Claims Full", "CF", null, IntegrationType.P8, false);
		// These are copied byte for byte, with CL_ left as it is.
		assertEquals("Notes on the CL_Claim case type.", text(SOLUTIONS + "Claims Full/Notes"));
		assertEquals("define({ \"CL_Claim\": \"Claim\" });", text(SOLUTIONS + "Claims Full/nls/en/Resources.js"));
		// what the builder writes itself is there once
		assertEquals(1, count(folder(SOLUTIONS + "Claims Full").get_SubFolders().iterator(), "Pages"));

		Document notes = doc(SOLUTIONS + "Claims Full/Notes");
		// Checking out Notes, with the reservation saved, makes a further copy fail with a message
		// naming NO_COPY_CUSTOM_DOC.
		notes.checkout(ReservationType.EXCLUSIVE, null, null, null);
		notes.save(RefreshMode.REFRESH);
		CaseMgmtException e = assertFails("FNRPA0290E", () -> sa.copySolution("Claims Full", "Claims Fuller", "CR", null, IntegrationType.P8, false));
		assertTrue(e.getMessage().contains("NO_COPY_CUSTOM_DOC"), e.getMessage());
	}

	@Test
	void aCopyTakesTheProcessAppOfItsNewNameOrDropsTheBPMElement()
	{
		// a BPM solution: the definition of a copy of Claims (project area DevConnection, store TOS) names a process app
		sa.copySolution("Claims", "Loan Base", "LB", null, IntegrationType.P8, false);
		// Adds a OneBPMIntegrationInfo element to the copy's definition: check out, give the
		// reservation a content list holding the new XML, check in as a major version.
		Document sdf = doc(SOLUTIONS + "Loan Base/Solution Definition");
		String xml = text(SOLUTIONS + "Loan Base/Solution Definition").replace("</Solution>",
			"<OneBPMIntegrationInfo><ProcessApplicationName>Old</ProcessApplicationName></OneBPMIntegrationInfo></Solution>");
		sdf.checkout(ReservationType.EXCLUSIVE, null, null, null);
		sdf.save(RefreshMode.REFRESH);
		// The reservation is the new version to fill in; it becomes current only at its check-in.
		Document next = (Document) sdf.get_Reservation();
		ContentTransfer ct = Factory.ContentTransfer.createInstance();
		ct.setCaptureSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		ContentElementList content = Factory.ContentElement.createList();
		content.add(ct);
		next.set_ContentElements(content);
		next.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
		next.save(RefreshMode.REFRESH);

		// The copy named Loans gets a process app of that name, with its upper-case acronym and
		// snapshot id written into the definition.
		sa.copySolution("Loan Base", "Loans", "LO", null, IntegrationType.P8, false);
		OneBPMIntegrationInfoType bpm = sdf(SOLUTIONS, "Loans").getOneBPMIntegrationInfo();
		assertEquals("Loans", bpm.getProcessApplicationName());
		assertEquals("LOANS", bpm.getProcessApplicationAcronym());
		assertEquals("2064.12", bpm.getSnapshotId());
		// the process server has no app of the new name
		sa.copySolution("Loan Base", "Loan Other", "LT", null, IntegrationType.P8, false);
		assertNull(sdf(SOLUTIONS, "Loan Other").getOneBPMIntegrationInfo());
	}

	/**
	 * Runs job, requires a CaseMgmtException whose message starts with start, and returns it so
	 * callers can check more of the message.
	 */
	private static CaseMgmtException assertFails(String start, Executable job)
	{
		CaseMgmtException e = assertThrows(CaseMgmtException.class, job);
		assertTrue(e.getMessage().startsWith(start), e.getMessage());
		return e;
	}

	private Folder folder(String path)
	{
		// findExistingFolder returns null for a missing path, so assertNotNull fails the test with
		// the path as its message.
		Folder folder = CEObject.findExistingFolder(dos, path);
		assertNotNull(folder, path);
		return folder;
	}

	private Document doc(String path)
	{
		// Fetches by path with a null property filter.
		return Factory.Document.fetchInstance(dos.getFetchlessCEObject(), path, null);
	}

	/**
	 * Reads the first content element as UTF-8; an IOException turns into an AssertionError, so
	 * callers need no throws clause.
	 */
	private String text(String path)
	{
		try (InputStream in = doc(path).accessContentStream(0))
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new AssertionError(e);
		}
	}

	private SolutionType sdf(String parent, String name)
	{
		// Picks the reader by comparing parent with SOLUTIONS; any other parent is read as a
		// template.
		return parent.equals(SOLUTIONS) ? SolutionDefinitionReader.loadSolutionDefinitionFromSolution(dos, name).getSolution()
			: SolutionDefinitionReader.loadSolutionDefinitionFromTemplate(dos, name).getSolution();
	}

	private int draftAreas(Folder solution)
	{
		SearchSQL sql = new SearchSQL();
		// Counts draft areas whose SecurityFolder is the given folder, by putting the folder id
		// into the query.
		sql.setQueryString("SELECT [Id] FROM [CmAcmDraftArea] WHERE [SecurityFolder] = Object('" + solution.get_Id() + "')");
		int n = 0;
		// The update part calls it.next(), so the loop only advances and counts; the fetched
		// objects are never used.
		for (Iterator<?> it = new SearchScope(dos.getFetchlessCEObject()).fetchObjects(sql, null, null, false).iterator(); it.hasNext(); it.next())
			n++;
		return n;
	}

	/**
	 * Counts folders whose name equals name exactly, consuming the iterator.
	 */
	private static int count(Iterator<?> folders, String name)
	{
		int n = 0;
		while (folders.hasNext())
			n += ((Folder) folders.next()).get_FolderName().equals(name) ? 1 : 0;
		return n;
	}

	private static Map<String, String> unzip(InputStream zip) throws IOException
	{
		// The TreeMap keeps entry names sorted, so a test can compare the key set as one string.
		Map<String, String> entries = new TreeMap<String, String>();
		try (ZipInputStream in = new ZipInputStream(zip))
		{
			// readAllBytes stops at the end of the current entry, because ZipInputStream reports
			// end of stream at each entry's boundary.
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
				entries.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		return entries;
	}
}
