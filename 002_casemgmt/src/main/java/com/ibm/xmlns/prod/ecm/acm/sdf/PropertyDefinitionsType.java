/*
 * Holds a mixed list of CMIS property definitions, as found in a solution's Properties, a case
 * type's CaseProperties or a task type's TaskProperties. When reading, JAXB picks the concrete
 * definition class from each child's element name; when writing, it picks the element name from
 * each entry's runtime class. One list therefore keeps every property in document order, whatever
 * its type.
 */
package com.ibm.xmlns.prod.ecm.acm.sdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyBooleanDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDateTimeDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDecimalDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyHtmlDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyIdDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyIntegerDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyStringDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyUriDefinitionType;

/**
 * CMIS property definitions, one element per property type (as in a CMIS type definition).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PropertyDefinitionsType")
public class PropertyDefinitionsType
{
	/**
	 * Must match the namespace the definitions are written in character for character, trailing
	 * slash included. Otherwise the CMIS children are not recognised as these elements.
	 */
	private static final String CMIS = "http://docs.oasis-open.org/ns/cmis/core/200908/";

	/**
	 * Each entry pairs one CMIS element name with its subclass. Supporting another property type
	 * means adding its pair here.
	 */
	@XmlElements({
		@XmlElement(name = "propertyBooleanDefinition", namespace = CMIS, type = CmisPropertyBooleanDefinitionType.class),
		@XmlElement(name = "propertyDateTimeDefinition", namespace = CMIS, type = CmisPropertyDateTimeDefinitionType.class),
		@XmlElement(name = "propertyDecimalDefinition", namespace = CMIS, type = CmisPropertyDecimalDefinitionType.class),
		@XmlElement(name = "propertyIdDefinition", namespace = CMIS, type = CmisPropertyIdDefinitionType.class),
		@XmlElement(name = "propertyIntegerDefinition", namespace = CMIS, type = CmisPropertyIntegerDefinitionType.class),
		@XmlElement(name = "propertyHtmlDefinition", namespace = CMIS, type = CmisPropertyHtmlDefinitionType.class),
		@XmlElement(name = "propertyStringDefinition", namespace = CMIS, type = CmisPropertyStringDefinitionType.class),
		@XmlElement(name = "propertyUriDefinition", namespace = CMIS, type = CmisPropertyUriDefinitionType.class)
	})
	protected List<CmisPropertyDefinitionType> propertyDefinition;

	public List<CmisPropertyDefinitionType> getPropertyDefinition()
	{
		if (propertyDefinition == null)
			propertyDefinition = new ArrayList<CmisPropertyDefinitionType>();
		return propertyDefinition;
	}
}
