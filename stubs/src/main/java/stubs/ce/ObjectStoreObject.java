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
		java.util.List<Object> actions = new java.util.ArrayList<>();
		for (Record each : store.records())
			if (store.isOfClass(each.className, "EventAction"))
				actions.add(each.object());
		return CeSet.create(com.filenet.api.collection.EventActionSet.class, actions, null);
	}

	/** The store's subscriptions: its objects of class Subscription. */
	public com.filenet.api.collection.SubscriptionSet get_Subscriptions()
	{
		java.util.List<Object> subscriptions = new java.util.ArrayList<>();
		for (Record each : store.records())
			if (store.isOfClass(each.className, "Subscription"))
				subscriptions.add(each.object());
		return CeSet.create(com.filenet.api.collection.SubscriptionSet.class, subscriptions, null);
	}

	/** An object by class and identity: a class definition by its name, else an object by id or path. */
	public com.filenet.api.core.IndependentObject fetchObject(String classIdent, String objectIdent, com.filenet.api.property.PropertyFilter filter)
	{
		if ("ClassDefinition".equalsIgnoreCase(classIdent))
			return ClassDefinitionObject.of(store, objectIdent);
		Record record = objectIdent.trim().startsWith("{") ? store.record(new com.filenet.api.util.Id(objectIdent)) : store.byPath(objectIdent);
		if (!store.isOfClass(record.className, classIdent))
			throw new com.filenet.api.exception.EngineRuntimeException(com.filenet.api.exception.ExceptionCode.E_OBJECT_NOT_FOUND, objectIdent);
		return (com.filenet.api.core.IndependentObject) record.object();
	}

	public ObjectStore getObjectStore()
	{
		return (ObjectStore) proxy;
	}

	public void save(RefreshMode mode)
	{
		for (String name : dirty)
			store.values.put(name, values.get(name));
		dirty.clear();
	}

	public void refresh()
	{
		values.putAll(store.values);
	}
}
