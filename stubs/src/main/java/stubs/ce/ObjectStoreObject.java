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
