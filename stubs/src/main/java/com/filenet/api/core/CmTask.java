// Stand-in for the content engine's com.filenet.api.core.CmTask (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

public interface CmTask extends RepositoryObject
{
}
