// Stand-in for the content engine's com.filenet.api.meta.PropertyDescriptionObject (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.meta;

import com.filenet.api.core.IndependentObject;

public interface PropertyDescriptionObject extends PropertyDescription
{
	IndependentObject get_PropertyDefaultObject();
}
