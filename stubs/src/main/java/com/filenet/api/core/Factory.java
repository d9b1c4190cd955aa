// Stand-in for the content engine's com.filenet.api.core.Factory (outside code that cannot be had here): makes and
// fetches the engine's objects (see stubs.ce.CeObject).
package com.filenet.api.core;

import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.util.Id;

import stubs.ce.CeDomain;
import stubs.ce.CeList;
import stubs.ce.CeObject;
import stubs.ce.CeStore;

public class Factory
{
	static CeStore store(com.filenet.api.core.ObjectStore os)
	{
		return CeObject.storeOf(os);
	}

	static CeDomain domain(Object connectionOrDomain)
	{
		return CeObject.domainOf(connectionOrDomain);
	}

	/** A user or a group of the directory; a name of the other kind is not found. */
	static <T> T principal(com.filenet.api.core.Connection connection, Class<T> kind, String name)
	{
		Object principal = domain(connection).principal(name).object();
		if (!kind.isInstance(principal))
			throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, name);
		return kind.cast(principal);
	}

	/** An object fetched by id or by path. */
	static <T> T fetch(com.filenet.api.core.ObjectStore os, Class<T> api, String idOrPath)
	{
		CeStore store = store(os);
		return api.cast(idOrPath.trim().startsWith("{") ? store.fetch(api, new Id(idOrPath)) : store.byPath(idOrPath).object());
	}

	public static class Connection
	{
		public static com.filenet.api.core.Connection getConnection(String uri)
		{
			return CeDomain.forUri(uri).connection();
		}
	}

	public static class Domain
	{
		public static com.filenet.api.core.Domain getInstance(com.filenet.api.core.Connection connection, String name)
		{
			return domain(connection).domain();
		}

		public static com.filenet.api.core.Domain fetchInstance(com.filenet.api.core.Connection connection, String name, PropertyFilter filter)
		{
			if (name != null && !name.equals(domain(connection).name))
				throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, name);
			return domain(connection).domain();
		}
	}

	public static class ObjectStore
	{
		public static com.filenet.api.core.ObjectStore getInstance(com.filenet.api.core.Domain domain, String name)
		{
			return domain(domain).store(name).objectStore();
		}

		public static com.filenet.api.core.ObjectStore fetchInstance(com.filenet.api.core.Domain domain, String name, PropertyFilter filter)
		{
			return domain(domain).store(name).objectStore();
		}
	}

	public static class ClassDescription
	{
		public static com.filenet.api.meta.ClassDescription fetchInstance(com.filenet.api.core.ObjectStore os, String className, PropertyFilter filter)
		{
			return store(os).classDescription(className);
		}
	}

	public static class ClassDefinition
	{
		public static com.filenet.api.admin.ClassDefinition fetchInstance(com.filenet.api.core.ObjectStore os, String className, PropertyFilter filter)
		{
			return stubs.ce.ClassDefinitionObject.of(store(os), className);
		}
	}

	public static class CmAbstractPersistable
	{
		public static com.filenet.api.core.CmAbstractPersistable createInstance(com.filenet.api.core.ObjectStore os, String className)
		{
			return store(os).create(com.filenet.api.core.CmAbstractPersistable.class, className == null ? "CmAbstractPersistable" : className);
		}

		public static com.filenet.api.core.CmAbstractPersistable getInstance(com.filenet.api.core.ObjectStore os, String className, Id id)
		{
			return store(os).exists(id) ? store(os).fetch(com.filenet.api.core.CmAbstractPersistable.class, id) : CeObject.create(com.filenet.api.core.CmAbstractPersistable.class, store(os).domain, store(os), className, id);
		}

		public static com.filenet.api.core.CmAbstractPersistable fetchInstance(com.filenet.api.core.ObjectStore os, String className, Id id, PropertyFilter filter)
		{
			return store(os).fetch(com.filenet.api.core.CmAbstractPersistable.class, id);
		}
	}

	public static class CustomObject
	{
		public static com.filenet.api.core.CustomObject createInstance(com.filenet.api.core.ObjectStore os, String className)
		{
			return store(os).create(com.filenet.api.core.CustomObject.class, className == null ? "CustomObject" : className);
		}

		public static com.filenet.api.core.CustomObject fetchInstance(com.filenet.api.core.ObjectStore os, Id id, PropertyFilter filter)
		{
			return store(os).fetch(com.filenet.api.core.CustomObject.class, id);
		}

		public static com.filenet.api.core.CustomObject fetchInstance(com.filenet.api.core.ObjectStore os, String idOrPath, PropertyFilter filter)
		{
			return fetch(os, com.filenet.api.core.CustomObject.class, idOrPath);
		}
	}

	public static class Folder
	{
		public static com.filenet.api.core.Folder createInstance(com.filenet.api.core.ObjectStore os, String className)
		{
			return store(os).create(com.filenet.api.core.Folder.class, className == null ? "Folder" : className);
		}

		public static com.filenet.api.core.Folder fetchInstance(com.filenet.api.core.ObjectStore os, Id id, PropertyFilter filter)
		{
			return store(os).fetch(com.filenet.api.core.Folder.class, id);
		}

		public static com.filenet.api.core.Folder fetchInstance(com.filenet.api.core.ObjectStore os, String idOrPath, PropertyFilter filter)
		{
			return fetch(os, com.filenet.api.core.Folder.class, idOrPath);
		}
	}

	public static class Document
	{
		public static com.filenet.api.core.Document createInstance(com.filenet.api.core.ObjectStore os, String className)
		{
			return store(os).create(com.filenet.api.core.Document.class, className == null ? "Document" : className);
		}

		public static com.filenet.api.core.Document fetchInstance(com.filenet.api.core.ObjectStore os, Id id, PropertyFilter filter)
		{
			return store(os).fetch(com.filenet.api.core.Document.class, id);
		}

		public static com.filenet.api.core.Document fetchInstance(com.filenet.api.core.ObjectStore os, String idOrPath, PropertyFilter filter)
		{
			return fetch(os, com.filenet.api.core.Document.class, idOrPath);
		}
	}

	public static class ContentElement
	{
		public static com.filenet.api.collection.ContentElementList createList()
		{
			return CeList.create(com.filenet.api.collection.ContentElementList.class);
		}
	}

	public static class ContentTransfer
	{
		public static com.filenet.api.core.ContentTransfer createInstance()
		{
			return CeObject.create(com.filenet.api.core.ContentTransfer.class, null, null, "ContentTransfer", null);
		}

		public static com.filenet.api.core.ContentTransfer createInstance(com.filenet.api.core.ObjectStore os)
		{
			return CeObject.create(com.filenet.api.core.ContentTransfer.class, store(os).domain, store(os), "ContentTransfer", null);
		}

		public static com.filenet.api.collection.ContentElementList createList()
		{
			return CeList.create(com.filenet.api.collection.ContentElementList.class);
		}
	}

	public static class VersionSeries
	{
		public static com.filenet.api.core.VersionSeries fetchInstance(com.filenet.api.core.ObjectStore os, Id id, PropertyFilter filter)
		{
			return store(os).fetch(com.filenet.api.core.VersionSeries.class, id);
		}
	}

	public static class Link
	{
		public static com.filenet.api.core.Link createInstance(com.filenet.api.core.ObjectStore os, String className)
		{
			return store(os).create(com.filenet.api.core.Link.class, className == null ? "Link" : className);
		}

		public static com.filenet.api.core.Link fetchInstance(com.filenet.api.core.ObjectStore os, Id id, PropertyFilter filter)
		{
			return store(os).fetch(com.filenet.api.core.Link.class, id);
		}
	}

	public static class Annotation
	{
		public static com.filenet.api.core.Annotation createInstance(com.filenet.api.core.ObjectStore os, String className)
		{
			return store(os).create(com.filenet.api.core.Annotation.class, className == null ? "Annotation" : className);
		}
	}

	public static class ClassSubscription
	{
		public static com.filenet.api.events.ClassSubscription createInstance(com.filenet.api.core.ObjectStore os, String className)
		{
			return store(os).create(com.filenet.api.events.ClassSubscription.class, className == null ? "ClassSubscription" : className);
		}
	}

	public static class SubscribedEvent
	{
		public static com.filenet.api.events.SubscribedEvent createInstance()
		{
			return CeObject.create(com.filenet.api.events.SubscribedEvent.class, null, null, "SubscribedEvent", null);
		}

		public static com.filenet.api.collection.SubscribedEventList createList()
		{
			return CeList.create(com.filenet.api.collection.SubscribedEventList.class);
		}
	}

	public static class EventClassDefinition
	{
		public static com.filenet.api.admin.EventClassDefinition getInstance(com.filenet.api.core.ObjectStore os, Id id)
		{
			return CeObject.create(com.filenet.api.admin.EventClassDefinition.class, store(os).domain, store(os), "EventClassDefinition", id);
		}
	}

	public static class User
	{
		public static com.filenet.api.security.User fetchInstance(com.filenet.api.core.Connection connection, String name, PropertyFilter filter)
		{
			return principal(connection, com.filenet.api.security.User.class, name);
		}
	}

	public static class Group
	{
		public static com.filenet.api.security.Group fetchInstance(com.filenet.api.core.Connection connection, String name, PropertyFilter filter)
		{
			return principal(connection, com.filenet.api.security.Group.class, name);
		}
	}

	public static class AccessPermission
	{
		public static com.filenet.api.security.AccessPermission createInstance()
		{
			return CeObject.create(com.filenet.api.security.AccessPermission.class, null, null, "AccessPermission", null);
		}

		public static com.filenet.api.collection.AccessPermissionList createList()
		{
			return CeList.create(com.filenet.api.collection.AccessPermissionList.class);
		}
	}

	public static class StringList
	{
		public static com.filenet.api.collection.StringList createList()
		{
			return CeList.create(com.filenet.api.collection.StringList.class);
		}
	}

	public static class IdList
	{
		public static com.filenet.api.collection.IdList createList()
		{
			return CeList.create(com.filenet.api.collection.IdList.class);
		}
	}

	public static class BooleanList
	{
		public static com.filenet.api.collection.BooleanList createList()
		{
			return CeList.create(com.filenet.api.collection.BooleanList.class);
		}
	}

	public static class DateTimeList
	{
		public static com.filenet.api.collection.DateTimeList createList()
		{
			return CeList.create(com.filenet.api.collection.DateTimeList.class);
		}
	}

	public static class Float64List
	{
		public static com.filenet.api.collection.Float64List createList()
		{
			return CeList.create(com.filenet.api.collection.Float64List.class);
		}
	}

	public static class Integer32List
	{
		public static com.filenet.api.collection.Integer32List createList()
		{
			return CeList.create(com.filenet.api.collection.Integer32List.class);
		}
	}
}
