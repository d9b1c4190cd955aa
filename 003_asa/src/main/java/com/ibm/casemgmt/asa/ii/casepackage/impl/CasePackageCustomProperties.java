package com.ibm.casemgmt.asa.ii.casepackage.impl;

import com.ibm.casemgmt.asa.ii.casepackage.CasePackageWizard;
import com.ibm.casemgmt.asa.ii.casepackage.impl.util.CasePackagePDFGenerator;
import com.ibm.casemgmt.asa.util.ASALogger;
import com.ibm.casemgmt.asa.util.ResourceFileUtil;
import com.lowagie.text.Chapter;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

/**
 * Implementation class for object handling the "Custom properties" step of the Case package wizard
 */
public class CasePackageCustomProperties implements CasePackageWizard {
	private static Logger logger = Logger.getLogger(CasePackageCustomProperties.class);
	
	public CasePackageCustomProperties() {}
	
	/**
	 * Create pdf outline elements based on the json wizard step object passed - the pdf outline
	 * elements may be a single chapter and its controlled by the server side result map.
	 */
	@Override
	public List<Element> handleWizardStep(JSONObject step){ 
		ASALogger.entering(logger, "CasePackageCustomProperties", "handleWizardStep", new Object[]{"step", step});
		// Custom properties appear as one three-column table directly under the chapter, with no
		// sections.
		List<Element> elements = new ArrayList<Element>();
		try{
			CasePackagePDFGenerator pdfGenerator = CasePackagePDFGenerator.getInstance();
			//serverHandlerParams contains the resultObject passed from ServerSide wizard handler
			JSONObject stepParams = step.getJSONObject("serverHandlerParams");
			// A missing array gives a table with only its headers.
			JSONArray customProperties = stepParams.optJSONArray("customProperties", new JSONArray());
			
			//Create pdf content
			String title = ResourceFileUtil.getString("casepackage.outline.customProperties");
			Chapter ch = pdfGenerator.createChapter(title);
			elements.add(ch);
			//Create a table under the chapter for custom properties key,value and comments
			PdfPTable table = pdfGenerator.createTable(3, pdfGenerator.getSectionIndentLeft());
			// Name and value get 30% each and comments 40%.
			table.setWidths(new float[]{0.3f, 0.3f, 0.4f});
			ch.add(table);
			List<String> headers = new ArrayList<String>();
			headers.add(ResourceFileUtil.getString("casepackage.customProperties.propertyName"));
			headers.add(ResourceFileUtil.getString("casepackage.customProperties.value"));
			headers.add(ResourceFileUtil.getString("casepackage.customProperties.comments"));
			pdfGenerator.addTableHeader(table, headers);
			Font contentFont = pdfGenerator.getContentFont();
			
			for (int i = 0; i < customProperties.size(); i++) {
				JSONObject customProperty = customProperties.getJSONObject(i);
				// Every property needs name, value and comments. A missing key throws and stops
				// further rows, but the rows already added are kept.
				table.addCell(new Phrase(customProperty.getString("name"), contentFont));
				table.addCell(new Phrase(customProperty.getString("value"), contentFont));
				table.addCell(new Phrase(customProperty.getString("comments"), contentFont));
			}
		}
		catch(Exception e){
			ASALogger.error(logger, "Exception", e);
		}
		
		ASALogger.debug(logger, "elements=" + elements);
		ASALogger.exiting(logger, "CasePackageCustomProperties", "handleWizardStep");
		return elements;
	}
}
