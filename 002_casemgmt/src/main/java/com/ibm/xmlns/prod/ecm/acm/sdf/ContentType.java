/*
 * Maps an element whose only content is its uri attribute, which is how the solution's Icon
 * element is bound. When the attribute is absent, getUri returns null.
 */
package com.ibm.xmlns.prod.ecm.acm.sdf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Content the solution points at, such as its icon: the URI it is found at.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentType")
public class ContentType
{
	@XmlAttribute(name = "uri")
	protected String uri;

	public String getUri()
	{
		return uri;
	}
}
