// Stand-in for the content engine's com.filenet.api.constants.DefineSecurityParentage (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public enum DefineSecurityParentage
{
	DEFINE_SECURITY_PARENTAGE, DO_NOT_DEFINE_SECURITY_PARENTAGE
}
