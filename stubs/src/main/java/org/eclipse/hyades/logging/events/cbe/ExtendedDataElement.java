// Stand-in for the CBE logging library's org.eclipse.hyades.logging.events.cbe.ExtendedDataElement (outside code that cannot be had here).
package org.eclipse.hyades.logging.events.cbe;

import stubs.cbe.XmlBean;

public class ExtendedDataElement extends XmlBean
{
	public void setName(String v) { set("name", v); }
	public void setType(String v) { set("type", v); }
	public void setValues(String[] v) { set("values", v.clone()); }
}
