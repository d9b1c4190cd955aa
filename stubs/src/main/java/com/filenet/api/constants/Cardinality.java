// Stand-in for the content engine's com.filenet.api.constants.Cardinality (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public final class Cardinality
{
	public static final Cardinality SINGLE = new Cardinality(0, "SINGLE");
	public static final Cardinality ENUM = new Cardinality(1, "ENUM");
	public static final Cardinality LIST = new Cardinality(2, "LIST");

	private final int value;
	private final String name;

	private Cardinality(int value, String name)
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
