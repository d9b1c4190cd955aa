/*
 * Tests drive the SAR filing resource through saving, state lookup, batch generation and export,
 * then check the fixed-width records the export writes. The save helper posts a mode and isNew
 * flag, requires HTTP 200 and returns the state read back, so each test asserts on state
 * transitions. The first test moves one case from new to draft to committed and inspects a batch
 * file. It then checks that a second export writes nothing, that an undated case does not set the
 * batch date range, and that a non-numeric amount makes generation throw. The second test checks a
 * continuing report whose amount is unknown.
 */
package com.ibm.casemgmt.asa.ii.rest.resource.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.wink.json4j.JSONObject;
import org.junit.jupiter.api.Test;

import com.ibm.casemgmt.asa.Fakes;
import com.ibm.casemgmt.asa.util.DataFileReader;

/** A SAR is saved as a draft, committed, and exported in a FinCEN batch file. */
class SarFilingResourceTest
{
	private static final String CASE = "{6A3C5F10-0000-4000-8000-000000000202}";
	/**
	 * Tests parse fresh copies with new JSONObject(DATA) before editing, so this shared text stays
	 * unchanged between tests.
	 */
	private static final String DATA = DataFileReader.getData("/sar-data.json");

	/**
	 * The request body is a JSON string holding mode ("draft" or "commit"), the SAR JSON as text,
	 * and isNew, which is true only for a case's first save.
	 */
	private static String save(SarFilingResourceImpl sar, String caseId, String jsonData, String mode, boolean isNew) throws Exception
	{
		JSONObject content = new JSONObject();
		content.put("mode", mode);
		content.put("jsonData", jsonData);
		content.put("isNew", isNew);
		assertEquals(200, sar.saveSarData(caseId, content.toString(), Fakes.query()).getStatus());
		return sar.getSarInfo(caseId, Fakes.query()).getString("state");
	}

	@Test
	void draftThenCommitThenBatchExport() throws Exception
	{
		SarFilingResourceImpl sar = Fakes.resource(new SarFilingResourceImpl(), "bob");
		// Before any save, the case reports state "new".
		assertEquals("new", sar.getSarInfo(CASE, Fakes.query()).getString("state"));
		assertEquals("draft", save(sar, CASE, DATA, "draft", true));
		// isNew is false here because the draft save already created the case.
		assertEquals("committed", save(sar, CASE, DATA, "commit", false));
		assertEquals("First Example Bank", sar.getSarInfo(CASE, Fakes.query()).getJSONObject("content").getJSONObject("SarData")
				.getJSONObject("StepOne").getString("filerName"));

		// The case ids go in as a JSON array string, and the returned batch id is a string parsed
		// to Long for export.
		String id = sar.generateSarBatch("[\"" + CASE + "\"]", Fakes.query()).getString("id");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sar.exportSarBatch(Long.valueOf(id), null, Fakes.query()).write(out);
		// Every record must be exactly 1200 characters, and the assertion message carries the
		// two-character record type so a failure names the record.
		String[] records = out.toString(StandardCharsets.UTF_8).split("\n");

		assertTrue(records.length > 5);
		for (String record : records)
			assertEquals(1200, record.length(), record.substring(0, 2));
		assertTrue(records[0].startsWith("1AExample Transmitter Inc"), records[0]);
		assertTrue(records[0].contains("0115202403202024"), "batch date range from the SAR's dates");
		assertTrue(records[1].startsWith("2A"));
		assertTrue(records[1].contains("First Example Bank"));
		// The 3A record is found by its prefix rather than by position, so extra records before it
		// do not break the test.
		String suspicious = java.util.Arrays.stream(records).filter(r -> r.startsWith("3A")).findFirst().orElseThrow();
		assertTrue(suspicious.startsWith("3A00001"), "sequence number");
		assertTrue(suspicious.contains("000000000002500"), "amount involved");
		assertTrue(java.util.Arrays.stream(records).anyMatch(r -> r.startsWith("4A") && r.contains("Roe")), "the subject's name");
		// The last record must be the 9Z trailer.
		assertEquals("9Z", records[records.length - 1].substring(0, 2));
		assertTrue(records[records.length - 1].startsWith("9Z0000001"), "one case counted");

		// Resetting the stream makes size() count only the second export's bytes.
		out.reset();
		sar.exportSarBatch(Long.valueOf(id), null, Fakes.query()).write(out);
		assertEquals(0, out.size(), "the batch file is gone once exported");

		// a first case without dates leaves the range to the cases that have them
		String undatedCase = "{6A3C5F10-0000-4000-8000-000000000531}";
		JSONObject undated = new JSONObject(DATA);
		undated.getJSONObject("SarData").getJSONObject("StepFour").put("fromDate", "");
		undated.getJSONObject("SarData").getJSONObject("StepFour").put("toDate", "");
		// This case is committed directly with isNew true and never passes through draft.
		save(sar, undatedCase, undated.toString(), "commit", true);
		out.reset();
		// The undated case is listed first, so the range checked below must come from the dated
		// case that follows it.
		sar.exportSarBatch(Long.valueOf(sar.generateSarBatch("[\"" + undatedCase + "\",\"" + CASE + "\"]", Fakes.query()).getString("id")), null, Fakes.query()).write(out);
		assertTrue(out.toString(StandardCharsets.UTF_8).split("\n")[0].contains("0115202403202024"), "range from the dated case");

		// a case whose amount is no number cannot be written: the batch fails rather than lose the case and its 9Z trailer
		undated.getJSONObject("SarData").getJSONObject("StepFour").put("amountInvolved", "2,500");
		// isNew is false because this case was already saved above.
		save(sar, undatedCase, undated.toString(), "commit", false);
		// Generation must throw here, so no partial batch id is returned.
		assertThrows(IllegalStateException.class, () -> sar.generateSarBatch("[\"" + CASE + "\",\"" + undatedCase + "\"]", Fakes.query()));
	}

	@Test
	void continuingReportWithUnknownAmountHasZeroCumulativeAmount() throws Exception
	{
		String other = "{6A3C5F10-0000-4000-8000-000000000201}";
		JSONObject data = new JSONObject(DATA);
		JSONObject sarData = data.getJSONObject("SarData");
		// continuingReport is set as the string "true", not a boolean.
		sarData.getJSONObject("Home").put("continuingReport", "true");
		sarData.getJSONObject("StepFour").put("amountInvolved", "amountUnknownOption");
		// The ampersand checks that free text reaches the record unescaped.
		sarData.getJSONObject("StepFour").getJSONObject("structuring").put("others", "Cash & checks");
		SarFilingResourceImpl sar = Fakes.resource(new SarFilingResourceImpl(), "bob");
		save(sar, other, data.toString(), "commit", true);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sar.exportSarBatch(Long.valueOf(sar.generateSarBatch("[\"" + other + "\"]", Fakes.query()).getString("id")), null, Fakes.query()).write(out);
		String suspicious = java.util.Arrays.stream(out.toString(StandardCharsets.UTF_8).split("\n")).filter(r -> r.startsWith("3A")).findFirst().orElseThrow();
		assertTrue(suspicious.startsWith("3A00001 AC"), "initial and continuing report: " + suspicious.substring(0, 20));
		// Fifteen blanks stand where the amount would be, next to the literal cumulative amount 0.
		assertTrue(suspicious.contains(" ".repeat(15) + "A01152024032020240" + " ".repeat(14)), "amount unknown, cumulative amount 0");
		assertTrue(suspicious.contains("Cash & checks "), "free text as typed: " + suspicious.substring(0, 120));
	}
}
