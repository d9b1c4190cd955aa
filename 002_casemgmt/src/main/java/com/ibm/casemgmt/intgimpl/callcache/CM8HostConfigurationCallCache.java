package com.ibm.casemgmt.intgimpl.callcache;

import com.ibm.casemgmt.api.objectref.ObjectStoreReference;

/**
 * The CM8 host configuration (the CmAcmCM8IntegrationData object) of a CM8 target object store.
 */
public final class CM8HostConfigurationCallCache implements CallCache
{
	private final ObjectStoreReference objStoreRef;
	private final String objStoreSymbolicName;

	public CM8HostConfigurationCallCache(ObjectStoreReference objStoreRef, String objStoreSymbolicName)
	{
		this.objStoreRef = objStoreRef;
		this.objStoreSymbolicName = objStoreSymbolicName;
	}
}
