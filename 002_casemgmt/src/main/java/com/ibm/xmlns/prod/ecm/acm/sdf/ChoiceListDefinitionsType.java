/*
 * Collects the ChoiceListDefinition children of a solution's ChoiceLists element. The getter
 * creates the list on first call and returns it live, so callers can add definitions and a missing
 * element reads as an empty list.
 */
package com.ibm.xmlns.prod.ecm.acm.sdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ChoiceListDefinitionsType")
public class ChoiceListDefinitionsType
{
	@XmlElement(name = "ChoiceListDefinition")
	protected List<ChoiceListDefinitionType> choiceListDefinition;

	public List<ChoiceListDefinitionType> getChoiceListDefinition()
	{
		if (choiceListDefinition == null)
			choiceListDefinition = new ArrayList<ChoiceListDefinitionType>();
		return choiceListDefinition;
	}
}
