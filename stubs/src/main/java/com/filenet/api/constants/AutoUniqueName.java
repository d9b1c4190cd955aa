// Stand-in for the content engine's com.filenet.api.constants.AutoUniqueName (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public final class AutoUniqueName
{
	public static final AutoUniqueName AUTO_UNIQUE = new AutoUniqueName(1, "AUTO_UNIQUE");
	public static final AutoUniqueName NOT_AUTO_UNIQUE = new AutoUniqueName(0, "NOT_AUTO_UNIQUE");

	private final int value;
	private final String name;

	private AutoUniqueName(int value, String name)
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
