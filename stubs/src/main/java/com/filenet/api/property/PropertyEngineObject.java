// Stand-in for the content engine's com.filenet.api.property.PropertyEngineObject (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.property;

import com.filenet.api.core.IndependentObject;

public interface PropertyEngineObject extends Property
{
	IndependentObject fetchIndependentObject(PropertyFilter filter);
	com.filenet.api.core.ObjectReference getObjectReference();
}
