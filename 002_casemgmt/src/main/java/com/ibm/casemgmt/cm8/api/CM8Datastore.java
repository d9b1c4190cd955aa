package com.ibm.casemgmt.cm8.api;

/**
 * A connection to a CM8 library server, made with a user's LTPA token or the stored
 * credentials. The CM8 connector is not part of this program, so no connection can be
 * made: connect() and connectToken() report false, and getLastException() tells why.
 */
public final class CM8Datastore
{
	private final String hostName;
	private final String libraryName;
	private Exception lastException;

	private CM8Datastore(String hostName, String libraryName)
	{
		this.hostName = hostName;
		this.libraryName = libraryName;
	}

	public static CM8Datastore createDatastoreWithToken(String libConnName, String libName, String host, String port, String schema, String ltpaToken,
		String userName1, String userAuth1, String userDate1, String userName2, String userAuth2, String userDate2, String s1, String s2, String s3,
		String s4, byte[] x1, byte[] x2, String dbConnType, String jdbcDriver, String dbUser1, String dbAuth1, String dbUser2, String dbAuth2,
		String jdbcUrl)
	{
		return new CM8Datastore(host, libName);
	}

	public boolean connectToken()
	{
		return connect();
	}

	public boolean connect()
	{
		lastException = new IllegalStateException("No CM8 connector to reach library " + libraryName + " on " + hostName);
		return false;
	}

	/** Subscribes the item types to case creation; needs a connection. */
	public void addSubscriptionsToItemTypes(String[] itemTypes)
	{
		throw new IllegalStateException("Not connected to " + hostName);
	}

	public Exception getLastException()
	{
		return lastException;
	}
}
