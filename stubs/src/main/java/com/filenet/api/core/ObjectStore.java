// Stand-in for the content engine's com.filenet.api.core.ObjectStore (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import com.filenet.api.property.PropertyFilter;
import com.filenet.api.util.Id;

public interface ObjectStore extends RepositoryObject
{
	Id get_Id();
	String get_Name();
	String get_SymbolicName();
	String get_DisplayName();
	Domain get_Domain();
	Folder get_RootFolder();
	com.filenet.api.collection.SubscriptionSet get_Subscriptions();
	com.filenet.api.collection.EventActionSet get_EventActions();
	IndependentObject fetchObject(String classIdent, String objectIdent, PropertyFilter filter);
	com.filenet.api.constants.AuditLevel get_AuditLevel();
	boolean isAddOnInstalled(Id addOnId);
	String get_DescriptiveText();
	void set_DescriptiveText(String text);
	void set_SymbolicName(String name);
	void set_DisplayName(String name);
	com.filenet.api.admin.CmDatabaseConnection get_DatabaseConnection();
	void set_DatabaseConnection(com.filenet.api.admin.CmDatabaseConnection connection);
	String get_DatabaseSchemaName();
	void set_DatabaseSchemaName(String name);
	String get_DatabaseIndexStorageLocation();
	void set_DatabaseIndexStorageLocation(String location);
	String get_DatabaseTableStorageLocation();
	void set_DatabaseTableStorageLocation(String location);
	String get_DatabaseLOBStorageLocation();
	void set_DatabaseLOBStorageLocation(String location);
	com.filenet.api.admin.Site get_Site();
	void set_Site(com.filenet.api.admin.Site site);
	Boolean get_ForceCaseInsensitiveSearch();
	void set_ForceCaseInsensitiveSearch(Boolean value);
	void set_AuditLevel(com.filenet.api.constants.AuditLevel level);
	com.filenet.api.collection.IsolatedRegionSet get_IsolatedRegions();
	com.filenet.api.collection.AddOnInstallationRecordList get_AddOnInstallationRecords();
	com.filenet.api.collection.AccessPermissionList get_Permissions();
	Integer getAccessAllowed();
	void installAddOn(com.filenet.api.admin.AddOn addOn);
	com.filenet.api.collection.StoragePolicySet get_StoragePolicies();
}
