/*
 * Copies a solution's workflow definition documents and validates them. loadXpdlFiles or
 * loadGlobalXpdlFiles fills the single xpdls list, clearing it first. updateXpdlFiles then
 * rewrites each entry's name and XML text in memory, and checkInXpdlFiles writes the list as new
 * documents. For each set these three must be called in that order. Validation collects the task
 * names from the solution definition XML and reports two things as newline-joined warnings: task
 * workflows that match no task and performer queues that are not configured.
 */
package com.ibm.casemgmt.intgimpl.designos;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.filenet.api.core.Document;
import com.filenet.api.core.Folder;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.xmlns.prod.ecm.acm.sdf.SolutionType;

import filenet.vw.api.VWSystemConfiguration;

/**
 * The workflow definitions (XPDL, class WorkflowDefinition) of a solution's folder: the solution's workflow collection
 * ("Solution Workflow Collection", the global one) or the others (the case types' task workflows). A copy renames the
 * package, processes, participants and data fields for the new solution and is checked in to the new folder.
 * Validation checks that every task workflow belongs to a task of the solution definition and that every queue a
 * workflow's activities are performed in is configured.
 */
class XPDLBuilder
{
	private final ObjectStoreReference designOS;
	private final String sourceSolutionName;
	/**
	 * Holds only the set loaded last, so a global load after a task load replaces the task
	 * workflows.
	 */
	private final List<Xpdl> xpdls = new ArrayList<Xpdl>();

	private static final class Xpdl
	{
		final Document original;
		String name;
		String content;

		Xpdl(Document original)
		{
			this.original = original;
			this.name = original.get_Name();
			byte[] bytes = CEArtifactCopier.contentOf(original);
			// A document without content keeps the empty string, which parse rejects with A0087E.
			this.content = bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
		}
	}

	/** The builder of the solution that the definition is read from (before it is renamed). */
	XPDLBuilder(ObjectStoreReference designOS, SolutionType newSolution)
	{
		this.designOS = designOS;
		this.sourceSolutionName = newSolution.getName();
	}

	/** Loads the task workflow definitions of the source solution. */
	void loadXpdlFiles()
	{
		xpdls.clear();
		xpdls.addAll(read(Boolean.FALSE));
	}

	/** Loads the source solution's workflow collection. */
	void loadGlobalXpdlFiles()
	{
		xpdls.clear();
		xpdls.addAll(read(Boolean.TRUE));
	}

	/**
	 * Names that are the source solution's become the new solution's; unless the identities are kept, the documents'
	 * names and the prefixed ids and names (and performers) get the new prefix, data fields only when the properties are
	 * not reused.
	 */
	void updateXpdlFiles(String currSolName, String currPrefix, String newSolName, String newPrefix, boolean reuseProperties, boolean preserveIds)
	{
		for (Xpdl xpdl : xpdls)
		{
			// The document name is renamed separately from the XML inside it.
			if (!preserveIds)
				xpdl.name = SolutionBuilder.replacePrefix(xpdl.name, currPrefix, newPrefix);
			org.w3c.dom.Document doc = parse(xpdl.content);
			NodeList all = doc.getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++)
			{
				Element e = (Element) all.item(i);
				String tag = localName(e);
				// DataField elements keep their prefixed names when properties are reused, but the
				// exact solution-name match below still applies to them.
				boolean rename = !preserveIds && !(tag.equals("DataField") && reuseProperties);
				for (String attribute : new String[] { "Id", "Name" })
				{
					String value = e.getAttribute(attribute);
					// The solution-name test comes first, so a value equal to the solution name is
					// replaced whole rather than by prefix. The length check matters because
					// getAttribute returns the empty string for a missing attribute. Without it,
					// the rename would add an empty Id or Name.
					if (value.equals(currSolName))
						e.setAttribute(attribute, newSolName);
					else if (rename && value.length() > 0)
						e.setAttribute(attribute, SolutionBuilder.replacePrefix(value, currPrefix, newPrefix));
				}
				// The performer text is trimmed before renaming, so surrounding whitespace is
				// dropped from the written queue name.
				if (tag.equals("Performer") && !preserveIds)
					e.setTextContent(SolutionBuilder.replacePrefix(e.getTextContent().trim(), currPrefix, newPrefix));
			}
			xpdl.content = serialize(doc);
		}
	}

	/** Checks the loaded (and updated) definitions in to the new solution's folder, under their names. */
	void checkInXpdlFiles(String folderPath)
	{
		// Each definition keeps its original document class and uses its name, renamed or not, as
		// both title and name.
		for (Xpdl xpdl : xpdls)
			SolutionBuilder.createDocument(designOS, folderPath, xpdl.original.getClassName(), xpdl.name, xpdl.name,
					CEConstants.XPDL_INT_FILE_NAME, "text/xml", xpdl.content, null);
	}

	/**
	 * The solution definition names its workflow definitions by their place in the solution folder, which the copy
	 * keeps, and by no Id; so there is nothing in it to change. The same holds for replaceGlobalXpdlIdsInSdf.
	 */
	void replaceXpdlIdsInSdf()
	{
	}

	void replaceGlobalXpdlIdsInSdf()
	{
	}

	/** Validates every workflow definition of the source solution; the warnings, or null. */
	String validateOriginalSolution(VWSystemConfiguration config, String sdfXml)
	{
		// Reads all definitions afresh from the source folder, so the loaded and updated list
		// plays no part.
		return validate(read(null), config, sdfXml);
	}

	/** Validates the copied definitions; the warnings, or null. */
	String validateNewSolution(VWSystemConfiguration config, String sdfXml)
	{
		// Checks the list as last loaded and updated; an empty list gives no warnings and so null.
		return validate(xpdls, config, sdfXml);
	}

	private String validate(List<Xpdl> list, VWSystemConfiguration config, String sdfXml)
	{
		// The task names are the trimmed text of every Name element whose parent is a Task
		// element. Both are compared by local name, so a namespace prefix in the definition XML
		// does not matter.
		Set<String> tasks = new HashSet<String>();
		NodeList all = parse(sdfXml).getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++)
		{
			Element e = (Element) all.item(i);
			if (localName(e).equals("Name") && e.getParentNode() instanceof Element && localName((Element) e.getParentNode()).equals("Task"))
				tasks.add(e.getTextContent().trim());
		}
		List<String> warnings = new ArrayList<String>();
		for (Xpdl xpdl : list)
		{
			NodeList elements = parse(xpdl.content).getElementsByTagName("*");
			for (int i = 0; i < elements.getLength(); i++)
			{
				Element e = (Element) elements.item(i);
				// Only the workflow collection is exempt from the task check. In every other
				// document a WorkflowProcess must be named after a task: a process Approve with no
				// task Approve gives one warning. A WorkflowProcess element is never tested as a
				// performer.
				String tag = localName(e);
				if (tag.equals("WorkflowProcess") && !xpdl.name.equals(CEConstants.WORKFLOW_DEFINITION_FILE_NAME) && !tasks.contains(e.getAttribute("Name")))
					warnings.add("The workflow " + e.getAttribute("Name") + " of " + xpdl.name + " belongs to no task of the solution.");
				else if (tag.equals("Performer") && config.getQueueDefinition(e.getTextContent().trim()) == null)
					warnings.add("A workflow of " + xpdl.name + " is performed in the queue " + e.getTextContent().trim() + ", which is not configured.");
			}
		}
		// Two warnings come back as one string with a newline between them; none gives null, not
		// the empty string.
		return warnings.isEmpty() ? null : String.join("\n", warnings);
	}

	/** The workflow definitions of the source solution's folder: the collection (TRUE), the others (FALSE) or all (null). */
	private List<Xpdl> read(Boolean global)
	{
		List<Xpdl> found = new ArrayList<Xpdl>();
		Folder source = CEArtifactCopier.sourceFolder(designOS, sourceSolutionName);
		if (source == null)
			return found;
		Iterator<?> it = source.get_ContainedDocuments().iterator();
		while (it.hasNext())
		{
			Document doc = (Document) it.next();
			boolean collection = CEConstants.WORKFLOW_DEFINITION_FILE_NAME.equals(doc.get_Name());
			// A null global takes every workflow-class document. TRUE takes only the one named as
			// the collection, and FALSE takes all the others.
			if (doc.getClassName().equals(CEConstants.WORKFOLOW_CLASS_NAME) && (global == null || global.booleanValue() == collection))
				found.add(new Xpdl(doc));
		}
		return found;
	}

	private static String localName(Element e)
	{
		String tag = e.getTagName();
		// The parser is not namespace-aware, so tags keep their prefix. xpdl:DataField gives
		// DataField, and a tag without a colon gives itself because indexOf returns -1.
		return tag.substring(tag.indexOf(':') + 1);
	}

	/** XML text read into a DOM (A0087E when it is not XML). */
	static org.w3c.dom.Document parse(String xml)
	{
		try
		{
			// The string is parsed from its UTF-8 bytes. A null string, empty text or malformed
			// XML all end in A0087E.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		}
		catch (Exception e)
		{
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, new Object[0]);
		}
	}

	static String serialize(org.w3c.dom.Document doc)
	{
		try
		{
			StringWriter out = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		}
		catch (Exception e)
		{
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, new Object[0]);
		}
	}
}
