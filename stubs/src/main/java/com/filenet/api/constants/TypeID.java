// Stand-in for the content engine's com.filenet.api.constants.TypeID (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum TypeID
{
	BINARY, BOOLEAN, DATE, DOUBLE, GUID, LONG, OBJECT, STRING
}
