// Stand-in for the content engine's com.filenet.api.util.Id (outside code that cannot be had here): an object id,
// written as {8-4-4-4-12} upper-case hex digits.
package com.filenet.api.util;

import java.util.Locale;
import java.util.UUID;

import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;

public final class Id
{
	private final String text;

	public Id(String id)
	{
		String bare = id == null ? "" : id.trim().replaceAll("^\\{|\\}$", "");
		if (!bare.matches("[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}"))
			throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, id);
		text = "{" + bare.toUpperCase(Locale.ROOT) + "}";
	}

	public static Id createId()
	{
		return new Id(UUID.randomUUID().toString());
	}

	public boolean equals(Object other)
	{
		return other instanceof Id && ((Id) other).text.equals(text);
	}

	public int hashCode()
	{
		return text.hashCode();
	}

	public String toString()
	{
		return text;
	}
}
