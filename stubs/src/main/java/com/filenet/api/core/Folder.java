// Stand-in for the content engine's com.filenet.api.core.Folder (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import com.filenet.api.collection.FolderSet;

public interface Folder extends Containable
{
	String get_FolderName();
	void set_FolderName(String name);
	String get_PathName();
	Folder get_Parent();
	void set_Parent(Folder parent);
	FolderSet get_SubFolders();
	Folder createSubFolder(String name);
}
