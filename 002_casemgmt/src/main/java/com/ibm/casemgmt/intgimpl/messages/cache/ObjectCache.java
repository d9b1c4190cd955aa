/*
 * Loads and keeps objects per key in a concurrent map. Subclasses supply load and may override
 * isCurrent to expire entries.
 */
package com.ibm.casemgmt.intgimpl.messages.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache that loads an object on the first request for its key and keeps it while it is current.
 * A key whose load gives null is not kept, so it is loaded again next time.
 */
public abstract class ObjectCache {

	private final Map<Object, Object> entries = new ConcurrentHashMap<Object, Object>();

	public Object get(Object key) throws CacheException {
		Object value = entries.get(key);
		// A stale entry is removed before reloading. Two threads that miss together may both call
		// load, and the later put wins.
		if (value == null || !isCurrent(key, value)) {
			entries.remove(key);
			value = load(key);
			if (value != null)
				entries.put(key, value);
		}
		return value;
	}

	/** Whether a kept object may still be handed out (always, unless a cache checks). */
	protected boolean isCurrent(Object key, Object value) {
		return true;
	}

	protected abstract Object load(Object key) throws CacheException;
}
