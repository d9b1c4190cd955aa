/*
 * Serves numbered strings from one shared factory. The factory loads the VWIDMStrings resource
 * bundle for the default locale once, when the class initializes. getVWString looks an id up by
 * its decimal text and wraps the result in a VWString, so callers can format it.
 */
package filenet.vw.idm.toolkit;

import java.util.ResourceBundle;

////////////////////////////////////////////////////////////////////////////////
//
// String service of the toolkit: numbered strings from VWIDMStrings.properties
//
////////////////////////////////////////////////////////////////////////////////

public class VWIDMBaseFactory
{
	private static final VWIDMBaseFactory s_instance = new VWIDMBaseFactory();

	private final ResourceBundle m_strings = ResourceBundle.getBundle("filenet.vw.idm.toolkit.VWIDMStrings");

	/**
	 * Returns the one factory.
	 */
	public static VWIDMBaseFactory instance()
	{
		return s_instance;
	}

	/**
	 * Returns the string with the given number.
	 * @param id the number of the string
	 * @throws java.util.MissingResourceException if there is no such string
	 */
	public VWString getVWString(int id)
	{
		// The key is the number's decimal text, so id 42 reads key "42". A missing key throws
		// instead of returning null.
		return new VWString(m_strings.getString(Integer.toString(id)));
	}
}
