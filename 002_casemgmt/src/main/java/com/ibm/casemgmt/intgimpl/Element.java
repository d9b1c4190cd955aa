/*
 * An immutable holder of three strings, set once in the constructor and returned as they are by
 * the get_ accessors. None of them is checked, so any may be null.
 */
package com.ibm.casemgmt.intgimpl;

/**
 * One content element kept in a file: the file's path, the element's retrieval name and its MIME
 * type.
 */
public class Element
{
	private final String filePath;
	private final String retrievalName;
	private final String mimeType;

	public Element(String filePath, String retrievalName, String mimeType)
	{
		this.filePath = filePath;
		this.retrievalName = retrievalName;
		this.mimeType = mimeType;
	}

	public String get_filePath()
	{
		return filePath;
	}

	public String get_retrievalName()
	{
		return retrievalName;
	}

	public String get_mimeType()
	{
		return mimeType;
	}
}
