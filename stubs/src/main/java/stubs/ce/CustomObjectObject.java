// Stand-in engine behind the content engine's API: com.filenet.api.core.CustomObject, an object with properties that
// folders can file.
package stubs.ce;

import java.util.ArrayList;
import java.util.List;

import com.filenet.api.collection.ReferentialContainmentRelationshipSet;

public class CustomObjectObject extends CeObject
{
	/** The containment relationships that file this object in folders. */
	public ReferentialContainmentRelationshipSet get_Containers()
	{
		List<Object> found = new ArrayList<>();
		for (Record each : store.records())
		{
			Object head = each.values.get("Head"), tail = each.values.get("Tail");
			if (store.isOfClass(each.className, "ReferentialContainmentRelationship") && isObject(head) && id.equals(handler(head).id)
					&& isObject(tail) && store.exists(handler(tail).id))
				found.add(each.object());
		}
		return CeSet.create(ReferentialContainmentRelationshipSet.class, found, null);
	}
}
