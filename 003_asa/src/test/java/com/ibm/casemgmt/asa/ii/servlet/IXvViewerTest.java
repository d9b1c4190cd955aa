/*
 * Calls iXvViewer with a version series id through the Fakes request and response, and checks both
 * the UTF-8 encoding and the returned body. One test reads a seeded XML document as it is. It then
 * creates an HTML document in a folder and replaces its content with a second version. It checks
 * that only that second version is shown, cut at its first tag.
 */
package com.ibm.casemgmt.asa.ii.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.filenet.api.core.Document;
import com.filenet.api.core.Folder;
import com.ibm.casemgmt.asa.Fakes;
import com.ibm.casemgmt.asa.ce.util.CEUtil;
import com.ibm.casemgmt.asa.ce.util.DocumentFileVO;

/** The viewer servlet shows a document's XML or HTML content, from its first tag on. */
class IXvViewerTest
{
	/**
	 * Sends the request as user bob with only the vsId parameter, so every call also checks that
	 * the response declares UTF-8 before its body is compared.
	 */
	private static String view(String vsId) throws Exception
	{
		Fakes.Response response = new Fakes.Response();
		new iXvViewer().service(Fakes.request("bob", Map.of("vsId", vsId)), response.response());
		assertEquals("UTF-8", response.characterEncoding);
		return response.body();
	}

	@Test
	void showsTheCurrentVersionFromItsFirstTag() throws Exception
	{
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><claim><claimant>Jane Roe</claimant><amount>2500</amount></claim>",
				view("{6A3C5F10-0000-4000-8000-000000000401}"));

		// The new document is filed in the folder with this id and found again by its title, which
		// gives it a version series to view.
		Folder folder = CEUtil.fetchFolderByGUID("{6A3C5F10-0000-4000-8000-000000000202}");
		CEUtil.createDocument("Document", Map.of("DocumentTitle", "Report"),
				Map.of(new DocumentFileVO("text/html", "report.html"), stream("\uFEFFReport: <html><body>Draft</body></html>")), folder);
		Document report = CEUtil.findDocumentByName(folder, "Report");
		// A second version replaces the content. Its text "v2 <p>Émis</p>" loses the leading "v2 "
		// and gives "<p>Émis</p>". This shows that the current version is read, not the first one
		// with its byte order mark and "Report: " prefix, and that the É survives the UTF-8 round
		// trip.
		CEUtil.updateDocument(report, null, Map.of(new DocumentFileVO("text/html", "report.html"), stream("v2 <p>Émis</p>")));
		// The viewer is given the version series id, not the id of one document version.
		assertEquals("<p>Émis</p>", view(report.get_VersionSeries().get_Id().toString()));
	}

	private static InputStream stream(String text)
	{
		// Encodes as UTF-8, so the É and the byte order mark reach the store as multi-byte UTF-8
		// sequences.
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}
}
