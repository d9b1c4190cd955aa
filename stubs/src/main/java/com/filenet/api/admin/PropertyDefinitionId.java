// Stand-in for the content engine's com.filenet.api.admin.PropertyDefinitionId (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

public interface PropertyDefinitionId extends PropertyDefinition
{
	com.filenet.api.util.Id get_PropertyDefaultId();
	void set_PropertyDefaultId(com.filenet.api.util.Id value);
}
