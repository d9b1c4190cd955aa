/*
 * Holds the CMIS document and folder type definitions of a solution's Types element in one list.
 * JAXB chooses CmisTypeDocumentDefinitionType or CmisTypeFolderDefinitionType from each child's
 * element name. The getter creates the list on first call and returns it live.
 */
package com.ibm.xmlns.prod.ecm.acm.sdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

import org.oasis_open.docs.ns.cmis.core._200908.CmisTypeDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisTypeDocumentDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisTypeFolderDefinitionType;

/**
 * CMIS type definitions of the solution (document types; folder types are not deployed).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TypeDefinitionsType")
public class TypeDefinitionsType
{
	/**
	 * Must equal the namespace the definitions are written in, trailing slash included. Otherwise
	 * their typeDocumentDefinition children are not matched.
	 */
	private static final String CMIS = "http://docs.oasis-open.org/ns/cmis/core/200908/";

	@XmlElements({
		@XmlElement(name = "typeDocumentDefinition", namespace = CMIS, type = CmisTypeDocumentDefinitionType.class),
		@XmlElement(name = "typeFolderDefinition", namespace = CMIS, type = CmisTypeFolderDefinitionType.class)
	})
	protected List<CmisTypeDefinitionType> typeDefinition;

	public List<CmisTypeDefinitionType> getTypeDefinition()
	{
		if (typeDefinition == null)
			typeDefinition = new ArrayList<CmisTypeDefinitionType>();
		return typeDefinition;
	}
}
