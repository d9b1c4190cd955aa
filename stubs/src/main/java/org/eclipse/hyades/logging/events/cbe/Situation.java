// Stand-in for the CBE logging library's org.eclipse.hyades.logging.events.cbe.Situation (outside code that cannot be had here).
package org.eclipse.hyades.logging.events.cbe;

import stubs.cbe.XmlBean;

public class Situation extends XmlBean
{
	public void setCategoryName(String v) { set("categoryName", v); }
	public void setSituationType(OtherSituation v) { set("situationType", v); }
}
