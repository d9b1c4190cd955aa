package com.ibm.casemgmt.intgimpl.deploy.handlers;

import com.ibm.casemgmt.api.objectref.FolderReference;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.deploy.DeploymentLogger;
import com.ibm.casemgmt.intgimpl.designos.ConnectionDefinitionDocument;
import com.ibm.casemgmt.intgimpl.targetos.SolutionConfiguration;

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
	public class SubHandlerContextImpl implements DeploymentHandlerContext
	{
		public ObjectStoreReference getTargetObjectStore()
		{
			return handlerCtx.getTargetObjectStore();
		}

		public ObjectStoreReference getSourceObjectStore()
		{
			return handlerCtx.getSourceObjectStore();
		}

		public String getSolutionName()
		{
			return handlerCtx.getSolutionName();
		}

		public SolutionConfiguration getSolutionConfiguration()
		{
			return handlerCtx.getSolutionConfiguration();
		}

		public ConnectionDefinitionDocument.Unmodifiable getUnmodifiableConnectionDefinition()
		{
			return handlerCtx.getUnmodifiableConnectionDefinition();
		}

		public DeploymentLogger getDeploymentLogger()
		{
			return handlerCtx.getDeploymentLogger();
		}

		public boolean hasOneBPMContext()
		{
			return handlerCtx.hasOneBPMContext();
		}

		public OneBPMContext getRequiredOneBPMContext()
		{
			return handlerCtx.getRequiredOneBPMContext();
		}

		public String lookupEffectiveDocumentTypeSymbolicName(String sdfSymbolicName)
		{
			return handlerCtx.lookupEffectiveDocumentTypeSymbolicName(sdfSymbolicName);
		}

		public FolderReference getSolutionFolderReference()
		{
			return handlerCtx.getSolutionFolderReference();
		}
	}
}
