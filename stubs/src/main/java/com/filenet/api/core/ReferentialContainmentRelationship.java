// Stand-in for the content engine's com.filenet.api.core.ReferentialContainmentRelationship (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

public interface ReferentialContainmentRelationship extends RepositoryObject
{
	IndependentObject get_Head();
	IndependentObject get_Tail();
	String get_ContainmentName();
}
