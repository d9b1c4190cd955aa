// Stand-in for the content engine's com.filenet.api.admin.PropertyDefinitionString (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

public interface PropertyDefinitionString extends PropertyDefinition
{
	String get_PropertyDefaultString();
	void set_PropertyDefaultString(String value);
}
