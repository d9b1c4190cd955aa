/*
 * A Wink REST servlet that runs the standard servlet initialization first, then configures log4j
 * from an XML file. The file's path comes from the "log4jconfig" init parameter and is resolved as
 * a servlet-context resource.
 */
package com.ibm.casemgmt.asa.ii.rest;

import java.net.URL;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.log4j.xml.DOMConfigurator;
import org.apache.wink.server.internal.servlet.RestServlet;

/**
 * Solution REST Servlet Entry
 */
public class SolutionRESTEntry extends RestServlet {
	private static final long serialVersionUID = -7046680070897020258L;	
	private static final String INITPARA_LOGCONFIG = "log4jconfig";
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.GenericServlet#init()
	 */
	@Override
	public void init() throws ServletException {
		// application level LOG configuration
		super.init();
		// Any failure, such as a missing parameter or an unresolvable resource, is printed and
		// swallowed, so the servlet still starts with whatever logging it already had.
		try {
			// init log engine
			String configValue = this.getServletConfig().getInitParameter(INITPARA_LOGCONFIG);
			ArrayList<String> list = new ArrayList<String>();
			list.add(configValue);
			ServletContext context = this.getServletContext();
			URL configURL = context.getResource(list.get(0));
			DOMConfigurator.configure(configURL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
