// Stand-in for the content engine's com.filenet.api.admin.PropertyDefinitionInteger32 (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

public interface PropertyDefinitionInteger32 extends PropertyDefinition
{
	Integer get_PropertyDefaultInteger32();
	void set_PropertyDefaultInteger32(Integer value);
}
