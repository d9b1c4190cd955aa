// Stand-in for the CBE logging library's org.eclipse.hyades.logging.events.cbe.OtherSituation (outside code that cannot be had here).
package org.eclipse.hyades.logging.events.cbe;

import stubs.cbe.XmlBean;

public class OtherSituation extends XmlBean
{
	public void setAny(String v) { set("any", v); }
	public void setReasoningScope(String v) { set("reasoningScope", v); }
}
