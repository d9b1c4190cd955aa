/*
 * Builds the parts of a case package from the seeded TOS store. CaseInfoPackage turns a case's
 * comments, history and tasks into JSON sections. The test renders those sections as XML for
 * casePackage.xsl, and CasePDFGenerator turns the result into a PDF. Packager then writes the case
 * attachments and that PDF into one zip stream. Refusals cover a case id the store lacks and a
 * task that belongs to a different case.
 */
package com.ibm.casemgmt.api.casepackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class CasePackageTest
{
	private static final String CASE = "{6A3C5F10-0000-4000-8000-000000000201}";
	private static final String OTHER_CASE = "{6A3C5F10-0000-4000-8000-000000000202}";
	private static final String TASK = "{6A3C5F10-0000-4000-8000-000000000511}";
	private static final String RESOURCES = "/com/ibm/casemgmt/api/casepackage/";

	/**
	 * Connects anew for each test, since JUnit makes a fresh instance per test method.
	 */
	private final ObjectStore os = Factory.ObjectStore.getInstance(
		Factory.Domain.getInstance(Factory.Connection.getConnection("ce-seed.xml"), null), "TOS");

	/** The XML form of the JSON sections that the case package stylesheet reads: one element per key, <item> per member. */
	private static void xml(StringBuilder out, String name, Object value)
	{
		out.append('<').append(name).append('>');
		if (value instanceof Map)
			for (Map.Entry<?, ?> each : ((Map<?, ?>) value).entrySet())
				xml(out, each.getKey().toString(), each.getValue());
		else if (value instanceof List)
			for (Object each : (List<?>) value)
				xml(out, "item", each);
		else if (value != null)
			out.append(value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		out.append("</").append(name).append('>');
	}

	private static JSONArray elements(Object section)
	{
		// Each section keeps its rows under sectionElements.
		return (JSONArray) ((JSONObject) section).get("sectionElements");
	}

	private static List<String> zipEntries(byte[] zip) throws Exception
	{
		List<String> names = new ArrayList<String>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)))
		{
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;)
				names.add(entry.getName() + ":" + new String(in.readAllBytes(), StandardCharsets.UTF_8).substring(0, 4));
		}
		return names;
	}

	@Test
	void caseSectionsBecomeAPdfThatIsZippedWithTheAttachments() throws Exception
	{
		// With all three flags true there are three sections in order: comments, history and
		// tasks. The offset +0530 sets the time zone of displayed times.
		JSONArray sections = new CaseInfoPackage(os, CASE, Locale.US, "+0530").getCaseInfoSubSections(null, true, true, true);
		assertEquals(3, sections.size());
		JSONObject comment = (JSONObject) elements(sections.get(0)).get(0);
		assertEquals("Called the claimant", comment.get("Comment"));
		// Event times are shown in the requested offset, so +0530 gives a suffix of (GMT+05:30).
		assertTrue(((String) comment.get("EventDateTime")).endsWith(" (GMT+05:30)"), (String) comment.get("EventDateTime"));
		JSONArray history = elements(sections.get(1));
		assertEquals(7, history.size());
		assertEquals("Document_Checkedout", ((JSONObject) history.get(0)).get("action"));
		assertEquals("TaskState.WORKING", ((JSONObject) history.get(1)).get("status"));
		assertEquals("Called the claimant", ((JSONObject) history.get(2)).get("eventObject"));
		// The task section nests one subsection per task, each with a title and its step rows.
		JSONObject task = (JSONObject) ((JSONArray) ((JSONObject) sections.get(2)).get("subsections")).get(0);
		assertEquals("Review claim", task.get("sectionTitle"));
		assertEquals("Step completed", ((JSONObject) elements(task).get(1)).get("action"));

		StringBuilder xml = new StringBuilder();
		xml(xml, "casePackage", sections);
		String xsl;
		try (InputStream in = getClass().getResourceAsStream(RESOURCES + "casePackage.xsl"))
		{
			xsl = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The xconf is passed as a file system path rather than as content, so the resource must
		// resolve to a file.
		String config = Paths.get(getClass().getResource(RESOURCES + "casePackage.xconf").toURI()).toString();
		byte[] pdf = new CasePDFGenerator().generatePDF(xml.toString(), xsl, config);
		// The output is checked first by its %PDF header, then by text extracted from page one.
		assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
		PdfReader reader = new PdfReader(pdf);
		assertTrue(reader.getNumberOfPages() >= 1);
		assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("Called the claimant"));

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(zip))
		{
			// With the last argument true and null id lists, every case attachment goes in: the
			// folder's document under its folder path and the claim form at the top level.
			Packager packager = new Packager(os, CASE, null, true);
			packager.packageCaseAttachmentsToZip(null, null, zos);
			packager.addPDFDocumentToZip("CasePackage.pdf", pdf, zos);
		}
		// The PDF comes last because it is added after the attachments.
		assertEquals(List.of("Photos/damage.png:PNG ", "Claim form:<?xm", "CasePackage.pdf:%PDF"), zipEntries(zip.toByteArray()));
	}

	@Test
	void listedAttachmentsAreZippedOnceEach() throws Exception
	{
		String photos = "{6A3C5F10-0000-4000-8000-000000000531}", claimForm = "{6A3C5F10-0000-4000-8000-000000000411}";
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(zip))
		{
			// The claim form id is listed twice but zipped once, and the result matches the
			// all-attachments case above.
			new Packager(os, CASE, null, false).packageCaseAttachmentsToZip(List.of(photos), List.of(claimForm, claimForm), zos);
		}
		assertEquals(List.of("Photos/damage.png:PNG ", "Claim form:<?xm"), zipEntries(zip.toByteArray()));
	}

	@Test
	void aTaskEventWithoutAStateIsLeftOutOfTheHistory() throws Exception
	{
		// A creation event tied to OTHER_CASE and saved without any state property.
		com.filenet.api.events.CustomEvent event = Factory.CustomEvent.createInstance(os, "CreationEvent");
		event.getProperties().putValue("SourceClassId", new com.filenet.api.util.Id("{6A3C5F10-0000-4000-8000-000000000504}"));
		event.getProperties().putValue("SourceObjectId", com.filenet.api.util.Id.createId());
		event.getProperties().putValue("CmAcmCaseFolder", Factory.Folder.fetchInstance(os, new com.filenet.api.util.Id(OTHER_CASE), null));
		event.getProperties().putValue("LastModifier", "alice");
		event.getProperties().putValue("CmAuditSequence", 9.0);
		event.getProperties().putValue("CmAcmObjectName", "Stateless task");
		event.save(com.filenet.api.constants.RefreshMode.REFRESH);
		JSONArray sections = new CaseInfoPackage(os, OTHER_CASE, Locale.US, "+0000").getCaseInfoSubSections(null, false, true, false);
		// The history still holds one element, so the new event added no row.
		assertEquals(1, elements(sections.get(0)).size());
	}

	@Test
	void missingCasesAndTasksOfOtherCasesAreRefused()
	{
		CaseMgmtException missing = assertThrows(CaseMgmtException.class, () -> new CaseInfoPackage(os,
			"{6A3C5F10-0000-4000-8000-0000000009FF}", Locale.US, "+0000").getCaseInfoSubSections(null, true, false, false));
		// A case id the store lacks fails with category NOT_FOUND.
		assertTrue(missing.hasCategory(ErrorCategory.NOT_FOUND));
		CaseMgmtException notOwned = assertThrows(CaseMgmtException.class,
			() -> new CaseInfoPackage(os, OTHER_CASE, Locale.US, "+0000").getCaseTaskSteps(List.of(TASK)));
		assertTrue(notOwned.getMessage().contains("A0728E"), notOwned.getMessage());
	}
}
