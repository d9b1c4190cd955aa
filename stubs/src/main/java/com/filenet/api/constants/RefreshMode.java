// Stand-in for the content engine's com.filenet.api.constants.RefreshMode (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum RefreshMode
{
	REFRESH, NO_REFRESH
}
