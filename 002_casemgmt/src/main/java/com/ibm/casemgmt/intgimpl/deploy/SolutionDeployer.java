/*
 * Deploy runs inside DeploymentLogger.run. It builds a Context that serves the handlers the store
 * references, the connection definition, the logger and the solution data, then drives the root
 * handler through labelling, preprocessing, validation and deployment, checking for early
 * termination between phases, and finally runs the pages handler. Root phases run outside any
 * DeploymentStep, so an exception there stops the rest and fails the activity, while the two pages
 * phases run in their own steps and only log their errors.
 */
package com.ibm.casemgmt.intgimpl.deploy;

import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.VersionSeries;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.objectref.FolderReference;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.TerminationCallback;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.callcache.ConnectionDefinitionCallCache;
import com.ibm.casemgmt.intgimpl.deploy.handlers.PagesHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.RootSolutionHandler;
import com.ibm.casemgmt.intgimpl.designos.ConnectionDefinitionDocument;
import com.ibm.casemgmt.intgimpl.jaxb.JAXBSingleton;
import com.ibm.casemgmt.intgimpl.targetos.SolutionConfiguration;
import com.ibm.casemgmt.intgimpl.targetos.SolutionDeploymentFolder;
import com.ibm.xmlns.prod.ecm.acm.sdf.OneBPMIntegrationInfoType;
import com.ibm.xmlns.prod.ecm.acm.sdf.SolutionType;

import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Deploys a solution from its solution definition into the target object store: the root handler
 * (choice lists, properties, document, case and task classes, process configuration) and the pages
 * handler run in turn, every entry goes to the deployment log pair, and the deployment activity
 * ends completed (1), completed with warnings (3) or failed (2: errors were logged, or a handler
 * stopped with an error).
 */
public final class SolutionDeployer
{
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

	private final ObjectStoreReference sourceOS;
	private final String connDefName;
	private final Id sdfVsId;
	/**
	 * Already parsed by the caller; the Context takes the prefix and the BPM integration info from
	 * it.
	 */
	private final SolutionType solutionType;
	private final ObjectStoreReference targetOS;
	private final SolutionDeploymentFolder.ActivitiesManager actsMgr;
	private final String rulesPersistanceLocale;
	private final TerminationCallback terminationCallback;

	/** Reads the solution definition: the current version of its version series and its first content element. */
	public static final class Helper
	{
		private final Document sdfDoc;

		public Helper(ObjectStoreReference sourceOS, Id sdfVsId)
		{
			// Fetches eagerly in the constructor; engine failures here are not wrapped, unlike
			// those of getSolutionType.
			VersionSeries vs = Factory.VersionSeries.fetchInstance(sourceOS.getFetchlessCEObject(), sdfVsId, null);
			sdfDoc = (Document) vs.get_CurrentVersion();
		}

		public Document getSDFDoc()
		{
			return sdfDoc;
		}

		/** The solution of the definition (A0064E when it cannot be read). */
		public SolutionType getSolutionType()
		{
			// Parses the first content element on every call and closes the stream; a root of
			// another type fails the cast and is reported as A0064E too.
			try (InputStream in = sdfDoc.accessContentStream(0))
			{
				return (SolutionType) JAXBSingleton.getSingleton().getContentFromStream(in);
			}
			catch (Exception e)
			{
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0064E.FETCH_SDF_DOC_FAILED", e, new Object[] { sdfDoc.get_Name() });
			}
		}
	}

	public SolutionDeployer(ObjectStoreReference sourceOS, String connDefName, Id sdfDocId, Id sdfVsId, SolutionType solutionType,
		ObjectStoreReference targetOS, SolutionDeploymentFolder.ActivitiesManager actsMgr, String rulesPersistanceLocale,
		TerminationCallback terminationCallback)
	{
		this.sourceOS = sourceOS;
		this.connDefName = connDefName;
		this.sdfVsId = sdfVsId;
		this.solutionType = solutionType;
		this.targetOS = targetOS;
		this.actsMgr = actsMgr;
		this.rulesPersistanceLocale = rulesPersistanceLocale;
		this.terminationCallback = terminationCallback;
	}

	/** Runs the deployment and ends the deployment activity. */
	public void deploy()
	{
		// Read before the run begins, so a failure here propagates directly, with no log files
		// made and no ending callback.
		SolutionConfiguration solConfig = actsMgr.getSolutionConfiguration();
		DeploymentLogger.run(logger, depLogger -> {
			Context ctx = new Context(solConfig, depLogger);
			RootSolutionHandler root = new RootSolutionHandler(ctx, solutionType, rulesPersistanceLocale);
			// Set only after the handler is built, so a lookupEffectiveDocumentTypeSymbolicName
			// call reaching the Context before this line would meet a null root.
			ctx.root = root;
			root.labelVersions();
			// Each check between phases may throw to stop the run; an unchecked exception thrown
			// here is logged by run as an error, so the activity fails.
			terminationCallback.checkEarlyTermination();
			root.preProcessSDFSolutionType();
			terminationCallback.checkEarlyTermination();
			root.validate();
			terminationCallback.checkEarlyTermination();
			root.deploy();
			terminationCallback.checkEarlyTermination();
			final PagesHandler pages = new PagesHandler(ctx);
			// Page labelling runs outside a step, so its failure ends the run before either pages
			// phase.
			pages.labelVersions();
			// Built with no levels, so only NEXT_ANY_STEP continuable errors are absorbed; a
			// failure of pages.deploy is logged and postDeploy still runs.
			new DeploymentStep(ctx) {
				protected void doStepWork()
				{
					pages.deploy();
				}
			}.carryOutStep();
			new DeploymentStep(ctx) {
				protected void doStepWork()
				{
					pages.postDeploy();
				}
			}.carryOutStep();
		}, writer -> actsMgr.fail(solConfig, writer), writer -> actsMgr.completeWithWarnings(solConfig, writer), writer -> actsMgr.complete(solConfig, writer));
	}

	/** The context of the root and pages handlers. */
	private final class Context implements RootSolutionHandler.Context, PagesHandler.Context
	{
		private final SolutionConfiguration solConfig;
		private final DeploymentLogger depLogger;
		private final ConnectionDefinitionDocument.Unmodifiable connDef;
		private RootSolutionHandler root;

		Context(SolutionConfiguration solConfig, DeploymentLogger depLogger)
		{
			this.solConfig = solConfig;
			this.depLogger = depLogger;
			// Fetched through the per-context call cache when the Context is built, so an unknown
			// connection definition fails the run before any handler starts.
			this.connDef = ConnectionDefinitionCallCache.getInstance(sourceOS, connDefName).getUnmodifiableConnectionDefinition();
		}

		public Id getSDFVersionId()
		{
			return sdfVsId;
		}

		public ObjectStoreReference getTargetObjectStore()
		{
			return targetOS;
		}

		public ObjectStoreReference getSourceObjectStore()
		{
			return sourceOS;
		}

		public String getSolutionName()
		{
			// The name of the deployment folder, not a name taken from the solution definition.
			return actsMgr.getDeploymentFolderReference().getFetchlessCEObject().get_FolderName();
		}

		public String getSolutionPrefix()
		{
			return solutionType.getPrefix();
		}

		public SolutionConfiguration getSolutionConfiguration()
		{
			return solConfig;
		}

		public ConnectionDefinitionDocument.Unmodifiable getUnmodifiableConnectionDefinition()
		{
			return connDef;
		}

		public DeploymentLogger getDeploymentLogger()
		{
			return depLogger;
		}

		public boolean hasOneBPMContext()
		{
			return solutionType.getOneBPMIntegrationInfo() != null;
		}

		public OneBPMContext getRequiredOneBPMContext()
		{
			final OneBPMIntegrationInfoType info = solutionType.getOneBPMIntegrationInfo();
			// Throws IllegalStateException when the solution has no BPM integration, so
			// hasOneBPMContext is the check to make first.
			if (info == null)
				throw new IllegalStateException("The solution has no BPM integration");
			return new OneBPMContext()
			{
				// The returned view reads the integration info on each call instead of holding its
				// values.
				public String getApplicationName()
				{
					return info.getProcessApplicationName();
				}

				public String getApplicationAcronym()
				{
					return info.getProcessApplicationAcronym();
				}

				public String getSnapshotId()
				{
					return info.getSnapshotId();
				}
			};
		}

		public String lookupEffectiveDocumentTypeSymbolicName(String sdfSymbolicName)
		{
			return root.lookupEffectiveDocumentTypeSymbolicName(sdfSymbolicName);
		}

		public FolderReference getSolutionFolderReference()
		{
			return actsMgr.getDeploymentFolderReference();
		}
	}
}
