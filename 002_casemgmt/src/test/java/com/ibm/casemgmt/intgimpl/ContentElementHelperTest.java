/*
 * Checks the round trip between a document's content elements and files. saveContentElements
 * writes each element into a folder and fills a list of Element entries with name and MIME type.
 * checkInContentElements adds those entries to another document as its new version. A name that
 * would lead out of the folder is refused before anything is written.
 */
package com.ibm.casemgmt.intgimpl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.ibm.casemgmt.api.exception.CaseMgmtException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContentElementHelperTest
{
	@TempDir
	Path dir;

	private final ObjectStore os = Factory.ObjectStore.getInstance(
		Factory.Domain.getInstance(Factory.Connection.getConnection("ce-seed.xml"), null), "TOS");

	/**
	 * Arguments alternate name and text, and each pair becomes a text/plain element. With no
	 * arguments the document is checked in without content.
	 */
	private Document newDocument(String... namesAndTexts)
	{
		ContentElementList cel = Factory.ContentElement.createList();
		for (int i = 0; i < namesAndTexts.length; i += 2)
			ContentElementHelper.createContentElement(cel, namesAndTexts[i], "text/plain",
				new ByteArrayInputStream(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8)));
		Document doc = Factory.Document.createInstance(os, "Document");
		doc.getProperties().putValue("DocumentTitle", "Manifest");
		doc.set_ContentElements(cel);
		doc.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
		doc.save(RefreshMode.REFRESH);
		return doc;
	}

	@Test
	void contentElementsGoToFilesAndBackIntoANewVersion() throws Exception
	{
		Document doc = newDocument("manifest.xml", "<manifest/>", "data.csv", "a,b");
		String path = dir.toString() + java.io.File.separator;
		List<Element> elements = new ArrayList<Element>();
		// Returns 2 for the two elements and fills elements in content order, so index 1 is
		// data.csv.
		assertEquals(2, ContentElementHelper.saveContentElements(doc, path, elements, false));
		assertEquals("<manifest/>", new String(Files.readAllBytes(dir.resolve("manifest.xml")), StandardCharsets.UTF_8));
		assertEquals("data.csv", elements.get(1).get_retrievalName());
		assertEquals("text/plain", elements.get(1).get_mimeType());

		Document target = newDocument();
		ContentElementHelper.checkInContentElements(target, elements);
		// Checking in makes a new version, so the current version is fetched instead of reading
		// target itself.
		Document current = (Document) Factory.Document.fetchInstance(os, target.get_Id(), null).get_CurrentVersion();
		ContentElementList cel = current.get_ContentElements();
		assertEquals(2, cel.size());
		ContentTransfer second = (ContentTransfer) cel.get(1);
		assertEquals("data.csv", second.get_RetrievalName());
		assertArrayEquals("a,b".getBytes(StandardCharsets.UTF_8), second.accessContentStream().readAllBytes());
	}

	@Test
	void namesThatLeaveTheFolderAreRefused()
	{
		// Written as named, ../outside.txt would land beside the temporary folder.
		Document doc = newDocument("../outside.txt", "x");
		CaseMgmtException e = assertThrows(CaseMgmtException.class, () -> ContentElementHelper.saveContentElements(
			doc, dir.toString() + java.io.File.separator, new ArrayList<Element>(), false));
		assertTrue(e.getMessage().startsWith("FNRPA0140E The content ../outside.txt"), e.getMessage());
		// The refusal happens before writing, so no file appears next to the folder.
		assertTrue(Files.notExists(dir.resolveSibling("outside.txt")));
	}
}
