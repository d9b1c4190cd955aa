package com.ibm.casemgmt.intgimpl.deploy.handlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handlers by key, keys kept in the order they were registered.
 */
public class DeploymentHandlerRegistry
{
	private final Map<String, Object> handlers = new HashMap<String, Object>();
	private final List<String> keys = new ArrayList<String>();

	public void registerHandler(String key, Object handler)
	{
		if (handlers.put(key, handler) == null)
			keys.add(key);
	}

	/** The handler under the key, or null. */
	public Object lookupHandler(String key)
	{
		return handlers.get(key);
	}

	public List<String> getHandlerKeys()
	{
		return new ArrayList<String>(keys);
	}

	public void resetHandlerKeys()
	{
		handlers.clear();
		keys.clear();
	}
}
