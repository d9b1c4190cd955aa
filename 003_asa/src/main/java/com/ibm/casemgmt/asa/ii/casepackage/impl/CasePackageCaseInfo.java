/*
 * Renders the case information step of the case package wizard as one PDF chapter.
 * handleWizardStep reads the documents, history and events arrays from the step's
 * serverHandlerParams and passes the chapter to four builders in turn. The order of those calls
 * sets the order of the sections: documents, comments, history of actions and events. Each builder
 * adds its titled section first and then fills a table from its array. The history array feeds
 * both the comments builder and the history builder, and each one filters it by event object type.
 */
package com.ibm.casemgmt.asa.ii.casepackage.impl;

import com.filenet.api.core.Document;
import com.ibm.casemgmt.asa.ce.util.CEUtil;
import com.ibm.casemgmt.asa.ii.casepackage.CasePackageWizard;
import com.ibm.casemgmt.asa.ii.casepackage.impl.util.CasePackagePDFGenerator;
import com.ibm.casemgmt.asa.util.ASALogger;
import com.ibm.casemgmt.asa.util.ResourceFileUtil;
import com.lowagie.text.Chapter;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfPTable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

/** Implementation class for object handling the "Case info" step of the Case package wizard */
public class CasePackageCaseInfo implements CasePackageWizard {
	private static Logger logger = Logger.getLogger(CasePackageCaseInfo.class);

	public CasePackageCaseInfo() {
	}

	/**
	 * Create pdf outline elements based on the json wizard step object passed - the pdf outline
	 * elements may be a single chapter and its controlled by the server side result map.
	 */
	@Override
	public List<Element> handleWizardStep(JSONObject step) {
		ASALogger.entering(logger, "CasePackageCaseInfo", "handleWizardStep", new Object[]{"step", step});
		List<Element> elements = new ArrayList<Element>();
		// Any exception below is logged and swallowed. A missing serverHandlerParams throws before
		// the chapter exists, so the list comes back empty. A later failure returns the chapter
		// with only what was built before the failure.
		try {
			CasePackagePDFGenerator pdfGenerator = CasePackagePDFGenerator.getInstance();
			// serverHandlerParams contains the resultObject passed from ServerSide wizard handler
			JSONObject stepParams = step.getJSONObject("serverHandlerParams");
			// Missing arrays default to empty, which leaves their sections with a title but no
			// table.
			JSONArray documents = stepParams.optJSONArray("documents", new JSONArray());
			JSONArray history = stepParams.optJSONArray("history", new JSONArray());
			JSONArray events = stepParams.optJSONArray("events", new JSONArray());

			String title = ResourceFileUtil.getString("casepackage.outline.caseInfomation");
			Chapter ch = pdfGenerator.createChapter(title);
			elements.add(ch);

			buildCaseDocuments(ch, documents);
			buildCaseComments(ch, history);
			buildCaseHistory(ch, history);
			buildCaseEvents(ch, events);
		} catch (Exception e) {
			ASALogger.error(logger, "Exception", e);
		}
		ASALogger.debug(logger, "elements=" + elements);
		ASALogger.exiting(logger, "CasePackageCaseInfo", "handleWizardStep");
		return elements;
	}

	/**
	 * Create a table under the section title for documents added to the case
	 */
	private void buildCaseDocuments(Chapter ch, JSONArray documents) throws Exception {
		ASALogger.entering(logger, "CasePackageCaseInfo", "buildCaseDocuments",
				new Object[]{"ch", ch, "documents", documents});
		CasePackagePDFGenerator pdfGenerator = CasePackagePDFGenerator.getInstance();
		Section section = pdfGenerator.addSection(ch,
				ResourceFileUtil.getString("casepackage.caseInfo.caseDocuments"));

		if (documents != null && documents.size() > 0) {
			PdfPTable table = pdfGenerator.createTable(4, section.getIndentationLeft());
			table.setWidths(new float[]{0.24f, 0.20f, 0.4f, 0.16f});
			section.add(table);
			
			List<String> headers = new ArrayList<String>();
			headers.add(ResourceFileUtil.getString("casepackage.caseInfo.caseDocuments.date"));
			headers.add(ResourceFileUtil.getString("casepackage.caseInfo.caseDocuments.submitter"));
			headers.add(ResourceFileUtil.getString("casepackage.caseInfo.caseDocuments.documentName"));
			headers.add(ResourceFileUtil.getString("casepackage.caseInfo.caseDocuments.version"));
			pdfGenerator.addTableHeader(table, headers);
			Font contentFont = pdfGenerator.getContentFont();

			// Each entry is a version series id string, resolved through CEUtil.findDocumentByVsId
			// and read for its last-modified date, creator, name and version.
			for (int i = 0; i < documents.length(); i++) {
				String vsId = documents.getString(i);
				Document doc = CEUtil.findDocumentByVsId(vsId);
				
				DateFormat df = pdfGenerator.getDateFormat();
				table.addCell(new Phrase(df.format(doc.get_DateLastModified()), contentFont));
				table.addCell(new Phrase(doc.get_Creator(), contentFont));
				table.addCell(new Phrase(doc.get_Name(), contentFont));
				// Joins the major and minor numbers, so major 2 and minor 1 print as 2.1.
				String version = doc.get_MajorVersionNumber() + "." + doc.get_MinorVersionNumber();
				table.addCell(new Phrase(version, contentFont));
			}
		}
		ASALogger.exiting(logger, "CasePackageCaseInfo", "buildCaseDocuments");
	}

	private void buildCaseComments(Chapter ch, JSONArray history) throws Exception {
		ASALogger.entering(logger, "CasePackageCaseInfo", "buildCaseComments",
				new Object[]{"ch", ch, "history", history});
		CasePackagePDFGenerator pdfGenerator = CasePackagePDFGenerator.getInstance();
		Section section = pdfGenerator.addSection(ch,
				ResourceFileUtil.getString("casepackage.caseInfo.caseComments"));

		if (history != null && history.size() > 0) {
			PdfPTable table = pdfGenerator.createTable(3, section.getIndentationLeft());// case comments table
			table.setWidths(new float[]{0.24f, 0.20f, 0.56f});
			List<String> headers = new ArrayList<String>();
			headers.add(ResourceFileUtil.getString("casepackage.caseInfo.caseComments.date"));
			headers.add(ResourceFileUtil.getString("casepackage.caseInfo.caseComments.submitter"));
			headers.add(ResourceFileUtil.getString("casepackage.caseInfo.caseComments.comments"));
			pdfGenerator.addTableHeader(table, headers);
			Font contentFont = pdfGenerator.getContentFont();

			for (int i = 0; i < history.length(); i++) {
				JSONObject hisObj = history.getJSONObject(i);
				// getString throws on a missing EventObjectType. That ends the whole step in
				// handleWizardStep's catch and skips every later section.
				String eventObjType = hisObj.getString("EventObjectType");
				// Only case and work item comment events become rows, matched without regard to
				// case. A history with no comments yields a table with only its header row, and
				// EventDateTime is printed as given.
				if (eventObjType.equalsIgnoreCase("CmAcmCaseComment") || eventObjType.equalsIgnoreCase("CmAcmWorkItemComment")) {
					table.addCell(new Phrase(hisObj.getString("EventDateTime"), contentFont));
					table.addCell(new Phrase(hisObj.getString("EventUser"), contentFont));
					table.addCell(new Phrase(hisObj.getString("CmAcmCommentText"), contentFont));
				}
			}
			section.add(table);
		}
		ASALogger.exiting(logger, "CasePackageCaseInfo", "buildCaseComments");
	}

	private void createTaskSubSection(Section section, CasePackagePDFGenerator pdfGenerator, JSONArray events)
			throws Exception {
		ASALogger
				.entering(logger, "CasePackageCaseInfo", "createTaskSubSection", new Object[]{"section", section, "events", events});
		// One table per task, with one row for each stepEvents entry showing step name, user name
		// and date as given.
		PdfPTable table = pdfGenerator.createTable(3, section.getIndentationLeft());
		table.setWidths(new float[]{0.5f, 0.2f, 0.3f});
		List<String> headers = new ArrayList<String>();
		headers.add(ResourceFileUtil.getString("casepackage.caseInfo.caseEvents.action"));
		headers.add(ResourceFileUtil.getString("casepackage.caseInfo.caseEvents.owner"));
		headers.add(ResourceFileUtil.getString("casepackage.caseInfo.caseEvents.date"));
		pdfGenerator.addTableHeader(table, headers);
		Font contentFont = pdfGenerator.getContentFont();
		int i;
		for (i = 0; i < events.length(); i++) {
			JSONObject eventObj = events.getJSONObject(i);
			table.addCell(new Phrase(eventObj.getString("stepName"), contentFont));
			table.addCell(new Phrase(eventObj.getString("userName"), contentFont));
			table.addCell(new Phrase(eventObj.getString("date"), contentFont));
		}
		section.add(table);
	}

	private void buildCaseEvents(Chapter ch, JSONArray events) throws Exception {
		ASALogger.entering(logger, "CasePackageCaseInfo", "buildCaseEvents", new Object[]{"ch", ch, "events", events});
		CasePackagePDFGenerator pdfGenerator = CasePackagePDFGenerator.getInstance();
		Section section = pdfGenerator.addSection(ch,
				ResourceFileUtil.getString("casepackage.caseInfo.caseEvents"));

		if (events != null && events.size() > 0) {
			int i;

			// Each events entry is a task whose taskName titles a subsection nested under the
			// events section, and whose stepEvents array fills that subsection's table. A task
			// without taskName or stepEvents throws and ends the step.
			for (i = 0; i < events.length(); i++) {
				JSONObject taskObj = events.getJSONObject(i);
				String taskName = taskObj.getString("taskName");

				Section subSection = pdfGenerator.addSection(section, taskName);
				createTaskSubSection(subSection, pdfGenerator, taskObj.getJSONArray("stepEvents"));
			}
		}
		ASALogger.exiting(logger, "CasePackageCaseInfo", "buildCaseEvents");
	}

	private void buildCaseHistory(Chapter ch, JSONArray history) throws Exception {
		ASALogger.entering(logger, "CasePackageCaseInfo", "buildCaseHistory",
				new Object[]{"ch", ch, "history", history});
		CasePackagePDFGenerator pdfGenerator = CasePackagePDFGenerator.getInstance();
		Section section = pdfGenerator.addSection(ch,
				ResourceFileUtil.getString("casepackage.caseInfo.historyOfAction"));

		if (history != null && history.size() > 0) {
			PdfPTable table = pdfGenerator.createTable(4, section.getIndentationLeft());
			table.setWidths(new float[]{0.24f, 0.43f, 0.13f, 0.20f});
			List<String> headers = new ArrayList<String>();
			headers.add(ResourceFileUtil.getString("casepackage.caseInfo.historyOfAction.date"));
			headers.add(ResourceFileUtil.getString("casepackage.caseInfo.historyOfAction.action"));
			headers.add(ResourceFileUtil.getString("casepackage.caseInfo.historyOfAction.state"));
			headers.add(ResourceFileUtil.getString("casepackage.caseInfo.historyOfAction.owner"));
			pdfGenerator.addTableHeader(table, headers);
			Font contentFont = pdfGenerator.getContentFont();

			for (int i = 0; i < history.length(); i++) {
				JSONObject hisObj = history.getJSONObject(i);

				// action and state stay null unless the event matches a known case. Only entries
				// with both set become rows, so unknown types and unmapped states are dropped.
				String action = null;
				String state = null;
				String stateVal;
				String eventType;
				String eventObjType = hisObj.getString("EventObjectType");
				// For task events, a ChangeStateEvent maps CmAcmObjectState 3, 4 and 5 to Ready,
				// Started and Completed, and any other event type maps state 1 to Created. For
				// example, a ChangeStateEvent with state 4 on task Review gives "Task - Review"
				// and "Started". With state 2 no row is written.
				if (eventObjType.equalsIgnoreCase("CmAcmCaseTask")) {
					action = "Task - " + hisObj.optString("CmAcmObjectName");
					eventType = hisObj.getString("EventType");
					// The single-space default matches none of the state codes, so an entry
					// without a state is skipped.
					stateVal = hisObj.optString("CmAcmObjectState", " ");
					if (eventType.equalsIgnoreCase("ChangeStateEvent")) {
						if (stateVal.equals("3")) {
							state = "Ready";
						} else if (stateVal.equals("4")) {
							state = "Started";
						} else if (stateVal.equals("5")) {
							state = "Completed";
						}
					} else {
						if (stateVal.equals("1")) {
							state = "Created";
						}
					}
				} else if (eventObjType.equalsIgnoreCase("CmAcmCaseFolder")) {
					// Only the case folder's CreationEvent produces a row, as "Case created" with
					// state "Completed".
					eventType = hisObj.getString("EventType");
					if (eventType.equalsIgnoreCase("CreationEvent")) {
						action = "Case created";
						state = "Completed";
					}
				} else {
					// Document and subfolder events only set a label ending in " - ", and an
					// unmatched event type leaves action null, so no row is written. For example,
					// a Document CmAcmCaseFileEvent on invoice.pdf ends as "Document added -
					// invoice.pdf" with state "Completed".
					if (eventObjType.equalsIgnoreCase("Document")) {
						eventType = hisObj.getString("EventType");
						if (eventType.equalsIgnoreCase("CmAcmCaseUnfileEvent")) {
							action = "Document removed - ";
						} else if (eventType.equalsIgnoreCase("CmAcmCaseFileEvent")) {
							action = "Document added - ";
						}
					} else if (eventObjType.equalsIgnoreCase("CmAcmCaseSubfolder")) {
						eventType = hisObj.getString("EventType");
						if (eventType.equalsIgnoreCase("CreationEvent")) {
							action = "Folder created - ";
						}
					}

					// Document and folder actions get the object name appended
					if (action != null) {
						action = action + hisObj.optString("CmAcmObjectName");
						state = "Completed";
					}
				}
				if (action != null && state != null) {
					table.addCell(new Phrase(hisObj.getString("EventDateTime"), contentFont));
					table.addCell(new Phrase(action, contentFont));
					table.addCell(new Phrase(state, contentFont));
					table.addCell(new Phrase(hisObj.getString("EventUser"), contentFont));
				}
			}
			section.add(table);
		}
		ASALogger.exiting(logger, "CasePackageCaseInfo", "buildCaseHistory");
	}

	private Date parseDateString(String date) throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		return df.parse(date);
	}
}
