/*
 * Copies a solution folder's content to a new solution's folder in the design object store,
 * rewriting names and content for a new prefix where a kind needs it. Page content is a zip whose
 * entry names and text entries get the new prefix; view content is rewritten only when neither ids
 * are preserved nor properties reused; rules and other documents are copied unchanged. Every copy
 * goes through copy, which passes class, title, content metadata and bytes to
 * SolutionBuilder.createDocument. The copy methods never check reservations, so validateDocs and
 * validateSubFolders are meant to run first. sourceFolder and contentOf are static helpers for the
 * other builders.
 */
package com.ibm.casemgmt.intgimpl.designos;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Folder;
import com.ibm.casemgmt.api.objectref.FolderReference;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.CEObject;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;

/**
 * Copies the documents of a solution folder to a new solution's folder: pages (zip content whose entries and text
 * follow the new prefix), rules (as they are), views, and the solution's other documents and folders. A document that
 * is checked out cannot be copied.
 */
class CEArtifactCopier
{
	/* folders of a solution that the solution builder copies itself */
	private static final List<String> SOLUTION_FOLDERS = Arrays.asList("Pages", "Rules", "Views");
	/**
	 * Endings compared against the lower-cased entry name; matching entries are rewritten as UTF-8
	 * text, others copied byte for byte.
	 */
	private static final List<String> TEXT_ENTRIES = Arrays.asList(".js", ".json", ".html", ".xml", ".css", ".txt");

	/**
	 * The store in which every copy is created.
	 */
	private final ObjectStoreReference designOS;

	CEArtifactCopier(ObjectStoreReference designOS)
	{
		this.designOS = designOS;
	}

	/** A page with its content, name and reference name changed to the new prefix. */
	void copyPageDoc(Document page, FolderReference target, String currPrefix, String newPrefix)
	{
		byte[] content = contentOf(page);
		// The content is rewritten only when the page has some; a page without content is copied
		// with no content.
		Document copy = copy(page, target, SolutionBuilder.replacePrefix(page.get_Name(), currPrefix, newPrefix),
				content == null ? null : rewriteZip(content, currPrefix, newPrefix));
		// The copy is saved a second time only to store the rewritten reference name.
		if (page.getProperties().isPropertyPresent("CmAcmReferenceName") && page.getProperties().getStringValue("CmAcmReferenceName") != null)
		{
			copy.getProperties().putValue("CmAcmReferenceName",
					SolutionBuilder.replacePrefix(page.getProperties().getStringValue("CmAcmReferenceName"), currPrefix, newPrefix));
			copy.save(RefreshMode.REFRESH);
		}
	}

	/** A rule, unchanged. */
	void copyRuleDoc(Document rule, FolderReference target)
	{
		copy(rule, target, rule.get_Name(), contentOf(rule));
	}

	/**
	 * A view; unless the identities are kept it gets the new prefix, and so does what its content names, except when the
	 * properties (which it names) are reused.
	 */
	void copyViewDoc(Document view, FolderReference target, String currPrefix, String newPrefix, boolean preserveIds, boolean reuseProperties)
	{
		byte[] content = contentOf(view);
		// Example: preserveIds false and reuseProperties true renames the view but leaves its
		// content unchanged, so it still names the reused properties.
		if (content != null && !preserveIds && !reuseProperties)
			content = replacePrefixes(content, currPrefix, newPrefix);
		copy(view, target, preserveIds ? view.get_Name() : SolutionBuilder.replacePrefix(view.get_Name(), currPrefix, newPrefix), content);
	}

	/** The documents of a folder; in a solution's own folder, not the ones the solution builder writes itself. */
	void copyDocuments(Folder source, FolderReference target, boolean solutionFolder)
	{
		Iterator<?> it = source.get_ContainedDocuments().iterator();
		while (it.hasNext())
		{
			Document doc = (Document) it.next();
			// Only in the solution's own folder are solution artifacts skipped; in sub folders
			// every document is copied.
			if (!solutionFolder || !isSolutionArtifact(doc))
				copy(doc, target, doc.get_Name(), contentOf(doc));
		}
	}

	/** The folders below a solution's folder with their documents, except the ones the solution builder copies itself. */
	void copySubFolders(Folder source, FolderReference target)
	{
		// The top-level call alone is marked as the solution folder, so Pages, Rules and Views are
		// skipped only directly below it.
		copyFolders(source, target, true);
	}

	private void copyFolders(Folder source, FolderReference target, boolean solutionFolder)
	{
		Iterator<?> it = source.get_SubFolders().iterator();
		while (it.hasNext())
		{
			Folder sub = (Folder) it.next();
			// A folder named "Pages" deeper down is copied like any other.
			if (solutionFolder && SOLUTION_FOLDERS.contains(sub.get_FolderName()))
				continue;
			// Creates a folder of the same name under the target, then copies its documents and
			// then, recursively, its sub folders.
			FolderReference copy = new FolderReference(SolutionBuilder.createSubFolder(target, sub.get_FolderName()));
			copyDocuments(sub, copy, false);
			copyFolders(sub, copy, false);
		}
	}

	/** Whether every document to copy from a solution's folder can be copied (none is checked out). */
	boolean validateDocs(FolderReference folder, boolean solutionFolder)
	{
		// Checks only the folder's own documents and returns false at the first reserved one; sub
		// folders are checked by validateSubFolders.
		Iterator<?> it = folder.fetchCEObject().get_ContainedDocuments().iterator();
		while (it.hasNext())
		{
			Document doc = (Document) it.next();
			// A null reservation flag counts as not checked out.
			if ((!solutionFolder || !isSolutionArtifact(doc)) && Boolean.TRUE.equals(doc.get_IsReserved()))
				return false;
		}
		return true;
	}

	/**
	 * A warning naming the documents below a solution's folder that cannot be copied (checked out), or null; for a
	 * promotion they fail it (A0260E).
	 */
	String validateSubFolders(Folder folder, boolean fromPromoteOp)
	{
		StringBuilder warning = new StringBuilder();
		checkFolders(folder, true, warning);
		// For a promotion any reserved document fails the operation; otherwise the warning is
		// returned for the caller to show.
		if (warning.length() > 0 && fromPromoteOp)
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0260E.NO_PROMOTE_CUSTOM_DOC");
		return warning.length() == 0 ? null : warning.toString();
	}

	private void checkFolders(Folder folder, boolean solutionFolder, StringBuilder warning)
	{
		Iterator<?> it = folder.get_SubFolders().iterator();
		while (it.hasNext())
		{
			Folder sub = (Folder) it.next();
			// Skips the same folders as copyFolders, so the check covers exactly the documents
			// that would be copied.
			if (solutionFolder && SOLUTION_FOLDERS.contains(sub.get_FolderName()))
				continue;
			Iterator<?> docs = sub.get_ContainedDocuments().iterator();
			while (docs.hasNext())
			{
				Document doc = (Document) docs.next();
				if (Boolean.TRUE.equals(doc.get_IsReserved()))
					warning.append(warning.length() > 0 ? "\n" : "").append("The document ").append(doc.get_Name()).append(" in ")
							.append(sub.get_PathName()).append(" is checked out and cannot be copied.");
			}
			checkFolders(sub, false, warning);
		}
	}

	private Document copy(Document doc, FolderReference target, String name, byte[] content)
	{
		ContentElementList elements = doc.get_ContentElements();
		// Retrieval name and content type come from the first element, only when there is content
		// to write.
		ContentTransfer element = content == null || elements.isEmpty() ? null : (ContentTransfer) elements.get(0);
		// A title that is null or equal to the old name becomes the new name: page "OLD_Page"
		// titled "OLD_Page" and renamed "NEW_Page" gets title "NEW_Page", while a title "Home"
		// stays "Home".
		String title = doc.getProperties().getStringValue("DocumentTitle");
		return SolutionBuilder.createDocument(designOS, target.getFetchlessCEObject().get_PathName(), doc.getClassName(),
				title == null || title.equals(doc.get_Name()) ? name : title, name, element == null ? null : element.get_RetrievalName(),
				element == null ? null : element.get_ContentType(), doc.get_MimeType(), null, content == null ? null : new ByteArrayInputStream(content));
	}

	/** The solution definition, the process configuration and the workflow definitions, which the solution builder writes. */
	private static boolean isSolutionArtifact(Document doc)
	{
		// Matches the solution definition and process configuration by name, and workflow
		// definitions by class.
		return CEConstants.SOLUTION_DEFINITION_FILE_NAME.equals(doc.get_Name()) || CEConstants.PE_CONFIG_TITLE.equals(doc.get_Name())
				|| CEConstants.WORKFOLOW_CLASS_NAME.equals(doc.getClassName());
	}

	/** The zip with its entries renamed and their text changed to the new prefix. */
	private static byte[] rewriteZip(byte[] zip, String currPrefix, String newPrefix)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)); ZipOutputStream zipOut = new ZipOutputStream(out))
		{
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
			{
				String name = entry.getName();
				int slash = name.lastIndexOf('/');
				// The directory part is kept as it is; only the segment after the last slash
				// passes through replacePrefix. Without a slash lastIndexOf gives -1 and the whole
				// name is used.
				String renamed = name.substring(0, slash + 1) + SolutionBuilder.replacePrefix(name.substring(slash + 1), currPrefix, newPrefix);
				byte[] bytes = in.readAllBytes();
				boolean text = false;
				// Tested on the original name in lower case, so an entry ending in ".JSON" counts
				// as text too.
				for (String ending : TEXT_ENTRIES)
					text |= name.toLowerCase().endsWith(ending);
				// The new entry carries only its name; other attributes of the source entry, such
				// as its time, are not copied.
				zipOut.putNextEntry(new ZipEntry(renamed));
				zipOut.write(text ? replacePrefixes(bytes, currPrefix, newPrefix) : bytes);
				zipOut.closeEntry();
			}
		}
		catch (IOException e)
		{
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, new Object[0]);
		}
		// Read only after the try block has closed the zip stream, which writes the zip's closing
		// directory; bytes taken earlier would form an incomplete zip.
		return out.toByteArray();
	}

	/** UTF-8 text with every prefixed name ("OLD_x") changed to the new prefix. */
	private static byte[] replacePrefixes(byte[] text, String currPrefix, String newPrefix)
	{
		// With currPrefix "OLD" and newPrefix "NEW", "OLD_Case" becomes "NEW_Case" but "GOLD_Case"
		// is untouched because of the word boundary. Quoting keeps regex and replacement
		// characters in either prefix literal.
		return new String(text, StandardCharsets.UTF_8).replaceAll("\\b" + java.util.regex.Pattern.quote(currPrefix + "_"),
				java.util.regex.Matcher.quoteReplacement(newPrefix + "_")).getBytes(StandardCharsets.UTF_8);
	}

	// ---- shared by the builders of this package

	/** The folder of a solution, or else of a solution template, of that name; null when there is neither. */
	static Folder sourceFolder(ObjectStoreReference designOS, String solutionName)
	{
		// The solutions folder is tried first; the templates folder only when no solution of that
		// name exists.
		Folder folder = CEObject.findExistingFolder(designOS, CEConstants.SOLUTIONS_FOLDER_PATH + "/" + solutionName);
		return folder != null ? folder : CEObject.findExistingFolder(designOS, CEConstants.TEMPLATES_FOLDER_PATH + "/" + solutionName);
	}

	/** The bytes of the document's first content element, or null when it has none. */
	static byte[] contentOf(Document doc)
	{
		// Checking the list first avoids asking for content stream 0 of a document that has none.
		if (doc.get_ContentElements().isEmpty())
			return null;
		try (InputStream in = doc.accessContentStream(0))
		{
			return in.readAllBytes();
		}
		catch (IOException e)
		{
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, new Object[0]);
		}
	}
}
