// Stand-in for the content engine's com.filenet.api.collection.DocumentSet (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.collection;

public interface DocumentSet extends IndependentObjectSet
{
}
