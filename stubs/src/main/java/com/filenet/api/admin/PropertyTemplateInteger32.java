// Stand-in for the content engine's com.filenet.api.admin.PropertyTemplateInteger32 (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

public interface PropertyTemplateInteger32 extends PropertyTemplate
{
}
