/*
 * Handler for Boolean properties: the default value is stored under PropertyDefaultBoolean without
 * conversion.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties;

import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;

import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyBooleanDefinitionType;

/**
 * A property of type Boolean of a class.
 */
public class BooleanPropertyDefinitionHandler extends PropertyDefinitionHandler
{
	/**
	 * handlerCtx is accepted for the common constructor shape but not passed to the base class.
	 */
	public BooleanPropertyDefinitionHandler(DeploymentHandlerContext handlerCtx, PropertyTemplateHandler propTemplHandler, CmisPropertyBooleanDefinitionType cmisPropDef)
	{
		super(propTemplHandler, cmisPropDef);
	}

	@Override
	protected String getKind()
	{
		return "Boolean";
	}

	@Override
	protected Object convertDefaultValue(Object sdfValue)
	{
		// The CMIS value is already a Boolean, so it is returned as it is.
		return sdfValue;
	}
}
