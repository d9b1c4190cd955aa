// Stand-in for the content engine's com.filenet.api.constants.InstallationStatus (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public final class InstallationStatus
{
	public static final InstallationStatus INSTALLED = new InstallationStatus(0, "INSTALLED");
	public static final InstallationStatus UNINSTALLED = new InstallationStatus(1, "UNINSTALLED");
	private static final InstallationStatus[] ALL = { INSTALLED, UNINSTALLED };

	private final int value;
	private final String name;

	private InstallationStatus(int value, String name)
	{
		this.value = value;
		this.name = name;
	}

	public static InstallationStatus getInstanceFromInt(int value)
	{
		for (InstallationStatus each : ALL)
			if (each.value == value)
				return each;
		throw new IllegalArgumentException("no InstallationStatus " + value);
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
