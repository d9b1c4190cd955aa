// Stand-in for the content engine's com.filenet.api.core.Annotation (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.util.Id;

public interface Annotation extends RepositoryObject
{
	Id get_Id();
	void set_DescriptiveText(String text);
	void set_AnnotatedObject(IndependentObject annotated);
	void set_ContentElements(ContentElementList elements);
}
