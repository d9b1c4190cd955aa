/*
 * JAXB-bound case type of a solution definition, read with field access so that each child element
 * fills its matching field. Case properties reuse the shared property-definition list type, and
 * task types come from Task children inside a Tasks wrapper. Setters cover only the id, name and
 * initiating document type; everything else is filled by unmarshalling.
 */
package com.ibm.xmlns.prod.ecm.acm.sdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * A case type: its class (Id, symbolic name), case properties, the document type that starts a
 * case, and its task types.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CaseTypeType")
public class CaseTypeType
{
	@XmlElement(name = "Id")
	protected String id;
	@XmlElement(name = "Name")
	protected String name;
	@XmlElement(name = "DisplayName")
	protected String displayName;
	@XmlElement(name = "Description")
	protected String description;
	@XmlElement(name = "CaseProperties")
	protected PropertyDefinitionsType caseProperties;
	@XmlElement(name = "InitiatingDocumentType")
	protected String initiatingDocumentType;
	/**
	 * A Boolean rather than a boolean, so an absent element stays null and
	 * isCopyDocumentProperties returns null. A caller that unboxes the result must handle that
	 * case.
	 */
	@XmlElement(name = "CopyDocumentProperties")
	protected Boolean copyDocumentProperties;
	/**
	 * Because of the wrapper, the XML nests the Task elements inside one Tasks element instead of
	 * listing them directly under the case type. The getter creates the list on first call, so a
	 * case type without Tasks reads as an empty list.
	 */
	@XmlElementWrapper(name = "Tasks")
	@XmlElement(name = "Task")
	protected List<TaskType> tasks;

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

	public PropertyDefinitionsType getCaseProperties()
	{
		return caseProperties;
	}

	public String getInitiatingDocumentType()
	{
		return initiatingDocumentType;
	}

	public Boolean isCopyDocumentProperties()
	{
		return copyDocumentProperties;
	}

	public List<TaskType> getTasks()
	{
		if (tasks == null)
			tasks = new ArrayList<TaskType>();
		return tasks;
	}

	public void setId(String value)
	{
		this.id = value;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public void setInitiatingDocumentType(String value)
	{
		this.initiatingDocumentType = value;
	}
}
