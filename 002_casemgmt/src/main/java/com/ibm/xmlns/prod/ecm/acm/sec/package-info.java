/**
 * The security manifest of a solution: the permissions its security configuration grants.
 */
@XmlSchema(namespace = "http://www.ibm.com/xmlns/prod/ecm/acm/sec", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ibm.xmlns.prod.ecm.acm.sec;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
