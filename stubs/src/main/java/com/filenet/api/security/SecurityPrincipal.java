// Stand-in for the content engine's com.filenet.api.security.SecurityPrincipal (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.security;

public interface SecurityPrincipal extends com.filenet.api.core.IndependentObject
{
	String get_Name();
	String get_ShortName();
	String get_DistinguishedName();
}
