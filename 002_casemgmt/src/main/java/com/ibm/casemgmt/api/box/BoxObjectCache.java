package com.ibm.casemgmt.api.box;

import com.filenet.api.core.CustomObject;
import com.filenet.api.core.Factory;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.property.FilterElement;
import com.filenet.api.property.PropertyFilter;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.messages.cache.CacheException;
import com.ibm.casemgmt.intgimpl.messages.cache.ObjectCache;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Box integration data custom objects, one per connection name and object store. A kept object
 * is handed out only while the object store still has it at the same update sequence number, so a
 * saved change or a deletion is seen on the next request.
 */
public final class BoxObjectCache extends ObjectCache {

	private static final BoxObjectCache INSTANCE = new BoxObjectCache();

	private final Map<Object, CustomObject> entries = new ConcurrentHashMap<Object, CustomObject>();

	public static final class LookupKey {
		private final String connectionName;
		private final ObjectStoreReference osRef;
		private final String store;

		public LookupKey(String connectionName, ObjectStoreReference osRef) {
			this.connectionName = connectionName;
			this.osRef = osRef;
			this.store = osRef.getFetchlessCEObject().getConnection().getURI() + "/" + osRef.getObjectStoreIdentity();
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof LookupKey && connectionName.equals(((LookupKey) o).connectionName)
					&& store.equals(((LookupKey) o).store);
		}

		@Override
		public int hashCode() {
			return Objects.hash(connectionName, store);
		}
	}

	private BoxObjectCache() {
	}

	public static BoxObjectCache getObjectCache() {
		return INSTANCE;
	}

	@Override
	public Object get(Object key) throws CacheException {
		CustomObject kept = entries.get(key);
		if (kept != null && isCurrent(kept, ((LookupKey) key).osRef))
			return kept;
		entries.remove(key);
		CustomObject loaded = (CustomObject) load(key);
		if (loaded != null)
			entries.put(key, loaded);
		return loaded;
	}

	@Override
	protected Object load(Object key) throws CacheException {
		LookupKey lookupKey = (LookupKey) key;
		try {
			return BoxConnectionInfo.getBoxCustomObject(lookupKey.connectionName, lookupKey.osRef);
		} catch (EngineRuntimeException e) {
			throw new CacheException("no Box connection " + lookupKey.connectionName, e);
		}
	}

	private static boolean isCurrent(CustomObject kept, ObjectStoreReference osRef) {
		PropertyFilter pf = new PropertyFilter();
		pf.addIncludeProperty(new FilterElement(null, null, null, "UpdateSequenceNumber", null));
		try {
			CustomObject now = Factory.CustomObject.fetchInstance(osRef.getFetchlessCEObject(), kept.get_Id(), pf);
			return Objects.equals(now.getUpdateSequenceNumber(), kept.getUpdateSequenceNumber());
		} catch (EngineRuntimeException e) {
			return false;
		}
	}
}
