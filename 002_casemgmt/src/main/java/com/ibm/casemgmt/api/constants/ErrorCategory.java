/*
 * The categories a CaseMgmtException can carry; one exception may hold several at once, and
 * hasCategory tests for each.
 */
package com.ibm.casemgmt.api.constants;

/**
 * What kind of failure a CaseMgmtException reports.
 */
public enum ErrorCategory
{
	GENERAL_ERROR,
	NOT_FOUND,
	FORBIDDEN,
	OBJECT_STORE_NOT_FOUND,
	CASE_TYPE_NOT_FOUND,
	SOLUTION_FOLDER_NOT_FOUND,
	REINIT_STATUS_NOT_FOUND
}
