// Stand-in for the CBE logging library's org.eclipse.hyades.logging.core.Guid (outside code that cannot be had here).
package org.eclipse.hyades.logging.core;

import java.util.UUID;

public final class Guid
{
	private Guid() {}

	/** A new globally unique id: "CE" and 32 upper-case hex digits. */
	public static String generate()
	{
		return "CE" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
