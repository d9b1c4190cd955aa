// Stand-in for the content engine's com.filenet.api.admin.TableDefinition (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

public interface TableDefinition extends com.filenet.api.core.IndependentlyPersistableObject
{
	com.filenet.api.collection.ColumnDefinitionList get_ColumnDefinitions();
}
