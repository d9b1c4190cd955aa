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
		Message msg = new Message(msgKey, args);
		handlerCtx.getDeploymentLogger().detail(log, msg.getFormattedTextWithDisplayKey(UserContext.get().getLocale()));
	}
}
