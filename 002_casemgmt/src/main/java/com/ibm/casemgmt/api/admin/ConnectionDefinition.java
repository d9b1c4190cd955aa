/*
 * Looks up a named connection definition through ConnectionDefinitionCallCache for the design
 * store when the object is created. It answers the process-engine connection point from that cache
 * entry.
 */
package com.ibm.casemgmt.api.admin;

import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.callcache.ConnectionDefinitionCallCache;

/**
 * A connection definition of a design object store: the target object store and process engine connection point a
 * solution is deployed to.
 */
public class ConnectionDefinition
{
	private final ConnectionDefinitionCallCache cache;

	private ConnectionDefinition(ConnectionDefinitionCallCache cache)
	{
		this.cache = cache;
	}

	/** An unknown name fails with A0087E in category NOT_FOUND. */
	public static ConnectionDefinition fetchConnectionDefinition(ObjectStoreReference designOS, String name)
	{
		return new ConnectionDefinition(ConnectionDefinitionCallCache.getInstance(designOS, name));
	}

	public String getConnectionPoint()
	{
		return cache.getConnectionPoint();
	}
}
