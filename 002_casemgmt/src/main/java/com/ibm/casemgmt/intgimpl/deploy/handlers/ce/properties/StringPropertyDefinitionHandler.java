/*
 * Handles a String-typed property definition of a class by passing it and its template handler to
 * PropertyDefinitionHandler.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties;

import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;

import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyStringDefinitionType;

/**
 * A property of type String of a class.
 */
public class StringPropertyDefinitionHandler extends PropertyDefinitionHandler
{
	public StringPropertyDefinitionHandler(DeploymentHandlerContext handlerCtx, PropertyTemplateHandler propTemplHandler, CmisPropertyStringDefinitionType cmisPropDef)
	{
		super(propTemplHandler, cmisPropDef);
	}

	@Override
	protected String getKind()
	{
		return "String";
	}

	/**
	 * No conversion: a String default from the solution definition is returned exactly as given.
	 */
	@Override
	protected Object convertDefaultValue(Object sdfValue)
	{
		return sdfValue;
	}
}
