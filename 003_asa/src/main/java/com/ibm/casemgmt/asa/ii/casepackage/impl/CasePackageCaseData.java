package com.ibm.casemgmt.asa.ii.casepackage.impl;

import com.ibm.casemgmt.asa.ii.casepackage.CasePackageWizard;
import com.ibm.casemgmt.asa.ii.casepackage.impl.util.CasePackagePDFGenerator;
import com.ibm.casemgmt.asa.util.ASALogger;
import com.ibm.casemgmt.asa.util.ResourceFileUtil;
import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/** Implementation class for object handling the "Case data" step of the Case package wizard */
public class CasePackageCaseData implements CasePackageWizard {
	private static Logger logger = Logger.getLogger(CasePackageCaseData.class);
	
	public CasePackageCaseData() {}
	
	/**
	 * Create pdf outline elements based on the json wizard step object passed - the pdf outline
	 * elements may be a single chapter and its controlled by the server side result map.
	 */
	@Override
	public List<Element> handleWizardStep(JSONObject step) {
		ASALogger.entering(logger, "CasePackageCaseData", "handleWizardStep", new Object[]{"step", step});
		// The list holds at most one chapter. Any failure is only logged, and the chapter built so
		// far is still returned.
		List<Element> elements = new ArrayList<Element>();
		try{
			CasePackagePDFGenerator pdfGenerator = CasePackagePDFGenerator.getInstance();
			//serverHandlerParams contains the resultObject passed from ServerSide wizard handler
			JSONObject stepParams = step.getJSONObject("serverHandlerParams");
			// A missing caseData gives an empty object, so the chapter then holds only the empty
			// ungrouped table.
			JSONObject caseData = stepParams.optJSONObject("caseData", new JSONObject());
			
			String title = ResourceFileUtil.getString("casepackage.outline.caseData");
			Chapter ch = pdfGenerator.createChapter(title);
			elements.add(ch);
			
			//First table of case data 
			PdfPTable ungroupedDataTable = pdfGenerator.createTable(2, 0);
			// The label column gets 20% of the width and the value column 80%.
			ungroupedDataTable.setWidths(new float[]{0.2f,0.8f});
			ch.add(ungroupedDataTable);
			
			//Validate user selected fields and add to pdf
			Iterator<String> iterator = caseData.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (!key.equalsIgnoreCase("tempData")) {
					JSONObject item = caseData.getJSONObject(key);
					if (item.containsKey("fields")) {
						/**
						 * If json case data object includes "fields" object - then this is a case data group
						 * we will handle each group in its own table under its section.
						 */
						JSONArray fields = item.getJSONArray("fields");
						// A group with no checked field gets no section, so no empty heading is
						// printed.
						boolean checked = haveCheckedItem(fields);
						if (checked) {
							/**
							 * For each case data group add its own table under a section
							 */
							Section group = pdfGenerator.addSection(ch, key);
							// Stretches the title background to the right edge of the page. With a
							// width of 500, an indent of 20 and text 80 wide, the extra right
							// padding is 400, so the band ends at 500.
							Chunk chunk = (Chunk) group.getTitle().getChunks().get(0);
							chunk.setBackground(pdfGenerator.getTableHeaderBkColor(), 2, 2,
								pdfGenerator.getValidPageWidth() - group.getIndentationLeft() - chunk.getWidthPoint(), 3);
							// The group table is indented to match its section.
							PdfPTable groupTable = pdfGenerator.createTable(2, group.getIndentationLeft());
							groupTable.setWidths(new float[]{0.2f,0.8f});
							group.add(groupTable);
							for(int i=0; i<fields.length(); i++) {
								addCaseDataToTable(groupTable, fields.getJSONObject(i));
							}
						}
					} else {
						/**
						 * Otherwise the case data item will be added to the first table of case data
						 */
						addCaseDataToTable(ungroupedDataTable, item);
					}
				}
			}
		}
		catch(Exception e){
			ASALogger.error(logger, "Exception", e);
		}
		ASALogger.debug(logger, "elements=" + elements);
		ASALogger.exiting(logger, "CasePackageCaseData", "handleWizardStep");
		return elements;
	}
	
	/**
	 * After user selects the caseData - we will check if field is checked , if so then add
	 * field to pdf.
	 */
	private void addCaseDataToTable(PdfPTable table, JSONObject item) throws Exception {
		ASALogger.entering(logger, "CasePackageCaseData", "addCaseDataToTable", new Object[]{"table", table, "item", item});
		// getBoolean throws if "checked" is missing, which ends the whole step in the outer catch.
		if(item.getBoolean("checked")){
			CasePackagePDFGenerator pdfGenerator = CasePackagePDFGenerator.getInstance();
			PdfPCell titleCell = new PdfPCell();
			titleCell.setBorderWidth(0);
			titleCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			titleCell.setPaddingRight(5);
			PdfPCell valueCell = new PdfPCell();
			valueCell.setBorderWidth(0);
			valueCell.setHorizontalAlignment(Element.ALIGN_LEFT);

			// A missing displayName or value prints as an empty cell, so each item still fills
			// both columns.
			titleCell.setPhrase(new Phrase(item.optString("displayName", ""), pdfGenerator.getCaseDataTitleFont()));
			valueCell.setPhrase(new Phrase(item.optString("value", ""), pdfGenerator.getContentBoldFont()));
			table.addCell(titleCell);
			table.addCell(valueCell);
		}
		ASALogger.exiting(logger, "CasePackageCaseData", "addCaseDataToTable");
	}
	
	/**
	 * Used to check if a checked field exists -  if no field's are checked then the json
	 * array will be skipped.
	 */
	private boolean haveCheckedItem(JSONArray fields) throws JSONException {
		ASALogger.entering(logger, "CasePackageCaseData", "haveCheckedItem", new Object[]{"fields", fields});
		boolean checked = false;
		for (int i = 0; i < fields.length(); i++) {
			// Stops at the first checked field. A field without "checked" throws.
			if(fields.getJSONObject(i).getBoolean("checked")){
				checked = true;
				break;
			}
		}
		ASALogger.debug(logger, "checked=" + checked);
		ASALogger.exiting(logger, "CasePackageCaseData", "haveCheckedItem");
		return checked;
	}
}
