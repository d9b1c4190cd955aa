// Stand-in for the content engine's com.filenet.api.core.CmAbstractPersistable (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import com.filenet.api.collection.AccessPermissionList;
import com.filenet.api.util.Id;

public interface CmAbstractPersistable extends RepositoryObject
{
	Id get_Id();
	void set_Permissions(AccessPermissionList permissions);
}
