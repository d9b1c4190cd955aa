// Stand-in for the content engine's com.filenet.api.collection.EventActionSet (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.collection;

public interface EventActionSet extends EngineSet
{
}
