// Stand-in for the content engine's com.filenet.api.collection.Integer32List (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.collection;

import java.util.List;

public interface Integer32List extends List
{
}
