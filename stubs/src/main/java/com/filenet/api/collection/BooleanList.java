// Stand-in for the content engine's com.filenet.api.collection.BooleanList (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.collection;

import java.util.List;

public interface BooleanList extends List
{
}
