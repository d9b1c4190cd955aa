/*
 * Builds the cover content of the case package PDF: a two-cell title banner table followed by an
 * overview comments chapter, added to the returned list in that order. The banner shows the
 * localized title on the left and, on the right, the localized id label followed by the case id
 * from the step params. Exceptions are logged and the list built so far is returned.
 */
package com.ibm.casemgmt.asa.ii.casepackage.impl;

import com.ibm.casemgmt.asa.ii.casepackage.CasePackageWizard;
import com.ibm.casemgmt.asa.ii.casepackage.impl.util.CasePackageConstants;
import com.ibm.casemgmt.asa.ii.casepackage.impl.util.CasePackagePDFGenerator;
import com.ibm.casemgmt.asa.util.ASALogger;
import com.ibm.casemgmt.asa.util.ResourceFileUtil;
import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONObject;

/**
 * CasePackageWizard implementation for wizard casePackage
 * This is a template of a CasePackageWizard object based on the input parameter that is being requested by the front end.
 * @see com.ibm.casemgmt.asa.ii.casepackage.CasePackageWizard
 *
 */
public class CasePackageReviewPackage implements CasePackageWizard {

	private static Logger logger = Logger.getLogger(CasePackageReviewPackage.class);
	
	@Override
	public List<Element> handleWizardStep(JSONObject step) {
		ASALogger.entering(logger, "CasePackageReviewPackage", "handleWizardStep", new Object[]{"step", step});
		List<Element> elements = new ArrayList<Element>();
		try {
			CasePackagePDFGenerator pdfGenerator = CasePackagePDFGenerator.getInstance();
			JSONObject stepParams = step.getJSONObject(CasePackageConstants.WIZARD_SERVER_HANDLER_PARAMS);
			
			PdfPTable table = pdfGenerator.createTable(2, 0);
			// The title cell gets 55% of the width and the case id cell 45%.
			table.setWidths(new float[] {0.55f, 0.45f});
			// The table is added before its cells are filled, so an exception afterwards still
			// returns the table, without the chapter.
			elements.add(table);
			// addCell(Phrase) copies the default cell's settings into each new cell, so this
			// styling must be set before the two addCell calls below to affect them.
			PdfPCell defaultCell = table.getDefaultCell();
			defaultCell.setHorizontalAlignment(com.lowagie.text.Element.ALIGN_LEFT);
			defaultCell.setBackgroundColor(pdfGenerator.getDocTitleBkColor());
			defaultCell.setPaddingLeft((float)15.0);
			defaultCell.setPaddingBottom((float) 20.0);
			defaultCell.setPaddingTop((float) 15.0);
			// A white 1pt border separates the two shaded banner cells.
			defaultCell.setBorderColor(new Color(255,255,255));
			defaultCell.setBorderWidth((float)1.0);			
			defaultCell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
			table.addCell(new Phrase(ResourceFileUtil.getString(CasePackageConstants.PDF_TITLE), pdfGenerator.getDocTitleFont()));
			
			Chunk chunk1 = new Chunk(ResourceFileUtil.getString(CasePackageConstants.PDF_TITLEID), pdfGenerator.getCaseIDTitleFont());
			// The case id is read with getString as a required value, unlike the overview comment
			// below, which has a fallback.
			Chunk chunk2 = new Chunk(stepParams.getString(CasePackageConstants.CASE_ID), pdfGenerator.getCaseIDValueFont());
			
			Phrase phrase = new Phrase();
			phrase.add(chunk1);
			phrase.add(chunk2);
			table.addCell(phrase);
			
			Chapter ch = pdfGenerator.createChapter(ResourceFileUtil.getString(CasePackageConstants.PDF_OVERVIEWCOMMENTS));
			// iText chapters start on a new page by default; turning this off keeps the overview
			// directly under the banner.
			ch.setTriggerNewPage(false);
			// A single space is used when no overview comment is given, so the paragraph always
			// has some text.
			Paragraph content = new Paragraph(stepParams.optString(CasePackageConstants.OVERVIEW_COMMENT, " "), pdfGenerator.getContentFont());
			ch.add(content);
			elements.add(ch);
		}
		catch (Exception e){
			ASALogger.error(logger, "Exception", e);
		}
		ASALogger.debug(logger, "elements=" + elements);
		ASALogger.exiting(logger, "CasePackageReviewPackage", "handleWizardStep");
		return elements;
	}
}
