/*
 * Immutable holder for one event export store's recorded settings: its id, schema and connection
 * names, display name and text, the two JNDI names and its exporter type. The constructor fills it
 * once, and after that it is only read.
 */
package com.ibm.casemgmt.intgimpl.reinitos;

import com.filenet.api.constants.EventExporterType;
import com.filenet.api.util.Id;

/**
 * An event export store (case history, analysis or simulation) of a target object store as the manifest records it.
 */
public final class EventExportObjectStoreInfo
{
	private final Id eventExportStoreId;
	private final String schemaName, displayName, descriptiveText, dbConnName, jndiDA, jndiXADA;
	private final EventExporterType exporterType;

	/**
	 * The fields are final and set only here; null arguments are kept as null and returned as
	 * null.
	 */
	public EventExportObjectStoreInfo(Id eventExportStoreId, String schemaName, String displayName, String descriptiveText, String dbConnName,
			String jndiDA, String jndiXADA, EventExporterType exporterType, String peDBSchemaName, String peDBConnName)
	{
		this.eventExportStoreId = eventExportStoreId;
		this.schemaName = schemaName;
		this.displayName = displayName;
		this.descriptiveText = descriptiveText;
		this.dbConnName = dbConnName;
		this.jndiDA = jndiDA;
		this.jndiXADA = jndiXADA;
		this.exporterType = exporterType;
	}

	public Id getEventExportStoreId() { return eventExportStoreId; }

	public String getSchemaName() { return schemaName; }

	public String getDisplayName() { return displayName; }

	public String getDescriptiveText() { return descriptiveText; }

	public String getDBConnName() { return dbConnName; }

	public String getJNDIDA() { return jndiDA; }

	public String getJNDIXADA() { return jndiXADA; }

	public EventExporterType getExporterType() { return exporterType; }
}
