// Stand-in for the content engine's com.filenet.api.meta.PropertyDescription (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.meta;

import com.filenet.api.constants.Cardinality;
import com.filenet.api.constants.TypeID;

public interface PropertyDescription extends com.filenet.api.core.EngineObject
{
	String get_SymbolicName();
	TypeID get_DataType();
	Cardinality get_Cardinality();
	Boolean get_IsHidden();
	Boolean get_IsSystemGenerated();
	Boolean get_IsSystemOwned();
}
