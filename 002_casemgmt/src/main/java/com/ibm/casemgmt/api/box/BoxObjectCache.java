/*
 * Keeps one Box integration custom object for each connection name and store. Entries are keyed by
 * LookupKey. The first request for a key goes to load(), which finds the object through
 * BoxConnectionInfo. Each later request asks isCurrent(), which fetches only the stored update
 * sequence number and compares it with the kept one. All callers share the single static instance.
 */
package com.ibm.casemgmt.api.box;

import com.filenet.api.core.CustomObject;
import com.filenet.api.core.Factory;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.property.FilterElement;
import com.filenet.api.property.PropertyFilter;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.messages.cache.CacheException;
import com.ibm.casemgmt.intgimpl.messages.cache.ObjectCache;

import java.util.Objects;

/**
 * The Box integration data custom objects, one per connection name and object store. A kept object
 * is handed out only while the object store still has it at the same update sequence number, so a
 * saved change or a deletion is seen on the next request.
 */
public final class BoxObjectCache extends ObjectCache {

	/**
	 * Made eagerly when the class loads; the private constructor keeps it the only one.
	 */
	private static final BoxObjectCache INSTANCE = new BoxObjectCache();

	/**
	 * Equality uses the connection name and the store text only, so two different
	 * ObjectStoreReference instances for the same store and URI share one entry.
	 */
	public static final class LookupKey {
		private final String connectionName;
		private final ObjectStoreReference osRef;
		private final String store;

		public LookupKey(String connectionName, ObjectStoreReference osRef) {
			this.connectionName = connectionName;
			this.osRef = osRef;
			// Computed once here. For example, connection URI U and store OS1 give "U/OS1". A null
			// osRef fails here with a NullPointerException.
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
	protected Object load(Object key) throws CacheException {
		LookupKey lookupKey = (LookupKey) key;
		try {
			// Engine errors come back as a CacheException naming the connection; any other
			// exception passes through unchanged.
			return BoxConnectionInfo.getBoxCustomObject(lookupKey.connectionName, lookupKey.osRef);
		} catch (EngineRuntimeException e) {
			throw new CacheException("no Box connection " + lookupKey.connectionName, e);
		}
	}

	@Override
	protected boolean isCurrent(Object key, Object value) {
		CustomObject kept = (CustomObject) value;
		PropertyFilter pf = new PropertyFilter();
		// Limits the fetch to the one property needed for the comparison, so the check does not
		// pull the whole object.
		pf.addIncludeProperty(new FilterElement(null, null, null, "UpdateSequenceNumber", null));
		try {
			// Fetches by the kept object's Id from the store of the key, not from the kept object
			// itself.
			CustomObject now = Factory.CustomObject.fetchInstance(((LookupKey) key).osRef.getFetchlessCEObject(), kept.get_Id(), pf);
			return Objects.equals(now.getUpdateSequenceNumber(), kept.getUpdateSequenceNumber());
		} catch (EngineRuntimeException e) {
			// A deleted object, or a store the engine cannot reach, makes the kept object count as
			// not current.
			return false;
		}
	}
}
