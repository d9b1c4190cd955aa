// Stand-in engine behind the content engine's API (com.filenet.api.*): an object store held in memory, with its
// classes and saved objects.
package stubs.ce;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.meta.ClassDescription;
import com.filenet.api.util.Id;
import com.filenet.api.util.UserContext;

public class CeStore
{
	private static final String[] API_PACKAGES = { "core", "events", "admin", "security" };

	public final CeDomain domain;
	public final Id id;
	public final String name;
	public final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	public final Map<String, ClassDef> classes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<Id, Record> records = new LinkedHashMap<>();

	public CeStore(CeDomain domain, Id id, String name)
	{
		this.domain = domain;
		this.id = id;
		this.name = name;
		values.put("Name", name);
		values.put("SymbolicName", name);
		values.put("DisplayName", name);
	}

	public ObjectStore objectStore()
	{
		ObjectStore os = CeObject.create(ObjectStore.class, domain, this, "ObjectStore", id);
		CeObject.handler(os).values.putAll(values);
		return os;
	}

	// ---- classes

	public ClassDef classDef(String className)
	{
		ClassDef def = className == null ? null : classes.get(className);
		if (def == null && className != null && className.startsWith("{"))
			for (ClassDef each : classes.values())
				if (each.id.toString().equalsIgnoreCase(className))
					def = each;
		if (def == null)
			throw new EngineRuntimeException(ExceptionCode.E_BAD_CLASSID, className);
		return def;
	}

	public boolean isOfClass(String className, String base)
	{
		for (ClassDef def = classes.get(className); def != null; def = def.superName == null ? null : classes.get(def.superName))
		{
			if (def.name.equalsIgnoreCase(base))
				return true;
		}
		return false;
	}

	/** The property definitions of a class, its superclasses' first. */
	public Map<String, ClassDef.PropDef> properties(String className)
	{
		List<ClassDef> chain = new ArrayList<>();
		for (ClassDef def = classDef(className); def != null; def = def.superName == null ? null : classes.get(def.superName))
			chain.add(0, def);
		Map<String, ClassDef.PropDef> all = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (ClassDef def : chain)
			all.putAll(def.properties);
		return all;
	}

	public boolean describes(String className, String property)
	{
		return classes.containsKey(className) && properties(className).containsKey(property);
	}

	public ClassDescription classDescription(String className)
	{
		ClassDef def = classDef(className);
		ClassDescription description = CeObject.create(ClassDescription.class, domain, this, "ClassDescription", def.id);
		CeObject handler = CeObject.handler(description);
		handler.values.put("SymbolicName", def.name);
		handler.values.put("Name", def.displayName);
		handler.values.put("DisplayName", def.displayName);
		handler.values.put("SuperclassName", def.superName);
		return description;
	}

	/** The API interface of a class: the first class up its chain that the API names. */
	public Class<?> apiFor(String className)
	{
		for (ClassDef def = classDef(className); def != null; def = def.superName == null ? null : classes.get(def.superName))
		{
			for (String pkg : API_PACKAGES)
			{
				try
				{
					return Class.forName("com.filenet.api." + pkg + "." + def.name);
				}
				catch (ClassNotFoundException e)
				{
					// next package
				}
			}
		}
		throw new EngineRuntimeException(ExceptionCode.E_BAD_CLASSID, className);
	}

	// ---- objects

	/** A new, unsaved object of a class. */
	public <T> T create(Class<T> api, String className)
	{
		ClassDef def = classDef(className);
		T object = CeObject.create(api, domain, this, def.name, Id.createId());
		CeObject handler = CeObject.handler(object);
		for (ClassDef.PropDef prop : properties(def.name).values())
		{
			if (prop.defaultValue != null && !handler.values.containsKey(prop.name))
				handler.put(prop.name, prop.defaultValue);
		}
		return object;
	}

	public synchronized Record record(Id id)
	{
		Record record = id == null ? null : records.get(id);
		if (record == null)
			throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, id);
		return record;
	}

	/** Adds a record as it stands (the seed's objects). */
	public synchronized void put(Record record)
	{
		records.put(record.id, record);
	}

	public synchronized boolean exists(Id id)
	{
		return records.containsKey(id);
	}

	public synchronized List<Record> records()
	{
		return new ArrayList<>(records.values());
	}

	public synchronized void save(CeObject object)
	{
		Record record = records.get(object.id);
		Date now = new Date();
		String user = UserContext.currentUserName();
		if (record == null)
		{
			classDef(object.className);
			// a new object needs the class right to create instances (access mask bit 256) for the thread's user
			if ((ClassDefinitionObject.of(this, object.className).getAccessAllowed() & 256) == 0)
				throw new EngineRuntimeException(ExceptionCode.E_ACCESS_DENIED, object.className);
			record = new Record(object.id, this, object.className, object.api);
			record.values.put("DateCreated", now);
			record.values.put("Creator", user);
			object.dirty.addAll(object.values.keySet());
		}
		else if (object.checkSequence && object.updateSequenceNumber != null && object.updateSequenceNumber != record.updateSequenceNumber)
		{
			throw new EngineRuntimeException(ExceptionCode.E_OBJECT_MODIFIED, object.id);
		}
		object.beforeSave();
		for (String name : object.dirty)
			record.values.put(name, object.values.get(name));
		record.values.remove("Id");
		record.values.put("DateLastModified", now);
		record.values.put("LastModifier", user);
		record.updateSequenceNumber++;
		records.put(record.id, record);
		object.record = record;
		object.checkSequence = true;
		object.load();
	}

	public synchronized void delete(CeObject object)
	{
		if (records.remove(object.id) == null)
			throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, object.id);
		object.record = null;
		object.deletePending = false;
	}

	/** The saved objects of a class and its subclasses. */
	public List<Object> objects(String className)
	{
		List<Object> found = new ArrayList<>();
		for (Record record : records())
			if (isOfClass(record.className, className))
				found.add(record.object());
		return found;
	}

	/** Fetches a saved object by id, as the given API type. */
	public <T> T fetch(Class<T> api, Id id)
	{
		Record record = record(id);
		if (!api.isAssignableFrom(record.api))
			throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, id);
		return api.cast(record.object());
	}

	/** The folders that hold a record: its parent, and the tails of the containment relationships whose head it is. */
	public synchronized List<Record> containers(Record record)
	{
		List<Record> found = new ArrayList<>();
		Object parent = record.values.get("Parent");
		if (CeObject.isObject(parent) && records.containsKey(CeObject.handler(parent).id))
			found.add(records.get(CeObject.handler(parent).id));
		for (Record relation : records.values())
		{
			Object head = relation.values.get("Head"), tail = relation.values.get("Tail");
			if (isOfClass(relation.className, "ReferentialContainmentRelationship") && CeObject.isObject(head) && CeObject.isObject(tail)
					&& record.id.equals(CeObject.handler(head).id) && records.containsKey(CeObject.handler(tail).id))
				found.add(records.get(CeObject.handler(tail).id));
		}
		return found;
	}

	/** A filed document stands for its version series: its current version (the record itself for anything else). */
	private Record currentVersion(Record record)
	{
		Object series = record.values.get("VersionSeries");
		Object current = CeObject.isObject(series) && records.containsKey(CeObject.handler(series).id)
			? records.get(CeObject.handler(series).id).values.get("CurrentVersion") : null;
		return CeObject.isObject(current) && records.containsKey(CeObject.handler(current).id) ? records.get(CeObject.handler(current).id) : record;
	}

	/** Fetches a folder (or another object with a path) by its path, or an object filed in a folder by folder path and containment name. */
	public synchronized Record byPath(String path)
	{
		String wanted = Values.normalizePath(path);
		for (Record record : records.values())
		{
			if (wanted.equalsIgnoreCase(String.valueOf(record.values.get("PathName"))))
				return record;
		}
		int cut = wanted.lastIndexOf('/');
		if (cut >= 0 && cut < wanted.length() - 1)
		{
			Record folder = byPath(cut == 0 ? "/" : wanted.substring(0, cut));
			for (Record relation : records.values())
			{
				Object head = relation.values.get("Head"), tail = relation.values.get("Tail");
				if (isOfClass(relation.className, "ReferentialContainmentRelationship") && CeObject.isObject(head) && CeObject.isObject(tail)
						&& folder.id.equals(CeObject.handler(tail).id) && records.containsKey(CeObject.handler(head).id)
						&& wanted.substring(cut + 1).equalsIgnoreCase(String.valueOf(relation.values.get("ContainmentName"))))
					return currentVersion(records.get(CeObject.handler(head).id));
			}
		}
		throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, path);
	}
}
