// Stand-in for the content engine's com.filenet.api.constants.SecurityPrincipalType (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum SecurityPrincipalType
{
	USER, GROUP, UNKNOWN
}
