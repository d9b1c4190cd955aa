/*
 * Maps each context to its CallCacheRegistry in a static WeakHashMap, so a registry is dropped
 * once its context is no longer strongly reachable; the bridges themselves are throwaway views
 * over that map.
 */
package com.ibm.casemgmt.intgimpl.apibridge.context;

import com.ibm.casemgmt.api.context.CaseMgmtContext;
import com.ibm.casemgmt.intgimpl.callcache.CallCacheRegistry;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The implementation's state of a CaseMgmtContext: its call cache registry, which lives as long as
 * the context. Without a context nothing is kept: each request gets an empty registry.
 */
public final class CaseMgmtContextInstanceBridge
{
	/**
	 * Guarded by its own monitor, since WeakHashMap is not thread-safe and bridges for one context
	 * may be used from several threads.
	 */
	private static final Map<CaseMgmtContext, CallCacheRegistry> registries = new WeakHashMap<CaseMgmtContext, CallCacheRegistry>();

	private final CaseMgmtContext context;

	public CaseMgmtContextInstanceBridge(CaseMgmtContext context)
	{
		this.context = context;
	}

	/** Whether the context carries the user's authentication (an LTPA token); contexts here carry none. */
	public boolean isAuthenticationContextSpecified()
	{
		return false;
	}

	public AuthenticationContext getAuthenticationContext()
	{
		throw new IllegalStateException("No authentication context");
	}

	/** The user's authentication as a context carries it. */
	public interface AuthenticationContext
	{
		Authentication getAuthentication();

		/** The user's single sign-on token. */
		interface Authentication
		{
			String getLtpaToken2();
		}
	}

	public CallCacheRegistry getCallCacheRegistry()
	{
		// With a null context each call returns a different empty registry, so anything put into
		// it is lost and every look-up misses.
		if (context == null)
			return new CallCacheRegistry();
		synchronized (registries)
		{
			return registries.computeIfAbsent(context, c -> new CallCacheRegistry());
		}
	}
}
