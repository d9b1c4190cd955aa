/*
 * Builds the PDF content for the related-cases wizard step. handleWizardStep reads the step's
 * server handler params and gets a titled chapter from the shared CasePackagePDFGenerator
 * instance. It then fills a four-column table with one row per related case, reformatting each
 * case's date string through parseDateString and the generator's date format. Any exception is
 * logged, and the caller gets whatever elements were built up to that point.
 */
package com.ibm.casemgmt.asa.ii.casepackage.impl;

import com.ibm.casemgmt.asa.ii.casepackage.CasePackageWizard;
import com.ibm.casemgmt.asa.ii.casepackage.impl.util.CasePackageConstants;
import com.ibm.casemgmt.asa.ii.casepackage.impl.util.CasePackagePDFGenerator;
import com.ibm.casemgmt.asa.util.ASALogger;
import com.ibm.casemgmt.asa.util.ResourceFileUtil;
import com.lowagie.text.Chapter;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

/**
 * CasePackageWizard implementation for the related cases wizard step
 * This is a template of a CasePackageWizard object based on the input parameter that is being requested by the front end.
 * @see com.ibm.casemgmt.asa.ii.casepackage.CasePackageWizard
 *
 */
public class CasePackageRelatedCases implements CasePackageWizard {
	
	private static Logger logger = Logger.getLogger(CasePackageRelatedCases.class);	

	@Override
	public List<Element> handleWizardStep(JSONObject step) {
		ASALogger.entering(logger, "CasePackageRelatedCases", "handleWizardStep", new Object[]{"step", step});
		List<Element> elements = new ArrayList<Element>();
		try {			
			CasePackagePDFGenerator pdfGenerator = CasePackagePDFGenerator.getInstance();			
			JSONObject stepParams = step.getJSONObject(CasePackageConstants.WIZARD_SERVER_HANDLER_PARAMS);		 
			// A missing relatedCases array falls back to an empty one, so the chapter still gets
			// its header row but no data rows.
			JSONArray relatedCases = stepParams.optJSONArray(CasePackageConstants.WIZARD_RELATED_CASES, new JSONArray());
			String title = ResourceFileUtil.getString(CasePackageConstants.PDF_OUTLINE_RELATEDCASES);
			Chapter ch = pdfGenerator.createChapter(title);
			// The chapter joins the result before the table is filled, so an exception later still
			// returns the chapter with the rows added so far; a failure before this line, such as
			// missing step params, returns an empty list.
			elements.add(ch);
			
			PdfPTable table = pdfGenerator.createTable(4, pdfGenerator.getSectionIndentLeft());
			// Relative widths are case id 40%, type 20%, date 15% and comments 25%; this order
			// must match the headers below and the cell order in the loop.
			table.setWidths(new float[] {0.4f, 0.2f, 0.15f, 0.25f});
			ch.add(table);
			List<String> headers = new ArrayList<String>();
			headers.add(ResourceFileUtil.getString(CasePackageConstants.PDF_RELATEDCASES_CASEID));
			headers.add(ResourceFileUtil.getString(CasePackageConstants.PDF_RELATEDCASES_CASETYPE));
			headers.add(ResourceFileUtil.getString(CasePackageConstants.PDF_RELATEDCASES_CREATEDDATE));
			headers.add(ResourceFileUtil.getString(CasePackageConstants.PDF_RELATEDCASES_COMMENTS));			
			pdfGenerator.addTableHeader(table, headers);
			Font contentFont = pdfGenerator.getContentFont();
			// Each case adds exactly four cells in header order, and PdfPTable starts a new row
			// after every fourth cell, so skipping or adding a cell would shift every later row.
			for (int i = 0; i < relatedCases.size(); i++) {
				JSONObject relatedCase = relatedCases.getJSONObject(i);
				table.addCell(new Phrase(relatedCase.getString("caseName"), contentFont));
				table.addCell(new Phrase(relatedCase.getString("caseType"), contentFont));
				// For example, "2015-03-02T14:05:09.123" parses to that local date-time, which the
				// next line prints in the generator's date format.
				Date date = parseDateString(relatedCase.getString("caseDate"));
				table.addCell(new Phrase(pdfGenerator.getDateFormat().format(date), contentFont));
				table.addCell(new Phrase(relatedCase.getString("comments"), contentFont));
			}
		}
		catch (Exception e){
			// Exceptions are only logged here; nothing is rethrown, so callers cannot tell a
			// failed step from a short one.
			ASALogger.error(logger, "Exception", e);
		}
		ASALogger.debug(logger, "elements=" + elements);
		ASALogger.exiting(logger, "CasePackageRelatedCases", "handleWizardStep");
		return elements;
	}

	/*
	 * Takes in a date in the format 'yyyy-MM-dd'T'HH:mm:ss.SSS'
	 */
	private Date parseDateString(String date) throws Exception {
		// The pattern has no zone field, so the text is read in the JVM default time zone, and
		// parse(String) stops at the end of the pattern, so a trailing "Z" would be ignored; a new
		// formatter per call keeps the non-thread-safe SimpleDateFormat unshared.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		return df.parse(date);
	}
}
