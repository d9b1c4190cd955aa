// Stand-in for the content engine's com.filenet.api.admin.PropertyTemplate (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

import com.filenet.api.collection.LocalizedStringList;
import com.filenet.api.constants.Cardinality;
import com.filenet.api.constants.TypeID;
import com.filenet.api.core.RepositoryObject;

public interface PropertyTemplate extends RepositoryObject
{
	String get_SymbolicName();
	void set_SymbolicName(String name);
	TypeID get_DataType();
	void set_Cardinality(Cardinality cardinality);
	LocalizedStringList get_DisplayNames();
	void set_DisplayNames(LocalizedStringList names);
	PropertyDefinition createClassProperty();
}
