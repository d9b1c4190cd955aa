/*
 * Loads the BPM host, the port and two stored user/password pairs from the target store's
 * integration custom object into fields, then hands them out through getters.
 * getOneBPMConnectionObject must run first; until then every getter returns nulls.
 */
package com.ibm.casemgmt.onebpm;

import java.util.Iterator;

import com.filenet.api.core.IndependentObject;
import com.filenet.api.property.Properties;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.reinitos.IBMBPMHostHelper;

/**
 * The BPM connection of a target object store, read from its CmAcmOneBPMIntegrationData object: the process server's
 * host and port and the stored credentials (the first user, else the second).
 */
public class OneBPMConnectionInfo
{
	/**
	 * Every field stays null until it is loaded, and a property absent from the object also leaves
	 * its field null.
	 */
	private String hostName, port, userName1, userAuth1, userName2, userAuth2;

	/** Reads the integration data; fails when the object store has none. */
	public void getOneBPMConnectionObject(ObjectStoreReference objStoreRef) throws Exception
	{
		if (!IBMBPMHostHelper.isIBMBPMCustomObjectExist(objStoreRef.getFetchlessCEObject()))
			throw new IllegalStateException("no " + CEConstants.ONEBPM_CUSTOM_OBJECT + " object");
		// Only the first object the query returns is read; any other integration objects are
		// ignored.
		SearchSQL sql = new SearchSQL("SELECT * FROM [" + CEConstants.ONEBPM_CUSTOM_OBJECT + "]");
		Iterator<?> it = new SearchScope(objStoreRef.getFetchlessCEObject()).fetchObjects(sql, null, null, Boolean.FALSE).iterator();
		Properties p = ((IndependentObject) it.next()).getProperties();
		hostName = string(p, CEConstants.ONEBPM_HOST_NAME);
		port = string(p, CEConstants.ONEBPM_HOST_PORT);
		userName1 = string(p, CEConstants.ONEBPM_USER_NAME_1);
		userAuth1 = string(p, CEConstants.ONEBPM_USER_PASSWORD_1);
		userName2 = string(p, CEConstants.ONEBPM_USER_NAME_2);
		userAuth2 = string(p, CEConstants.ONEBPM_USER_PASSWORD_2);
	}

	private static String string(Properties p, String name)
	{
		Object value = p.isPropertyPresent(name) ? p.getObjectValue(name) : null;
		// Any property type is turned into text, so a numeric port such as 443 becomes "443".
		return value == null ? null : value.toString();
	}

	public String getHostName()
	{
		return hostName;
	}

	public String getPort()
	{
		return port;
	}

	/** The stored users and their passwords: { { user1, password1 }, { user2, password2 } }. */
	public String[][] getUsers()
	{
		// Builds a new array on each call. The second pair holds nulls when no second user is
		// stored, which ProcessServer treats as having no fallback.
		return new String[][] { { userName1, userAuth1 }, { userName2, userAuth2 } };
	}
}
