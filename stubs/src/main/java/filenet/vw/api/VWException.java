// Stand-in for the process engine's filenet.vw.api.VWException (outside code that cannot be had here); unchecked, as the
// callers use it (a session's logon is called where nothing is declared or caught).
package filenet.vw.api;

import java.text.MessageFormat;

public class VWException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/** A message under a resource key; {0} and {1} in the default text are filled with the two arguments. */
	public VWException(String key, String defaultMessage, Object arg0, Object arg1)
	{
		// The key goes unused; the process engine localizes messages by it.
		super(MessageFormat.format(defaultMessage, arg0, arg1));
	}
}
