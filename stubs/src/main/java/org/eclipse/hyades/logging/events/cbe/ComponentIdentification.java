// Stand-in for the CBE logging library's org.eclipse.hyades.logging.events.cbe.ComponentIdentification (outside code that cannot be had here).
package org.eclipse.hyades.logging.events.cbe;

import stubs.cbe.XmlBean;

/**
 * A plain class here, whereas the library's ComponentIdentification is an interface.
 */
public class ComponentIdentification extends XmlBean
{
	public void setLocation(String v) { set("location", v); }
	public void setLocationType(String v) { set("locationType", v); }
	public void setExecutionEnvironment(String v) { set("executionEnvironment", v); }
	public void setApplication(String v) { set("application", v); }
	public void setComponent(String v) { set("component", v); }
	public void setSubComponent(String v) { set("subComponent", v); }
	public void setComponentIdType(String v) { set("componentIdType", v); }
	public void setComponentType(String v) { set("componentType", v); }
	public void setProcessId(String v) { set("processId", v); }
	public void setThreadId(String v) { set("threadId", v); }
}
