// Stand-in engine behind the content engine's API: com.filenet.api.core.ObjectReference, the identity of an object
// (its id, class and object store) without its properties.
package stubs.ce;

public class ObjectReferenceObject extends CeObject
{
	public String getObjectIdentity()
	{
		return id.toString();
	}

	public String getClassIdentity()
	{
		return className;
	}

	public String getObjectStoreIdentity()
	{
		return store.id.toString();
	}
}
