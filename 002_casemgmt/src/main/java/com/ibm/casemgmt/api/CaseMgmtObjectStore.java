/*
 * Wraps a target object store reference. It answers the store's display name and integration type
 * from the TargetObjectStoreCallCache entry for that reference. It keeps no state of its own, so
 * each call looks the entry up again.
 */
package com.ibm.casemgmt.api;

import com.ibm.casemgmt.api.constants.IntegrationType;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.callcache.TargetObjectStoreCallCache;

/**
 * A target object store of case management.
 */
public final class CaseMgmtObjectStore
{
	private final ObjectStoreReference objStoreRef;

	private CaseMgmtObjectStore(ObjectStoreReference objStoreRef)
	{
		this.objStoreRef = objStoreRef;
	}

	public static CaseMgmtObjectStore getFetchlessInstance(ObjectStoreReference objStoreRef)
	{
		return new CaseMgmtObjectStore(objStoreRef);
	}

	public String getDisplayName()
	{
		return TargetObjectStoreCallCache.getInstance(objStoreRef).getDisplayName();
	}

	public IntegrationType getIntegrationType()
	{
		return TargetObjectStoreCallCache.getInstance(objStoreRef).getIntegrationType();
	}
}
