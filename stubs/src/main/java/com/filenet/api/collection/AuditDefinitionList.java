// Stand-in for the content engine's com.filenet.api.collection.AuditDefinitionList (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.collection;

import java.util.List;

@SuppressWarnings("rawtypes")
public interface AuditDefinitionList extends List
{
}
