/*
 * Drives SolutionBuilder for each assistant operation on a design object store. It creates a new
 * builder for every call and passes itself along with its options. Copy and create-from-template
 * follow the same order: initiate, copy, commit, then validate the result unless validation is
 * ignored. The two conversions initiate and then move the solution or template folder. The three
 * options default to false and apply to whatever operation runs after they are set.
 */
package com.ibm.casemgmt.api.admin;

import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.VersionSeries;
import com.ibm.casemgmt.api.constants.IntegrationType;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.designos.SolutionBuilder;

/**
 * The solution assistant of a design object store: copies a solution, creates a solution from a solution template,
 * turns a solution into a template and a template back into a solution, and checks a new solution's name and prefix.
 * Its options (set before an operation) say whether a copy reuses the source's properties and document types, and whether
 * the source's other documents and folders are copied too.
 */
public class SolutionAssistantService
{
	private final ObjectStoreReference designOS;
	/**
	 * All three options start false and keep their values across operations on this instance.
	 */
	private boolean reuseProperty;
	private boolean reuseDocType;
	private boolean copyExternalContent;

	public SolutionAssistantService(ObjectStoreReference designOS)
	{
		this.designOS = designOS;
	}

	public boolean getReuseProperty()
	{
		return reuseProperty;
	}

	public void setReuseProperty(boolean reuseProperty)
	{
		this.reuseProperty = reuseProperty;
	}

	public boolean getReuseDocType()
	{
		return reuseDocType;
	}

	public void setReuseDocType(boolean reuseDocType)
	{
		this.reuseDocType = reuseDocType;
	}

	public boolean getCopyExternalContent()
	{
		return copyExternalContent;
	}

	public void setCopyExternalContent(boolean copyExternalContent)
	{
		this.copyExternalContent = copyExternalContent;
	}

	/**
	 * Copies a solution to a new one with its own name, prefix and identities, in the same project area. The source
	 * must not be locked (A0259E); unless told to ignore validation, the source is validated first and the new
	 * solution afterwards.
	 */
	public void copySolution(String solutionName, String newName, String newPrefix, String newDescription, IntegrationType integrationType,
			boolean ignoreValidation)
	{
		// The builder is bound to the source solution, and this service is handed to it together
		// with its current options.
		SolutionBuilder builder = new SolutionBuilder(designOS, solutionName, this);
		builder.initiateCopy(newName, newPrefix, newDescription, SolutionBuilder.OperationType.COPY_SOLUTION, integrationType, null, ignoreValidation);
		// A copy reuses the source's project area and never preserves Ids. The area's name is read
		// from the source solution's folder.
		builder.copy(SolutionBuilder.OperationType.COPY_SOLUTION, false, projectAreaName(solutionName));
		// A plain copy commits with no project area name and without Id preservation.
		builder.commitCopy(null, false, integrationType);
		// Post-validation checks the new solution; it is skipped whenever the copy was started
		// with validation ignored.
		if (!ignoreValidation)
			builder.postValidate(null);
	}

	/** The name of the solution's project area (the connection definition a BPM solution's process server is found by). */
	private String projectAreaName(String solutionName)
	{
		// Reads the solution folder's CmAcmProjectArea object property. A solution without one
		// yields null, which the copy passes on as the area name.
		Folder folder = Factory.Folder.fetchInstance(designOS.getFetchlessCEObject(), "/IBM Case Manager/Solutions/" + solutionName, null);
		VersionSeries projectArea = (VersionSeries) folder.getProperties().getObjectValue("CmAcmProjectArea");
		// The project area is a version series, and the name used is the document name of its
		// released version.
		return projectArea == null ? null : ((Document) projectArea.get_ReleasedVersion()).get_Name();
	}

	/** Creates a solution from a solution template, in the project area (connection definition) of that name; validated as a copy is. */
	public void createSolutionFromTemplate(String templateName, String newName, String newPrefix, String newDescription,
			IntegrationType integrationType, String projectAreaName, boolean preserveIds, boolean ignoreValidation)
	{
		SolutionBuilder builder = new SolutionBuilder(designOS, templateName, this);
		builder.initiateCopy(newName, newPrefix, newDescription, SolutionBuilder.OperationType.CREATE_FROM_TEMPLATE, integrationType, projectAreaName,
				ignoreValidation);
		// Unlike a copy, the caller chooses the project area and whether Ids are preserved, and
		// both reach the copy and commit steps.
		builder.copy(SolutionBuilder.OperationType.CREATE_FROM_TEMPLATE, preserveIds, projectAreaName);
		builder.commitCopy(projectAreaName, preserveIds, integrationType);
		if (!ignoreValidation)
			builder.postValidate(projectAreaName);
	}

	/** Turns a solution (not locked, valid unless told to ignore it) into a solution template. */
	public void convertSolutionToTemplate(String solutionName, boolean preserveIds, boolean ignoreValidation)
	{
		SolutionBuilder builder = new SolutionBuilder(designOS, solutionName, this);
		// Conversions run no post-validation; any check happens when the conversion is initiated.
		builder.initiateConvertSolution(ignoreValidation);
		builder.moveSolutionFolderToTemplate(preserveIds);
	}

	/** Turns a solution template back into a solution, in the project area of that name when one is given. */
	public void convertTemplateToSolution(String templateName, String projectAreaName)
	{
		SolutionBuilder builder = new SolutionBuilder(designOS, templateName, this);
		// Converting a template back takes no validation flag and no Id option.
		builder.initiateConvertTemplate();
		builder.moveTemplateFolderToSolution(projectAreaName);
	}

	/** Checks a name for a new solution made from that solution (or template): its form, and that it is not taken. */
	public void validateNewSolutionName(String solutionName, String newName, boolean fromTemplate)
	{
		// A builder bound to the source solution is created just for this check.
		new SolutionBuilder(designOS, solutionName, this).validateNewSolutionName(newName, fromTemplate);
	}

	/** Checks the form of a prefix for a new solution. */
	public static void validateNewPrefix(String newPrefix)
	{
		// Static, because the prefix check needs neither a store nor a source solution.
		SolutionBuilder.validateNewPrefix(newPrefix);
	}
}
