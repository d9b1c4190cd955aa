package com.ibm.casemgmt.api;

import com.filenet.api.core.Factory;
import com.ibm.casemgmt.api.objectref.FolderReference;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.callcache.DeployedCaseTypeCallCache;

/**
 * A case type deployed in a target object store: the case folder class of that symbolic name, with its case type
 * folder. Needs a CaseMgmtContext on the current thread.
 */
public class CaseType
{
	private final ObjectStoreReference targetOS;
	private final DeployedCaseTypeCallCache deployed;

	private CaseType(ObjectStoreReference targetOS, DeployedCaseTypeCallCache deployed)
	{
		this.targetOS = targetOS;
		this.deployed = deployed;
	}

	/** Fails with a CaseMgmtException when the store has no case type of that name. */
	public static CaseType fetchInstance(ObjectStoreReference targetOS, String caseTypeSymbolicName)
	{
		return new CaseType(targetOS, DeployedCaseTypeCallCache.getInstance(targetOS, caseTypeSymbolicName));
	}

	/** The symbolic name of the case type's class. */
	public String getName()
	{
		return deployed.getName();
	}

	public String getDisplayName()
	{
		return Factory.ClassDescription.fetchInstance(targetOS.getFetchlessCEObject(), getName(), null).get_DisplayName();
	}

	public String getSolutionName()
	{
		return deployed.getSolutionName();
	}

	public FolderReference getFolderReference()
	{
		return deployed.getCaseTypeFolderReference();
	}
}
