/*
 * Static factory for ChoiceListHandler, whose constructor is package-private.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.ce.choicelist;

import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;
import com.ibm.xmlns.prod.ecm.acm.sdf.ChoiceListDefinitionType;

/**
 * Makes the handler of a choice list of the solution definition.
 */
public final class ChoiceListHandlerFactory
{
	private ChoiceListHandlerFactory() {}

	public static ChoiceListHandler gethandler(DeploymentHandlerContext handlerCtx, ChoiceListDefinitionType choiceListDef)
	{
		// Always returns a new handler; nothing is cached.
		return new ChoiceListHandler(handlerCtx, choiceListDef);
	}
}
