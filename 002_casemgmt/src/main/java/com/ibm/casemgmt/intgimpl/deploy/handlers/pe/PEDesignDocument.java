package com.ibm.casemgmt.intgimpl.deploy.handlers.pe;

import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;

/**
 * Finds a process-engine document of the solution (its configuration or workflow collection) in
 * the design object store's solution folder.
 */
final class PEDesignDocument
{
	private PEDesignDocument() {}

	/** The document filed under that name in the solution folder, or null when the solution has none. */
	static Document find(DeploymentHandlerContext handlerCtx, String name)
	{
		String path = CEConstants.SOLUTIONS_FOLDER_PATH + "/" + handlerCtx.getSolutionName() + "/" + name;
		try
		{
			return Factory.Document.fetchInstance(handlerCtx.getSourceObjectStore().getFetchlessCEObject(), path, null);
		}
		catch (EngineRuntimeException e)
		{
			if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND)
				return null;
			throw e;
		}
	}
}
