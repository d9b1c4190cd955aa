// Stand-in for the content engine's com.filenet.api.admin.PropertyTemplateDateTime (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

public interface PropertyTemplateDateTime extends PropertyTemplate
{
}
