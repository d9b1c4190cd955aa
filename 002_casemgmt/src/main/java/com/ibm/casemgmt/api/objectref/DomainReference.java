/*
 * Holds only the URI and resolves a connection on every call. A context set after this object is
 * built is therefore still used.
 */
package com.ibm.casemgmt.api.objectref;

import com.filenet.api.core.Connection;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.ibm.casemgmt.api.context.CaseMgmtContext;

/**
 * The content engine domain at a CE URI. Its connection comes from the current context's connection
 * cache, or is made directly when no context is set.
 */
public class DomainReference
{
	private final String uri;

	public DomainReference(String uri)
	{
		this.uri = uri;
	}

	public Connection getConnection()
	{
		CaseMgmtContext context = CaseMgmtContext.get();
		// A context whose connection cache is null falls through to a new connection, as if no
		// context were set.
		if (context != null && context.getP8ConnectionCache() != null)
			return context.getP8ConnectionCache().getP8Connection(uri);
		return Factory.Connection.getConnection(uri);
	}

	public Domain getFetchlessCEObject()
	{
		// getInstance builds a local reference without a server call, while fetchCEObject below
		// asks the engine.
		return Factory.Domain.getInstance(getConnection(), null);
	}

	public Domain fetchCEObject()
	{
		return Factory.Domain.fetchInstance(getConnection(), null, null);
	}
}
