// Stand-in for the content engine's com.filenet.api.admin.ColumnDefinition (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

public interface ColumnDefinition extends com.filenet.api.core.EngineObject
{
	com.filenet.api.util.Id get_Id();
	Boolean get_IsSingleIndexed();
	void set_IsSingleIndexed(Boolean value);
}
