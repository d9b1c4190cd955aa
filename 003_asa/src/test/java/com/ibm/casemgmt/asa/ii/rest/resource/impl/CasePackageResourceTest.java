/*
 * Drives the case package wizard resource in process: a JSON list of wizard steps becomes a PDF in
 * the user's temp folder, which is read back with PdfReader, served through the CasePackagePreview
 * servlet, and then stored in the case folder either alone or zipped with the chosen documents. A
 * second test stores wizard state as one versioned document per user and then deletes it, and a
 * third checks that a missing case, a non-GUID id and a path leaving the user's folder are all
 * refused. text and content are helpers that read the results back.
 */
package com.ibm.casemgmt.asa.ii.rest.resource.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.ws.rs.core.Response;

import org.apache.wink.json4j.JSONObject;
import org.junit.jupiter.api.Test;

import com.filenet.api.core.Document;
import com.filenet.api.exception.EngineRuntimeException;
import com.ibm.casemgmt.asa.Fakes;
import com.ibm.casemgmt.asa.ce.util.CEUtil;
import com.ibm.casemgmt.asa.ce.util.DocumentFileVO;
import com.ibm.casemgmt.asa.ii.servlet.CasePackagePreview;
import com.ibm.casemgmt.asa.util.FuncUtil;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** The wizard steps become a PDF in the user's temp folder, which is then stored in the case (alone or zipped). */
class CasePackageResourceTest
{
	/**
	 * Case folder that the package and the temp state are saved into; CLAIM_FORM is a document in
	 * it.
	 */
	private static final String CASE = "{6A3C5F10-0000-4000-8000-000000000201}";
	private static final String CLAIM_FORM = "{6A3C5F10-0000-4000-8000-000000000401}";
	/**
	 * Package prefix of the step handler classes; each step names its handler by fully qualified
	 * class name.
	 */
	private static final String IMPL = "com.ibm.casemgmt.asa.ii.casepackage.impl.";

	private static final String STEPS = "["
			+ "{serverHandler:'" + IMPL + "CasePackageCaseData', serverHandlerParams:{caseData:{"
			+ "  Claimant:{checked:true, displayName:'Claimant', value:'Jane Roe'},"
			+ "  Internal:{checked:false, displayName:'Internal note', value:'not for the package'}}}},"
			+ "{serverHandler:'" + IMPL + "CasePackageCaseInfo', serverHandlerParams:{documents:['" + CLAIM_FORM + "'],"
			+ "  history:[{EventObjectType:'CmAcmCaseComment', EventType:'CreationEvent', EventDateTime:'05/02/2024 10:00:00',"
			+ "    EventUser:'bob', CmAcmCommentText:'Called the claimant'}]}},"
			+ "{serverHandler:'" + IMPL + "CasePackageRelatedCases', serverHandlerParams:{relatedCases:[{caseName:'CL_Claim_000000100002',"
			+ "  caseType:'Claim', caseDate:'2024-05-01T10:00:00.000', comments:'Same claimant'}]}},"
			+ "{serverHandler:'" + IMPL + "CasePackageReviewPackage', serverHandlerParams:{caseId:'CL_Claim_000000100001',"
			+ "  overviewComments:'Ready for review', Title:'Claim package', Author:'alice'}}]";

	/**
	 * Joins the text of every page, counting pages from 1 as PdfReader does.
	 */
	private static String text(PdfReader reader) throws Exception
	{
		StringBuilder text = new StringBuilder();
		for (int page = 1; page <= reader.getNumberOfPages(); page++)
			text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
		return text.toString();
	}

	/**
	 * Returns the bytes of the first content element of the named document in the case folder;
	 * next() throws if it has no content.
	 */
	private static byte[] content(String name) throws Exception
	{
		Document doc = CEUtil.findDocumentByName(CEUtil.fetchFolderByGUID(CASE), name);
		try (InputStream in = CEUtil.getDocumentContentList(doc).values().iterator().next())
		{
			return in.readAllBytes();
		}
	}

	@Test
	void packageIsBuiltPreviewedAndStoredInTheCase() throws Exception
	{
		CasePackageResourceImpl packages = Fakes.resource(new CasePackageResourceImpl(), "alice");
		Response preview = packages.previewPackage(STEPS, Fakes.query("locale", "en_US"));
		assertEquals(200, preview.getStatus());
		JSONObject result = (JSONObject) preview.getEntity();
		String pdfFile = result.getString("pdfFile");
		// The name is the caseId from the review step, an underscore, 14 digits and .pdf.
		assertTrue(pdfFile.matches("CL_Claim_000000100001_\\d{14}\\.pdf"), pdfFile);
		assertEquals(CLAIM_FORM, result.getJSONArray("documents").getString(0));

		// The same user and file name resolve to the file the preview wrote.
		File pdf = FuncUtil.getPackageFileLocation(Fakes.user("alice"), pdfFile);
		assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
		PdfReader reader = new PdfReader(pdf.getPath());
		assertTrue(reader.getNumberOfPages() >= 2, "content pages and the cover with its outline");
		assertEquals("Claim package", reader.getInfo().get("Title"));
		// Page 1 holds the cover with the case id and overview comments, even though the content
		// pages are produced first.
		String cover = new PdfTextExtractor(reader).getTextFromPage(1);
		assertTrue(cover.contains("Case Package") && cover.contains("CL_Claim_000000100001") && cover.contains("Ready for review"), cover);
		String all = text(reader);
		for (String expected : new String[] { "Jane Roe", "Claim form", "alice", "Called the claimant", "CL_Claim_000000100002", "Same claimant" })
			assertTrue(all.contains(expected), expected);
		assertFalse(all.contains("not for the package"));

		Fakes.Response servlet = new Fakes.Response();
		// The servlet streams the temp PDF; equal lengths show the whole file was sent.
		new CasePackagePreview().service(Fakes.request("alice", Map.of("localFile", pdfFile)), servlet.response());
		assertEquals("application/pdf", servlet.contentType);
		assertEquals(pdf.length(), servlet.bytes.size());

		assertEquals(200, packages.saveCasePackagePdfFile(CASE, null, "{pdfFile:'" + pdfFile + "'}", Fakes.query()).getStatus());
		assertEquals("%PDF", new String(content(pdfFile), 0, 4, "ISO-8859-1"));

		// The zip is named after the PDF with only the extension changed.
		String zipName = pdfFile.replace(".pdf", ".zip");
		assertEquals(200, packages.saveCasePackageZipFile(CASE, null, "{pdfFile:'" + pdfFile + "', documents:['" + CLAIM_FORM + "']}",
				Fakes.query()).getStatus());
		List<String> entries = new ArrayList<>();
		try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(content(zipName))))
		{
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
				entries.add(entry.getName() + "=" + zip.readAllBytes().length);
		}
		// Entries in order: the PDF, then the claim form under its stored file name, each with its
		// full size.
		assertEquals(List.of(pdfFile + "=" + pdf.length(), "ClaimForm.xml=" + content("Claim form").length), entries);
		assertFalse(new File(pdf.getParentFile(), zipName).exists(), "the zip is removed from the temp folder");
	}

	@Test
	void wizardStateIsSavedAsNewVersionsAndDeleted() throws Exception
	{
		CasePackageResourceImpl packages = Fakes.resource(new CasePackageResourceImpl(), "alice");
		// Before any save, the read returns an empty object rather than failing.
		assertEquals(0, packages.getTempCasePackageFile(CASE, "carol", Fakes.query()).size());
		packages.saveTempCasePackageFile(CASE, "carol", "{\"step\":1}", Fakes.query());
		packages.saveTempCasePackageFile(CASE, "carol", "{\"step\":2}", Fakes.query());
		// The second save becomes version 2 of the same document, so the read returns step 2.
		assertEquals(2, packages.getTempCasePackageFile(CASE, "carol", Fakes.query()).getInt("step"));
		// The document name is "temp case package_" followed by the user id passed to the call.
		Document temp = CEUtil.findDocumentByName(CEUtil.fetchFolderByGUID(CASE), "temp case package_carol");
		assertEquals(2, temp.get_MajorVersionNumber());
		DocumentFileVO element = CEUtil.getDocumentContentList(temp).keySet().iterator().next();
		assertEquals("application/json", element.getContentType());

		assertEquals(200, packages.deleteTempCasePackageFile(CASE, "carol", Fakes.query()).getStatus());
		assertNull(CEUtil.findDocumentByName(CEUtil.fetchFolderByGUID(CASE), "temp case package_carol"));
		assertEquals(0, packages.getTempCasePackageFile(CASE, "carol", Fakes.query()).size());
	}

	@Test
	void missingCaseBadIdAndPathOutsideTheUserFolder() throws Exception
	{
		CasePackageResourceImpl packages = Fakes.resource(new CasePackageResourceImpl(), "alice");
		// An unknown GUID surfaces as the engine's not-found exception rather than an HTTP status.
		assertEquals(com.filenet.api.exception.ExceptionCode.E_OBJECT_NOT_FOUND.getErrorId(), assertThrows(EngineRuntimeException.class, () -> packages.getTempCasePackageFile(
				"{6A3C5F10-0000-4000-8000-0000000009FF}", "carol", Fakes.query())).getExceptionCode().getErrorId());
		// An id that is not a GUID raises E_BAD_VALUE.
		assertEquals("E_BAD_VALUE", assertThrows(EngineRuntimeException.class,
				() -> packages.saveCasePackagePdfFile("CL_Claim_000000100001", null, "{pdfFile:'x.pdf'}", Fakes.query()))
				.getExceptionCode().getErrorId());
		// A file name that climbs out of alice's folder gives 404 and stores nothing.
		assertEquals(404, packages.saveCasePackagePdfFile(CASE, null, "{pdfFile:'../bob/x.pdf'}", Fakes.query()).getStatus());

		Fakes.Response servlet = new Fakes.Response();
		// The servlet refuses the URL-encoded form of the same climb too.
		new CasePackagePreview().service(Fakes.request("alice", Map.of("localFile", "..%2Fbob%2Fx.pdf")), servlet.response());
		assertEquals(404, servlet.status);
	}
}
