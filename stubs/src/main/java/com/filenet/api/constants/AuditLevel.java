// Stand-in for the content engine's com.filenet.api.constants.AuditLevel (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum AuditLevel
{
	NONE, ENABLED;

	public int getValue()
	{
		return ordinal();
	}

	public static AuditLevel getInstanceFromInt(int value)
	{
		return value == ENABLED.getValue() ? ENABLED : NONE;
	}
}
