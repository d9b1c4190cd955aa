/*
 * Root content of a solution definition, bound with JAXB field access and wrapped as the Solution
 * element by the sdf ObjectFactory. Each section (icon, properties, choice lists, types, case
 * types, BPM integration) is its own bound type. Every getter returns its field as read, so a
 * section the XML leaves out comes back null rather than empty. Setters cover only the name,
 * prefix, description and BPM block.
 */
package com.ibm.xmlns.prod.ecm.acm.sdf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A solution: its name, prefix and description, its properties, choice lists, document types and
 * case types.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SolutionType")
public class SolutionType
{
	@XmlElement(name = "Name")
	protected String name;
	/**
	 * At deployment the prefix is compared with other solutions' prefixes regardless of letter
	 * case. In the tests, a solution with prefix dev is refused beside Dev's DEV.
	 */
	@XmlElement(name = "Prefix")
	protected String prefix;
	@XmlElement(name = "Description")
	protected String description;
	@XmlElement(name = "Icon")
	protected ContentType icon;
	@XmlElement(name = "Properties")
	protected PropertyDefinitionsType properties;
	@XmlElement(name = "ChoiceLists")
	protected ChoiceListDefinitionsType choiceLists;
	@XmlElement(name = "Types")
	protected TypeDefinitionsType types;
	@XmlElement(name = "CaseTypes")
	protected CaseTypesType caseTypes;
	@XmlElement(name = "OneBPMIntegrationInfo")
	protected OneBPMIntegrationInfoType oneBPMIntegrationInfo;

	public String getName()
	{
		return name;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public String getDescription()
	{
		return description;
	}

	public PropertyDefinitionsType getProperties()
	{
		return properties;
	}

	public ChoiceListDefinitionsType getChoiceLists()
	{
		return choiceLists;
	}

	public TypeDefinitionsType getTypes()
	{
		return types;
	}

	public CaseTypesType getCaseTypes()
	{
		return caseTypes;
	}

	public OneBPMIntegrationInfoType getOneBPMIntegrationInfo()
	{
		return oneBPMIntegrationInfo;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public void setPrefix(String value)
	{
		this.prefix = value;
	}

	public void setDescription(String value)
	{
		this.description = value;
	}

	public ContentType getIcon()
	{
		return icon;
	}

	public void setOneBPMIntegrationInfo(OneBPMIntegrationInfoType value)
	{
		this.oneBPMIntegrationInfo = value;
	}
}
