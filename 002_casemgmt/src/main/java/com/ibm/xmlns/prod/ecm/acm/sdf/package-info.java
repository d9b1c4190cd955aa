/**
 * The solution definition (SDF): the XML document a solution is deployed from, with CMIS property
 * and type definitions inside.
 */
@XmlSchema(namespace = "http://www.ibm.com/xmlns/prod/ecm/acm/sdf", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ibm.xmlns.prod.ecm.acm.sdf;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
