// Stand-in for the content engine's com.filenet.api.admin.PropertyTemplateFloat64 (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

public interface PropertyTemplateFloat64 extends PropertyTemplate
{
}
