// Stand-in for the content engine's com.filenet.api.admin.PropertyDefinitionBoolean (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

public interface PropertyDefinitionBoolean extends PropertyDefinition
{
	Boolean get_PropertyDefaultBoolean();
	void set_PropertyDefaultBoolean(Boolean value);
}
