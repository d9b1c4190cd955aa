/*
 * Formats bundle messages with their display key in the current user context's locale; detail
 * sends one to the deployment logger of a handler context.
 */
package com.ibm.casemgmt.intgimpl.deploy;

import com.filenet.api.util.UserContext;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;
import com.ibm.casemgmt.intgimpl.messages.Message;

import org.apache.commons.logging.Log;

/**
 * Writes a message of the message bundle, in the user's locale, to the deployment log.
 */
public final class DepLog
{
	private DepLog() {}

	public static void detail(Log log, DeploymentHandlerContext handlerCtx, String msgKey, Object... args)
	{
		handlerCtx.getDeploymentLogger().detail(log, text(msgKey, args));
	}

	/** The message with its display key, in the user's locale. */
	public static String text(String msgKey, Object... args)
	{
		// Needs a UserContext on the calling thread, because the locale is taken from it.
		return new Message(msgKey, args).getFormattedTextWithDisplayKey(UserContext.get().getLocale());
	}
}
