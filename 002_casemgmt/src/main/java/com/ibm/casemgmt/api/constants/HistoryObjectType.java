package com.ibm.casemgmt.api.constants;

/**
 * The kinds of objects whose audit events make up a case's history, each by its class symbolic name.
 */
public enum HistoryObjectType
{
	CASE_FOLDER("CmAcmCaseFolder"),
	CASE_SUBFOLDER("CmAcmCaseSubfolder"),
	CASE_TASK("CmAcmCaseTask"),
	DOCUMENT("Document"),
	CASE_COMMENT("CmAcmCaseComment"),
	TASK_COMMENT("CmAcmTaskComment"),
	VERSION_SERIES_COMMENT("CmAcmVersionSeriesComment"),
	WORK_ITEM_COMMENT("CmAcmWorkItemComment");

	private final String symbolicName;

	private HistoryObjectType(String symbolicName)
	{
		this.symbolicName = symbolicName;
	}

	public String stringValue()
	{
		return symbolicName;
	}
}
