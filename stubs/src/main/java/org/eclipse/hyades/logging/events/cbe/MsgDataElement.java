// Stand-in for the CBE logging library's org.eclipse.hyades.logging.events.cbe.MsgDataElement (outside code that cannot be had here).
package org.eclipse.hyades.logging.events.cbe;

import stubs.cbe.XmlBean;

public class MsgDataElement extends XmlBean
{
	public void setMsgId(String v) { set("msgId", v); }
	public void setMsgIdType(String v) { set("msgIdType", v); }
	public void setMsgCatalog(String v) { set("msgCatalog", v); }
	public void setMsgCatalogType(String v) { set("msgCatalogType", v); }
	public void setMsgLocale(String v) { set("msgLocale", v); }
}
