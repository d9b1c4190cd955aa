// Stand-in for the content engine's com.filenet.api.core.EngineObject (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import com.filenet.api.property.Properties;

public interface EngineObject
{
	Properties getProperties();
	String getClassName();
	Connection getConnection();
}
