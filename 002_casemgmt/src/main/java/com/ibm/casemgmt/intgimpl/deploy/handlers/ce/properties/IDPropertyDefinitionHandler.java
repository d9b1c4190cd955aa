/*
 * Handler for Id properties: the CMIS default string is parsed into an engine Id and stored under
 * PropertyDefaultId.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties;

import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;

import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyIdDefinitionType;

/**
 * A property of type Id of a class.
 */
public class IDPropertyDefinitionHandler extends PropertyDefinitionHandler
{
	public IDPropertyDefinitionHandler(DeploymentHandlerContext handlerCtx, PropertyTemplateHandler propTemplHandler, CmisPropertyIdDefinitionType cmisPropDef)
	{
		super(propTemplHandler, cmisPropDef);
	}

	@Override
	protected String getKind()
	{
		return "Id";
	}

	@Override
	protected Object convertDefaultValue(Object sdfValue)
	{
		// A string that is not a valid GUID makes the Id constructor throw during
		// deployToObjectStore.
		return new com.filenet.api.util.Id((String) sdfValue);
	}
}
