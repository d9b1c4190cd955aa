/*
 * Presents a deployed case type, backed by the DeployedCaseTypeCallCache entry for its store and
 * symbolic name, which supplies its name, solution and case type folder. The display name comes
 * from the class description, and the Box flag from the case type folder. getVWSession derives the
 * solution folder from the case type folder's path, reads the connection point there and logs on
 * to the process engine.
 */
package com.ibm.casemgmt.api;

import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.property.Properties;
import com.ibm.casemgmt.api.objectref.FolderReference;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.callcache.DeployedCaseTypeCallCache;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.targetos.SolutionConfiguration;

import filenet.vw.api.VWException;
import filenet.vw.api.VWSession;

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
		// Fetches the class description on every call; nothing is cached here.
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
		// A missing property and a null value both count as not allowed.
		return props.isPropertyPresent("CmAcmBoxCollaborationAllowed") && Boolean.TRUE.equals(props.getBooleanValue("CmAcmBoxCollaborationAllowed"));
	}

	/**
	 * A session on the process engine at the connection point of the case type's solution (its configuration's
	 * "ConnectionPoint", which the deployment writes into the solution folder that holds the case type folders).
	 */
	public VWSession getVWSession()
	{
		String caseTypePath = getFolderReference().getFetchlessCEObject().get_PathName();
		// Drops the last two path segments. For /Sol/Case Types/X_Claim, the inner lastIndexOf
		// finds the slash at index 15 and the outer one the slash at index 4, leaving /Sol. A path
		// with a single slash throws StringIndexOutOfBoundsException.
		String solutionPath = caseTypePath.substring(0, caseTypePath.lastIndexOf('/', caseTypePath.lastIndexOf('/') - 1));
		Folder solutionFolder = Factory.Folder.fetchInstance(targetOS.getFetchlessCEObject(), solutionPath, null);
		try
		{
			VWSession session = new VWSession();
			// The session bootstraps through the same content-engine URI that the target store's
			// connection uses.
			session.setBootstrapCEURI(targetOS.getParentObjectReference().getConnection().getURI());
			session.logon(new SolutionConfiguration(solutionFolder.getProperties()).getConnectionPoint());
			return session;
		}
		catch (VWException e)
		{
			// A process-engine failure becomes a case management exception with no message
			// arguments.
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, new Object[0]);
		}
	}
}
