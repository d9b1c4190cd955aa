/*
 * Carries a deployment error together with the level at which deployment may go on. Both factory
 * methods build a Message from a key and arguments; one of them also keeps the underlying cause.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers;

import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.intgimpl.messages.Message;

/**
 * A deployment error after which deployment goes on with the next item of its level (see
 * DeploymentStep).
 */
public class ContinuableStepException extends CaseMgmtException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Read back through getDeploymentContinuationLevel.
	 */
	private final DeploymentContinuationLevel level;

	private ContinuableStepException(DeploymentContinuationLevel level, Message message, Throwable cause)
	{
		super(message, cause);
		this.level = level;
	}

	/**
	 * Used when no underlying exception exists; the cause is left null.
	 */
	public static ContinuableStepException createContinuableStepException(DeploymentContinuationLevel level, String msgKey, Object... args)
	{
		return new ContinuableStepException(level, new Message(msgKey, args), null);
	}

	/**
	 * The cause comes before the varargs so that it is not taken as one of the message arguments.
	 */
	public static ContinuableStepException createContinuableStepException(DeploymentContinuationLevel level, String msgKey, Throwable cause, Object... args)
	{
		return new ContinuableStepException(level, new Message(msgKey, args), cause);
	}

	public DeploymentContinuationLevel getDeploymentContinuationLevel()
	{
		return level;
	}
}
