// Stand-in for a CM8 library server, outside code that cannot be had here: the servers live in memory for the life
// of the JVM, one per host:port, made from the <cm8LibraryServer host port library schema> elements of the content
// engine's seed (found like the process engine's data: system property filenet.pe.bootstrap.ceuri, default
// ce-seed.xml), with <user name password token/> logins and <itemType name id/> item types. A session subscribes
// item types to case creation; the server keeps the subscriptions.
package stubs.cm8;

import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

import stubs.ce.CeDomain;
import stubs.ce.Seed;

public final class LibraryServer
{
	private static Map<String, LibraryServer> servers;

	private final String library, schema;
	private final Map<String, String> passwords = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, String> tokens = new TreeMap<>();
	private final Map<String, Integer> itemTypes = new TreeMap<>();
	private final Map<String, String> subscriptions = new TreeMap<>();

	private LibraryServer(Element e)
	{
		library = e.getAttribute("library");
		schema = e.getAttribute("schema");
		for (Element user : Seed.children(e, "user"))
		{
			passwords.put(user.getAttribute("name"), user.getAttribute("password"));
			if (user.hasAttribute("token"))
				tokens.put(user.getAttribute("token"), user.getAttribute("name"));
		}
		for (Element type : Seed.children(e, "itemType"))
			itemTypes.put(type.getAttribute("name"), Integer.valueOf(type.getAttribute("id")));
	}

	/** The server at host:port, or null when there is none. */
	public static synchronized LibraryServer at(String host, String port)
	{
		if (servers == null)
		{
			servers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			Element domain = CeDomain.forUri(System.getProperty("filenet.pe.bootstrap.ceuri", "ce-seed.xml")).seed;
			for (Element e : Seed.children(domain, "cm8LibraryServer"))
				servers.put(e.getAttribute("host") + ":" + e.getAttribute("port"), new LibraryServer(e));
		}
		return servers.get(host + ":" + port);
	}

	/** A session on the library as the user; a wrong library, schema or login fails. */
	public synchronized Session logon(String libraryName, String schemaName, String user, String password)
	{
		checkLibrary(libraryName, schemaName);
		if (user == null || password == null || !password.equals(passwords.get(user)))
			throw new IllegalArgumentException("Logon of " + user + " to library " + library + " failed: wrong user or password");
		return new Session(user);
	}

	/** A session on the library as the token's user; an unknown token fails. */
	public synchronized Session logon(String libraryName, String schemaName, String token)
	{
		checkLibrary(libraryName, schemaName);
		if (!tokens.containsKey(token))
			throw new IllegalArgumentException("Logon to library " + library + " failed: the token is not valid");
		return new Session(tokens.get(token));
	}

	private void checkLibrary(String libraryName, String schemaName)
	{
		if (!library.equalsIgnoreCase(libraryName) || (schemaName != null && !schema.equalsIgnoreCase(schemaName)))
			throw new IllegalArgumentException("No library " + libraryName + " with schema " + schemaName + " on this server");
	}

	/** The item types subscribed to case creation, each with the user who subscribed it. */
	public synchronized Map<String, String> subscriptions()
	{
		return new TreeMap<>(subscriptions);
	}

	/** A logged-on user's session. */
	public final class Session
	{
		private final String user;

		private Session(String user)
		{
			this.user = user;
		}

		/** The item type's id, 0 when the library has no such item type. */
		public int itemTypeId(String name)
		{
			synchronized (LibraryServer.this)
			{
				Integer id = itemTypes.get(name);
				return id == null ? 0 : id;
			}
		}

		/** Subscribes the item types to case creation; an unknown item type fails and none is subscribed. */
		public void subscribe(String[] names)
		{
			synchronized (LibraryServer.this)
			{
				for (String name : names)
					if (!itemTypes.containsKey(name))
						throw new IllegalArgumentException("No item type " + name + " in library " + library);
				for (String name : names)
					subscriptions.put(name, user);
			}
		}
	}
}
