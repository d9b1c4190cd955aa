// Stand-in for the content engine's com.filenet.api.constants.EventExporterType (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public final class EventExporterType
{
	public static final EventExporterType HISTORY = new EventExporterType(0, "HISTORY");
	public static final EventExporterType ANALYSIS = new EventExporterType(1, "ANALYSIS");
	public static final EventExporterType SIMULATION = new EventExporterType(2, "SIMULATION");
	private static final EventExporterType[] ALL = { HISTORY, ANALYSIS, SIMULATION };

	private final int value;
	private final String name;

	private EventExporterType(int value, String name)
	{
		this.value = value;
		this.name = name;
	}

	public static EventExporterType getInstanceFromInt(int value)
	{
		for (EventExporterType each : ALL)
			if (each.value == value)
				return each;
		throw new IllegalArgumentException("no EventExporterType " + value);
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
