/*
 * Reads a target store's BPM integration custom object into plain fields. A caller checks
 * isIBMBPMCustomObjectExist, creates an instance, and calls getSubscriptionProps; after that, the
 * package-visible fields and the key getters hold that object's settings. Both lookups run the
 * same unordered query and take its first hit.
 */
package com.ibm.casemgmt.intgimpl.reinitos;

import java.util.Iterator;

import com.filenet.api.core.IndependentObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.property.Properties;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.ExternalHostHelper;

/**
 * The BPM connection of a target object store: its CmAcmOneBPMIntegrationData object.
 */
public class IBMBPMHostHelper
{
	/**
	 * Package-visible so that code in this package reads them directly after getSubscriptionProps.
	 * Each is null when its property is absent or null.
	 */
	String hostName, portNum, callbackHostName, callbackPortNum, userName1, userAuth1, userDate1, userName2, userAuth2, userDate2;
	boolean useSecuredProtocol;
	/**
	 * Held as bytes converted from the stored text; the getters convert them back to text.
	 */
	private byte[] userX1, userX2;

	private IBMBPMHostHelper()
	{
	}

	public static IBMBPMHostHelper createExternalHostHelper()
	{
		return new IBMBPMHostHelper();
	}

	/** Whether the store has the integration object (a store without its class has none). */
	public static boolean isIBMBPMCustomObjectExist(ObjectStore tos)
	{
		try
		{
			return find(tos) != null;
		}
		catch (RuntimeException e)
		{
			// Any runtime failure of the query reads as false, not only a missing class.
			return false;
		}
	}

	private static IndependentObject find(ObjectStore tos)
	{
		SearchSQL sql = new SearchSQL("SELECT [Id] FROM [" + CEConstants.ONEBPM_CUSTOM_OBJECT + "]");
		Iterator<?> it = new SearchScope(tos).fetchObjects(sql, null, null, Boolean.FALSE).iterator();
		return it.hasNext() ? (IndependentObject) it.next() : null;
	}

	/** Reads the connection settings of the store's integration object. */
	public void getSubscriptionProps(ObjectStore tos)
	{
		// Precondition: the object exists. find returns null otherwise, and the refresh below
		// would then fail.
		IndependentObject object = find(tos);
		// The query fetched only Id, so refresh loads the other properties before they are read.
		object.refresh();
		Properties p = object.getProperties();
		hostName = string(p, CEConstants.ONEBPM_HOST_NAME);
		portNum = string(p, CEConstants.ONEBPM_HOST_PORT);
		callbackHostName = string(p, CEConstants.CALLBACK_HOST_NAME_PROPERTY_NAME);
		callbackPortNum = string(p, CEConstants.CALLBACK_HOST_PORT_PROPERTY_NAME);
		userName1 = string(p, CEConstants.ONEBPM_USER_NAME_1);
		userAuth1 = string(p, CEConstants.ONEBPM_USER_PASSWORD_1);
		userDate1 = string(p, CEConstants.ONEBPM_USER_DATE_TIME_1);
		userName2 = string(p, CEConstants.ONEBPM_USER_NAME_2);
		userAuth2 = string(p, CEConstants.ONEBPM_USER_PASSWORD_2);
		userDate2 = string(p, CEConstants.ONEBPM_USER_DATE_TIME_2);
		// parseBoolean gives false for null and for any text other than "true" in any case.
		useSecuredProtocol = Boolean.parseBoolean(string(p, CEConstants.ONEBPM_USE_SECURED_PROTOCOL));
		userX1 = ExternalHostHelper.deASCIIKeyString(string(p, CEConstants.ONEBPM_X1));
		userX2 = ExternalHostHelper.deASCIIKeyString(string(p, CEConstants.ONEBPM_X2));
	}

	private static String string(Properties p, String name)
	{
		// An absent property and a null value both give null. Any other value becomes text through
		// toString, so a port of 9443 reads as "9443".
		Object value = p.isPropertyPresent(name) ? p.getObjectValue(name) : null;
		return value == null ? null : value.toString();
	}

	/** The first key as text (see ExternalHostHelper). */
	public String getUserX1()
	{
		return ExternalHostHelper.asciiKeyByteArray(userX1);
	}

	public String getUserX2()
	{
		return ExternalHostHelper.asciiKeyByteArray(userX2);
	}
}
