/*
 * Builds paths by joining CEConstants folder paths with "/" and the solution name as it is given.
 * The name is not escaped or checked, so a name holding "/" adds path levels.
 */
package com.ibm.casemgmt.intgimpl;

/**
 * Paths of the product's folders and documents in an object store.
 */
public final class CEPathHelper
{
	private CEPathHelper() {}

	/** The solution's deployment folder in a target object store. */
	public static String solutionPathName(String solutionName)
	{
		// For example, solution S gives SOLUTION_DEPLOYMENTS_FOLDER_PATH followed by "/S".
		return CEConstants.SOLUTION_DEPLOYMENTS_FOLDER_PATH + "/" + solutionName;
	}

	/** The solution definition document of a solution in the design object store. */
	public static String solutionDefinitionPathName(String solutionName)
	{
		return CEConstants.SOLUTIONS_FOLDER_PATH + "/" + solutionName + "/" + CEConstants.SOLUTION_DEFINITION_FILE_NAME;
	}
}
