// Stand-in engine behind the content engine's API: com.filenet.api.core.ObjectStore.
package stubs.ce;

import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;

public class ObjectStoreObject extends CeObject
{
	public Domain get_Domain()
	{
		return domain.domain();
	}

	public Folder get_RootFolder()
	{
		return (Folder) store.byPath("/").object();
	}

	/** The store's event actions: its objects of class EventAction. */
	public com.filenet.api.collection.EventActionSet get_EventActions()
	{
		return CeSet.create(com.filenet.api.collection.EventActionSet.class, store.objects("EventAction"), null);
	}

	/** The store's subscriptions: its objects of class Subscription. */
	public com.filenet.api.collection.SubscriptionSet get_Subscriptions()
	{
		return CeSet.create(com.filenet.api.collection.SubscriptionSet.class, store.objects("Subscription"), null);
	}

	/** An object by class and identity: a class definition by its name, else an object by id or path. */
	public com.filenet.api.core.IndependentObject fetchObject(String classIdent, String objectIdent, com.filenet.api.property.PropertyFilter filter)
	{
		// The filter is ignored in this stub; in the content engine it chooses which properties
		// the fetched object carries.
		if ("ClassDefinition".equalsIgnoreCase(classIdent) || "DocumentClassDefinition".equalsIgnoreCase(classIdent))
			return ClassDefinitionObject.of(store, objectIdent);
		Record record = objectIdent.trim().startsWith("{") ? store.record(new com.filenet.api.util.Id(objectIdent)) : store.byPath(objectIdent);
		if (!store.isOfClass(record.className, classIdent))
			throw new com.filenet.api.exception.EngineRuntimeException(com.filenet.api.exception.ExceptionCode.E_OBJECT_NOT_FOUND, objectIdent);
		return (com.filenet.api.core.IndependentObject) record.object();
	}

	/** The store's audit level: its value AuditLevel (1 = enabled; none when unset). */
	public com.filenet.api.constants.AuditLevel get_AuditLevel()
	{
		Object level = store.values.get("AuditLevel");
		return com.filenet.api.constants.AuditLevel.getInstanceFromInt(level == null ? 0 : Integer.parseInt(level.toString().trim()));
	}

	/** Whether an add-on is installed: its id is among the store's value AddOns (ids apart by blanks). */
	public boolean isAddOnInstalled(com.filenet.api.util.Id addOnId)
	{
		for (String each : String.valueOf(store.values.getOrDefault("AddOns", "")).trim().split("\\s+"))
			if (!each.isEmpty() && new com.filenet.api.util.Id(each).equals(addOnId))
				return true;
		return false;
	}

	public ObjectStore getObjectStore()
	{
		return (ObjectStore) proxy;
	}

	// ---- administration: a store's settings, its add-ons and regions; a new store is made and an old one deleted on save

	private static final java.util.Set<String> SETTINGS = new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER);
	static
	{
		SETTINGS.addAll(java.util.Arrays.asList("DescriptiveText", "DatabaseSchemaName", "DatabaseIndexStorageLocation", "DatabaseTableStorageLocation",
				"DatabaseLOBStorageLocation", "ForceCaseInsensitiveSearch"));
	}
	private final java.util.List<com.filenet.api.util.Id> addOnsToInstall = new java.util.ArrayList<>();

	/** The store's settings read null when unset. */
	public boolean has(String name)
	{
		return SETTINGS.contains(name) || super.has(name);
	}

	public Boolean get_ForceCaseInsensitiveSearch()
	{
		Object value = get("ForceCaseInsensitiveSearch");
		return value == null ? null : Boolean.valueOf(value.toString());
	}

	/** The database connection: the object set, or the name or id the seed gives. */
	public com.filenet.api.admin.CmDatabaseConnection get_DatabaseConnection()
	{
		return (com.filenet.api.admin.CmDatabaseConnection) gcdObject("DatabaseConnection", "CmDatabaseConnection");
	}

	public com.filenet.api.admin.Site get_Site()
	{
		return (com.filenet.api.admin.Site) gcdObject("Site", "Site");
	}

	private Object gcdObject(String property, String className)
	{
		Object value = values.get(property);
		if (value == null || isObject(value))
			return value == null ? null : get(property);
		CeStore gcd = Gcd.of(domain);
		String text = value.toString().trim();
		return text.startsWith("{") ? gcd.record(new com.filenet.api.util.Id(text)).object() : Gcd.byName(gcd, className, text);
	}

	public void set_AuditLevel(com.filenet.api.constants.AuditLevel level)
	{
		put("AuditLevel", level.getValue());
	}

	public com.filenet.api.collection.IsolatedRegionSet get_IsolatedRegions()
	{
		return CeSet.create(com.filenet.api.collection.IsolatedRegionSet.class, Gcd.referring(Gcd.of(domain), "IsolatedRegion", "ObjectStore", id), null);
	}

	/** A record per add-on the store has (value AddOns: ids apart by blanks). */
	public com.filenet.api.collection.AddOnInstallationRecordList get_AddOnInstallationRecords()
	{
		com.filenet.api.collection.AddOnInstallationRecordList records = CeList.create(com.filenet.api.collection.AddOnInstallationRecordList.class);
		for (String each : String.valueOf(store.values.getOrDefault("AddOns", "")).trim().split("\\s+"))
		{
			if (each.isEmpty())
				continue;
			Object addOn = Gcd.of(domain).record(new com.filenet.api.util.Id(each)).object();
			Object record = create(com.filenet.api.admin.AddOnInstallationRecord.class, domain, store, "AddOnInstallationRecord", null);
			handler(record).values.put("AddOn", addOn);
			handler(record).values.put("AddOnName", ((com.filenet.api.admin.AddOn) addOn).get_DisplayName());
			handler(record).values.put("InstallationStatus", com.filenet.api.constants.InstallationStatus.INSTALLED);
			list(records).add(record);
		}
		return records;
	}

	/** Administrators (full rights) and users (read rights), from the values Administrators and Users (names apart by blanks). */
	public com.filenet.api.collection.AccessPermissionList get_Permissions()
	{
		// This list is rebuilt on each call from the Administrators and Users values, with one
		// fixed mask for each kind, in this stub; the content engine returns the permissions
		// stored on the object store itself.
		com.filenet.api.collection.AccessPermissionList permissions = CeList.create(com.filenet.api.collection.AccessPermissionList.class);
		for (String kind : new String[] { "Administrators", "Users" })
			for (String name : String.valueOf(values.getOrDefault(kind, "")).trim().split("\\s+"))
			{
				if (name.isEmpty())
					continue;
				Object permission = create(com.filenet.api.security.AccessPermission.class, domain, null, "AccessPermission", null);
				CeObject handler = handler(permission);
				handler.values.put("GranteeName", name);
				handler.values.put("AccessMask", kind.equals("Administrators") ? ADMIN_RIGHTS : USER_RIGHTS);
				handler.values.put("GranteeType", "Group".equals(principalClass(name)) ? com.filenet.api.constants.SecurityPrincipalType.GROUP
						: principalClass(name) == null ? com.filenet.api.constants.SecurityPrincipalType.UNKNOWN : com.filenet.api.constants.SecurityPrincipalType.USER);
				list(permissions).add(permission);
			}
		return permissions;
	}

	static final int ADMIN_RIGHTS = 0x1F70FF3, USER_RIGHTS = 0x20001;

	private String principalClass(String name)
	{
		try
		{
			return domain.principal(name).className;
		}
		catch (com.filenet.api.exception.EngineRuntimeException e)
		{
			return null;
		}
	}

	/** The rights of the thread's user: full for an administrator of the store (by name or through a group), read for a user. */
	public Integer getAccessAllowed()
	{
		String user = com.filenet.api.util.UserContext.currentUserName();
		if (Gcd.holds(domain, String.valueOf(values.getOrDefault("Administrators", "")), user))
			return ADMIN_RIGHTS;
		return Gcd.holds(domain, String.valueOf(values.getOrDefault("Users", "")), user) ? USER_RIGHTS : 0;
	}

	/** The add-on is installed when the store is saved. */
	public void installAddOn(com.filenet.api.admin.AddOn addOn)
	{
		addOnsToInstall.add(addOn.get_Id());
	}

	public void save(RefreshMode mode)
	{
		if (deletePending)
		{
			synchronized (CeDomain.class)
			{
				domain.stores.remove(store.name);
			}
			deletePending = false;
			return;
		}
		if (store == null)
			store = Gcd.createStore(this);
		for (String name : dirty)
			store.values.put(name, values.get(name));
		dirty.clear();
		for (com.filenet.api.util.Id addOn : addOnsToInstall)
			Gcd.install(store, addOn);
		addOnsToInstall.clear();
		// The refresh mode is ignored in this stub, and the saved values are always read back; in
		// the content engine, RefreshMode.NO_REFRESH leaves the object's properties as they were.
		values.putAll(store.values);
	}

	public void refresh()
	{
		values.putAll(store.values);
	}

	/** The store's storage policies: its objects of class StoragePolicy (none when the store has that class not). */
	public com.filenet.api.collection.StoragePolicySet get_StoragePolicies()
	{
		return CeSet.create(com.filenet.api.collection.StoragePolicySet.class, store.objects("StoragePolicy"), null);
	}

	/** The store's domain reads as a property as well. */
	public Object get(String name)
	{
		return name.equalsIgnoreCase("Domain") ? get_Domain() : super.get(name);
	}
}
