/*
 * createExternalHostHelper reads a target object store's CM8 host configuration and builds a
 * CM8Datastore from it. The item-type methods connect on every call before using that library. The
 * static key helpers turn key bytes into hexadecimal text and back, and need no instance.
 */
package com.ibm.casemgmt.intgimpl;

import com.ibm.casemgmt.api.constants.IntegrationType;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.cm8.api.CM8Datastore;
import com.ibm.casemgmt.intgimpl.callcache.CM8HostConfigurationCallCache;
import com.ibm.casemgmt.intgimpl.callcache.TargetObjectStoreCallCache;

/**
 * An external repository (CM8) of a target object store, and the key bytes of an external host's
 * credentials in text form (two hexadecimal digits a byte), as manifests hold them.
 */
public class ExternalHostHelper
{
	/** The CM8 library of a CM8 target object store (null for the key helpers alone). */
	private final CM8Datastore datastore;
	/**
	 * Chooses the connect path: a non-empty token uses connectToken, and null or empty uses the
	 * stored credentials.
	 */
	private final String ltpaToken;

	private ExternalHostHelper(CM8Datastore datastore, String ltpaToken)
	{
		this.datastore = datastore;
		this.ltpaToken = ltpaToken;
	}

	/** Access to the external repository of a target object store (CM8), through its host configuration. */
	public static ExternalHostHelper createExternalHostHelper(ObjectStoreReference targetOS, IntegrationType type, String ltpaToken)
	{
		CM8HostConfigurationCallCache c = TargetObjectStoreCallCache.getInstance(targetOS).getCM8HostConfigurationCallCache();
		// Runs before any value is read from the configuration.
		c.verify();
		// The port number is turned into a string, and the same token goes to both the datastore
		// and this helper.
		return new ExternalHostHelper(CM8Datastore.createDatastoreWithToken(c.getLibraryConnectionName(), c.getLibraryName(),
			c.getHostName(), Integer.toString(c.getPortNumber()), c.getSchemaName(), ltpaToken, c.getUserName1(), c.getUserAuth1(), c.getUserDate1(),
			c.getUserName2(), c.getUserAuth2(), c.getUserDate2(), "", "", "", "", c.getUserX1(), c.getUserX2(), c.getDBConnType(), c.getJDBCDriver(),
			c.getDBUserName1(), c.getDBUserAuth1(), c.getDBUserName2(), c.getDBUserAuth2(), c.getJDBCUrl()), ltpaToken);
	}

	/** The id of the item type in the library, 0 when there is none; a library that cannot be reached fails. */
	public int isValidCM8ItemType(String itemTypeName) throws Exception
	{
		// Connects on every call, so two calls make two logons.
		connect();
		return datastore.getItemTypeId(itemTypeName);
	}

	/** Subscribes the item types in the library to case creation; an unknown one fails. */
	public void subscribeCM8ItemTypes(String[] itemTypes) throws Exception
	{
		// Connects first, so a library that cannot be reached fails here before any subscription
		// is made.
		connect();
		datastore.addSubscriptionsToItemTypes(itemTypes);
	}

	/** With the token when there is one, else with the stored credentials (as the deployment connects). */
	private void connect() throws Exception
	{
		// A failed connect throws the datastore's recorded exception. For example, no server at
		// the host gives its IllegalStateException.
		if (!(ltpaToken != null && ltpaToken.length() > 0 ? datastore.connectToken() : datastore.connect()))
			throw datastore.getLastException();
	}

	/** Key bytes as text, two hexadecimal digits a byte (null for none); deASCIIKeyString reads it back. */
	public static String asciiKeyByteArray(byte[] key)
	{
		if (key == null)
			return null;
		StringBuilder text = new StringBuilder();
		// b & 0xFF reads each byte as 0 to 255, so byte -1 gives "FF" and byte 10 gives "0A". An
		// empty array gives an empty string.
		for (byte b : key)
			text.append(String.format("%02X", b & 0xFF));
		return text.toString();
	}

	public static byte[] deASCIIKeyString(String text)
	{
		// Empty text gives null, just as null does, so an empty key array comes back as null.
		if (text == null || text.length() == 0)
			return null;
		// Two characters make one byte. For example, "FF0A" gives the 2 bytes -1 and 10. A
		// trailing odd character is not read, and a pair that is not hexadecimal throws
		// NumberFormatException.
		byte[] key = new byte[text.length() / 2];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		return key;
	}
}
