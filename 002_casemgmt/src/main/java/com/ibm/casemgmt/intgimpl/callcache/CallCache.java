/*
 * Marker for content engine data cached per context; an unnamed cache is keyed by its type only.
 */
package com.ibm.casemgmt.intgimpl.callcache;

/**
 * Content engine data kept for the length of a CaseMgmtContext (see CallCacheRegistry).
 */
public interface CallCache
{
	/** The name the cache is held under within its object store; a cache held once per store has none. */
	default String getName()
	{
		return null;
	}
}
