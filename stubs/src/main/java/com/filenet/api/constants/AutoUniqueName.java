// Stand-in for the content engine's com.filenet.api.constants.AutoUniqueName (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum AutoUniqueName
{
	AUTO_UNIQUE, NOT_AUTO_UNIQUE
}
