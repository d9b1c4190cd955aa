// Stand-in for the content engine's com.filenet.api.events.CustomEvent (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.events;

public interface CustomEvent extends com.filenet.api.core.IndependentlyPersistableObject
{
}
