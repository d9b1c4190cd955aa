// Stand-in for the content engine's com.filenet.api.meta.PropertyDescriptionDateTime (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.meta;

public interface PropertyDescriptionDateTime extends PropertyDescription
{
}
