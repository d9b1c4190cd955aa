// Stand-in for the CBE logging library's org.eclipse.hyades.logging.events.cbe.CommonBaseEvent (outside code that cannot be had here).
package org.eclipse.hyades.logging.events.cbe;

import stubs.cbe.XmlBean;

/**
 * A plain class here, unlike the library's CommonBaseEvent, which is an interface whose instances
 * an EventFactory creates.
 */
public class CommonBaseEvent extends XmlBean
{
	public void setCreationTimeAsLong(long millis) { set("creationTime", java.time.Instant.ofEpochMilli(millis).toString()); }
	public void setGlobalInstanceId(String id) { set("globalInstanceId", id); }
	public void setSequenceNumber(long n) { set("sequenceNumber", n); }
	public void setSeverity(short severity) { set("severity", severity); }
	public short getSeverity() { Object s = get("severity"); return s == null ? 0 : (Short) s; }
	public void setMsg(String msg) { set("msg", msg); }
	public String getMsg() { return (String) get("msg"); }
	public void setSourceComponentId(ComponentIdentification id) { set("sourceComponentId", id); }
	public void setSituation(Situation situation) { set("situation", situation); }
	public void setMsgDataElement(MsgDataElement element) { set("msgDataElement", element); }
	public void addExtendedDataElement(ExtendedDataElement element) { add("extendedDataElements", element); }
}
