// Stand-in for the content engine's com.filenet.api.core.Domain (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import com.filenet.api.collection.ObjectStoreSet;
import com.filenet.api.util.Id;

public interface Domain extends IndependentlyPersistableObject
{
	ObjectStoreSet get_ObjectStores();
	com.filenet.api.collection.PEConnectionPointSet get_PEConnectionPoints();
	com.filenet.api.collection.CmDatabaseConnectionSet get_DatabaseConnections();
	Integer getAccessAllowed();
	IndependentObject fetchObject(String classIdent, Id objectId, com.filenet.api.property.PropertyFilter filter);
}
