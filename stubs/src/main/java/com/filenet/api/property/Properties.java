// Stand-in for the content engine's com.filenet.api.property.Properties (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.property;

import com.filenet.api.collection.StringList;
import com.filenet.api.util.Id;
import java.util.Date;
import java.util.Iterator;

public interface Properties
{
	Property get(String name);
	boolean isPropertyPresent(String name);
	Iterator<Property> iterator();
	void putValue(String name, Object value);
	void putObjectValue(String name, Object value);
	Object getObjectValue(String name);
	String getStringValue(String name);
	Integer getInteger32Value(String name);
	Double getFloat64Value(String name);
	Boolean getBooleanValue(String name);
	Date getDateTimeValue(String name);
	Id getIdValue(String name);
	byte[] getBinaryValue(String name);
	StringList getStringListValue(String name);
}
