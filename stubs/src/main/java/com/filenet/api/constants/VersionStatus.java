// Stand-in for the content engine's com.filenet.api.constants.VersionStatus (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public final class VersionStatus
{
	public static final VersionStatus RELEASED = new VersionStatus(1, "RELEASED");
	public static final VersionStatus RESERVATION = new VersionStatus(3, "RESERVATION");
	public static final VersionStatus SUPERSEDED = new VersionStatus(4, "SUPERSEDED");

	private final int value;
	private final String name;

	private VersionStatus(int value, String name)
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
