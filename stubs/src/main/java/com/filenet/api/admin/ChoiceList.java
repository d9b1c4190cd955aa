// Stand-in for the content engine's com.filenet.api.admin.ChoiceList (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

import com.filenet.api.core.IndependentlyPersistableObject;

/**
 * Lacks the getters for display name and data type that the content engine's ChoiceList has.
 */
public interface ChoiceList extends IndependentlyPersistableObject
{
	com.filenet.api.collection.ChoiceList get_ChoiceValues();
	void set_ChoiceValues(com.filenet.api.collection.ChoiceList values);
	void set_DisplayName(String name);
	void set_DataType(com.filenet.api.constants.TypeID type);
}
