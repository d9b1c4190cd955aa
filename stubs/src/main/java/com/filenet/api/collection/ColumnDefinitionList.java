// Stand-in for the content engine's com.filenet.api.collection.ColumnDefinitionList (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.collection;

public interface ColumnDefinitionList extends java.util.List
{
}
