// Stand-in for the content engine's com.filenet.api.core.Document (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import com.filenet.api.collection.ContentElementList;

public interface Document extends Containable, Versionable
{
	ContentElementList get_ContentElements();
	void set_ContentElements(ContentElementList elements);
	String get_MimeType();
	void set_MimeType(String mimeType);
	com.filenet.api.collection.StringList get_ContentElementsPresent();
	com.filenet.api.collection.FolderSet get_FoldersFiledIn();
	com.filenet.api.collection.ReferentialContainmentRelationshipSet get_Containers();
	java.io.InputStream accessContentStream(int index);
	Double get_ContentSize();
	void set_StoragePolicy(com.filenet.api.admin.StoragePolicy policy);
}
