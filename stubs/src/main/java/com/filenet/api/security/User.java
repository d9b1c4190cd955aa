// Stand-in for the content engine's com.filenet.api.security.User (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.security;

public interface User extends SecurityPrincipal
{
	String get_Email();
}
