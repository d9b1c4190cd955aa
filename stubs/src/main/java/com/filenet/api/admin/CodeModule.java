// Stand-in for the content engine's com.filenet.api.admin.CodeModule (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

public interface CodeModule extends com.filenet.api.core.Document
{
}
