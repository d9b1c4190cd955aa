// Stand-in for the content engine's com.filenet.api.admin.CmChangePreprocessorDefinition (outside code that cannot be had here); see stubs.ce.CeObject.
// Kept here as an object of the store that names its target class and action.
package com.filenet.api.admin;

/**
 * Declares no methods of its own, unlike the content engine's interface, which has accessors for
 * its properties.
 */
public interface CmChangePreprocessorDefinition extends com.filenet.api.core.IndependentlyPersistableObject
{
}
