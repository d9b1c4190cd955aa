// Stand-in for the content engine's com.filenet.api.meta.ClassDescription (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.meta;

import com.filenet.api.collection.PropertyDescriptionList;
import com.filenet.api.util.Id;

public interface ClassDescription extends com.filenet.api.core.IndependentObject
{
	Id get_Id();
	String get_Name();
	String get_SymbolicName();
	String get_DisplayName();
	PropertyDescriptionList get_PropertyDescriptions();
	Boolean describedIsOfClass(String className);
	com.filenet.api.collection.ClassDescriptionSet get_ImmediateSubclassDescriptions();
}
