/*
 * stringValue() returns the fixed class name of each constant. For example, CASE_TASK gives
 * CmAcmCaseTask, which differs from name().
 */
package com.ibm.casemgmt.api.constants;

/**
 * The kinds of objects whose audit events make up a case's history, each by its class symbolic name.
 */
public enum HistoryObjectType
{
	CASE_FOLDER("CmAcmCaseFolder"),
	CASE_TASK("CmAcmCaseTask"),
	DOCUMENT("Document");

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
