// Stand-in for the content engine's com.filenet.api.collection.IsolatedRegionSet (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.collection;

public interface IsolatedRegionSet extends EngineSet
{
}
