// Stand-in for the content engine's com.filenet.api.constants.RefreshMode (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public final class RefreshMode
{
	public static final RefreshMode REFRESH = new RefreshMode(0, "REFRESH");
	public static final RefreshMode NO_REFRESH = new RefreshMode(1, "NO_REFRESH");

	private final int value;
	private final String name;

	private RefreshMode(int value, String name)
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
