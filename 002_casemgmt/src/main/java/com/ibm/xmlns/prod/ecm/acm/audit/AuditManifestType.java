/*
 * Binds the audit manifest XML with JAXB field access. Unmarshalling fills the id attribute, and
 * each Audit element becomes one nested Audit that holds its class and event attributes as plain
 * strings. Nothing here checks that a class or event name exists.
 */
package com.ibm.xmlns.prod.ecm.acm.audit;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An audit manifest (root element AuditManifest): its Id and the events to audit, each a class of
 * the solution and an event (Creation, Update, Deletion, File, Unfile, Checkin, Checkout).
 */
@XmlRootElement(name = "AuditManifest")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuditManifestType")
public class AuditManifestType
{
	@XmlAttribute(name = "id")
	protected String id;
	@XmlElement(name = "Audit")
	protected List<Audit> audit;

	public String getId()
	{
		return id;
	}

	/**
	 * Creates the list on first call and returns the live list, so entries added through it are
	 * marshalled. An absent Audit element therefore reads as an empty list, never null.
	 */
	public List<Audit> getAudit()
	{
		if (audit == null)
			audit = new ArrayList<Audit>();
		return audit;
	}

	/** One audited event of a class. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Audit
	{
		@XmlAttribute(name = "class")
		protected String className;
		@XmlAttribute(name = "event")
		protected String event;

		public String getClassName()
		{
			return className;
		}

		public String getEvent()
		{
			return event;
		}
	}
}
