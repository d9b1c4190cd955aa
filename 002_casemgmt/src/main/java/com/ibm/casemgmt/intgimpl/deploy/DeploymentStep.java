/*
 * Wraps step work so that failures become deployment-log errors instead of exceptions. Subclasses
 * supply doStepWork and callers run it through carryOutStep.
 */
package com.ibm.casemgmt.intgimpl.deploy;

import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ContinuableStepException;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentContinuationLevel;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One unit of deployment work. An error inside it is written to the deployment log and the step
 * ends, so deployment goes on with the next one; only a continuable error of a level this step is
 * not for (NEXT_ANY_STEP is every step's) goes on to the enclosing step.
 */
public abstract class DeploymentStep
{
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

	private final DeploymentHandlerContext handlerCtx;
	private final List<DeploymentContinuationLevel> levels;

	public DeploymentStep(DeploymentHandlerContext handlerCtx, DeploymentContinuationLevel... levels)
	{
		this.handlerCtx = handlerCtx;
		// A fixed-size view of the varargs array; a step built with no levels absorbs only
		// NEXT_ANY_STEP.
		this.levels = Arrays.asList(levels);
	}

	protected abstract void doStepWork();

	public void carryOutStep()
	{
		try
		{
			doStepWork();
		}
		catch (ContinuableStepException e)
		{
			DeploymentContinuationLevel level = e.getDeploymentContinuationLevel();
			// Rethrown without logging, so the error is logged only once, by whichever step takes
			// it.
			if (level != DeploymentContinuationLevel.NEXT_ANY_STEP && !levels.contains(level))
				throw e;
			handlerCtx.getDeploymentLogger().error(logger, e.getLocalizedMessage(), e.getCause());
		}
		catch (CaseMgmtException e)
		{
			// The log gets the exception's cause, which is null when there is none, and not the
			// exception itself.
			handlerCtx.getDeploymentLogger().error(logger, e.getLocalizedMessage(), e.getCause());
		}
		catch (RuntimeException e)
		{
			handlerCtx.getDeploymentLogger().error(logger, DepLog.text("A0087E.UNEXPECTED_ERROR"), e);
		}
	}
}
