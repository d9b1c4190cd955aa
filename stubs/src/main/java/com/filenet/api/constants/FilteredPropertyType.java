// Stand-in for the content engine's com.filenet.api.constants.FilteredPropertyType (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public final class FilteredPropertyType
{
	public static final FilteredPropertyType ANY = new FilteredPropertyType(0, "ANY");
	public static final FilteredPropertyType ANY_SINGLETON = new FilteredPropertyType(1, "ANY_SINGLETON");
	public static final FilteredPropertyType ANY_LIST = new FilteredPropertyType(2, "ANY_LIST");
	public static final FilteredPropertyType SINGLETON_OBJECT = new FilteredPropertyType(3, "SINGLETON_OBJECT");

	private final int value;
	private final String name;

	private FilteredPropertyType(int value, String name)
	{
		this.value = value;
		this.name = name;
	}

	public int getValue()
	{
		return value;
	}

	public String toString()
	{
		return name;
	}
}
