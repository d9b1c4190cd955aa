// Stand-in for the content engine's com.filenet.api.constants.ReservationType (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum ReservationType
{
	EXCLUSIVE(1);

	private final int value;

	ReservationType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
