package com.ibm.casemgmt.api;

import com.filenet.api.admin.PEConnectionPoint;
import com.filenet.api.core.Factory;
import com.filenet.api.property.Properties;
import com.ibm.casemgmt.api.objectref.FolderReference;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.callcache.DeployedCaseTypeCallCache;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;

import filenet.vw.api.VWException;
import filenet.vw.api.VWSession;

import java.util.Iterator;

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

	/** Whether cases of this type may collaborate on Box: the Boolean CmAcmBoxCollaborationAllowed of the case type folder. */
	public boolean isBoxCollaborationAllowed()
	{
		Properties props = getFolderReference().getFetchlessCEObject().getProperties();
		return props.isPropertyPresent("CmAcmBoxCollaborationAllowed") && Boolean.TRUE.equals(props.getBooleanValue("CmAcmBoxCollaborationAllowed"));
	}

	/** A session on the process engine of the case type's domain, at its first connection point. */
	public VWSession getVWSession()
	{
		Iterator<?> points = targetOS.getFetchlessCEObject().get_Domain().get_PEConnectionPoints().iterator();
		if (!points.hasNext())
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR");
		try
		{
			return new VWSession(((PEConnectionPoint) points.next()).get_Name());
		}
		catch (VWException e)
		{
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, new Object[0]);
		}
	}
}
