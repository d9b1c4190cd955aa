/*
 * Pairs each repository kind with a stored integer code and a display string. fromIntValue turns a
 * stored code back into its constant.
 */
package com.ibm.casemgmt.api.constants;

import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;

/**
 * The repository a target environment stores its cases in: P8 (0) or CM8 (1).
 */
public enum IntegrationType
{
	P8(0, "P8"),
	CM8(1, "CM8");

	private final int intValue;
	private final String stringValue;

	private IntegrationType(int intValue, String stringValue)
	{
		this.intValue = intValue;
		this.stringValue = stringValue;
	}

	public int intValue()
	{
		return intValue;
	}

	public String stringValue()
	{
		return stringValue;
	}

	/**
	 * Searches the constants in order. 1 gives CM8; any code other than 0 or 1, such as 2, throws
	 * A0004E naming integrationType and the value.
	 */
	public static IntegrationType fromIntValue(int value)
	{
		for (IntegrationType type : values())
			if (type.intValue == value)
				return type;
		throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0004E.ARGUMENT_INVALID_VALUE", "integrationType", value);
	}
}
