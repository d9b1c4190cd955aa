// Stand-in for the content engine's com.filenet.api.property.Property (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.property;

import com.filenet.api.core.EngineObject;
import com.filenet.api.util.Id;
import java.util.Date;

public interface Property
{
	String getPropertyName();
	Object getObjectValue();
	void setObjectValue(Object value);
	String getStringValue();
	Integer getInteger32Value();
	Double getFloat64Value();
	Date getDateTimeValue();
	Id getIdValue();
	EngineObject getEngineObjectValue();
}
