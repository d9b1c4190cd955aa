/*
 * Deploys a solution's task workflows to the process engine from its workflow collection document.
 * labelVersions must run first, since it looks up the document, and every later step treats a
 * missing document as nothing to deploy. Callers take a WorkflowCollector from
 * beginDeployingWorkflows, add task workflows to it while handling case types, and hand it to
 * deployWorkflows. That method transfers the whole collection, then each task's process as a
 * separate definition, through one session.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.pe;

import com.filenet.api.core.Document;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.deploy.DepLog;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;
import com.ibm.xmlns.prod.ecm.acm.sdf.SolutionType;

import filenet.vw.api.VWSession;
import filenet.vw.api.VWWorkflowDefinition;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The solution's workflow collection (document "Solution Workflow Collection" of the solution
 * folder): the task workflows of the case types are deployed from it to the process engine.
 */
public class GlobalXPDLHandler
{
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");
	/**
	 * Serves as the document name in the solution folder, the transfer name of the whole
	 * collection and the name in messages.
	 */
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
	 * Transfers the workflow collection and, from it, the collected task workflows (the workflow process named after
	 * the task) to the region of the connection point; a later transfer replaces a workflow of the same name. Without
	 * a workflow collection there are none.
	 */
	public void deployWorkflows(WorkflowCollector collector)
	{
		// With no collected workflows, not even the collection itself is transferred.
		if (workflowCollection == null || collector.getWorkflows().isEmpty())
			return;
		String xpdl = PEDesignDocument.text(workflowCollection);
		// The text is parsed before logging on, so a collection that is not XML fails with A0903E
		// before anything is transferred.
		NodeList processes = PEDesignDocument.parse(WORKFLOW_COLLECTION_NAME, xpdl).getElementsByTagName("WorkflowProcess");
		VWSession session = PEDesignDocument.logOn(handlerCtx);
		session.transfer(new VWWorkflowDefinition(WORKFLOW_COLLECTION_NAME, xpdl));
		for (String workflow : collector.getWorkflows())
		{
			// The task is the part after the first slash: "Claim/Review" gives "Review". Without a
			// slash indexOf gives -1, so the whole string is used.
			String task = workflow.substring(workflow.indexOf('/') + 1);
			Element process = null;
			// Takes the first process whose Name matches exactly, case-sensitively; later
			// processes of the same name are ignored.
			for (int i = 0; i < processes.getLength() && process == null; i++)
				if (task.equals(((Element) processes.item(i)).getAttribute("Name")))
					process = (Element) processes.item(i);
			// A missing process stops the loop, but the collection and the workflows before it
			// stay transferred.
			if (process == null)
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0926E.TASK_WORKFLOW_NOT_FOUND", handlerCtx.getSolutionName(), workflow);
			session.transfer(new VWWorkflowDefinition(task, PEDesignDocument.serialize(process)));
		}
		DepLog.detail(logger, handlerCtx, "A0925I.PE_TRANSFERRED", WORKFLOW_COLLECTION_NAME, handlerCtx.getSolutionName(),
				handlerCtx.getUnmodifiableConnectionDefinition().getConnectionPoint());
	}
}
