/**
 * The audit manifest of a solution: the events of its classes that are to be audited.
 */
@XmlSchema(namespace = "http://www.ibm.com/xmlns/prod/ecm/acm/audit", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ibm.xmlns.prod.ecm.acm.audit;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
