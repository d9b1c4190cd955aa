// Stand-in for the content engine's com.filenet.api.admin.AddOnInstallationRecord (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

/**
 * Has only three getters; the content engine's record also exposes other details such as its
 * installation report.
 */
public interface AddOnInstallationRecord extends com.filenet.api.core.EngineObject
{
	com.filenet.api.constants.InstallationStatus get_InstallationStatus();
	AddOn get_AddOn();
	String get_AddOnName();
}
