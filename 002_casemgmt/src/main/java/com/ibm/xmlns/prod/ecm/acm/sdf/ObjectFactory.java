/*
 * Registers the global Solution element for JAXB, because SolutionType carries no root-element
 * annotation. Unmarshalling a definition yields a JAXBElement whose value is the SolutionType, and
 * marshalling a solution needs createSolution to wrap it first.
 */
package com.ibm.xmlns.prod.ecm.acm.sdf;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * The root element of a solution definition: Solution.
 */
@XmlRegistry
public class ObjectFactory
{
	private static final QName SOLUTION = new QName("http://www.ibm.com/xmlns/prod/ecm/acm/sdf", "Solution");

	@XmlElementDecl(namespace = "http://www.ibm.com/xmlns/prod/ecm/acm/sdf", name = "Solution")
	public JAXBElement<SolutionType> createSolution(SolutionType value)
	{
		return new JAXBElement<SolutionType>(SOLUTION, SolutionType.class, null, value);
	}
}
