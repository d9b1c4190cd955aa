/*
 * A thin wrapper that reads the value from the engine property on each getValue call, with no
 * conversion of its type.
 */
package com.ibm.casemgmt.api.properties;

import com.filenet.api.property.Property;

/**
 * One property of a case management object.
 */
public class CaseMgmtProperty
{
	private final Property property;

	public CaseMgmtProperty(Property property)
	{
		this.property = property;
	}

	/** The value, or null when the property is not set. */
	public Object getValue()
	{
		return property.getObjectValue();
	}
}
