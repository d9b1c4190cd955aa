/*
 * Backed by a ConcurrentHashMap, so one instance can be shared by several threads.
 */
package com.ibm.casemgmt.api.context;

import com.filenet.api.core.Connection;
import com.filenet.api.core.Factory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes one connection per CE URI on first use and keeps it.
 */
public class SimpleP8ConnectionCache implements P8ConnectionCache
{
	private final Map<String, Connection> connections = new ConcurrentHashMap<String, Connection>();

	public Connection getP8Connection(String uri)
	{
		// computeIfAbsent makes the connection at most once per URI even when threads race for it.
		// The map is never cleared, and a null URI throws.
		return connections.computeIfAbsent(uri, Factory.Connection::getConnection);
	}
}
