// Stand-in for the content engine's com.filenet.api.events.ObjectChangeEvent (outside code that cannot be had here); see stubs.ce.CeObject.
// An audit event of an object store: its classes (CreationEvent, ...) and records come from the seed.
package com.filenet.api.events;

import com.filenet.api.core.IndependentObject;

public interface ObjectChangeEvent extends IndependentObject
{
}
