// Stand-in for the content engine's com.filenet.api.constants.CheckinType (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public final class CheckinType
{
	public static final CheckinType MAJOR_VERSION = new CheckinType(1, "MAJOR_VERSION");

	private final int value;
	private final String name;

	private CheckinType(int value, String name)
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
