/*
 * Loads a JAXB-bound manifest of type T from the current version of a version series in the design
 * object store, and keeps that document so the manifest's Id and version number can be read later.
 * The constructor does all the reading up front, so getManifest never touches the content again,
 * while getGuid and getVersionNumber read the kept document's properties.
 */
package com.ibm.casemgmt.intgimpl;

import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.VersionSeries;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;

/**
 * A configuration manifest of the design object store (security or audit): the current version of
 * a version series whose first content element is the manifest's XML.
 */
public final class ManifestDocument<T>
{
	private final Document document;
	private final T manifest;

	/** Reads the manifest (A0912E when the version series or its XML cannot be read). */
	public ManifestDocument(ObjectStoreReference designOS, Id vsId, Class<T> type)
	{
		try
		{
			VersionSeries vs = Factory.VersionSeries.fetchInstance(designOS.getFetchlessCEObject(), vsId, null);
			document = (Document) vs.get_CurrentVersion();
			// Only the first content element is read; an empty content list, or an element that is
			// not transferable content, throws here and is reported as A0912E like any other
			// failure.
			try (InputStream in = ((ContentTransfer) document.get_ContentElements().get(0)).accessContentStream())
			{
				// A new JAXB context is built for each read, and type.cast makes a root element of
				// another class fail with ClassCastException, which the catch below also turns
				// into A0912E.
				manifest = type.cast(JAXBContext.newInstance(type).createUnmarshaller().unmarshal(in));
			}
		}
		catch (Exception e)
		{
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0912E.READ_MANIFEST_FAILED", e, new Object[] { String.valueOf(vsId) });
		}
	}

	public T getManifest()
	{
		return manifest;
	}

	/** The manifest's own Id, or the version series' when it has none. */
	public Id getGuid(String manifestId)
	{
		return manifestId != null && manifestId.length() > 0 ? new Id(manifestId) : document.get_VersionSeries().get_Id();
	}

	/** The document's version as "major.minor". */
	public String getVersionNumber()
	{
		return document.getProperties().getInteger32Value("MajorVersionNumber") + "." + document.getProperties().getInteger32Value("MinorVersionNumber");
	}
}
