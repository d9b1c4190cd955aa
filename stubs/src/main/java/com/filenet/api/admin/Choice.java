// Stand-in for the content engine's com.filenet.api.admin.Choice (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

import com.filenet.api.core.IndependentlyPersistableObject;

public interface Choice extends IndependentlyPersistableObject
{
	String get_DisplayName();
	void set_DisplayName(String name);
	/**
	 * The values can only be set here; the content engine's Choice also has getters for them.
	 */
	void set_ChoiceStringValue(String value);
	void set_ChoiceIntegerValue(Integer value);
	com.filenet.api.collection.ChoiceList get_ChoiceValues();
}
