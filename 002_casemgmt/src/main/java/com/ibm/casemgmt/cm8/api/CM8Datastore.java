/*
 * Holds connection settings and, once connect() or connectToken() succeeds, a library server
 * session that the item-type methods reach through connected(). A connect attempt records its
 * failure in lastException instead of throwing it, and a success clears it. getLastException
 * therefore describes only the latest attempt.
 */
package com.ibm.casemgmt.cm8.api;

import stubs.cm8.LibraryServer;

/**
 * A connection to a CM8 library server, made with a user's LTPA token or the stored
 * credentials (the first user, else the second). When a connection cannot be made, connect()
 * and connectToken() report false, and getLastException() tells why.
 */
public final class CM8Datastore
{
	private final String hostName, port, libraryName, schemaName, ltpaToken;
	/**
	 * Row 0 is the first user and row 1 the second, each holding a name and its auth value.
	 */
	private final String[][] users;
	private LibraryServer.Session session;
	private Exception lastException;

	private CM8Datastore(String hostName, String port, String libraryName, String schemaName, String ltpaToken, String[][] users)
	{
		this.hostName = hostName;
		this.port = port;
		this.libraryName = libraryName;
		this.schemaName = schemaName;
		this.ltpaToken = ltpaToken;
		this.users = users;
	}

	public static CM8Datastore createDatastoreWithToken(String libConnName, String libName, String host, String port, String schema, String ltpaToken,
		String userName1, String userAuth1, String userDate1, String userName2, String userAuth2, String userDate2, String s1, String s2, String s3,
		String s4, byte[] x1, byte[] x2, String dbConnType, String jdbcDriver, String dbUser1, String dbAuth1, String dbUser2, String dbAuth2,
		String jdbcUrl)
	{
		// The two user name and auth pairs become rows 0 and 1 of users.
		return new CM8Datastore(host, port, libName, schema, ltpaToken, new String[][] { { userName1, userAuth1 }, { userName2, userAuth2 } });
	}

	public boolean connectToken()
	{
		return connect(true);
	}

	public boolean connect()
	{
		return connect(false);
	}

	private boolean connect(boolean token)
	{
		// When no server is found at the host and port, the result is false and an
		// IllegalStateException is kept.
		LibraryServer server = LibraryServer.at(hostName, port);
		if (server == null)
		{
			lastException = new IllegalStateException("No CM8 library server at " + hostName + ":" + port);
			return false;
		}
		try
		{
			if (token)
				session = server.logon(libraryName, schemaName, ltpaToken);
			else
			{
				try
				{
					// Only an IllegalArgumentException from the first logon moves on to the second
					// user.
					session = server.logon(libraryName, schemaName, users[0][0], users[0][1]);
				}
				catch (IllegalArgumentException e)
				{
					// With no second user name, the first failure is rethrown to the outer catch,
					// which records it.
					if (users[1][0] == null)
						throw e;
					session = server.logon(libraryName, schemaName, users[1][0], users[1][1]);
				}
			}
			// A successful attempt clears any earlier failure.
			lastException = null;
			return true;
		}
		catch (IllegalArgumentException e)
		{
			// Exceptions other than IllegalArgumentException propagate to the caller. The session
			// field is assigned only on success, so after a failure any earlier session stays.
			lastException = e;
			return false;
		}
	}

	/** The id of the item type in the library, 0 when there is none; needs a connection. */
	public int getItemTypeId(String itemType)
	{
		return connected().itemTypeId(itemType);
	}

	/** Subscribes the item types to case creation; needs a connection, and an unknown item type fails. */
	public void addSubscriptionsToItemTypes(String[] itemTypes)
	{
		connected().subscribe(itemTypes);
	}

	private LibraryServer.Session connected()
	{
		// Until a connect succeeds, the item-type calls throw IllegalStateException.
		if (session == null)
			throw new IllegalStateException("Not connected to " + hostName);
		return session;
	}

	public Exception getLastException()
	{
		return lastException;
	}
}
