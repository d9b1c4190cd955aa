/*
 * Serves a case package document to the browser as a PDF. The bytes come either from a file in the
 * caller's own folder under the temporary directory or from a content engine document found by its
 * version series id. A "localFile" parameter selects the file path. It is URL-decoded and checked
 * through FuncUtil.getPackageFileLocation, and a null result (the name resolved outside the user's
 * folder) ends the request with status 404. Without "localFile", the "vsId" parameter is used and
 * only the first content element of the document is sent. POST requests run the same code.
 */
package com.ibm.casemgmt.asa.ii.servlet;

import com.filenet.api.core.Document;
import com.ibm.casemgmt.asa.ce.util.CEUtil;
import com.ibm.casemgmt.asa.ce.util.DocumentFileVO;
import com.ibm.casemgmt.asa.util.ASALogger;
import com.ibm.casemgmt.asa.util.FuncUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CasePackagePreview extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(CasePackagePreview.class);
	
	/**
	 * Default constructor. 
	 */
	public CasePackagePreview() {
		super();
	}
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ASALogger.entering(logger, "CasePackagePreview", "doGet", new Object[]{"request", request, "response", response});

		// Stream a Case Package document from the temporary cache directory or from the content engine
		
		String localFile = request.getParameter("localFile");
		if (localFile != null) {
			// Decoding comes before the folder check, so an encoded name such as a%2Fb.pdf is
			// checked as a/b.pdf, which is the name the file is later opened with.
			localFile = URLDecoder.decode(localFile, "UTF-8");
		}
		if (localFile != null) {
			// The check runs before any stream is opened or any header is set, so a rejected name
			// produces only the 404 status.
			File file = FuncUtil.getPackageFileLocation(request, localFile);
			if (file == null) {
				response.setStatus(404);
				return;
			}
		}
		String vsId = request.getParameter("vsId");
		String name = "";
		ASALogger.debug(logger, localFile + "," + vsId);
		InputStream ips = null;
		long fileSize = 0;
		try {
			if (localFile != null) {
				// The location is resolved again from the same request and name, so it matches the
				// one accepted above.
				File file = FuncUtil.getPackageFileLocation(request, localFile);
				ips = new FileInputStream(file);
				fileSize = file.length();
				name = file.getName();
			} else {
				Document doc = CEUtil.findDocumentByVsId(vsId);
				Map<DocumentFileVO, InputStream> contentList = CEUtil.getDocumentContentList(doc);
				// Only the first element of each iterator is used, so a document with several
				// content elements sends just one, and a document with none makes next() throw
				// NoSuchElementException.
				DocumentFileVO docVO = contentList.keySet().iterator().next();
				ips = contentList.values().iterator().next();
				fileSize = docVO.getContentSize();
				name = docVO.getRetrieveName();

			}
			// The content type is PDF for every source, whatever the bytes actually hold.
			response.setContentType("application/pdf");
			OutputStream outputStream = response.getOutputStream();
			ArrayList<byte[]> list = new ArrayList<byte[]>();		
		    int i = 0;
		    byte[] buffer = new byte[1024];
		    // Each read fills up to 1024 bytes and exactly the count read is written, so a short
		    // last read of 300 bytes writes 300. The loop ends when read returns -1.
		    i = ips.read(buffer);
		    list.add(0, buffer);
		    while (i != -1) {
				outputStream.write(list.get(0), 0, i);
				i = ips.read(buffer);
		        list.add(0, buffer);
			}
			outputStream.flush();
			outputStream.close();
		} finally {
			// Errors from close are swallowed, so they cannot replace an exception thrown by the
			// copy.
			if (ips != null) try { ips.close(); } catch (Throwable ignore) {}
		}	
		ASALogger.exiting(logger, "CasePackagePreview", "doGet");
	}
	
	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

}
