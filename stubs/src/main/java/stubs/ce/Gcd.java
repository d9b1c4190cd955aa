// Stand-in engine behind the content engine's API (com.filenet.api.*): the domain's administration objects (its global
// configuration): sites, database connections, add-ons, isolated regions, process engine connection points and event
// export stores, held as records of one store per domain. They come from the seed's children of <domain>:
// <site name id/>, <databaseConnection name id jndi jndiXA/>, <addOn name id prerequisites supersedes> with the <class>
// elements it installs, <isolatedRegion number id objectStore databaseConnection schema displayName/>, <connectionPoint
// name id isolatedRegion/> (the process engine's data lives in that element too), <eventExportStore id name
// objectStore databaseConnection schema type/> and <gcdAdministrators users/>; <objectStoreBase> holds the <class>
// elements every new object store starts with.
package stubs.ce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.w3c.dom.Element;

import com.filenet.api.constants.Cardinality;
import com.filenet.api.constants.EventExporterType;
import com.filenet.api.constants.TypeID;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.util.Id;

public final class Gcd
{
	private static final Map<CeDomain, CeStore> STORES = new WeakHashMap<>();
	private static final String[][] CLASSES = {
		{ "Site", "Name DisplayName" },
		{ "CmDatabaseConnection", "DisplayName JNDIDataSource JNDIXADataSource" },
		{ "AddOn", "DisplayName Prerequisites SupersededAddOnIds" },
		{ "IsolatedRegion", "DisplayName IsolatedRegionNumber DatabaseConnection DatabaseSchemaName ObjectStore ForceCaseInsensitiveSearch" },
		{ "PEConnectionPoint", "Name DescriptiveText IsolatedRegion" },
		{ "CmEventExportStore", "DisplayName DescriptiveText DatabaseSchemaName DatabaseConnection SourceObjectStore ExporterType" } };

	private Gcd()
	{
	}

	/** The administration objects of a domain; read from its seed on first use. */
	public static synchronized CeStore of(CeDomain domain)
	{
		CeStore gcd = STORES.get(domain);
		if (gcd == null)
		{
			gcd = new CeStore(domain, Id.createId(), "GCD");
			for (String[] each : CLASSES)
			{
				ClassDef def = new ClassDef(each[0], null, Id.createId());
				for (String property : each[1].split(" "))
					def.properties.put(property, new ClassDef.PropDef(property, TypeID.STRING, Cardinality.SINGLE));
				gcd.classes.put(def.name, def);
			}
			STORES.put(domain, gcd);
			load(domain, gcd);
		}
		return gcd;
	}

	private static void load(CeDomain domain, CeStore gcd)
	{
		Element seed = domain.seed;
		for (Element e : Seed.children(seed, "site"))
			record(gcd, "Site", e, "Name", e.getAttribute("name"), "DisplayName", e.getAttribute("name"));
		for (Element e : Seed.children(seed, "databaseConnection"))
			record(gcd, "CmDatabaseConnection", e, "DisplayName", e.getAttribute("name"), "JNDIDataSource", e.getAttribute("jndi"), "JNDIXADataSource", e.getAttribute("jndiXA"));
		for (Element e : Seed.children(seed, "addOn"))
			record(gcd, "AddOn", e, "DisplayName", e.getAttribute("name"), "Prerequisites", ids(e.getAttribute("prerequisites")), "SupersededAddOnIds", ids(e.getAttribute("supersedes")));
		for (Element e : Seed.children(seed, "isolatedRegion"))
			record(gcd, "IsolatedRegion", e, "IsolatedRegionNumber", Integer.valueOf(e.getAttribute("number")), "DisplayName", blank(e.getAttribute("displayName")),
					"ObjectStore", domain.store(e.getAttribute("objectStore")).objectStore(), "DatabaseConnection", byName(gcd, "CmDatabaseConnection", e.getAttribute("databaseConnection")),
					"DatabaseSchemaName", e.getAttribute("schema"));
		for (Element e : Seed.children(seed, "connectionPoint"))
			record(gcd, "PEConnectionPoint", e, "Name", e.getAttribute("name"), "IsolatedRegion", region(gcd, e.getAttribute("isolatedRegion")));
		for (Element e : Seed.children(seed, "eventExportStore"))
			record(gcd, "CmEventExportStore", e, "DisplayName", e.getAttribute("name"), "SourceObjectStore", domain.store(e.getAttribute("objectStore")).objectStore(),
					"DatabaseConnection", byName(gcd, "CmDatabaseConnection", e.getAttribute("databaseConnection")), "DatabaseSchemaName", e.getAttribute("schema"),
					"ExporterType", EventExporterType.getInstanceFromInt(Integer.parseInt(e.getAttribute("type"))));
	}

	private static void record(CeStore gcd, String className, Element element, Object... values)
	{
		String id = element.getAttribute("id");
		Record record = new Record(id.isEmpty() ? Id.createId() : new Id(id), gcd, className, gcd.apiFor(className));
		for (int i = 0; i < values.length; i += 2)
			record.values.put((String) values[i], values[i + 1]);
		gcd.put(record);
	}

	private static List<Id> ids(String text)
	{
		List<Id> ids = new ArrayList<>();
		for (String each : text.trim().split("\\s+"))
			if (!each.isEmpty())
				ids.add(new Id(each));
		return ids;
	}

	private static String blank(String text)
	{
		return text.isEmpty() ? null : text;
	}

	private static Object region(CeStore gcd, String number)
	{
		for (Record each : gcd.records())
			if ("IsolatedRegion".equals(each.className) && String.valueOf(each.values.get("IsolatedRegionNumber")).equals(number))
				return each.object();
		return null;
	}

	/** The object of a class with the display name (or name), else null. */
	public static Object byName(CeStore gcd, String className, String name)
	{
		for (Record each : gcd.records())
			if (each.className.equals(className) && (name.equals(each.values.get("DisplayName")) || name.equals(each.values.get("Name"))))
				return each.object();
		return null;
	}

	/** The saved objects of a class whose property holds the object with the id. */
	public static List<Object> referring(CeStore gcd, String className, String property, Id id)
	{
		List<Object> found = new ArrayList<>();
		for (Record each : gcd.records())
		{
			Object value = each.values.get(property);
			if (each.className.equals(className) && CeObject.isObject(value) && CeObject.handler(value).id.equals(id))
				found.add(each.object());
		}
		return found;
	}

	/** The seed element of an add-on. */
	static Element addOn(CeDomain domain, Id id)
	{
		for (Element e : Seed.children(domain.seed, "addOn"))
			if (new Id(e.getAttribute("id")).equals(id))
				return e;
		throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, id);
	}

	/** Gives a store the classes of the seed's <objectStoreBase> and a root folder. */
	static void base(CeStore store)
	{
		for (Element base : Seed.children(store.domain.seed, "objectStoreBase"))
			for (Element each : Seed.children(base, "class"))
				Seed.loadClass(store, each);
		if (!store.classes.containsKey("Folder"))
			throw new EngineRuntimeException(ExceptionCode.E_BAD_CLASSID, "Folder");
		Record root = new Record(Id.createId(), store, "Folder", com.filenet.api.core.Folder.class);
		root.values.put("PathName", "/");
		root.values.put("FolderName", "");
		root.values.put("Name", "");
		store.put(root);
	}

	/** Installs an add-on into a store: its classes are added (an existing class gains the properties) and its id is recorded. */
	static void install(CeStore store, Id addOnId)
	{
		for (Element each : Seed.children(addOn(store.domain, addOnId), "class"))
		{
			ClassDef existing = store.classes.get(each.getAttribute("name"));
			if (existing == null)
				Seed.loadClass(store, each);
			else
			{
				CeStore scratch = new CeStore(store.domain, Id.createId(), "scratch");
				Seed.loadClass(scratch, each);
				existing.properties.putAll(scratch.classes.get(existing.name).properties);
			}
		}
		String installed = String.valueOf(store.values.getOrDefault("AddOns", "")).trim();
		store.values.put("AddOns", (installed + " " + addOnId).trim());
	}

	/** Makes the store of a new ObjectStore object on its first save: it needs a symbolic name not yet taken and a database connection. */
	static CeStore createStore(CeObject object)
	{
		String name = (String) object.values.get("SymbolicName");
		if (name == null || object.values.get("DatabaseConnection") == null)
			throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "an object store needs SymbolicName and DatabaseConnection");
		Object id = object.values.get("Id");
		synchronized (CeDomain.class)
		{
			if (object.domain.stores.containsKey(name))
				throw new EngineRuntimeException(ExceptionCode.E_NOT_UNIQUE, name);
			CeStore store = new CeStore(object.domain, id instanceof Id ? (Id) id : Id.createId(), name);
			base(store);
			object.domain.stores.put(name, store);
			object.id = store.id;
			object.values.put("Id", store.id);
			return store;
		}
	}

	/** Tells whether a user is among the names (users, or groups the user is in, directly or through groups). */
	static boolean holds(CeDomain domain, String names, String user)
	{
		Record who = principal(domain, user);
		for (String name : names.trim().split("\\s+"))
			if (who != null && holds(domain, name, who, 0))
				return true;
		return false;
	}

	private static boolean holds(CeDomain domain, String grantee, Record user, int depth)
	{
		Record principal = principal(domain, grantee);
		if (principal == null)
			return false;
		if (!"Group".equals(principal.className))
			return principal.id.equals(user.id);
		for (Object member : CeObject.list(principal.values.get("Users")))
			if (holds(domain, (String) member, user, depth + 1))
				return true;
		for (Object member : CeObject.list(principal.values.get("Groups")))
			if (depth < 16 && holds(domain, (String) member, user, depth + 1))
				return true;
		return false;
	}

	/** A user or group of the directory by name, else null. */
	private static Record principal(CeDomain domain, String name)
	{
		try
		{
			return name == null || name.isEmpty() ? null : domain.principal(name);
		}
		catch (EngineRuntimeException e)
		{
			return null;
		}
	}
}
