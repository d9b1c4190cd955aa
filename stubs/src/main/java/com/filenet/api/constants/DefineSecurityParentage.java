// Stand-in for the content engine's com.filenet.api.constants.DefineSecurityParentage (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum DefineSecurityParentage
{
	DEFINE_SECURITY_PARENTAGE(1), DO_NOT_DEFINE_SECURITY_PARENTAGE(0);

	private final int value;

	DefineSecurityParentage(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
