// Stand-in for the content engine's com.filenet.api.security.AccessPermission (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.security;

import com.filenet.api.constants.AccessType;

public interface AccessPermission extends com.filenet.api.core.EngineObject
{
	String get_GranteeName();
	void set_GranteeName(String name);
	void set_AccessType(AccessType type);
	Integer get_AccessMask();
	void set_AccessMask(Integer mask);
	com.filenet.api.constants.SecurityPrincipalType get_GranteeType();
}
