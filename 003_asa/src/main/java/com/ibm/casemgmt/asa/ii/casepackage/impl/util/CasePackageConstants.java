/*
 * Holds the string keys shared by the case package code: JSON property names that arrive in wizard
 * step params, type names for comment and task history entries, the temp file prefix and MIME
 * types for generated output, and resource keys that ResourceFileUtil turns into localized PDF
 * text. Lookups match these values exactly, so changing one means changing every JSON producer or
 * resource file that uses it. Several values appear under two names, such as "caseData" and
 * "relatedCases", so both constants read the same key.
 */
package com.ibm.casemgmt.asa.ii.casepackage.impl.util;

/**
 * CasePackageConstants is a collection of constants that's used for reference by the entire application
 */
public class CasePackageConstants {
	/**
	 * JSON property names for the package's header values.
	 */
	public static final String FR_CASE_TITLE = "fraudCaseTitle";
	public static final String CLAIMANT_NAME = "claimantName";
	public static final String PAK_CREATE_DATE = "createDate";
	public static final String INVES_NAME = "investigatorName";
	public static final String FR_CASE_ID = "fraudCaseId";
	
	/**
	 * Property names for case documents, their comments and histories; CASE_DOC_PATH is
	 * capitalized "Path" unlike its neighbours and must keep that exact case.
	 */
	public static final String CASE_DOCS = "caseDocuments";
	public static final String CASE_DOC_DESC = "caseDocDescription";
	public static final String CASE_DOC_NAME = "caseDocTitle";
	public static final String CASE_DOC_CREATOR = "caseDocCreator";
	public static final String CASE_DOC_LMDATE = "caseDocDate";
	public static final String CASE_DOC_CONTENT = "caseDocContent";
	public static final String CASE_COMMENT_HIS = "caseCommentHistory";
	public static final String CASE_TASK_HIS = "caseTaskHistory";
	public static final String CASE_DOC_PATH = "Path";
	public static final String CASE_DOC_COMMENTS = "caseDocComments";
	public static final String CASE_DOC_NO_COMMENTS = "caseNoDocComments";
	/**
	 * Property names for a single comment entry.
	 */
	public static final String COMMENT_DATE = "commentDateCreated";
	public static final String COMMENT_CREATOR = "commentCreator";
	public static final String COMMENT_CONTENT = "commentContent";
	public static final String COMMENT_FILE_NAME = "commentFileName";
	public static final String CLICK_FILE_TIP = "clickTip";
	

	/**
	 * Type names that tell case comments, work item comments and case tasks apart in history data.
	 */
	public static final String CASE_COMMENT_HIS_TYPE = "CmAcmCaseComment";
	public static final String WORKITEM_COMMENT_HIS_TYPE = "CmAcmWorkItemComment";
	public static final String CASE_TASK_HIS_TYPE = "CmAcmCaseTask";

	/**
	 * The prefix contains spaces, so any code building file names from it gets names with spaces.
	 */
	public static final String CASE_PACKAGE_FILE_PREFIX = "temp case package";
	public static final String CASE_PACKAGE_TEMP_FILE_TYPE = "application/json";
	public static final String CASE_PACKAGE_PDF_FILE_TYPE = "application/pdf";
	/**
	 * The zip type is "multipart/x-zip", not "application/zip"; anything comparing content types
	 * must use this exact value.
	 */
	public static final String CASE_PACKAGE_ZIP_FILE_TYPE = "multipart/x-zip";

	// Review JSON section title
	public static final String CASE_DATA_TITLE = "caseData";
	/**
	 * Name and value keys for entries in the case data section; the related cases and custom
	 * properties groups below follow the same pattern.
	 */
	public static final String CASE_DATA_NAME = "caseDataName";
	public static final String CASE_DATA_VALUE = "caseDataValue";
	
	/**
	 * Same value as WIZARD_RELATED_CASES, which CasePackageRelatedCases uses to read the related
	 * case array.
	 */
	public static final String RELATED_CASES_TITLE = "relatedCases";
	public static final String RELATED_CASES_NAME = "relatedCasesName";
	public static final String RELATED_CASES_VALUE = "relatedCasesValue";
	
	/**
	 * Same value as WIZARD_CUSTOM_PROPERTIES.
	 */
	public static final String CUSTOM_PROPERTIES_TITLE = "customProperties";
	public static final String CUSTOM_PROPERTIES_NAME = "customPropertiesName";
	public static final String CUSTOM_PROPERTIES_VALUE = "customPropertiesValue";
	public static final String CUSTOM_PROPERTIES_COMMENTS = "customPropertiesComments";
	
	/**
	 * Both are read from the server handler params by CasePackageReviewPackage: caseId is
	 * required, while overviewComments falls back to a single space.
	 */
	public static final String CASE_ID = "caseId";
	public static final String OVERVIEW_COMMENT = "overviewComments";	

	/*
	 * Wizard Constants
	 */
	public static final String WIZARD_TITLE = "title";
	/**
	 * Key naming a step's server handler; its params sit under the next key.
	 */
	public static final String WIZARD_SERVER_Handler = "serverHandler";
	/**
	 * Both handlers shown read all their inputs from the object under this key with getJSONObject,
	 * and a step without it yields an empty element list from each.
	 */
	public static final String WIZARD_SERVER_HANDLER_PARAMS = "serverHandlerParams";
	/**
	 * Same value as CASE_DATA_TITLE.
	 */
	public static final String WIZARD_CASE_DATA = "caseData";
	public static final String WIZARD_CASE_TEMP_DATA = "tempData";
	public static final String WIZARD_FIELDS = "fields";
	/**
	 * Per-field keys: whether a field is checked, its display name and its value.
	 */
	public static final String WIZARD_CHECKED = "checked";
	public static final String WIZARD_DISPLAY_NAME = "displayName";
	public static final String WIZARD_VALUE = "value";
	public static final String WIZARD_RELATED_CASES = "relatedCases";
	public static final String WIZARD_CUSTOM_PROPERTIES = "customProperties";
	/**
	 * These constant names end differently from their values, which are "documents", "history" and
	 * "events".
	 */
	public static final String WIZARD_CUSTOM_DOCUMENTS = "documents";
	public static final String WIZARD_CUSTOM_HISTORY = "history";
	public static final String WIZARD_CUSTOM_EVENTS = "events";
	
	/**
	 * From here on the values are resource keys passed to ResourceFileUtil.getString, not display
	 * text; each needs a matching entry in the resource files.
	 */
	public static final String PDF_TITLE = "casepackage.title";
	public static final String PDF_TITLEID = "casepackage.titleId";
	public static final String PDF_OVERVIEWCOMMENTS = "casepackage.overviewComments";
	/**
	 * Outline keys give chapter titles; PDF_OUTLINE_RELATEDCASES titles the related cases chapter.
	 */
	public static final String PDF_OUTLINE_TITLE = "casepackage.outline.title";
	public static final String PDF_OUTLINE_CASEDATA = "casepackage.outline.caseData";
	public static final String PDF_OUTLINE_RELATEDCASES = "casepackage.outline.relatedCases";
	public static final String PDF_OUTLINE_CUSTOMPROPERTIES = "casepackage.outline.customProperties";
	/**
	 * Resource files must carry this key exactly as written, including the spelling
	 * "caseInfomation".
	 */
	public static final String PDF_OUTLINE_CASEINFO = "casepackage.outline.caseInfomation";
	public static final String PDF_OUTLINE_CASEDOCUMENTS = "casepackage.outline.caseDocuments";
	public static final String PDF_OUTLINE_CASECOMMENTS = "casepackage.outline.caseComments";
	public static final String PDF_OUTLINE_HISTORYOFACTION = "casepackage.outline.historyOfAction";
	public static final String PDF_OUTLINE_CASE_EVENTS = "casepackage.outline.caseEvents";
	/**
	 * Column header keys for the related cases table, listed in the order CasePackageRelatedCases
	 * adds its columns.
	 */
	public static final String PDF_RELATEDCASES_CASEID = "casepackage.relatedCases.caseId";
	public static final String PDF_RELATEDCASES_CASETYPE = "casepackage.relatedCases.caseType";
	public static final String PDF_RELATEDCASES_CREATEDDATE = "casepackage.relatedCases.createdDate";
	public static final String PDF_RELATEDCASES_COMMENTS = "casepackage.relatedCases.comments";
	/**
	 * Column header keys for the custom properties table: name, value and comments.
	 */
	public static final String PDF_CUSPROPERTIES_PROPERTYNAME = "casepackage.customProperties.propertyName";
	public static final String PDF_CUSPROPERTIES_VALUE = "casepackage.customProperties.value";
	public static final String PDF_CUSPROPERTIES_COMMENTS = "casepackage.customProperties.comments";
	/**
	 * Section and column keys for case documents; the comments, history of action and case events
	 * groups below each have a section key plus their column keys.
	 */
	public static final String PDF_CASEINFO_CASEDOCS = "casepackage.caseInfo.caseDocuments";
	public static final String PDF_CASEINFO_CASEDOCS_DATE = "casepackage.caseInfo.caseDocuments.date";
	public static final String PDF_CASEINFO_CASEDOCS_SUBMITTER = "casepackage.caseInfo.caseDocuments.submitter";
	public static final String PDF_CASEINFO_CASEDOCS_DOCNAME = "casepackage.caseInfo.caseDocuments.documentName";
	public static final String PDF_CASEINFO_CASEDOCS_VERSION = "casepackage.caseInfo.caseDocuments.version";	
	public static final String PDF_CASEINFO_CASECOMMENTS = "casepackage.caseInfo.caseComments";
	public static final String PDF_CASEINFO_CASECOMMENTS_DATE = "casepackage.caseInfo.caseComments.date";
	public static final String PDF_CASEINFO_CASECOMMENTS_SUBMITTER = "casepackage.caseInfo.caseComments.submitter";
	public static final String PDF_CASEINFO_CASECOMMENTS_COMMENTS = "casepackage.caseInfo.caseComments.comments";
	/**
	 * History of action and case events share the same four column suffixes: date, action, state
	 * and owner.
	 */
	public static final String PDF_CASEINFO_HISTORYOFACTION = "casepackage.caseInfo.historyOfAction";
	public static final String PDF_CASEINFO_HISTORYOFACTION_DATE = "casepackage.caseInfo.historyOfAction.date";
	public static final String PDF_CASEINFO_HISTORYOFACTION_ACTION = "casepackage.caseInfo.historyOfAction.action";
	public static final String PDF_CASEINFO_HISTORYOFACTION_STATE = "casepackage.caseInfo.historyOfAction.state";
	public static final String PDF_CASEINFO_HISTORYOFACTION_OWNER = "casepackage.caseInfo.historyOfAction.owner";
	public static final String PDF_CASEINFO_CASE_EVENTS = "casepackage.caseInfo.caseEvents";
	public static final String PDF_CASEINFO_CASE_EVENTS_DATE = "casepackage.caseInfo.caseEvents.date";
	public static final String PDF_CASEINFO_CASE_EVENTS_ACTION = "casepackage.caseInfo.caseEvents.action";
	public static final String PDF_CASEINFO_CASE_EVENTS_STATE = "casepackage.caseInfo.caseEvents.state";
	public static final String PDF_CASEINFO_CASE_EVENTS_OWNER = "casepackage.caseInfo.caseEvents.owner";	
}
