/*
 * Wraps the content-engine properties of a fetched object. It hands out each property, by symbolic
 * name, wrapped in a CaseMgmtProperty.
 */
package com.ibm.casemgmt.api;

import com.filenet.api.property.Properties;
import com.ibm.casemgmt.api.properties.CaseMgmtProperty;

/**
 * The properties of a case management object, as fetched.
 */
public class CaseMgmtProperties
{
	private final Properties properties;

	CaseMgmtProperties(Properties properties)
	{
		this.properties = properties;
	}

	/** A property by symbolic name; one that was not fetched fails as in the content engine. */
	public CaseMgmtProperty get(String name)
	{
		// A new wrapper is built on every call.
		return new CaseMgmtProperty(properties.get(name));
	}
}
