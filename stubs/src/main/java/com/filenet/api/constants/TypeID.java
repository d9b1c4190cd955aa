// Stand-in for the content engine's com.filenet.api.constants.TypeID (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.constants;

public final class TypeID
{
	public static final TypeID BINARY = new TypeID(0, "BINARY");
	public static final TypeID BOOLEAN = new TypeID(1, "BOOLEAN");
	public static final TypeID DATE = new TypeID(2, "DATE");
	public static final TypeID DOUBLE = new TypeID(3, "DOUBLE");
	public static final TypeID GUID = new TypeID(4, "GUID");
	public static final TypeID LONG = new TypeID(5, "LONG");
	public static final TypeID OBJECT = new TypeID(6, "OBJECT");
	public static final TypeID STRING = new TypeID(7, "STRING");

	private final int value;
	private final String name;

	private TypeID(int value, String name)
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
