/*
 * Wraps an ObjectStore that was already obtained, and remembers its symbolic name and a
 * DomainReference for its connection URI. This lets the store be fetched again by name later,
 * while getFetchlessCEObject keeps returning the wrapped object.
 */
package com.ibm.casemgmt.api.objectref;

import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.property.PropertyFilter;

/**
 * An object store, known by its symbolic name within the domain of its connection's URI.
 */
public class ObjectStoreReference
{
	private final ObjectStore objectStore;
	private final String identity;
	private final DomainReference domainRef;

	public ObjectStoreReference(ObjectStore objectStore)
	{
		this.objectStore = objectStore;
		this.identity = objectStore.get_SymbolicName();
		// The URI is taken from the store's own connection; the connection used later comes from
		// DomainReference.
		this.domainRef = new DomainReference(objectStore.getConnection().getURI());
	}

	public String getObjectStoreIdentity()
	{
		return identity;
	}

	public DomainReference getParentObjectReference()
	{
		return domainRef;
	}

	public ObjectStore getFetchlessCEObject()
	{
		// Returns the wrapped object as it was given, with no server call.
		return objectStore;
	}

	public ObjectStore fetchCEObject()
	{
		return fetchCEObject(null);
	}

	/** Fetches the store again from its domain; an unknown store fails with E_OBJECT_NOT_FOUND. */
	public ObjectStore fetchCEObject(PropertyFilter filter)
	{
		// Goes through DomainReference, so the connection may come from the current thread's
		// context instead of the wrapped store's connection.
		return Factory.ObjectStore.fetchInstance(domainRef.getFetchlessCEObject(), identity, filter);
	}
}
