// Stand-in for the content engine's com.filenet.api.constants.ReservationType (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public final class ReservationType
{
	public static final ReservationType EXCLUSIVE = new ReservationType(1, "EXCLUSIVE");

	private final int value;
	private final String name;

	private ReservationType(int value, String name)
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
