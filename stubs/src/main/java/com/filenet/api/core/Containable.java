// Stand-in for the content engine's com.filenet.api.core.Containable (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import com.filenet.api.collection.AccessPermissionList;
import com.filenet.api.util.Id;
import java.util.Date;

public interface Containable extends RepositoryObject
{
	Id get_Id();
	String get_Name();
	void set_Permissions(AccessPermissionList permissions);
	String get_Creator();
	Date get_DateLastModified();
	com.filenet.api.collection.AnnotationSet get_Annotations();
}
