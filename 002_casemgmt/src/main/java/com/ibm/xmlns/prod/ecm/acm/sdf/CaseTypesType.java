/*
 * Holds the CaseType children of a solution's CaseTypes element. getCaseType creates the list on
 * first use and returns the live list, so a missing or empty element reads as no case types.
 */
package com.ibm.xmlns.prod.ecm.acm.sdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CaseTypesType")
public class CaseTypesType
{
	@XmlElement(name = "CaseType")
	protected List<CaseTypeType> caseType;

	public List<CaseTypeType> getCaseType()
	{
		if (caseType == null)
			caseType = new ArrayList<CaseTypeType>();
		return caseType;
	}
}
