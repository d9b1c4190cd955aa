/*
 * Holds one text from the string service. It either returns the text unchanged or formats it with
 * MessageFormat in the default locale, filling {0} and {1} from two string arguments.
 */
package filenet.vw.idm.toolkit;

import java.text.MessageFormat;
import java.util.Locale;

////////////////////////////////////////////////////////////////////////////////
//
// A string of the string service, with {0} and {1} placeholders where it takes arguments
//
////////////////////////////////////////////////////////////////////////////////

public class VWString
{
	private final String m_text;

	VWString(String text)
	{
		m_text = text;
	}

	/**
	 * Returns the text as it is.
	 */
	@Override
	public String toString()
	{
		return m_text;
	}

	/**
	 * Returns the text with {0} and {1} replaced by the arguments.
	 */
	public String toString(String arg0, String arg1)
	{
		// MessageFormat treats single quotes as escapes, so a quote meant to appear in the text
		// must be doubled. A null argument prints as "null".
		return new MessageFormat(m_text, Locale.getDefault()).format(new Object[] { arg0, arg1 });
	}
}
