// Stand-in for the content engine's com.filenet.api.admin.AuditDefinition (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

import com.filenet.api.core.EngineObject;

public interface AuditDefinition extends EngineObject
{
	EventClassDefinition get_EventClass();
	void set_EventClass(EventClassDefinition eventClass);
	/**
	 * Only the success flag can be set here; the content engine also has getters for it and a
	 * failure flag.
	 */
	void set_AuditSuccess(Boolean audit);
}
