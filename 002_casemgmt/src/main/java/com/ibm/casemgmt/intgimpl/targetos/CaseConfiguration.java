package com.ibm.casemgmt.intgimpl.targetos;

import com.filenet.api.property.Properties;

/**
 * The configuration of a deployed case type, kept in its case type folder's CmAcmConfiguration
 * property.
 */
public class CaseConfiguration
{
	private static final String CONFIGURATION_PROPERTY = "CmAcmConfiguration";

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
		String configuration = caseTypeFolderProps.isPropertyPresent(CONFIGURATION_PROPERTY)
			? caseTypeFolderProps.getStringValue(CONFIGURATION_PROPERTY) : null;
		return new Unmodifiable(configuration);
	}
}
