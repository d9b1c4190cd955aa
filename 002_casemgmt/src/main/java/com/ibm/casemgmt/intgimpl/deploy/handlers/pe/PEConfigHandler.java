/*
 * Deploys a solution's process-engine configuration document to the region named by the connection
 * definition's connection point. The calls run in order: labelVersions looks the document up (null
 * when absent), preProcessSDF logs its absence, validate requires a connection point only when a
 * document exists, and deployToPE imports and commits it. Every step after the lookup treats a
 * null document as nothing to do.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.pe;

import com.filenet.api.core.Document;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.deploy.DepLog;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;
import com.ibm.xmlns.prod.ecm.acm.sdf.SolutionType;

import filenet.vw.api.VWException;
import filenet.vw.api.VWSystemConfiguration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The solution's process-engine configuration (document "PE Configuration" of the solution folder):
 * rosters, queues and data fields deployed to the connection point of the connection definition.
 */
public class PEConfigHandler
{
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

	/** What the process configuration needs besides the deployment context. */
	public interface Context extends DeploymentHandlerContext
	{
		String getRulesPersistanceLocale();

		SolutionType getSolutionType();
	}

	private final Context handlerCtx;
	private Document peConfig;

	public PEConfigHandler(Context handlerCtx, SolutionType solutionType)
	{
		this.handlerCtx = handlerCtx;
	}

	/** Finds the configuration whose version this deployment uses. */
	public void labelVersions()
	{
		peConfig = PEDesignDocument.find(handlerCtx, CEConstants.PE_CONFIG_TITLE);
	}

	public void preProcessSDF()
	{
		if (peConfig == null)
			DepLog.detail(logger, handlerCtx, "A0902I.DEPLOY_NO_PE_CONFIGURATION", handlerCtx.getSolutionName());
	}

	/** A configuration needs a connection point in the connection definition (A0904E). */
	public void validate()
	{
		String connectionPoint = handlerCtx.getUnmodifiableConnectionDefinition().getConnectionPoint();
		// An empty connection point counts as missing; without a configuration a missing one is
		// allowed.
		if (peConfig != null && (connectionPoint == null || connectionPoint.length() == 0))
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0904E.NO_CONNECTION_POINT", handlerCtx.getSolutionName());
	}

	/**
	 * Deploys the configuration's queues, roster and data fields to the region of the connection point and commits
	 * them; a configuration the region cannot import fails with A0903E. Without a configuration there is nothing to
	 * deploy.
	 */
	public void deployToPE()
	{
		if (peConfig == null)
			return;
		String connectionPoint = handlerCtx.getUnmodifiableConnectionDefinition().getConnectionPoint();
		// The session logs on to the connection point's region; the fetched system configuration
		// is what the import then changes.
		VWSystemConfiguration sysConfig = PEDesignDocument.logOn(handlerCtx).fetchSystemConfiguration();
		try
		{
			// Only a VWException from the import becomes A0903E; failures while logging on or
			// committing pass through unchanged.
			sysConfig.importConfig(PEDesignDocument.text(peConfig));
		}
		catch (VWException e)
		{
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0903E.PE_TRANSFER_FAILED", e, new Object[] { CEConstants.PE_CONFIG_TITLE, e.getMessage() });
		}
		// The import changes only the fetched configuration; commit writes it to the region.
		sysConfig.commit();
		DepLog.detail(logger, handlerCtx, "A0925I.PE_TRANSFERRED", CEConstants.PE_CONFIG_TITLE, handlerCtx.getSolutionName(), connectionPoint);
	}
}
