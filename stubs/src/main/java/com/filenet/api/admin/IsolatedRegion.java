// Stand-in for the content engine's com.filenet.api.admin.IsolatedRegion (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

public interface IsolatedRegion extends com.filenet.api.core.IndependentlyPersistableObject
{
	com.filenet.api.util.Id get_Id();
	String get_DisplayName();
	void set_DisplayName(String name);
	Integer get_IsolatedRegionNumber();
	void set_IsolatedRegionNumber(Integer number);
	CmDatabaseConnection get_DatabaseConnection();
	void set_DatabaseConnection(CmDatabaseConnection connection);
	String get_DatabaseSchemaName();
	void set_DatabaseSchemaName(String name);
	com.filenet.api.core.ObjectStore get_ObjectStore();
	void set_ObjectStore(com.filenet.api.core.ObjectStore store);
	Boolean get_ForceCaseInsensitiveSearch();
	void set_ForceCaseInsensitiveSearch(Boolean value);
	com.filenet.api.collection.PEConnectionPointSet get_PEConnectionPoints();
}
