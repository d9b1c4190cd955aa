/*
 * Finds a deployed solution's folder by name and lists its case types. fetchInstance fetches the
 * folder at once. getCaseTypes fetches the case types subfolder and builds one CaseType per child
 * folder from the child's folder name. Each lookup goes through the deployed case type cache, so a
 * child named after no deployed case type fails the whole listing.
 */
package com.ibm.casemgmt.api;

import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.CEPathHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A solution deployed in a target object store: its deployment folder under "/IBM Case Manager/Solution
 * Deployments", whose "Case Types" subfolder holds one folder per case type, named by the case type.
 */
public class DeployedSolution
{
	private final ObjectStoreReference targetOS;
	private final Folder deploymentFolder;

	private DeployedSolution(ObjectStoreReference targetOS, Folder deploymentFolder)
	{
		this.targetOS = targetOS;
		this.deploymentFolder = deploymentFolder;
	}

	/** Fails with E_OBJECT_NOT_FOUND when no solution of that name is deployed in the store. */
	public static DeployedSolution fetchInstance(ObjectStoreReference targetOS, String solutionName)
	{
		return new DeployedSolution(targetOS, Factory.Folder.fetchInstance(targetOS.getFetchlessCEObject(), CEPathHelper.solutionPathName(solutionName), null));
	}

	public List<CaseType> getCaseTypes()
	{
		// The subfolder is found by path under the deployment folder on every call; nothing is
		// cached.
		Folder caseTypesFolder = Factory.Folder.fetchInstance(targetOS.getFetchlessCEObject(),
			deploymentFolder.get_PathName() + "/" + CEConstants.CASE_TYPES_FOLDER_NAME, null);
		List<CaseType> caseTypes = new ArrayList<CaseType>();
		// Order follows the engine's enumeration of subfolders; no sorting is applied.
		for (Iterator<?> it = caseTypesFolder.get_SubFolders().iterator(); it.hasNext();)
			caseTypes.add(CaseType.fetchInstance(targetOS, ((Folder) it.next()).get_FolderName()));
		return caseTypes;
	}
}
