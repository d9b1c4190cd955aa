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

	/** Fetches a property; the object stores are the domain's stores. */
	public com.filenet.api.property.Property fetchProperty(String name, com.filenet.api.property.PropertyFilter filter)
	{
		if ("ObjectStores".equalsIgnoreCase(name))
			values.put("ObjectStores", get_ObjectStores());
		return getProperties().get(name);
	}

	/** The process engine connection points of the domain's configuration (the seed's connectionPoint elements, and those made since). */
	public com.filenet.api.collection.PEConnectionPointSet get_PEConnectionPoints()
	{
		return CeSet.create(com.filenet.api.collection.PEConnectionPointSet.class, Gcd.of(domain).objects("PEConnectionPoint"), null);
	}

	public com.filenet.api.collection.CmDatabaseConnectionSet get_DatabaseConnections()
	{
		return CeSet.create(com.filenet.api.collection.CmDatabaseConnectionSet.class, Gcd.of(domain).objects("CmDatabaseConnection"), null);
	}

	/** An object of the domain's configuration by class and id. */
	public com.filenet.api.core.IndependentObject fetchObject(String classIdent, com.filenet.api.util.Id objectId, com.filenet.api.property.PropertyFilter filter)
	{
		// The filter is ignored in this stub; in the content engine a property filter chooses
		// which properties come back with the fetched object.
		Record record = Gcd.of(domain).record(objectId);
		if (!record.className.equalsIgnoreCase(classIdent))
			throw new com.filenet.api.exception.EngineRuntimeException(com.filenet.api.exception.ExceptionCode.E_OBJECT_NOT_FOUND, objectId);
		return (com.filenet.api.core.IndependentObject) record.object();
	}

	/** Full rights for the domain's administrators (the seed's gcdAdministrators users), none for others. */
	public Integer getAccessAllowed()
	{
		String user = com.filenet.api.util.UserContext.currentUserName();
		for (org.w3c.dom.Element each : Seed.children(domain.seed, "gcdAdministrators"))
			if (Gcd.holds(domain, each.getAttribute("users"), user))
				return ~0;
		return 0;
	}
}
