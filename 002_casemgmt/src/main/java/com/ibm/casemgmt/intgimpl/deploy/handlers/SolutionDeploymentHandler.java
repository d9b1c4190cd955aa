/*
 * Base of solution-level handlers; deploy and postDeploy are empty hooks for subclasses to
 * override. SubHandlerContextImpl lets sub-handlers share this handler's context through
 * DeploymentHandlerContext.Delegating.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers;

/**
 * A handler of one part of a solution's deployment.
 */
public abstract class SolutionDeploymentHandler
{
	protected final DeploymentHandlerContext handlerCtx;

	protected SolutionDeploymentHandler(DeploymentHandlerContext handlerCtx)
	{
		this.handlerCtx = handlerCtx;
	}

	public void deploy()
	{
	}

	public void postDeploy()
	{
	}

	/** A context for sub-handlers that hands everything on to this handler's context. */
	public class SubHandlerContextImpl implements DeploymentHandlerContext.Delegating
	{
		public DeploymentHandlerContext delegate()
		{
			return handlerCtx;
		}
	}
}
