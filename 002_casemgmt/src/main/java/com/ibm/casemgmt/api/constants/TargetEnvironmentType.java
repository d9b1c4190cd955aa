/*
 * Gives each environment use a stored integer code, and fromIntValue turns a code back into its
 * constant.
 */
package com.ibm.casemgmt.api.constants;

import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;

/**
 * The use of a target environment: DEVELOPMENT (0) or PRODUCTION (1).
 */
public enum TargetEnvironmentType
{
	DEVELOPMENT(0),
	PRODUCTION(1);

	private final int intValue;

	private TargetEnvironmentType(int intValue)
	{
		this.intValue = intValue;
	}

	public int intValue()
	{
		return intValue;
	}

	/**
	 * 1 gives PRODUCTION; any code other than 0 or 1, such as -1, throws A0004E naming
	 * targetEnvironmentType.
	 */
	public static TargetEnvironmentType fromIntValue(int value)
	{
		for (TargetEnvironmentType type : values())
			if (type.intValue == value)
				return type;
		throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0004E.ARGUMENT_INVALID_VALUE", "targetEnvironmentType", value);
	}
}
