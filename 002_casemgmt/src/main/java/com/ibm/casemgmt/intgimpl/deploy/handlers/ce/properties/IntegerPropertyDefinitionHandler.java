/*
 * Handler for CMIS integer properties, deployed as Integer32: the default is stored under
 * PropertyDefaultInteger32 as an int.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties;

import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;

import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyIntegerDefinitionType;

/**
 * A property of type Integer32 of a class.
 */
public class IntegerPropertyDefinitionHandler extends PropertyDefinitionHandler
{
	public IntegerPropertyDefinitionHandler(DeploymentHandlerContext handlerCtx, PropertyTemplateHandler propTemplHandler, CmisPropertyIntegerDefinitionType cmisPropDef)
	{
		super(propTemplHandler, cmisPropDef);
	}

	@Override
	protected String getKind()
	{
		return "Integer32";
	}

	@Override
	protected Object convertDefaultValue(Object sdfValue)
	{
		// BigInteger.intValue keeps only the low 32 bits, so 2147483648 gives -2147483648.
		return ((java.math.BigInteger) sdfValue).intValue();
	}
}
