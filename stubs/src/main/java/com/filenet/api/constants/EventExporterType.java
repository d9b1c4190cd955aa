// Stand-in for the content engine's com.filenet.api.constants.EventExporterType (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum EventExporterType
{
	HISTORY, ANALYSIS, SIMULATION;

	public int getValue()
	{
		return ordinal();
	}

	public static EventExporterType getInstanceFromInt(int value)
	{
		for (EventExporterType each : values())
		{
			if (each.getValue() == value)
				return each;
		}
		throw new IllegalArgumentException("no EventExporterType " + value);
	}
}
