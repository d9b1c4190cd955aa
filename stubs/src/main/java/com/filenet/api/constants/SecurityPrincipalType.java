// Stand-in for the content engine's com.filenet.api.constants.SecurityPrincipalType (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public final class SecurityPrincipalType
{
	public static final SecurityPrincipalType USER = new SecurityPrincipalType(2000, "USER");
	public static final SecurityPrincipalType GROUP = new SecurityPrincipalType(2001, "GROUP");
	public static final SecurityPrincipalType UNKNOWN = new SecurityPrincipalType(2002, "UNKNOWN");
	private static final SecurityPrincipalType[] ALL = { USER, GROUP, UNKNOWN };

	private final int value;
	private final String name;

	private SecurityPrincipalType(int value, String name)
	{
		this.value = value;
		this.name = name;
	}

	public static SecurityPrincipalType getInstanceFromInt(int value)
	{
		for (SecurityPrincipalType each : ALL)
			if (each.value == value)
				return each;
		throw new IllegalArgumentException("no SecurityPrincipalType " + value);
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
