/*
 * Binds the security manifest XML: the id attribute plus one Permission per Permission element.
 * Each Permission holds a grantee name, an integer access mask and an access type as attributes.
 * No grantee is resolved here; the deployment tests show an unknown grantee failing only when the
 * configuration runs.
 */
package com.ibm.xmlns.prod.ecm.acm.sec;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A security manifest (root element SecurityManifest): its Id and the permissions to grant on the
 * deployed solution, each to a user or group with an access mask, allowed or denied.
 */
@XmlRootElement(name = "SecurityManifest")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SecurityManifestType")
public class SecurityManifestType
{
	@XmlAttribute(name = "id")
	protected String id;
	@XmlElement(name = "Permission")
	protected List<Permission> permission;

	public String getId()
	{
		return id;
	}

	public List<Permission> getPermission()
	{
		if (permission == null)
			permission = new ArrayList<Permission>();
		return permission;
	}

	/** One permission: grantee, access mask, ALLOW (the default) or DENY. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Permission
	{
		@XmlAttribute(name = "grantee")
		protected String grantee;
		/**
		 * A primitive int, so an absent accessMask attribute reads as 0.
		 */
		@XmlAttribute(name = "accessMask")
		protected int accessMask;
		@XmlAttribute(name = "accessType")
		protected String accessType;

		public String getGrantee()
		{
			return grantee;
		}

		public int getAccessMask()
		{
			return accessMask;
		}

		public String getAccessType()
		{
			// The field itself stays null when the attribute is absent, so marshalling writes no
			// accessType. Readers still never get null.
			return accessType == null ? "ALLOW" : accessType;
		}
	}
}
