// Stand-in for the CBE logging library's org.eclipse.hyades.logging.events.cbe.EventFactory (outside code that cannot be had here).
package org.eclipse.hyades.logging.events.cbe;

public class EventFactory
{
	/** Whether events are to be completed from the factory's template; this stand-in has no templates, so it is ignored. */
	public void setCompleteEvent(boolean completeEvent) { }

	public CommonBaseEvent createCommonBaseEvent() { return new CommonBaseEvent(); }
	public ComponentIdentification createComponentIdentification() { return new ComponentIdentification(); }
	public OtherSituation createOtherSituation() { return new OtherSituation(); }
	public Situation createSituation() { return new Situation(); }
	public MsgDataElement createMsgDataElement() { return new MsgDataElement(); }
	public ExtendedDataElement createExtendedDataElement() { return new ExtendedDataElement(); }
}
