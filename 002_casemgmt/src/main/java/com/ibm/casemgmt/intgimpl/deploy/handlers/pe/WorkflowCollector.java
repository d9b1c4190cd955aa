/*
 * Gathers task workflows as "caseType/task" strings in the order they are added, keeping
 * duplicates.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.pe;

import java.util.ArrayList;
import java.util.List;

/**
 * The task workflows of a deployment, gathered from the case types ("caseType/task").
 */
public class WorkflowCollector
{
	private final List<String> workflows = new ArrayList<String>();

	public void addTaskWorkflow(String caseTypeName, String taskName)
	{
		workflows.add(caseTypeName + "/" + taskName);
	}

	public List<String> getWorkflows()
	{
		// Returns the live list, not a copy, so changes by the caller show here.
		return workflows;
	}
}
