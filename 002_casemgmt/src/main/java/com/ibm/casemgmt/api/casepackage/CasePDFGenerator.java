/*
 * Turns an XML string into PDF bytes in memory by running it through an XSL stylesheet and sending
 * the resulting FO straight into Apache FOP. generatePDF builds a FOP instance from a user
 * configuration file, compiles the stylesheet with this object as its URI resolver, and records
 * the byte count of the last PDF in pdfStreamSize. During compilation, resolve maps each href the
 * stylesheet refers to onto a file under the casePackage add-on folder of the shared folder named
 * by the icm.shared.folder system property.
 */
package com.ibm.casemgmt.api.casepackage;

import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;

public class CasePDFGenerator  implements URIResolver {
	
	/**
	 * Relative path, so it resolves against the working directory; generatePDF creates this
	 * folder, but the PDF itself is returned as a byte array.
	 */
	private String outputDir = "rest/src/com/ibm/casemgmt/api/casepackage/out";
	/**
	 * Stays -1 until a generatePDF call succeeds, then holds the size of the most recent PDF; a
	 * failed call leaves the earlier value.
	 */
	private int pdfStreamSize = -1;

	public int getPdfStreamSize() {
		return pdfStreamSize;
	}
	
	public byte[] generatePDF(String xmlContent, String xslContentString, String userConfig) throws Exception {
		byte[] outputPDF = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			File outdir = new File(outputDir);
			outdir.mkdirs();
			File userConfigFile = new File(userConfig);
			// The FOP factory takes its fonts and renderer settings from the configuration file at
			// the path userConfig.
			FopFactory fopFactory = FopFactory.newInstance(userConfigFile);

			// Setup output
			Fop fop = fopFactory.newFop(MimeConstants.MIME_PDF, out);

			// Setup XSLT
			TransformerFactory factory = TransformerFactory.newInstance();

			// Registered before the stylesheet is compiled, so its imports and includes already go
			// through resolve.
			factory.setURIResolver(this);
			Transformer transformer = factory
					.newTransformer(new StreamSource(new ByteArrayInputStream(xslContentString.getBytes("UTF-8"))));

			transformer.setParameter("versionParam", "2.0");
			System.out.println("set uri resolver");

			// Setup input for XSLT transformation
			InputStream is = new ByteArrayInputStream(xmlContent.getBytes("UTF-8"));
			// Performing XML to PDF generation
			Source src = new StreamSource(is);
			// Resulting SAX events (the generated FO) must be piped through to
			// FOP
			Result res = new SAXResult(fop.getDefaultHandler());

			// Start XSLT transformation and FOP processing
			System.out.println("Before pdf conversion");
			// The transform emits FO as SAX events that FOP consumes directly, so FOP writes the
			// PDF into out without any FO text being stored.
			transformer.transform(src, res);
			System.out.println("Success!");
			// Taken from the buffer after the transform, e.g. a 2048-byte PDF sets 2048, which
			// matches the length of the returned array.
			pdfStreamSize = out.size();
			outputPDF = out.toByteArray();

		} catch (Exception e) {
			// The stack trace is printed and the same exception is rethrown, so the caller still
			// sees the failure.
			e.printStackTrace(System.err);
			throw e;
		}
		return outputPDF;
	}	
	
	
    // Resolves files referenced during XSL parsing from the shared casePackage folder
    @Override
    public Source resolve(String arg0, String arg1) throws TransformerException {
		System.out.println("During XSL parsing resolving arg0:" + arg0 + " and arg1:" + arg1);
		String xmlFilePath = null;
		boolean loadFromSharedFolder = true;
		if (loadFromSharedFolder) {
			String sharedFolder = System.getProperty("icm.shared.folder");
			if (sharedFolder == null) {
				// A missing property stops resolution with a case management exception, which
				// aborts stylesheet compilation.
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0593E.MISSING_JVM_SYSTEM_PROPERTY_EXCEPTION", "icm.shared.folder");
			}
			String casePackageFolder = sharedFolder + File.separator + "AddOns" + File.separator + "casePackage";
			// The href is appended as given, e.g. property /opt/icm and href header.xsl give
			// /opt/icm/AddOns/casePackage/header.xsl.
			xmlFilePath = casePackageFolder + File.separator + arg0;
		} else {
	       xmlFilePath = "C:/temp/resources/" + arg0;
		}
		Source src = null;
		try {
			// A missing file only prints a stack trace and returns null; under JAXP, a null result
			// makes the processor fall back to its default resolution of the href.
			src = new StreamSource(new FileInputStream(xmlFilePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return src;
	}	

}
