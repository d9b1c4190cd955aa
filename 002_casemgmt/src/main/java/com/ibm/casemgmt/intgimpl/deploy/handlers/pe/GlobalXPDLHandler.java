package com.ibm.casemgmt.intgimpl.deploy.handlers.pe;

import com.filenet.api.core.Document;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.deploy.DepLog;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;
import com.ibm.xmlns.prod.ecm.acm.sdf.SolutionType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The solution's workflow collection (document "Solution Workflow Collection" of the solution
 * folder): the task workflows of the case types are deployed from it to the process engine.
 */
public class GlobalXPDLHandler
{
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");
	private static final String WORKFLOW_COLLECTION_NAME = "Solution Workflow Collection";

	private final DeploymentHandlerContext handlerCtx;
	private Document workflowCollection;

	public GlobalXPDLHandler(DeploymentHandlerContext handlerCtx, SolutionType solutionType)
	{
		this.handlerCtx = handlerCtx;
	}

	/** Finds the workflow collection whose version this deployment uses. */
	public void labelVersions()
	{
		workflowCollection = PEDesignDocument.find(handlerCtx, WORKFLOW_COLLECTION_NAME);
	}

	public void preProcessSDF()
	{
		if (workflowCollection == null)
			DepLog.detail(logger, handlerCtx, "A0901I.DEPLOY_NO_WORKFLOW_COLLECTION", handlerCtx.getSolutionName());
	}

	public WorkflowCollector beginDeployingWorkflows()
	{
		return new WorkflowCollector();
	}

	/**
	 * Deploys the collected task workflows. Without a workflow collection there are none; transferring one to the
	 * process engine is not available here (A0903E).
	 */
	public void deployWorkflows(WorkflowCollector collector)
	{
		if (workflowCollection == null || collector.getWorkflows().isEmpty())
			return;
		throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0903E.PE_TRANSFER_NOT_AVAILABLE", WORKFLOW_COLLECTION_NAME);
	}
}
