// Stand-in for the content engine's com.filenet.api.admin.ClassDefinition (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

import com.filenet.api.core.IndependentlyPersistableObject;

public interface ClassDefinition extends IndependentlyPersistableObject
{
	Integer getAccessAllowed();
	com.filenet.api.util.Id get_Id();
	String get_SymbolicName();
	String get_DisplayName();
	com.filenet.api.collection.PropertyDefinitionList get_PropertyDefinitions();
}
