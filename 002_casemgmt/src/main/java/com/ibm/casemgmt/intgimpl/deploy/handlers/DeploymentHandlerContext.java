/*
 * Declares everything a deployment handler reads about the current deployment. Delegating
 * implements each getter by forwarding it to delegate(), so a nested context only has to supply
 * delegate() and override what it adds or changes. OneBPMContext describes the process
 * application; hasOneBPMContext tells whether getRequiredOneBPMContext may be called.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers;

import com.ibm.casemgmt.api.objectref.FolderReference;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.deploy.DeploymentLogger;
import com.ibm.casemgmt.intgimpl.designos.ConnectionDefinitionDocument;
import com.ibm.casemgmt.intgimpl.targetos.SolutionConfiguration;

/**
 * What a deployment handler works with: the design and target object stores, the solution, its
 * configuration, the connection definition and the deployment log.
 */
public interface DeploymentHandlerContext
{
	ObjectStoreReference getTargetObjectStore();

	ObjectStoreReference getSourceObjectStore();

	String getSolutionName();

	SolutionConfiguration getSolutionConfiguration();

	ConnectionDefinitionDocument.Unmodifiable getUnmodifiableConnectionDefinition();

	DeploymentLogger getDeploymentLogger();

	/**
	 * Check this before calling getRequiredOneBPMContext, which fails when the solution has no BPM
	 * context.
	 */
	boolean hasOneBPMContext();

	/** The solution's BPM process application; fails when the solution has none. */
	OneBPMContext getRequiredOneBPMContext();

	/** The class a document type of the solution definition is deployed as, or null when it is none of the solution's. */
	String lookupEffectiveDocumentTypeSymbolicName(String sdfSymbolicName);

	/** The solution's deployment folder in the target object store. */
	FolderReference getSolutionFolderReference();

	/** A context that hands everything on to another one. */
	public interface Delegating extends DeploymentHandlerContext
	{
		/**
		 * The only method an implementation must write; each default below calls it again on every
		 * use.
		 */
		DeploymentHandlerContext delegate();

		/**
		 * The defaults are plain forwards, so a chain of delegating contexts ends in the first
		 * context that is not itself delegating.
		 */
		default ObjectStoreReference getTargetObjectStore()
		{
			return delegate().getTargetObjectStore();
		}

		default ObjectStoreReference getSourceObjectStore()
		{
			return delegate().getSourceObjectStore();
		}

		default String getSolutionName()
		{
			return delegate().getSolutionName();
		}

		default SolutionConfiguration getSolutionConfiguration()
		{
			return delegate().getSolutionConfiguration();
		}

		default ConnectionDefinitionDocument.Unmodifiable getUnmodifiableConnectionDefinition()
		{
			return delegate().getUnmodifiableConnectionDefinition();
		}

		default DeploymentLogger getDeploymentLogger()
		{
			return delegate().getDeploymentLogger();
		}

		default boolean hasOneBPMContext()
		{
			return delegate().hasOneBPMContext();
		}

		default OneBPMContext getRequiredOneBPMContext()
		{
			return delegate().getRequiredOneBPMContext();
		}

		default String lookupEffectiveDocumentTypeSymbolicName(String sdfSymbolicName)
		{
			return delegate().lookupEffectiveDocumentTypeSymbolicName(sdfSymbolicName);
		}

		default FolderReference getSolutionFolderReference()
		{
			return delegate().getSolutionFolderReference();
		}
	}

	/** The BPM process application and snapshot a solution is integrated with. */
	public interface OneBPMContext
	{
		String getApplicationName();

		String getApplicationAcronym();

		String getSnapshotId();
	}
}
