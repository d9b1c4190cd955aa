// Stand-in for the content engine's com.filenet.api.core.IndependentObject (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import com.filenet.api.meta.ClassDescription;
import com.filenet.api.property.Property;
import com.filenet.api.property.PropertyFilter;

public interface IndependentObject extends EngineObject
{
	void refresh();
	void refresh(String[] names);
	void refresh(PropertyFilter filter);
	void fetchProperties(String[] names);
	void fetchProperties(PropertyFilter filter);
	Property fetchProperty(String name, PropertyFilter filter);
	ClassDescription get_ClassDescription();
	ObjectReference getObjectReference();
}
