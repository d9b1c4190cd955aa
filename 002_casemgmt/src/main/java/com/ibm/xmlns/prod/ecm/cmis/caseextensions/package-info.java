/**
 * The case extension elements inside the CMIS type definitions of a solution definition.
 */
@XmlSchema(namespace = "http://www.ibm.com/xmlns/prod/ecm/cmis/caseextensions", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ibm.xmlns.prod.ecm.cmis.caseextensions;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
