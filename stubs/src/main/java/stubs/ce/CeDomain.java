// Stand-in engine behind the content engine's API (com.filenet.api.*): a domain held in memory, with its object
// stores, users and groups, loaded from the seed file that the connection URI names.
package stubs.ce;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

import com.filenet.api.core.Connection;
import com.filenet.api.core.Domain;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.util.Id;

public class CeDomain
{
	private static final Map<String, CeDomain> DOMAINS = new HashMap<>();

	public final String uri;
	public final Id id;
	public final String name;
	/** The seed's domain element, for the other stand-ins that read the same seed. */
	public final Element seed;
	public final Map<String, CeStore> stores = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/** Users and groups, as objects of the classes User and Group. */
	public final CeStore directory;
	final Map<String, String> passwords = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	CeDomain(String uri, String name, Element seed)
	{
		this.uri = uri;
		this.name = name;
		this.seed = seed;
		// A fresh random id is made for the domain, and on the next line for its directory, each
		// time a seed is loaded, so unlike a real domain, whose id stays the same, the id differs
		// from one JVM run to the next.
		this.id = Id.createId();
		this.directory = new CeStore(this, Id.createId(), "Directory");
	}

	/** The domain of a connection URI; its seed is read on first use. */
	public static synchronized CeDomain forUri(String uri)
	{
		CeDomain domain = DOMAINS.get(uri);
		if (domain == null)
		{
			domain = Seed.load(uri);
			DOMAINS.put(uri, domain);
		}
		return domain;
	}

	public Connection connection()
	{
		return CeObject.create(Connection.class, this, null, "Connection", null);
	}

	public Domain domain()
	{
		Domain domain = CeObject.create(Domain.class, this, null, "Domain", id);
		CeObject.handler(domain).values.put("Name", name);
		return domain;
	}

	public CeStore store(String storeName)
	{
		CeStore store = storeName == null ? null : stores.get(storeName);
		if (store == null)
		{
			for (CeStore candidate : stores.values())
			{
				if (candidate.id.toString().equalsIgnoreCase(storeName))
					return candidate;
			}
			throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, storeName);
		}
		return store;
	}

	/** A user or group by short name, name or distinguished name. */
	public Record principal(String principalName)
	{
		for (Record record : directory.records())
		{
			for (String key : new String[] { "ShortName", "Name", "DistinguishedName" })
			{
				if (principalName != null && principalName.equalsIgnoreCase(String.valueOf(record.values.get(key))))
					return record;
			}
		}
		throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, principalName);
	}

	public boolean authenticate(String user, String password)
	{
		try
		{
			String shortName = String.valueOf(principal(user).values.get("ShortName"));
			return password != null && password.equals(passwords.get(shortName));
		}
		catch (EngineRuntimeException e)
		{
			return false;
		}
	}
}
