/*
 * Sends caught exceptions to the java.util.logging logger named "filenet.vw" at WARNING level. The
 * exception's string form is the message, and the throwable is attached so handlers can print its
 * stack trace.
 */
package filenet.vw.base;

import java.util.logging.Level;
import java.util.logging.Logger;

////////////////////////////////////////////////////////////////////////////////
//
// Debug logging
//
////////////////////////////////////////////////////////////////////////////////

public class VWDebug
{
	private static final Logger s_logger = Logger.getLogger("filenet.vw");

	/**
	 * Logs a caught exception with its stack trace.
	 * @param t the exception
	 */
	public static void logException(Throwable t)
	{
		// String.valueOf turns a null argument into the text "null" instead of throwing, so
		// logging itself cannot fail on it.
		s_logger.log(Level.WARNING, String.valueOf(t), t);
	}
}
