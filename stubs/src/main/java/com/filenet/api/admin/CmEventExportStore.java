// Stand-in for the content engine's com.filenet.api.admin.CmEventExportStore (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

public interface CmEventExportStore extends com.filenet.api.core.IndependentlyPersistableObject
{
	com.filenet.api.util.Id get_Id();
	String get_DisplayName();
	void set_DisplayName(String name);
	String get_DescriptiveText();
	void set_DescriptiveText(String text);
	String get_DatabaseSchemaName();
	void set_DatabaseSchemaName(String name);
	CmDatabaseConnection get_DatabaseConnection();
	void set_DatabaseConnection(CmDatabaseConnection connection);
	com.filenet.api.core.ObjectStore get_SourceObjectStore();
	void set_SourceObjectStore(com.filenet.api.core.ObjectStore store);
	String get_SourceDatabaseSchemaName();
	CmDatabaseConnection get_SourceDatabaseConnection();
	com.filenet.api.constants.EventExporterType get_ExporterType();
	void set_ExporterType(com.filenet.api.constants.EventExporterType type);
}
