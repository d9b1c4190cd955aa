/*
 * Loads a solution's or template's definition once, in the constructor, and exposes the parsed
 * object and the stored document's metadata through getters. The constructor first resolves the
 * folder under the Solutions or Templates path and reads the version from that folder. It then
 * fetches the definition document by path and unmarshals its first content element through the
 * shared JAXB context. Only after that does it record the document's class, title and MIME type.
 * Any failure aborts construction, so a reader always holds a parsed solution. getSolution hands
 * out the same object every time, so a caller's changes to it stay visible.
 */
package com.ibm.casemgmt.intgimpl.designos;

import java.io.InputStream;

import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.CEObject;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.jaxb.JAXBSingleton;
import com.ibm.xmlns.prod.ecm.acm.sdf.SolutionType;

/**
 * The solution definition ("Solution Definition", sdf.xml) of a solution or a solution template in the design object
 * store, read into a SolutionType that the caller may change, with what is needed to write a new one like it.
 */
public final class SolutionDefinitionReader
{
	private final ObjectStoreReference designOS;
	private final String solutionName;
	private final SolutionType solution;
	private final String sdfClassName;
	private final String sdfTitle;
	private final String sdfMimeType;
	private final String solutionVersion;

	private SolutionDefinitionReader(ObjectStoreReference designOS, String parentPath, String solutionName)
	{
		this.designOS = designOS;
		this.solutionName = solutionName;
		String folderPath = parentPath + "/" + solutionName;
		// A missing folder is reported as A0282E with the full folder path.
		Folder folder = CEObject.findExistingFolder(designOS, folderPath);
		if (folder == null)
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0282E.SOLUTION_FOLDER_NOT_FOUND", ErrorCategory.SOLUTION_FOLDER_NOT_FOUND, new Object[] { folderPath });
		// the version of the solution is kept on its folder; a folder without one has none ("")
		solutionVersion = folder.getProperties().isPropertyPresent("CmAcmVersionNumber") && folder.getProperties().getStringValue("CmAcmVersionNumber") != null
			? folder.getProperties().getStringValue("CmAcmVersionNumber") : "";
		String sdfPath = folderPath + "/" + CEConstants.SOLUTION_DEFINITION_FILE_NAME;
		Document sdf;
		try
		{
			// The document is fetched by path. Only an object-not-found error becomes A0064E; any
			// other engine error propagates unchanged.
			sdf = Factory.Document.fetchInstance(designOS.getFetchlessCEObject(), sdfPath, null);
		}
		catch (EngineRuntimeException e)
		{
			if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND)
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0064E.FETCH_SDF_DOC_FAILED", e, new Object[] { solutionName });
			throw e;
		}
		// The stream is closed by try-with-resources. Any read, unmarshal or cast failure,
		// including a root that is not a SolutionType, becomes A0064E.
		try (InputStream in = sdf.accessContentStream(0))
		{
			solution = (SolutionType) JAXBSingleton.getSingleton().getContentFromStream(in);
		}
		catch (Exception e)
		{
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0064E.FETCH_SDF_DOC_FAILED", e, new Object[] { solutionName });
		}
		sdfClassName = sdf.getClassName();
		sdfTitle = sdf.getProperties().getStringValue("DocumentTitle");
		sdfMimeType = sdf.get_MimeType();
	}

	public static SolutionDefinitionReader loadSolutionDefinitionFromSolution(ObjectStoreReference designOS, String solName)
	{
		return new SolutionDefinitionReader(designOS, CEConstants.SOLUTIONS_FOLDER_PATH, solName);
	}

	public static SolutionDefinitionReader loadSolutionDefinitionFromTemplate(ObjectStoreReference designOS, String templateName)
	{
		return new SolutionDefinitionReader(designOS, CEConstants.TEMPLATES_FOLDER_PATH, templateName);
	}

	public SolutionType getSolution()
	{
		return solution;
	}

	public String getCurrentPrefix()
	{
		// Read from the parsed definition on every call, so a prefix changed on the solution
		// object shows up here.
		return solution.getPrefix();
	}

	public String getCurrentSolutionName()
	{
		return solutionName;
	}

	public String getSdfClassName()
	{
		return sdfClassName;
	}

	public String getSdfTitle()
	{
		return sdfTitle;
	}

	public String getSdfMimeType()
	{
		return sdfMimeType;
	}

	public String getSolutionVersion()
	{
		return solutionVersion;
	}

	/** Whether a solution of that name is in the design object store's Solutions folder. */
	public boolean solutionNameAlreadyExists(String name)
	{
		// Only the Solutions folder is checked; a template of the same name does not count.
		return CEObject.findExistingFolder(designOS, CEConstants.SOLUTIONS_FOLDER_PATH + "/" + name) != null;
	}
}
