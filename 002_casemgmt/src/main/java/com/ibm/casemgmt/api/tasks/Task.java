/*
 * Reads the id, creator and name from the object's property collection, which is taken once in the
 * constructor.
 */
package com.ibm.casemgmt.api.tasks;

import com.filenet.api.core.IndependentObject;
import com.filenet.api.property.Properties;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.intgimpl.CEConstants;

/**
 * A task of a case: a CmAcmCaseTask object whose coordinator is the case folder.
 */
public class Task
{
	private final Properties properties;

	public Task(IndependentObject task)
	{
		// Only the property collection is kept. Each getter reads it by name: Id and Creator as
		// literals, and the task name through a CEConstants key.
		this.properties = task.getProperties();
	}

	public Id getId()
	{
		return properties.getIdValue("Id");
	}

	public String getCreator()
	{
		return properties.getStringValue("Creator");
	}

	public String getName()
	{
		return properties.getStringValue(CEConstants.TASK_NAME_PROPERTY_NAME);
	}
}
