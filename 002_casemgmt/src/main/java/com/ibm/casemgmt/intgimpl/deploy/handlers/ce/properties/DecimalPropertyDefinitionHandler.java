/*
 * Handler for CMIS decimal properties, deployed as engine Float64: the default is stored under
 * PropertyDefaultFloat64 as a double.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties;

import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;

import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDecimalDefinitionType;

/**
 * A property of type Float64 of a class.
 */
public class DecimalPropertyDefinitionHandler extends PropertyDefinitionHandler
{
	public DecimalPropertyDefinitionHandler(DeploymentHandlerContext handlerCtx, PropertyTemplateHandler propTemplHandler, CmisPropertyDecimalDefinitionType cmisPropDef)
	{
		super(propTemplHandler, cmisPropDef);
	}

	@Override
	protected String getKind()
	{
		return "Float64";
	}

	@Override
	protected Object convertDefaultValue(Object sdfValue)
	{
		// BigDecimal to double can round; 12.50 gives 12.5, and a value with more digits than a
		// double holds is rounded to the nearest double.
		return ((java.math.BigDecimal) sdfValue).doubleValue();
	}
}
