/*
 * Copies a solution's process configuration document for a new solution. The calls go in order.
 * loadPEConfigFile reads the source XML into originalDoc and originalConfig, and validate rejects
 * a configuration that is missing or not XML. updatePeConfig renames elements in a fresh DOM and
 * keeps the text in copyConfig, and checkInPeConfig stores that text in the new folder. The
 * mutable fields carry state between the steps, so without updatePeConfig copyConfig stays null
 * and nothing is checked in.
 */
package com.ibm.casemgmt.intgimpl.designos;

import java.nio.charset.StandardCharsets;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.filenet.api.core.Document;
import com.filenet.api.core.Folder;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.CEObject;
import com.ibm.xmlns.prod.ecm.acm.sdf.SolutionType;

/**
 * The process configuration of a solution ("PE Configuration" in its folder): XML whose elements name the solution's
 * work queues (queue), its roster (roster, named after the solution) and its data fields (field) in a name attribute.
 * A copy renames them for the new solution and is checked in to the new solution's folder.
 */
class PEConfigBuilder
{
	private final ObjectStoreReference designOS;
	private final String currPrefix;
	private final String newPrefix;
	private final String currSolutionName;
	private final boolean reuseProperties;
	private final SolutionType newSolution;

	private Document originalDoc;
	private String originalConfig;
	private String copyConfig;

	PEConfigBuilder(ObjectStoreReference designOS, String currPrefix, String newPrefix, String currSolutionName, boolean reuseProperties,
			SolutionType newSolution)
	{
		this.designOS = designOS;
		this.currPrefix = currPrefix;
		this.newPrefix = newPrefix;
		this.currSolutionName = currSolutionName;
		this.reuseProperties = reuseProperties;
		this.newSolution = newSolution;
	}

	/** Reads the configuration of the source solution (again); a solution without one has none (null). */
	void loadPEConfigFile()
	{
		// A reload replaces originalDoc and originalConfig but not copyConfig, which keeps the
		// text of the last update until updatePeConfig runs again.
		Folder source = CEArtifactCopier.sourceFolder(designOS, currSolutionName);
		originalDoc = source == null ? null : CEObject.getDocument(designOS, source, CEConstants.PE_CONFIG_TITLE);
		originalConfig = originalDoc == null ? null : new String(CEArtifactCopier.contentOf(originalDoc), StandardCharsets.UTF_8);
	}

	/** A solution to copy needs a configuration that is XML. */
	void validate()
	{
		if (originalConfig == null)
			throw new IllegalStateException("The solution " + currSolutionName + " has no " + CEConstants.PE_CONFIG_TITLE + " document.");
		// The parse is done only for its exception: text that is not XML fails here with A0087E
		// before anything is copied, and the DOM is discarded.
		XPDLBuilder.parse(originalConfig);
	}

	/**
	 * The copy: the roster is named after the new solution; unless the identities are kept, the queues get the new
	 * prefix, and so do the data fields unless the properties are reused.
	 */
	void updatePeConfig(boolean preserveIds)
	{
		// No source configuration gives no copy, so checkInPeConfig then writes nothing.
		if (originalConfig == null)
		{
			copyConfig = null;
			return;
		}
		// The DOM is parsed anew from originalConfig, so every call starts from the source text
		// instead of renaming twice.
		org.w3c.dom.Document config = XPDLBuilder.parse(originalConfig);
		NodeList all = config.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++)
		{
			Element e = (Element) all.item(i);
			// Tags are compared in lower case, so Queue or QUEUE counts as queue. getAttribute
			// gives the empty string, not null, for a missing name.
			String tag = e.getTagName().toLowerCase(), name = e.getAttribute("name");
			// A roster is renamed only when its name is the cleaned-up current solution name, and
			// then even when preserveIds is set. Because of the else, a roster never takes the
			// prefix rule.
			if (tag.equals("roster") && name.equals(SolutionBuilder.cleanupSolutionNameForRoster(currSolutionName)))
				e.setAttribute("name", SolutionBuilder.cleanupSolutionNameForRoster(newSolution.getName()));
			else if ((tag.equals("queue") && !preserveIds) || (tag.equals("field") && !preserveIds && !reuseProperties))
				e.setAttribute("name", SolutionBuilder.replacePrefix(name, currPrefix, newPrefix));
		}
		copyConfig = XPDLBuilder.serialize(config);
	}

	/** Checks the copy in to the new solution's folder, as the original's class. */
	void checkInPeConfig(String newSolutionFolderPath)
	{
		// copyConfig is set only when originalConfig, and so originalDoc, was loaded, which means
		// getClassName always has a document to read.
		if (copyConfig != null)
			SolutionBuilder.createDocument(designOS, newSolutionFolderPath, originalDoc.getClassName(), CEConstants.PE_CONFIG_TITLE,
					CEConstants.PE_CONFIG_TITLE, CEConstants.PE_CONFIG_INT_FILE_NAME, "text/xml", copyConfig, null);
	}

	/**
	 * The solution definition names its process configuration by its place in the solution folder ("PE
	 * Configuration"), which the copy keeps, and by no Id; so there is nothing in it to change.
	 */
	void replacePeConfigIdInSdf()
	{
	}

	String getOriginalPeConfig()
	{
		return originalConfig;
	}

	String getCopyPeConfig()
	{
		return copyConfig;
	}
}
