/*
 * Binds a root FromTemplate element whose text is a boolean, which JAXB sets straight into the
 * field. The empty type name makes the type anonymous. JAXB uses the no-argument constructor when
 * reading, and the other constructor builds an instance to marshal.
 */
package com.ibm.xmlns.prod.ecm.cmis.caseextensions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Case extension of a CMIS type definition in a solution definition: whether the type came from a solution template.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "FromTemplate")
public class FromTemplate
{
	@XmlValue
	protected boolean value;

	public FromTemplate()
	{
	}

	public FromTemplate(boolean value)
	{
		this.value = value;
	}

	public boolean isValue()
	{
		return value;
	}

	public void setValue(boolean value)
	{
		this.value = value;
	}
}
