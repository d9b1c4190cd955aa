/*
 * Wraps a solution definition TaskType and gives the task class handler the values it reads. Most
 * getters pass the value straight through; the Id and the task properties are normalized so
 * callers get null or an empty list and not blank values.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.ce;

import com.filenet.api.util.Id;
import com.ibm.xmlns.prod.ecm.acm.sdf.PropertyDefinitionsType;
import com.ibm.xmlns.prod.ecm.acm.sdf.TaskType;

import java.util.Collections;
import java.util.List;

import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDefinitionType;

/**
 * A task type of the solution definition as the task class handler reads it.
 */
public class SDFTaskTypeHelper
{
	private final TaskType taskType;

	public SDFTaskTypeHelper(TaskType taskType)
	{
		this.taskType = taskType;
	}

	public TaskType getRawSdfTaskType()
	{
		return taskType;
	}

	public String getSymbolicName()
	{
		return taskType.getName();
	}

	public String getDisplayName()
	{
		return taskType.getDisplayName();
	}

	public String getDescription()
	{
		return taskType.getDescription();
	}

	/** The task class Id, or null when the task type has none. */
	public Id getId()
	{
		String id = taskType.getId();
		// A null or empty Id gives null; any other value is parsed by Id, which throws on a
		// malformed one.
		return id == null || id.length() == 0 ? null : new Id(id);
	}

	public boolean isUserCreatable()
	{
		return taskType.isUserCreatable();
	}

	public boolean isHidden()
	{
		return taskType.isHidden();
	}

	public boolean isToDo()
	{
		return taskType.isToDo();
	}

	public boolean isContainer()
	{
		return taskType.isContainer();
	}

	public boolean isRequired()
	{
		return taskType.isRequired();
	}

	public boolean isExcludedForCaseCompletion()
	{
		return taskType.isExcludedForCaseCompletion();
	}

	public String getPropertyPrecondition()
	{
		return taskType.getPropertyPrecondition();
	}

	public List<String> getPropertyUpdateTrigger()
	{
		return taskType.getPropertyUpdateTrigger();
	}

	public List<CmisPropertyDefinitionType> getTaskProperties()
	{
		PropertyDefinitionsType props = taskType.getTaskProperties();
		// A task type with no properties block gives an immutable empty list, so callers can
		// always iterate.
		return props == null ? Collections.<CmisPropertyDefinitionType>emptyList() : props.getPropertyDefinition();
	}
}
