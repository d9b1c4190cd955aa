// Stand-in for the content engine's com.filenet.api.constants.AutoClassify (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public final class AutoClassify
{
	public static final AutoClassify AUTO_CLASSIFY = new AutoClassify(1, "AUTO_CLASSIFY");
	public static final AutoClassify DO_NOT_AUTO_CLASSIFY = new AutoClassify(0, "DO_NOT_AUTO_CLASSIFY");

	private final int value;
	private final String name;

	private AutoClassify(int value, String name)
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
