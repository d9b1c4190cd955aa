// Stand-in for a BPM process server, outside code that cannot be had here: the servers live in memory for the life
// of the JVM, one per host:port, made from the <bpmProcessServer host port> elements of the content engine's seed
// (found like the process engine's data: system property filenet.pe.bootstrap.ceuri, default ce-seed.xml), with
// <user name password/> logins and <processApp name acronym description> process apps holding
// <snapshot id name acronym active default/> snapshots.
package stubs.bpm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

import stubs.ce.CeDomain;
import stubs.ce.Seed;

public final class BpmServer
{
	private static Map<String, BpmServer> servers;

	private final Map<String, String> passwords = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final List<App> apps = new ArrayList<>();

	private BpmServer(Element e)
	{
		for (Element user : Seed.children(e, "user"))
			passwords.put(user.getAttribute("name"), user.getAttribute("password"));
		for (Element app : Seed.children(e, "processApp"))
			apps.add(new App(app));
	}

	/** The server at host:port, or null when there is none. */
	public static synchronized BpmServer at(String host, String port)
	{
		if (servers == null)
		{
			servers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			Element domain = CeDomain.forUri(System.getProperty("filenet.pe.bootstrap.ceuri", "ce-seed.xml")).seed;
			for (Element e : Seed.children(domain, "bpmProcessServer"))
				servers.put(e.getAttribute("host") + ":" + e.getAttribute("port"), new BpmServer(e));
		}
		return servers.get(host + ":" + port);
	}

	/** The process app with the acronym (byAcronym) or the name, as the user; a wrong login fails, no app gives null. */
	public synchronized App processApp(String user, String password, String key, boolean byAcronym)
	{
		if (user == null || password == null || !password.equals(passwords.get(user)))
			throw new IllegalArgumentException("Logon of " + user + " to the process server failed: wrong user or password");
		for (App app : apps)
			if ((byAcronym ? app.acronym : app.name).equals(key))
				return app;
		return null;
	}

	/** A process app with its snapshots. */
	public static final class App
	{
		public final String name, acronym, description;
		public final List<Snapshot> snapshots = new ArrayList<>();

		private App(Element e)
		{
			name = e.getAttribute("name");
			acronym = e.getAttribute("acronym");
			description = e.getAttribute("description");
			for (Element s : Seed.children(e, "snapshot"))
				snapshots.add(new Snapshot(s));
		}

		/** The default snapshot, or null. */
		public Snapshot defaultSnapshot()
		{
			for (Snapshot s : snapshots)
				if (s.isDefault)
					return s;
			return null;
		}
	}

	/** A snapshot of a process app. */
	public static final class Snapshot
	{
		public final String id, name, acronym;
		public final boolean active, isDefault;

		private Snapshot(Element e)
		{
			id = e.getAttribute("id");
			name = e.getAttribute("name");
			acronym = e.getAttribute("acronym");
			active = Boolean.parseBoolean(e.getAttribute("active"));
			isDefault = Boolean.parseBoolean(e.getAttribute("default"));
		}
	}
}
