// Stand-in for the content engine's com.filenet.api.constants.InstallationStatus (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum InstallationStatus
{
	INSTALLED
}
