/*
 * Static factory whose createHandler gives callers outside this package a PropertyTemplateHandler,
 * whose constructor is package-private.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties;

import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;

import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDefinitionType;

/**
 * Makes the handler of a top-level property's template.
 */
public final class PropertyTemplateHandlerFactory
{
	/**
	 * No instances; only the static method is used.
	 */
	private PropertyTemplateHandlerFactory() {}

	public static PropertyTemplateHandler createHandler(DeploymentHandlerContext handlerCtx, CmisPropertyDefinitionType cmisPropDef)
	{
		return new PropertyTemplateHandler(handlerCtx, cmisPropDef);
	}
}
