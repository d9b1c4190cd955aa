/*
 * Reads a solution's lock object from the design object store and reports whether its lock
 * definition holds any entry. The path is built from the solutions folder, the solution name and
 * the lock object's name. A missing object and a missing or null definition both mean no locks.
 * The user name appears only in error text.
 */
package com.ibm.acm.icmbuilder.api.locking;

import com.filenet.api.core.CustomObject;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.ibm.acm.icmbuilder.exception.AcmException;
import com.ibm.casemgmt.intgimpl.CEConstants;

/**
 * The locks of a solution's artifacts held in the design object store: the "Solution Locks" object
 * (class CmAcmSolutionLockControl) in the solution folder, whose CmAcmLockDefinition lists one lock
 * a line as "artifact:user".
 */
public class LockUnlockUtils
{
	private final String userName;
	private final ObjectStore designOS;
	private final String solutionName;

	public LockUnlockUtils(String userName, ObjectStore designOS, String solutionName, Object artifact)
	{
		this.userName = userName;
		this.designOS = designOS;
		this.solutionName = solutionName;
	}

	/** Whether any artifact of the solution is locked (by anybody). */
	public boolean hasAnyLocks() throws AcmException
	{
		String path = CEConstants.SOLUTIONS_FOLDER_PATH + "/" + solutionName + "/" + CEConstants.SOLUTION_LOCKS_OBJECT_NAME;
		CustomObject locks;
		try
		{
			locks = Factory.CustomObject.fetchInstance(designOS, path, null);
		}
		catch (EngineRuntimeException e)
		{
			// A solution without a lock object counts as unlocked. Every other engine error is
			// rethrown wrapped in AcmException.
			if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND)
				return false;
			throw new AcmException(e.getLocalizedMessage(), e);
		}
		// The definition is read only when the property is present on the fetched object;
		// otherwise it is treated like a null value.
		String definition = locks.getProperties().isPropertyPresent(CEConstants.LOCK_DEFINITION_PROPERTY_NAME)
			? locks.getProperties().getStringValue(CEConstants.LOCK_DEFINITION_PROPERTY_NAME) : null;
		if (definition == null)
			return false;
		// Blank lines are skipped, and the first non-blank line decides. For example,
		// "Form1:user1" has its colon at index 5, so the method returns true at once without
		// reading further lines.
		for (String line : definition.split("\n"))
		{
			if (line.trim().isEmpty())
				continue;
			// A colon at index 0 (as in ":user1") or no colon at all (index -1) makes the entry
			// malformed, and that throws.
			if (line.indexOf(':') <= 0)
				throw new AcmException("Lock entry without an artifact and a user: " + line.trim() + " (" + userName + ")", null);
			return true;
		}
		// Reached only when every line is blank.
		return false;
	}
}
