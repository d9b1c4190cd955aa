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
			// The name is ignored: any name gives the connection's one domain, while the engine's
			// getInstance makes a reference to the domain it names.
			return domain(connection).domain();
		}

		/**
		 * Every fetchInstance in this stub ignores the PropertyFilter and hands back the whole
		 * object, while the engine uses the filter to choose which properties come back.
		 */
		public static com.filenet.api.core.Domain fetchInstance(com.filenet.api.core.Connection connection, String name, PropertyFilter filter)
		{
			if (name != null && !name.equals(domain(connection).name))
				throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, name);
			return domain(connection).domain();
		}
	}

	public static class ObjectStore
	{
		/** Without a round trip: a store the domain does not have gives an object that only knows its name (fetching it fails). */
		public static com.filenet.api.core.ObjectStore getInstance(com.filenet.api.core.Domain domain, String name)
		{
			if (domain(domain).stores.containsKey(name) || (name != null && name.startsWith("{")))
				return domain(domain).store(name).objectStore();
			com.filenet.api.core.ObjectStore os = CeObject.create(com.filenet.api.core.ObjectStore.class, domain(domain), null, "ObjectStore", null);
			os.getProperties().putValue("SymbolicName", name);
			return os;
		}

		public static com.filenet.api.core.ObjectStore fetchInstance(com.filenet.api.core.Domain domain, String name, PropertyFilter filter)
		{
			return domain(domain).store(name).objectStore();
		}

		/** A new object store (made on save), with its administrators and users. */
		public static com.filenet.api.core.ObjectStore createInstance(com.filenet.api.core.Domain domain, String[] admins, String[] users)
		{
			com.filenet.api.core.ObjectStore os = CeObject.create(com.filenet.api.core.ObjectStore.class, domain(domain), null, "ObjectStore", null);
			os.getProperties().putValue("Administrators", String.join(" ", admins));
			os.getProperties().putValue("Users", String.join(" ", users));
			return os;
		}
	}

	/** Objects of the domain's configuration (see stubs.ce.Gcd); a new one is made on save. */
	static <T> T gcdObject(com.filenet.api.core.Domain domain, Class<T> api, Id id)
	{
		return CeObject.create(api, domain(domain), stubs.ce.Gcd.of(domain(domain)), api.getSimpleName(), id == null ? Id.createId() : id);
	}

	public static class IsolatedRegion
	{
		public static com.filenet.api.admin.IsolatedRegion createInstance(com.filenet.api.core.Domain domain, Id id)
		{
			return gcdObject(domain, com.filenet.api.admin.IsolatedRegion.class, id);
		}
	}

	public static class PEConnectionPoint
	{
		public static com.filenet.api.admin.PEConnectionPoint createInstance(com.filenet.api.core.Domain domain, Id id)
		{
			return gcdObject(domain, com.filenet.api.admin.PEConnectionPoint.class, id);
		}
	}

	public static class CmDatabaseConnection
	{
		public static com.filenet.api.admin.CmDatabaseConnection createInstance(com.filenet.api.core.Domain domain, Id id)
		{
			return gcdObject(domain, com.filenet.api.admin.CmDatabaseConnection.class, id);
		}
	}

	public static class CmEventExportStore
	{
		public static com.filenet.api.admin.CmEventExportStore createInstance(com.filenet.api.core.Domain domain, Id id)
		{
			return gcdObject(domain, com.filenet.api.admin.CmEventExportStore.class, id);
		}
	}

	public static class Site
	{
		public static com.filenet.api.admin.Site fetchInstance(com.filenet.api.core.Domain domain, Id id, PropertyFilter filter)
		{
			return stubs.ce.Gcd.of(domain(domain)).fetch(com.filenet.api.admin.Site.class, id);
		}
	}

	public static class CustomEvent
	{
		public static com.filenet.api.events.CustomEvent createInstance(com.filenet.api.core.ObjectStore os, String className)
		{
			return store(os).create(com.filenet.api.events.CustomEvent.class, className);
		}
	}

	public static class SecurityPrincipal
	{
		public static com.filenet.api.security.SecurityPrincipal fetchInstance(com.filenet.api.core.Connection connection, String name, PropertyFilter filter)
		{
			return principal(connection, com.filenet.api.security.SecurityPrincipal.class, name);
		}
	}

	public static class ClassDescription
	{
		public static com.filenet.api.meta.ClassDescription fetchInstance(com.filenet.api.core.ObjectStore os, String className, PropertyFilter filter)
		{
			return store(os).classDescription(className);
		}

		public static com.filenet.api.meta.ClassDescription fetchInstance(com.filenet.api.core.ObjectStore os, Id classId, PropertyFilter filter)
		{
			return store(os).classDescription(classId.toString());
		}
	}

	public static class CmTask
	{
		public static com.filenet.api.core.CmTask fetchInstance(com.filenet.api.core.ObjectStore os, Id id, PropertyFilter filter)
		{
			return store(os).fetch(com.filenet.api.core.CmTask.class, id);
		}
	}

	public static class ClassDefinition
	{
		public static com.filenet.api.admin.ClassDefinition fetchInstance(com.filenet.api.core.ObjectStore os, String className, PropertyFilter filter)
		{
			return stubs.ce.ClassDefinitionObject.of(store(os), className);
		}

		public static com.filenet.api.admin.ClassDefinition fetchInstance(com.filenet.api.core.ObjectStore os, Id classId, PropertyFilter filter)
		{
			return stubs.ce.ClassDefinitionObject.of(store(os), classId.toString());
		}
	}

	public static class ChoiceList
	{
		public static com.filenet.api.admin.ChoiceList createInstance(com.filenet.api.core.ObjectStore os, Id id)
		{
			com.filenet.api.admin.ChoiceList list = store(os).create(com.filenet.api.admin.ChoiceList.class, "ChoiceList");
			return id == null ? list : CeObject.withId(list, id);
		}

		public static com.filenet.api.admin.ChoiceList fetchInstance(com.filenet.api.core.ObjectStore os, Id id, PropertyFilter filter)
		{
			return store(os).fetch(com.filenet.api.admin.ChoiceList.class, id);
		}
	}

	public static class Choice
	{
		public static com.filenet.api.admin.Choice createInstance()
		{
			return CeObject.create(com.filenet.api.admin.Choice.class, null, null, "Choice", null);
		}

		public static com.filenet.api.collection.ChoiceList createList()
		{
			return CeList.create(com.filenet.api.collection.ChoiceList.class);
		}
	}

	public static class AuditDefinition
	{
		public static com.filenet.api.admin.AuditDefinition createInstance(com.filenet.api.core.ObjectStore os)
		{
			return CeObject.create(com.filenet.api.admin.AuditDefinition.class, store(os).domain, store(os), "AuditDefinition", null);
		}

		public static com.filenet.api.collection.AuditDefinitionList createList()
		{
			return CeList.create(com.filenet.api.collection.AuditDefinitionList.class);
		}
	}

	public static class LocalizedString
	{
		public static com.filenet.api.admin.LocalizedString createInstance()
		{
			return CeObject.create(com.filenet.api.admin.LocalizedString.class, null, null, "LocalizedString", null);
		}

		public static com.filenet.api.collection.LocalizedStringList createList()
		{
			return CeList.create(com.filenet.api.collection.LocalizedStringList.class);
		}
	}

	public static class PropertyTemplate
	{
		public static com.filenet.api.admin.PropertyTemplate fetchInstance(com.filenet.api.core.ObjectStore os, Id id, PropertyFilter filter)
		{
			return store(os).fetch(com.filenet.api.admin.PropertyTemplate.class, id);
		}
	}

	public static class PropertyTemplateString
	{
		public static com.filenet.api.admin.PropertyTemplateString createInstance(com.filenet.api.core.ObjectStore os, Id id)
		{
			return stubs.ce.PropertyTemplateObject.create(store(os), com.filenet.api.admin.PropertyTemplateString.class, id);
		}
	}

	public static class PropertyTemplateBoolean
	{
		public static com.filenet.api.admin.PropertyTemplateBoolean createInstance(com.filenet.api.core.ObjectStore os, Id id)
		{
			return stubs.ce.PropertyTemplateObject.create(store(os), com.filenet.api.admin.PropertyTemplateBoolean.class, id);
		}
	}

	public static class PropertyTemplateInteger32
	{
		public static com.filenet.api.admin.PropertyTemplateInteger32 createInstance(com.filenet.api.core.ObjectStore os, Id id)
		{
			return stubs.ce.PropertyTemplateObject.create(store(os), com.filenet.api.admin.PropertyTemplateInteger32.class, id);
		}
	}

	public static class PropertyTemplateDateTime
	{
		public static com.filenet.api.admin.PropertyTemplateDateTime createInstance(com.filenet.api.core.ObjectStore os, Id id)
		{
			return stubs.ce.PropertyTemplateObject.create(store(os), com.filenet.api.admin.PropertyTemplateDateTime.class, id);
		}
	}

	public static class PropertyTemplateFloat64
	{
		public static com.filenet.api.admin.PropertyTemplateFloat64 createInstance(com.filenet.api.core.ObjectStore os, Id id)
		{
			return stubs.ce.PropertyTemplateObject.create(store(os), com.filenet.api.admin.PropertyTemplateFloat64.class, id);
		}
	}

	public static class PropertyTemplateId
	{
		public static com.filenet.api.admin.PropertyTemplateId createInstance(com.filenet.api.core.ObjectStore os, Id id)
		{
			return stubs.ce.PropertyTemplateObject.create(store(os), com.filenet.api.admin.PropertyTemplateId.class, id);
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
			// The engine's getInstance only makes a reference, without a round trip. This stub
			// looks the id up instead: a stored object comes back with its own class, and
			// className is used only for a new, unsaved object when the id is not yet stored.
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
			// the object has the API type of its class (a CodeModule is one), as the engine's objects do
			String name = className == null ? "Document" : className;
			Class<?> api = store(os).apiFor(name);
			return store(os).create(com.filenet.api.core.Document.class.isAssignableFrom(api) ? api.asSubclass(com.filenet.api.core.Document.class) : com.filenet.api.core.Document.class, name);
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

		public static com.filenet.api.events.ClassSubscription fetchInstance(com.filenet.api.core.ObjectStore os, Id id, PropertyFilter filter)
		{
			return store(os).fetch(com.filenet.api.events.ClassSubscription.class, id);
		}
	}

	public static class InstanceSubscription
	{
		public static com.filenet.api.events.InstanceSubscription createInstance(com.filenet.api.core.ObjectStore os, String className)
		{
			return store(os).create(com.filenet.api.events.InstanceSubscription.class, className == null ? "InstanceSubscription" : className);
		}
	}

	public static class EventAction
	{
		public static com.filenet.api.events.EventAction createInstance(com.filenet.api.core.ObjectStore os, String className)
		{
			return store(os).create(com.filenet.api.events.EventAction.class, className == null ? "EventAction" : className);
		}
	}

	public static class CmChangePreprocessorAction
	{
		public static com.filenet.api.events.CmChangePreprocessorAction createInstance(com.filenet.api.core.ObjectStore os, String className)
		{
			return store(os).create(com.filenet.api.events.CmChangePreprocessorAction.class, className == null ? "CmChangePreprocessorAction" : className);
		}
	}

	public static class CmChangePreprocessorDefinition
	{
		public static com.filenet.api.admin.CmChangePreprocessorDefinition createInstance(com.filenet.api.core.ObjectStore os)
		{
			return store(os).create(com.filenet.api.admin.CmChangePreprocessorDefinition.class, "CmChangePreprocessorDefinition");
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
