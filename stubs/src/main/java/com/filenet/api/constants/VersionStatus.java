// Stand-in for the content engine's com.filenet.api.constants.VersionStatus (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum VersionStatus
{
	/**
	 * The engine's VersionStatus also has IN_PROCESS with value 2, which this stub leaves out, so
	 * getValue never gives 2 here.
	 */
	RELEASED(1), RESERVATION(3), SUPERSEDED(4);

	private final int value;

	VersionStatus(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
