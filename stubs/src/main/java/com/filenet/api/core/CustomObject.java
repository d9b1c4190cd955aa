// Stand-in for the content engine's com.filenet.api.core.CustomObject (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

public interface CustomObject extends Containable
{
	com.filenet.api.collection.ReferentialContainmentRelationshipSet get_Containers();
}
