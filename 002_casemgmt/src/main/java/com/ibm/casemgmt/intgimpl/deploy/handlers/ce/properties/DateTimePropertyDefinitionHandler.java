/*
 * Handler for DateTime properties: the CMIS default, an XMLGregorianCalendar, is stored under
 * PropertyDefaultDateTime as a java.util.Date.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties;

import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;

import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDateTimeDefinitionType;

/**
 * A property of type DateTime of a class.
 */
public class DateTimePropertyDefinitionHandler extends PropertyDefinitionHandler
{
	public DateTimePropertyDefinitionHandler(DeploymentHandlerContext handlerCtx, PropertyTemplateHandler propTemplHandler, CmisPropertyDateTimeDefinitionType cmisPropDef)
	{
		super(propTemplHandler, cmisPropDef);
	}

	@Override
	protected String getKind()
	{
		return "DateTime";
	}

	@Override
	protected Object convertDefaultValue(Object sdfValue)
	{
		// Goes through GregorianCalendar, so the instant is kept and the time zone is dropped from
		// the stored value.
		return ((javax.xml.datatype.XMLGregorianCalendar) sdfValue).toGregorianCalendar().getTime();
	}
}
