// Stand-in for the content engine's com.filenet.api.admin.PropertyDefinitionDateTime (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

public interface PropertyDefinitionDateTime extends PropertyDefinition
{
	java.util.Date get_PropertyDefaultDateTime();
}
