/*
 * Wraps a case type folder's stored configuration text in a read-only holder.
 * getUnmodifiableInstance reads the property once and keeps its string, or null when the property
 * is not among the fetched folder properties.
 */
package com.ibm.casemgmt.intgimpl.targetos;

import com.filenet.api.property.Properties;
import com.ibm.casemgmt.intgimpl.CEConstants;

/**
 * The configuration of a deployed case type, kept in its case type folder's CmAcmConfiguration
 * property.
 */
public class CaseConfiguration
{
	/** A configuration that cannot be changed. */
	public static final class Unmodifiable
	{
		private final String configuration;

		private Unmodifiable(String configuration)
		{
			this.configuration = configuration;
		}
	}

	/** The configuration in the given folder properties; none when the property is absent. */
	public static Unmodifiable getUnmodifiableInstance(Properties caseTypeFolderProps)
	{
		// Guarding with isPropertyPresent lets folder properties fetched without this property
		// give a null configuration.
		String configuration = caseTypeFolderProps.isPropertyPresent(CEConstants.CASE_CONFIGURATION_PROPERTY_NAME)
			? caseTypeFolderProps.getStringValue(CEConstants.CASE_CONFIGURATION_PROPERTY_NAME) : null;
		return new Unmodifiable(configuration);
	}
}
