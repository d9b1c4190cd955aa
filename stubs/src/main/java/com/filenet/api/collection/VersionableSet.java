// Stand-in for the content engine's com.filenet.api.collection.VersionableSet (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.collection;

public interface VersionableSet extends IndependentObjectSet
{
}
