/*
 * Holds either a folder's Id (when built from a fetched folder) or its path, together with its
 * object store, and caches the last fetched Folder. getFetchlessCEObject fetches lazily only once.
 * fetchCEObject always fetches again and replaces the cached folder. fetchOptionalCEObject turns
 * not-found into null.
 */
package com.ibm.casemgmt.api.objectref;

import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.util.Id;

/**
 * A folder of an object store, known by its path or its Id.
 */
public class FolderReference
{
	private final ObjectStoreReference objStoreRef;
	private final String path;
	private final Id id;
	/**
	 * Not final: it is filled lazily and replaced by each successful fetch.
	 */
	private Folder folder;

	public FolderReference(Folder folder)
	{
		this.folder = folder;
		// Wraps the folder's own store, so later fetches go to that store by its symbolic name.
		this.objStoreRef = new ObjectStoreReference(folder.getObjectStore());
		this.id = folder.get_Id();
		this.path = null;
	}

	public FolderReference(ObjectStoreReference objStoreRef, String path)
	{
		this.objStoreRef = objStoreRef;
		this.path = path;
		this.id = null;
	}

	public ObjectStoreReference getParentObjectReference()
	{
		return objStoreRef;
	}

	/** The folder as last fetched, or fetched now when this reference has none yet. */
	public Folder getFetchlessCEObject()
	{
		if (folder == null)
			folder = fetchCEObject();
		return folder;
	}

	/** Fetches the folder; a missing one fails with E_OBJECT_NOT_FOUND. */
	public Folder fetchCEObject()
	{
		// The Id is used when it is set; otherwise the path is used. The constructors always set
		// exactly one of the two. A failed fetch leaves the previous cached folder in place.
		folder = (id != null)
			? Factory.Folder.fetchInstance(objStoreRef.getFetchlessCEObject(), id, null)
			: Factory.Folder.fetchInstance(objStoreRef.getFetchlessCEObject(), path, null);
		return folder;
	}

	/** Fetches the folder, or gives null when it does not exist. */
	public Folder fetchOptionalCEObject()
	{
		try
		{
			return fetchCEObject();
		}
		catch (EngineRuntimeException e)
		{
			// Only not-found becomes null; any other engine error, such as denied access,
			// propagates.
			if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND)
				return null;
			throw e;
		}
	}
}
