/*
 * JAXB-bound task type of a case type, read with field access from a Task element. Unmarshalling
 * fills its flags, precondition, trigger lists and task properties; only the id and name have
 * setters.
 */
package com.ibm.xmlns.prod.ecm.acm.sdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A task type of a case type: its class, how it shows and starts (precondition, the document types
 * whose filing starts it, the properties whose update starts it) and its properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TaskType")
public class TaskType
{
	@XmlElement(name = "Id")
	protected String id;
	@XmlElement(name = "Name")
	protected String name;
	@XmlElement(name = "DisplayName")
	protected String displayName;
	@XmlElement(name = "Description")
	protected String description;
	@XmlElement(name = "UserCreatable")
	protected boolean userCreatable;
	@XmlElement(name = "Hidden")
	protected boolean hidden;
	@XmlElement(name = "ToDo")
	protected boolean toDo;
	@XmlElement(name = "Container")
	protected boolean container;
	@XmlElement(name = "Required")
	protected boolean required;
	@XmlElement(name = "ExcludedForCaseCompletion")
	protected boolean excludedForCaseCompletion;
	/**
	 * Holds the raw text of the element, which is not parsed here; null when the element is
	 * absent.
	 */
	@XmlElement(name = "PropertyPrecondition")
	protected String propertyPrecondition;
	/**
	 * Repeated elements: one string per PropertyUpdateTrigger or FilingTriggerDocumentType child,
	 * in document order. Both getters create their list on first call and return it live, so an
	 * absent trigger reads as an empty list.
	 */
	@XmlElement(name = "PropertyUpdateTrigger")
	protected List<String> propertyUpdateTrigger;
	@XmlElement(name = "FilingTriggerDocumentType")
	protected List<String> filingTriggerDocumentType;
	/**
	 * Reuses the shared property-definition list, so task properties may mix every CMIS property
	 * type. Null when the element is absent.
	 */
	@XmlElement(name = "TaskProperties")
	protected PropertyDefinitionsType taskProperties;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean isUserCreatable()
	{
		return userCreatable;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public boolean isToDo()
	{
		return toDo;
	}

	public boolean isContainer()
	{
		return container;
	}

	public boolean isRequired()
	{
		return required;
	}

	public boolean isExcludedForCaseCompletion()
	{
		return excludedForCaseCompletion;
	}

	public String getPropertyPrecondition()
	{
		return propertyPrecondition;
	}

	public List<String> getPropertyUpdateTrigger()
	{
		if (propertyUpdateTrigger == null)
			propertyUpdateTrigger = new ArrayList<String>();
		return propertyUpdateTrigger;
	}

	public List<String> getFilingTriggerDocumentType()
	{
		if (filingTriggerDocumentType == null)
			filingTriggerDocumentType = new ArrayList<String>();
		return filingTriggerDocumentType;
	}

	public PropertyDefinitionsType getTaskProperties()
	{
		return taskProperties;
	}

	public void setId(String value)
	{
		this.id = value;
	}

	public void setName(String value)
	{
		this.name = value;
	}
}
