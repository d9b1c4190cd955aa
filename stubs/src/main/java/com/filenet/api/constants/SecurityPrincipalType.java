// Stand-in for the content engine's com.filenet.api.constants.SecurityPrincipalType (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum SecurityPrincipalType
{
	USER(2000), GROUP(2001), UNKNOWN(2002);

	private final int value;

	SecurityPrincipalType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	public static SecurityPrincipalType getInstanceFromInt(int value)
	{
		for (SecurityPrincipalType each : values())
		{
			if (each.getValue() == value)
				return each;
		}
		throw new IllegalArgumentException("no SecurityPrincipalType " + value);
	}
}
