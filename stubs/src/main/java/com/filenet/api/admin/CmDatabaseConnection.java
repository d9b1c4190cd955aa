// Stand-in for the content engine's com.filenet.api.admin.CmDatabaseConnection (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

public interface CmDatabaseConnection extends com.filenet.api.core.IndependentlyPersistableObject
{
	String get_DisplayName();
	void set_DisplayName(String name);
	String get_JNDIDataSource();
	void set_JNDIDataSource(String name);
	String get_JNDIXADataSource();
	void set_JNDIXADataSource(String name);
	com.filenet.api.collection.CmEventExportStoreSet get_EventExportStores();
}
