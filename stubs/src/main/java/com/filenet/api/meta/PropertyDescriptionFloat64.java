// Stand-in for the content engine's com.filenet.api.meta.PropertyDescriptionFloat64 (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.meta;

public interface PropertyDescriptionFloat64 extends PropertyDescription
{
}
