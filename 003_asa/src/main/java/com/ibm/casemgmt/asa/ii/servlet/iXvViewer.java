/*
 * Returns the first content element of a content engine document, found by the "vsId" parameter,
 * as UTF-8 text. The whole content is read into memory and decoded as UTF-8. Anything before the
 * first '<' is then dropped, so the reply starts at the markup. POST requests use the same path.
 */
package com.ibm.casemgmt.asa.ii.servlet;

import com.filenet.api.core.Document;
import com.ibm.casemgmt.asa.ce.util.CEUtil;
import com.ibm.casemgmt.asa.util.ASALogger;
import com.ibm.casemgmt.asa.util.FuncUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class iXvViewer extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(iXvViewer.class);
       
    /**
     * @see HttpServlet#HttpServlet()
     */
    public iXvViewer() {
        super();
    }
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	ASALogger.entering(logger, "iXvViewer", "doGet", new Object[]{"request", request, "response", response});
    	String vsId = request.getParameter("vsId");
        Document doc=CEUtil.findDocumentByVsId(vsId);
        // A document with no content elements makes next() throw NoSuchElementException.
        InputStream result=CEUtil.getDocumentContentList(doc).values().iterator().next();
        byte[] data=FuncUtil.InputStreamTOBytes(result);
        // FuncUtil.InputStreamTOBytes does not close the stream, so it is closed here after
        // reading.
        result.close();
        String content=new String(data, "UTF-8");
        // For "ab<x/>" the index is 2 and "<x/>" is written. An index of 0 or -1 (no '<' at all)
        // leaves the text whole.
        int idx = content.indexOf('<');
        if( idx > 0 ) {
        	content = content.substring(idx);
        }
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(content);
        ASALogger.exiting(logger, "iXvViewer", "doGet");
    }

	/**
	 * @see HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
