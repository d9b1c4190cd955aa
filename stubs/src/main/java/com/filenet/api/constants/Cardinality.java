// Stand-in for the content engine's com.filenet.api.constants.Cardinality (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum Cardinality
{
	/**
	 * The engine's Cardinality also has ENUM, which this stub leaves out, so only SINGLE and LIST
	 * can be named.
	 */
	SINGLE, LIST
}
