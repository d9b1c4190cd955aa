// Stand-in for the content engine's com.filenet.api.constants.DefineSecurityParentage (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public final class DefineSecurityParentage
{
	public static final DefineSecurityParentage DEFINE_SECURITY_PARENTAGE = new DefineSecurityParentage(1, "DEFINE_SECURITY_PARENTAGE");
	public static final DefineSecurityParentage DO_NOT_DEFINE_SECURITY_PARENTAGE = new DefineSecurityParentage(0, "DO_NOT_DEFINE_SECURITY_PARENTAGE");

	private final int value;
	private final String name;

	private DefineSecurityParentage(int value, String name)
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
