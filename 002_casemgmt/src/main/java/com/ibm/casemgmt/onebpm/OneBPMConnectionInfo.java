package com.ibm.casemgmt.onebpm;

import com.filenet.api.collection.IndependentObjectSet;
import com.filenet.api.core.IndependentObject;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;

import java.util.Iterator;

/**
 * The BPM connection of a target object store, read from its CmAcmOneBPMIntegrationData object.
 */
public class OneBPMConnectionInfo
{
	private IndependentObject connectionObject;

	public OneBPMConnectionInfo()
	{
	}

	/** Reads the integration data; fails when the object store has none. */
	public void getOneBPMConnectionObject(ObjectStoreReference objStoreRef) throws Exception
	{
		SearchSQL sql = new SearchSQL("SELECT [Id] FROM [" + CEConstants.ONEBPM_CUSTOM_OBJECT + "]");
		IndependentObjectSet set = new SearchScope(objStoreRef.getFetchlessCEObject()).fetchObjects(sql, null, null, false);
		Iterator<?> it = set.iterator();
		if (!it.hasNext())
			throw new IllegalStateException("no " + CEConstants.ONEBPM_CUSTOM_OBJECT + " object");
		connectionObject = (IndependentObject) it.next();
	}
}
