// Stand-in for the content engine's com.filenet.api.admin.PropertyDefinition (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

import com.filenet.api.core.EngineObject;

public interface PropertyDefinition extends EngineObject
{
	String get_SymbolicName();
}
