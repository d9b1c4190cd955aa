package com.ibm.casemgmt.api.constants;

/**
 * The kinds of audit events in a case's history, each by its event class symbolic name.
 */
public enum HistoryEventType
{
	CREATION("CreationEvent"),
	UPDATE("UpdateEvent"),
	CHANGE_STATE("ChangeStateEvent"),
	CHECKIN("CheckinEvent"),
	CHECKOUT("CheckoutEvent"),
	DELETION("DeletionEvent"),
	CASE_FILE("CmAcmCaseFileEvent"),
	CASE_UNFILE("CmAcmCaseUnfileEvent"),
	CASE_RELATED("CmAcmCaseRelatedEvent");

	private final String symbolicName;

	private HistoryEventType(String symbolicName)
	{
		this.symbolicName = symbolicName;
	}

	public String stringValue()
	{
		return symbolicName;
	}
}
