// Stand-in for the content engine's com.filenet.api.collection.StoragePolicySet (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.collection;

public interface StoragePolicySet extends IndependentObjectSet
{
}
