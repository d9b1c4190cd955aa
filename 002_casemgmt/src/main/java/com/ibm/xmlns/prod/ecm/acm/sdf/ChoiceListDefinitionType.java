/*
 * JAXB-bound choice list. The Id, display name and data type are child elements. Each Choice child
 * becomes a nested Choice that holds its displayName attribute and takes its text content as the
 * value. Only the id can be set; the rest comes from unmarshalling.
 */
package com.ibm.xmlns.prod.ecm.acm.sdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A choice list: its Id, display name, data type (string or integer) and choices.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ChoiceListDefinitionType")
public class ChoiceListDefinitionType
{
	@XmlElement(name = "Id")
	protected String id;
	@XmlElement(name = "DisplayName")
	protected String displayName;
	/**
	 * Kept as the raw string from the XML. Nothing here converts choices to the declared type, so
	 * Choice values stay strings even in an integer list.
	 */
	@XmlElement(name = "DataType")
	protected String dataType;
	@XmlElement(name = "Choice")
	protected List<Choice> choice;

	public String getId()
	{
		return id;
	}

	public void setId(String value)
	{
		this.id = value;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getDataType()
	{
		return dataType;
	}

	public List<Choice> getChoice()
	{
		if (choice == null)
			choice = new ArrayList<Choice>();
		return choice;
	}

	/** One choice: its display name and its value. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Choice
	{
		@XmlAttribute(name = "displayName")
		protected String displayName;
		@XmlValue
		protected String value;

		public String getDisplayName()
		{
			return displayName;
		}

		public String getValue()
		{
			return value;
		}
	}
}
