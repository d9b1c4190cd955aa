// Stand-in for the content engine's com.filenet.api.core.Link (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import com.filenet.api.util.Id;

public interface Link extends RepositoryObject
{
	Id get_Id();
	void set_Head(IndependentObject head);
	void set_Tail(IndependentObject tail);
}
