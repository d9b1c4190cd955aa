/*
 * Keeps one map of caches per object store, reachable under several keys built from the CE URI and
 * a lower-cased identity. putObjectStoreTypeCache links all three identities of a store to one
 * shared map, while the other methods reach a map through whichever identity a reference carries.
 */
package com.ibm.casemgmt.intgimpl.callcache;

import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;

import java.util.HashMap;
import java.util.Map;

/**
 * The call caches of one context, per object store. An object store is known within its CE URI by
 * its Id, symbolic name or display name (letter case aside), so a cache registered under all of
 * them is found through a reference that holds any one. Caches held by name (type key and name)
 * are found by the name in any letter case.
 */
public final class CallCacheRegistry
{
	/**
	 * Several keys may point at the same inner map; each key is "uri|identity" with the identity
	 * lower-cased.
	 */
	private final Map<String, Map<String, CallCache>> stores = new HashMap<String, Map<String, CallCache>>();

	public synchronized CallCache getObjectStoreTypeCache(ObjectStoreReference objStoreRef, String typeKey)
	{
		return caches(objStoreRef).get(typeKey);
	}

	public synchronized void putObjectStoreTypeCache(String ceUri, Id osId, String osSymbolicName,
		String osDisplayName, String typeKey, CallCache cache)
	{
		String[] identities = { osId.toString(), osSymbolicName, osDisplayName };
		Map<String, CallCache> caches = null;
		// The first identity that already has a map wins, checked in the order Id, symbolic name,
		// display name.
		for (String identity : identities)
			if (caches == null)
				caches = stores.get(key(ceUri, identity));
		if (caches == null)
			caches = new HashMap<String, CallCache>();
		for (String identity : identities)
		{
			// A map created earlier under another identity, for example by a get through the
			// display name, is merged in without overwriting entries already present.
			Map<String, CallCache> other = stores.put(key(ceUri, identity), caches);
			if (other != null && other != caches)
				other.forEach(caches::putIfAbsent);
		}
		caches.put(typeKey, cache);
	}

	public synchronized CallCache getObjectStoreHeldTypeCache(ObjectStoreReference objStoreRef, String typeKey, String name)
	{
		return caches(objStoreRef).get(typeKey + "/" + name.toLowerCase());
	}

	public synchronized void putObjectStoreHeldTypeCache(ObjectStoreReference objStoreRef, String typeKey, String name, CallCache cache)
	{
		caches(objStoreRef).put(typeKey + "/" + name.toLowerCase(), cache);
	}

	public synchronized void removeObjectStoreHeldTypeCache(ObjectStoreReference objStoreRef, String typeKey, String name)
	{
		caches(objStoreRef).remove(typeKey + "/" + name.toLowerCase());
	}

	private Map<String, CallCache> caches(ObjectStoreReference objStoreRef)
	{
		String key = key(objStoreRef.getParentObjectReference().getConnection().getURI(), objStoreRef.getObjectStoreIdentity());
		return stores.computeIfAbsent(key, k -> new HashMap<String, CallCache>());
	}

	private static String key(String ceUri, String identity)
	{
		// Every identity must be non-null, since toLowerCase is called on it; an Id's text is
		// lower-cased too, so its hex digits match in either case.
		return ceUri + "|" + identity.toLowerCase();
	}
}
