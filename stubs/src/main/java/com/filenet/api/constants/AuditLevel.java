// Stand-in for the content engine's com.filenet.api.constants.AuditLevel (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public final class AuditLevel
{
	public static final AuditLevel NONE = new AuditLevel(0, "NONE");
	public static final AuditLevel ENABLED = new AuditLevel(1, "ENABLED");

	private final int value;
	private final String name;

	private AuditLevel(int value, String name)
	{
		this.value = value;
		this.name = name;
	}

	public static AuditLevel getInstanceFromInt(int value)
	{
		return value == ENABLED.value ? ENABLED : NONE;
	}

	public int getValue()
	{
		return value;
	}

	public String toString()
	{
		return name;
	}
}
