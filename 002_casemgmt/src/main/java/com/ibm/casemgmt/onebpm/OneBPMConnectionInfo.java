package com.ibm.casemgmt.onebpm;

import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.reinitos.IBMBPMHostHelper;

/**
 * The BPM connection of a target object store, read from its CmAcmOneBPMIntegrationData object.
 */
public class OneBPMConnectionInfo
{
	/** Looks for the integration data; fails when the object store has none. */
	public void getOneBPMConnectionObject(ObjectStoreReference objStoreRef) throws Exception
	{
		if (!IBMBPMHostHelper.isIBMBPMCustomObjectExist(objStoreRef.getFetchlessCEObject()))
			throw new IllegalStateException("no " + CEConstants.ONEBPM_CUSTOM_OBJECT + " object");
	}
}
