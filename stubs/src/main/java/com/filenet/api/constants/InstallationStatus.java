// Stand-in for the content engine's com.filenet.api.constants.InstallationStatus (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum InstallationStatus
{
	INSTALLED, UNINSTALLED;

	public int getValue()
	{
		return ordinal();
	}

	public static InstallationStatus getInstanceFromInt(int value)
	{
		for (InstallationStatus each : values())
		{
			if (each.getValue() == value)
				return each;
		}
		throw new IllegalArgumentException("no InstallationStatus " + value);
	}
}
