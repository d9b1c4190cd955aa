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

	/** The process engine connection points: the seed's connectionPoint elements, by name. */
	public com.filenet.api.collection.PEConnectionPointSet get_PEConnectionPoints()
	{
		List<Object> points = new ArrayList<>();
		for (org.w3c.dom.Element each : Seed.children(domain.seed, "connectionPoint"))
		{
			Object point = create(com.filenet.api.admin.PEConnectionPoint.class, domain, null, "PEConnectionPoint", null);
			handler(point).values.put("Name", each.getAttribute("name"));
			points.add(point);
		}
		return CeSet.create(com.filenet.api.collection.PEConnectionPointSet.class, points, null);
	}
}
