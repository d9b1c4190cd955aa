/*
 * Static helpers shared by PEConfigHandler and GlobalXPDLHandler. find reads from the source
 * object store, while logOn connects through the target object store's connection, so a document
 * read from one store is deployed through the other. text reads the content as UTF-8, and parse
 * and serialize convert between that text and DOM. Each helper turns its failures into
 * case-management exceptions.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.pe;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;

import filenet.vw.api.VWSession;

/**
 * Finds a process-engine document of the solution (its configuration or workflow collection) in
 * the design object store's solution folder, reads it as XML, and logs on to the process engine
 * region it is deployed to.
 */
final class PEDesignDocument
{
	private PEDesignDocument() {}

	/** The document filed under that name in the solution folder, or null when the solution has none. */
	static Document find(DeploymentHandlerContext handlerCtx, String name)
	{
		// For solution "Claims" and "Solution Workflow Collection" the path is
		// SOLUTIONS_FOLDER_PATH followed by "/Claims/Solution Workflow Collection".
		String path = CEConstants.SOLUTIONS_FOLDER_PATH + "/" + handlerCtx.getSolutionName() + "/" + name;
		try
		{
			return Factory.Document.fetchInstance(handlerCtx.getSourceObjectStore().getFetchlessCEObject(), path, null);
		}
		catch (EngineRuntimeException e)
		{
			// Only not-found becomes null; other engine errors reach the caller.
			if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND)
				return null;
			throw e;
		}
	}

	/** The text of the document's first content element. */
	static String text(Document doc)
	{
		// Only content element 0 is read, and its bytes are decoded as UTF-8 whatever encoding the
		// XML declares.
		try (InputStream in = doc.accessContentStream(0))
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, new Object[0]);
		}
	}

	/** The document's text as XML; text that is not XML cannot be transferred (A0903E). */
	static org.w3c.dom.Document parse(String name, String xml)
	{
		try
		{
			// The default factory is not namespace-aware, so element lookups by tag name match the
			// name exactly as written in the text.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		}
		catch (Exception e)
		{
			// Every parse failure, including parser setup, is reported as a failed transfer of the
			// named document.
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0903E.PE_TRANSFER_FAILED", e, new Object[] { name, e.getMessage() });
		}
	}

	/** The element as XML text. */
	static String serialize(Element element)
	{
		try
		{
			StringWriter out = new StringWriter();
			javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Without the declaration the output holds just the element, ready to be a definition
			// of its own.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(element), new StreamResult(out));
			return out.toString();
		}
		catch (Exception e)
		{
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, new Object[0]);
		}
	}

	/** A session on the region of the connection definition's connection point, through the target store's CE. */
	static VWSession logOn(DeploymentHandlerContext handlerCtx)
	{
		VWSession session = new VWSession();
		// The bootstrap URI has to be set before logon; it comes from the target object store's
		// connection.
		session.setBootstrapCEURI(handlerCtx.getTargetObjectStore().getParentObjectReference().getConnection().getURI());
		session.logon(handlerCtx.getUnmodifiableConnectionDefinition().getConnectionPoint());
		return session;
	}
}
