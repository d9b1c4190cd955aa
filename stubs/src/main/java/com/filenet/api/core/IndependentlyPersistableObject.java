// Stand-in for the content engine's com.filenet.api.core.IndependentlyPersistableObject (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import com.filenet.api.constants.RefreshMode;

public interface IndependentlyPersistableObject extends IndependentObject
{
	void save(RefreshMode mode);
	void delete();
	Integer getUpdateSequenceNumber();
	void setUpdateSequenceNumber(Integer number);
}
