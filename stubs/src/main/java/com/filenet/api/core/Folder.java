// Stand-in for the content engine's com.filenet.api.core.Folder (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import com.filenet.api.collection.DocumentSet;
import com.filenet.api.collection.FolderSet;
import com.filenet.api.collection.ReferentialContainmentRelationshipSet;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.DefineSecurityParentage;

public interface Folder extends Containable
{
	String get_FolderName();
	void set_FolderName(String name);
	String get_PathName();
	void set_Parent(Folder parent);
	FolderSet get_SubFolders();
	Folder createSubFolder(String name);
	ReferentialContainmentRelationship file(IndependentlyPersistableObject object, AutoUniqueName autoUniqueName, String containmentName, DefineSecurityParentage defineSecurityParentage);
	DocumentSet get_ContainedDocuments();
	ReferentialContainmentRelationshipSet get_Containees();
	Integer getAccessAllowed();
	void raiseEvent(com.filenet.api.events.CustomEvent event);
	void move(Folder newParent);
}
