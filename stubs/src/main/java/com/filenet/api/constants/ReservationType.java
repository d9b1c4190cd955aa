// Stand-in for the content engine's com.filenet.api.constants.ReservationType (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum ReservationType
{
	/**
	 * The engine's ReservationType also has COLLABORATIVE and OBJECT_STORE_DEFAULT, which this
	 * stub leaves out.
	 */
	EXCLUSIVE
}
