// Stand-in for the content engine's com.filenet.api.admin.PropertyDefinitionObject (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

public interface PropertyDefinitionObject extends PropertyDefinition
{
	com.filenet.api.core.IndependentObject get_PropertyDefaultObject();
	void set_PropertyDefaultObject(com.filenet.api.core.IndependentObject value);
}
