/*
 * Wraps a connection definition document of the design object store. One method ties a solution
 * folder to it, and a read-only view reads its settings. The view reads the document's property
 * cache on every call, so it sees whatever properties were fetched with the document. A property
 * that is not in the cache reads as null rather than throwing.
 */
package com.ibm.casemgmt.intgimpl.designos;

import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Document;
import com.filenet.api.core.Folder;
import com.filenet.api.property.Properties;
import com.filenet.api.util.Id;

/**
 * A connection definition: a document of class CmAcmConnectionDefinition in the design object
 * store's "Connection Definitions" folder, whose properties name the target object store, its
 * integration type, the process engine connection point, the desktop (mashup server) URL and the
 * external data service.
 */
public class ConnectionDefinitionDocument
{
	private final Document document;

	public ConnectionDefinitionDocument(Document document)
	{
		this.document = document;
	}

	/**
	 * Makes this connection definition the project area of a solution (or template) folder: the folder's
	 * CmAcmProjectArea becomes the definition's version series.
	 */
	public void setSolutionProjectArea(Folder solutionFolder)
	{
		// The value is the definition's version series, not this particular document version.
		solutionFolder.getProperties().putValue("CmAcmProjectArea", document.get_VersionSeries());
		// Saved at once with refresh, so the folder's cached properties match the server once the
		// call returns.
		solutionFolder.save(RefreshMode.REFRESH);
	}

	public Unmodifiable getUnmodifiable()
	{
		return new Unmodifiable(document);
	}

	/** The settings of a connection definition, read only. */
	public static final class Unmodifiable
	{
		private final Document document;

		private Unmodifiable(Document document)
		{
			this.document = document;
		}

		private String string(String name)
		{
			Properties props = document.getProperties();
			return props.isPropertyPresent(name) ? props.getStringValue(name) : null;
		}

		public String getName()
		{
			return string("DocumentTitle");
		}

		public Id getVersionId()
		{
			return document.get_Id();
		}

		public String getTargetObjectStoreName()
		{
			return string("CmAcmTargetObjectStore");
		}

		public Integer getIntegrationType()
		{
			Properties props = document.getProperties();
			return props.isPropertyPresent("CmAcmIntegrationType") ? props.getInteger32Value("CmAcmIntegrationType") : null;
		}

		public String getMashupServerURI()
		{
			return string("CmAcmMashupServerURI");
		}

		public String getConnectionPoint()
		{
			return string("CmAcmPEConnectionPoint");
		}

		public String getWebAppId()
		{
			return string("CmAcmWebAppId");
		}

		/** The external data service URL of a solution: the definition's service URL with the solution prefix appended; null when it has none. */
		public String getExternalDataURI(String solutionPrefix)
		{
			// Example with prefix ABC: a base of svc gives svc/ABC, and a base of svc/ also gives
			// svc/ABC. An absent property gives null and an empty one gives the empty string,
			// neither with the prefix.
			String base = string("CmAcmExternalDataURI");
			if (base == null || base.length() == 0)
				return base;
			return base.endsWith("/") ? base + solutionPrefix : base + "/" + solutionPrefix;
		}
	}
}
