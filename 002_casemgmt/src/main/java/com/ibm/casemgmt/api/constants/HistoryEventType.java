/*
 * Each constant holds a fixed class name that stringValue() returns unchanged; name() gives the
 * Java constant name instead.
 */
package com.ibm.casemgmt.api.constants;

/**
 * The kinds of audit events in a case's history, each by its event class symbolic name.
 */
public enum HistoryEventType
{
	CREATION("CreationEvent"),
	CHANGE_STATE("ChangeStateEvent"),
	CHECKOUT("CheckoutEvent");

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
