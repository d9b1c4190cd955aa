/*
 * A single method keyed by CE URI; each implementation decides whether to keep connections and for
 * how long.
 */
package com.ibm.casemgmt.api.context;

import com.filenet.api.core.Connection;

/**
 * Gives the content engine connection for a CE URI. The API reaches the engine through the
 * connection cache of the current CaseMgmtContext.
 */
public interface P8ConnectionCache
{
	Connection getP8Connection(String uri);
}
