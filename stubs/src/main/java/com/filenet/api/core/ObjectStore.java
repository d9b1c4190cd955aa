// Stand-in for the content engine's com.filenet.api.core.ObjectStore (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import com.filenet.api.property.PropertyFilter;
import com.filenet.api.util.Id;

public interface ObjectStore extends RepositoryObject
{
	Id get_Id();
	String get_Name();
	String get_SymbolicName();
	String get_DisplayName();
	Domain get_Domain();
	Folder get_RootFolder();
	com.filenet.api.collection.SubscriptionSet get_Subscriptions();
	com.filenet.api.collection.EventActionSet get_EventActions();
	IndependentObject fetchObject(String classIdent, String objectIdent, PropertyFilter filter);
}
