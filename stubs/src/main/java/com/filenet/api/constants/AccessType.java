// Stand-in for the content engine's com.filenet.api.constants.AccessType (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public final class AccessType
{
	public static final AccessType ALLOW = new AccessType(0, "ALLOW");
	public static final AccessType DENY = new AccessType(1, "DENY");

	private final int value;
	private final String name;

	private AccessType(int value, String name)
	{
		this.value = value;
		this.name = name;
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
