package com.ibm.casemgmt.onebpm;

import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.callcache.TargetObjectStoreCallCache;

/**
 * The BPM process server a target object store is integrated with (its CmAcmOneBPMIntegrationData
 * object). No process server can be reached from this program: a look-up fails with A0496W.
 */
public final class ProcessServer
{
	private final ObjectStoreReference targetOS;

	private ProcessServer(ObjectStoreReference targetOS)
	{
		this.targetOS = targetOS;
	}

	public static ProcessServer getFetchlessProcessServer(ObjectStoreReference targetOS)
	{
		return new ProcessServer(targetOS);
	}

	/** The process application with the acronym; needs the integration data and the server. */
	public ProcessApp fetchProcessAppByAcronym(String acronym)
	{
		TargetObjectStoreCallCache.getInstance(targetOS).getOneBPMConnectionInfo();
		throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0496W.IBM_BPM_INTEGRATION_DATA_NOT_FOUND", targetOS.getObjectStoreIdentity());
	}

	/** The process application with the name; needs the integration data and the server. */
	public ProcessApp fetchProcessAppByName(String name)
	{
		TargetObjectStoreCallCache.getInstance(targetOS).getOneBPMConnectionInfo();
		throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0496W.IBM_BPM_INTEGRATION_DATA_NOT_FOUND", targetOS.getObjectStoreIdentity());
	}

	/** A process application of the server. */
	public interface ProcessApp
	{
		String getName();

		String getShortName();

		String getDescription();

		Snapshot getDefaultSnapshot();
	}

	/** A snapshot of a process application. */
	public interface Snapshot
	{
		String getId();

		String getName();

		String getAcronym();

		boolean isActive();
	}
}
