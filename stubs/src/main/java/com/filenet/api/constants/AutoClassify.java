// Stand-in for the content engine's com.filenet.api.constants.AutoClassify (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum AutoClassify
{
	AUTO_CLASSIFY(1), DO_NOT_AUTO_CLASSIFY(0);

	private final int value;

	AutoClassify(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
