// Stand-in for the content engine's com.filenet.api.admin.PropertyDefinitionFloat64 (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

public interface PropertyDefinitionFloat64 extends PropertyDefinition
{
	Double get_PropertyDefaultFloat64();
}
