// Stand-in engine behind the content engine's API: com.filenet.api.core.Domain.
package stubs.ce;

import java.util.ArrayList;
import java.util.List;

import com.filenet.api.collection.ObjectStoreSet;
import com.filenet.api.core.ObjectStore;

public class DomainObject extends CeObject
{
	public ObjectStoreSet get_ObjectStores()
	{
		List<ObjectStore> all = new ArrayList<>();
		for (CeStore each : domain.stores.values())
			all.add(each.objectStore());
		return CeSet.create(ObjectStoreSet.class, all, null);
	}
}
