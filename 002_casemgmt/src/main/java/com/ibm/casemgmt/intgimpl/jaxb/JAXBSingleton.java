/*
 * Holds one lazily created JAXB context for the solution definition types and the case extension
 * element. getSingleton builds it on the first call under the class lock. Each call then creates a
 * fresh marshaller or unmarshaller, since the context is thread-safe and those are not.
 */
package com.ibm.casemgmt.intgimpl.jaxb;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.xmlns.prod.ecm.cmis.caseextensions.FromTemplate;

/**
 * The one JAXB context of the solution definition: its own types, the CMIS types inside it and the case
 * extension elements (so an extension inside a CMIS type reads back as its own object, not as a DOM element).
 */
public final class JAXBSingleton
{
	private static JAXBSingleton singleton;

	private final JAXBContext context;

	private JAXBSingleton() throws JAXBException
	{
		context = JAXBContext.newInstance(com.ibm.xmlns.prod.ecm.acm.sdf.ObjectFactory.class, FromTemplate.class);
	}

	public static synchronized JAXBSingleton getSingleton()
	{
		// A failed build leaves the field null and throws A0087E, so the next call tries again.
		if (singleton == null)
		{
			try
			{
				singleton = new JAXBSingleton();
			}
			catch (JAXBException e)
			{
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, new Object[0]);
			}
		}
		return singleton;
	}

	/** The element as XML text (UTF-8 declared). */
	public String getContentAsAString(JAXBElement<?> element)
	{
		try
		{
			Marshaller m = context.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			StringWriter out = new StringWriter();
			m.marshal(element, out);
			return out.toString();
		}
		catch (JAXBException e)
		{
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, new Object[0]);
		}
	}

	/** The value of the root element read from the stream. */
	public Object getContentFromStream(InputStream in) throws JAXBException
	{
		Object read = context.createUnmarshaller().unmarshal(in);
		// The unmarshaller returns a JAXBElement wrapper for roots declared through an object
		// factory. Unwrapping gives the plain value either way.
		return read instanceof JAXBElement ? ((JAXBElement<?>) read).getValue() : read;
	}
}
