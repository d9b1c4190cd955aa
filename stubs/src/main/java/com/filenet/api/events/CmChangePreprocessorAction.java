// Stand-in for the content engine's com.filenet.api.events.CmChangePreprocessorAction (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.events;

public interface CmChangePreprocessorAction extends EventAction
{
}
