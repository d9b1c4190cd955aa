/*
 * Holds one context per thread in a ThreadLocal, so code deep in the API can reach the caches
 * through get() instead of taking them as arguments.
 */
package com.ibm.casemgmt.api.context;

/**
 * The caches the case management API works with on the current thread: the content engine
 * connections and the process engine sessions. Set one with set() before calling the API and put
 * the previous one back when done.
 */
public class CaseMgmtContext
{
	/**
	 * Each thread sees only its own value. A pooled thread keeps its value until set(null) or
	 * set(previous) runs on it.
	 */
	private static final ThreadLocal<CaseMgmtContext> current = new ThreadLocal<CaseMgmtContext>();

	/**
	 * Either cache may be null. DomainReference then makes a new connection, just as it does with
	 * no context.
	 */
	private final SimpleVWSessionCache vwSessionCache;
	private final P8ConnectionCache p8ConnectionCache;

	public CaseMgmtContext(SimpleVWSessionCache vwSessionCache, P8ConnectionCache p8ConnectionCache)
	{
		this.vwSessionCache = vwSessionCache;
		this.p8ConnectionCache = p8ConnectionCache;
	}

	/** The context of the current thread, or null when none is set. */
	public static CaseMgmtContext get()
	{
		return current.get();
	}

	/** Makes the given context (null for none) the current thread's and returns the one it replaces. */
	public static CaseMgmtContext set(CaseMgmtContext context)
	{
		CaseMgmtContext previous = current.get();
		// Null removes the entry instead of storing null, so no entry is left behind on the
		// thread.
		if (context == null)
			current.remove();
		else
			current.set(context);
		return previous;
	}

	public SimpleVWSessionCache getVWSessionCache()
	{
		return vwSessionCache;
	}

	public P8ConnectionCache getP8ConnectionCache()
	{
		return p8ConnectionCache;
	}
}
