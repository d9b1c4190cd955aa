// Stand-in for the content engine's com.filenet.api.constants.CheckinType (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum CheckinType
{
	/**
	 * The engine's CheckinType also has MINOR_VERSION, which this stub leaves out, so only a major
	 * check-in can be named.
	 */
	MAJOR_VERSION
}
