/*
 * Fetches a connection definition document by folder path from the design object store, wraps it,
 * and registers it under its name in the current context's call cache registry. Later getInstance
 * calls in the same context return the registered instance, so the document is read only once
 * until reset drops it. The getters read the unmodifiable view of the wrapped document.
 */
package com.ibm.casemgmt.intgimpl.callcache;

import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.constants.IntegrationType;
import com.ibm.casemgmt.api.context.CaseMgmtContext;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.designos.ConnectionDefinitionDocument;

/**
 * A connection definition of a design object store, read once per context.
 */
public final class ConnectionDefinitionCallCache implements CallCache
{
	private static final String TYPE_KEY = "ConnectionDefinition";

	private final ObjectStoreReference designOS;
	private final String name;
	private final ConnectionDefinitionDocument connDefDoc;

	private ConnectionDefinitionCallCache(ObjectStoreReference designOS, String name, Document doc)
	{
		this.designOS = designOS;
		this.name = name;
		this.connDefDoc = new ConnectionDefinitionDocument(doc);
	}

	/** The connection definition of that name; an unknown one fails with A0087E in category NOT_FOUND. */
	public static ConnectionDefinitionCallCache getInstance(ObjectStoreReference designOS, String connDefName)
	{
		// The registry comes from the current context; with no context it is a new empty one, so
		// every call fetches again.
		CallCacheRegistry reg = ApiBridge.getCaseMgmtContextInstanceBridge(CaseMgmtContext.get()).getCallCacheRegistry();
		ConnectionDefinitionCallCache cache = (ConnectionDefinitionCallCache) reg.getObjectStoreHeldTypeCache(designOS, TYPE_KEY, connDefName);
		if (cache == null)
		{
			// The path keeps the name's case as given, while the registry matches the name in any
			// case, so "Dev" and "dev" share one entry.
			String path = "/IBM Case Manager/" + CEConstants.CONNECTION_DEFINITION_FOLDER_NAME + "/" + connDefName;
			Document doc;
			try
			{
				doc = Factory.Document.fetchInstance(designOS.getFetchlessCEObject(), path, null);
			}
			catch (EngineRuntimeException e)
			{
				if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND)
					throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, ErrorCategory.NOT_FOUND, new Object[] { path });
				// Engine failures other than not-found pass through unwrapped.
				throw e;
			}
			cache = new ConnectionDefinitionCallCache(designOS, connDefName, doc);
			reg.putObjectStoreHeldTypeCache(designOS, TYPE_KEY, connDefName, cache);
		}
		return cache;
	}

	@Override
	public String getName()
	{
		return name;
	}

	/** The target object store, in the design object store's domain. */
	public ObjectStoreReference getTargetObjectStoreReference()
	{
		String osName = getUnmodifiableConnectionDefinition().getTargetObjectStoreName();
		// Makes a new reference on each call, using getInstance, so no round trip is made; the
		// store is looked up by the name stored in the definition.
		return new ObjectStoreReference(Factory.ObjectStore.getInstance(designOS.getParentObjectReference().getFetchlessCEObject(), osName));
	}

	public IntegrationType getIntegrationType()
	{
		Integer value = getUnmodifiableConnectionDefinition().getIntegrationType();
		// A missing integration type is passed to fromIntValue as 0.
		return IntegrationType.fromIntValue(value == null ? 0 : value);
	}

	public String getConnectionPoint()
	{
		return getUnmodifiableConnectionDefinition().getConnectionPoint();
	}

	/** Drops this cache from the context, so the next look-up reads the connection definition again. */
	public void reset()
	{
		// Removes by the name this cache was created with, from the current context's registry,
		// which is not the one it was put in if the context has changed.
		ApiBridge.getCaseMgmtContextInstanceBridge(CaseMgmtContext.get()).getCallCacheRegistry().removeObjectStoreHeldTypeCache(designOS, TYPE_KEY, name);
	}

	public ConnectionDefinitionDocument getConnectionDefinitionDocument()
	{
		return connDefDoc;
	}

	public ConnectionDefinitionDocument.Unmodifiable getUnmodifiableConnectionDefinition()
	{
		return connDefDoc.getUnmodifiable();
	}
}
