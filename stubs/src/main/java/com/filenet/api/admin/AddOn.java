// Stand-in for the content engine's com.filenet.api.admin.AddOn (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

/**
 * Declares only four getters; the content engine's AddOn has more property accessors, which this
 * stub lacks.
 */
public interface AddOn extends com.filenet.api.core.IndependentObject
{
	com.filenet.api.util.Id get_Id();
	String get_DisplayName();
	com.filenet.api.collection.IdList get_Prerequisites();
	com.filenet.api.collection.IdList get_SupersededAddOnIds();
}
