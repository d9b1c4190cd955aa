// Stand-in for the content engine's com.filenet.api.core.VersionSeries (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import com.filenet.api.util.Id;

public interface VersionSeries extends RepositoryObject
{
	Id get_Id();
	Versionable get_CurrentVersion();
	Versionable get_ReleasedVersion();
	com.filenet.api.collection.VersionableSet get_Versions();
}
