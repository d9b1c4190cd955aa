// Stand-in for the content engine's com.filenet.api.admin.PropertyTemplate (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

import com.filenet.api.collection.LocalizedStringList;
import com.filenet.api.constants.Cardinality;
import com.filenet.api.constants.TypeID;
import com.filenet.api.core.RepositoryObject;
import com.filenet.api.util.Id;

public interface PropertyTemplate extends RepositoryObject
{
	Id get_Id();
	String get_SymbolicName();
	void set_SymbolicName(String name);
	TypeID get_DataType();
	Cardinality get_Cardinality();
	void set_Cardinality(Cardinality cardinality);
	LocalizedStringList get_DisplayNames();
	void set_DisplayNames(LocalizedStringList names);
	LocalizedStringList get_DescriptiveTexts();
	void set_DescriptiveTexts(LocalizedStringList texts);
	ChoiceList get_ChoiceList();
	void set_ChoiceList(ChoiceList list);
	PropertyDefinition createClassProperty();
}
