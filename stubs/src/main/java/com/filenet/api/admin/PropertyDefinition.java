// Stand-in for the content engine's com.filenet.api.admin.PropertyDefinition (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

import com.filenet.api.constants.TypeID;
import com.filenet.api.core.EngineObject;

public interface PropertyDefinition extends EngineObject
{
	String get_SymbolicName();
	TypeID get_DataType();
	Boolean get_IsValueRequired();
	void set_IsValueRequired(Boolean required);
	Boolean get_IsSystemOwned();
	com.filenet.api.util.Id get_PrimaryId();
	com.filenet.api.util.Id get_ColumnId();
	TableDefinition get_TableDefinition();
}
