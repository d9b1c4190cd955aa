// Stand-in for the content engine's com.filenet.api.meta.PropertyDescriptionInteger32 (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.meta;

public interface PropertyDescriptionInteger32 extends PropertyDescription
{
}
