// Stand-in for the content engine's com.filenet.api.admin.ClassDefinition (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

import com.filenet.api.collection.LocalizedStringList;
import com.filenet.api.core.IndependentlyPersistableObject;
import com.filenet.api.util.Id;

/**
 * Declares only part of the content engine's ClassDefinition; property getters it lacks will not
 * compile against this stub.
 */
public interface ClassDefinition extends IndependentlyPersistableObject
{
	Integer getAccessAllowed();
	Id get_Id();
	String get_SymbolicName();
	void set_SymbolicName(String name);
	LocalizedStringList get_DisplayNames();
	void set_DisplayNames(LocalizedStringList names);
	LocalizedStringList get_DescriptiveTexts();
	void set_DescriptiveTexts(LocalizedStringList texts);
	void set_IsHidden(Boolean hidden);
	com.filenet.api.collection.AuditDefinitionList get_AuditDefinitions();
	void set_AuditDefinitions(com.filenet.api.collection.AuditDefinitionList definitions);
	com.filenet.api.collection.PropertyDefinitionList get_PropertyDefinitions();
	ClassDefinition get_SuperclassDefinition();
	ClassDefinition createSubclass(Id id);
	boolean isCurrent();
}
