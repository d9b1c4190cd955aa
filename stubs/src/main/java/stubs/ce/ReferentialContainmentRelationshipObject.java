// Stand-in engine behind the content engine's API: com.filenet.api.core.ReferentialContainmentRelationship, the filing
// of an object (head) in a folder (tail). Filed with DEFINE_SECURITY_PARENTAGE, the folder becomes the object's
// SecurityFolder when the filing is saved (for objects whose class has that property).
package stubs.ce;

import com.filenet.api.constants.RefreshMode;

public class ReferentialContainmentRelationshipObject extends CeObject
{
	boolean securityParent;

	public void save(RefreshMode mode)
	{
		boolean filing = record == null && !deletePending;
		super.save(mode);
		Object head = values.get("Head"), tail = values.get("Tail");
		if (filing && securityParent && isObject(head) && isObject(tail) && store.exists(handler(head).id))
		{
			Record headRecord = store.record(handler(head).id);
			if (store.describes(headRecord.className, "SecurityFolder"))
			{
				CeObject object = handler(headRecord.object());
				object.put("SecurityFolder", tail);
				store.save(object);
			}
		}
	}
}
