/*
 * Keeps handlers as plain Objects, so callers cast what lookupHandler returns.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handlers by key, keys kept in the order they were registered.
 */
public class DeploymentHandlerRegistry
{
	private final Map<String, Object> handlers = new LinkedHashMap<String, Object>();

	public void registerHandler(String key, Object handler)
	{
		// A key that is already present gets the new handler but keeps its first place in the
		// order.
		handlers.put(key, handler);
	}

	/** The handler under the key, or null. */
	public Object lookupHandler(String key)
	{
		return handlers.get(key);
	}

	public List<String> getHandlerKeys()
	{
		// Returns a copy, so registering or resetting during iteration does not change the
		// returned list.
		return new ArrayList<String>(handlers.keySet());
	}

	public void resetHandlerKeys()
	{
		handlers.clear();
	}
}
