// Stand-in for the content engine's com.filenet.api.constants.GuidConstants (outside code that cannot be had here):
// the ids of the event classes a subscription can name (ids of this stand-in, not the engine's).
package com.filenet.api.constants;

import com.filenet.api.util.Id;

public final class GuidConstants
{
	public static final Id Class_CreationEvent = new Id("{6A3C5F10-0000-4000-8000-0000000E0001}");
	public static final Id Class_UpdateEvent = new Id("{6A3C5F10-0000-4000-8000-0000000E0002}");
	public static final Id Class_DeletionEvent = new Id("{6A3C5F10-0000-4000-8000-0000000E0003}");
	public static final Id Class_FileEvent = new Id("{6A3C5F10-0000-4000-8000-0000000E0004}");
	public static final Id Class_UnfileEvent = new Id("{6A3C5F10-0000-4000-8000-0000000E0005}");
	public static final Id Class_CheckinEvent = new Id("{6A3C5F10-0000-4000-8000-0000000E0006}");
	public static final Id Class_CheckoutEvent = new Id("{6A3C5F10-0000-4000-8000-0000000E0007}");
	public static final Id Class_CancelCheckoutEvent = new Id("{6A3C5F10-0000-4000-8000-0000000E0008}");

	private GuidConstants()
	{
	}
}
