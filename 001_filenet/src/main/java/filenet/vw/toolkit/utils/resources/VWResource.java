/*
 * Loads the toolkit's localized strings from one resource bundle for the default locale and
 * exposes selected entries as constants. The strings are read once, when the class initializes, so
 * a missing key makes class initialization fail.
 */
package filenet.vw.toolkit.utils.resources;

import java.util.ResourceBundle;

////////////////////////////////////////////////////////////////////////////////
//
// Localized strings of the toolkit (VWResourceStrings.properties beside this class)
//
////////////////////////////////////////////////////////////////////////////////

public class VWResource
{
	private static final ResourceBundle s_bundle = ResourceBundle.getBundle("filenet.vw.toolkit.utils.resources.VWResourceStrings");

	public static final String s_ok = s_bundle.getString("ok");
	public static final String s_isolatedRegion = s_bundle.getString("isolatedRegion");
	public static final String s_timesNewRomanFont = s_bundle.getString("timesNewRomanFont");
}
