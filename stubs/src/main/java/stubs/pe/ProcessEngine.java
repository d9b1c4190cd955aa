// Stand-in engine behind the process engine's API (filenet.vw.api.*), outside code that cannot be had here: the
// process engine's data lives in the content engine's seed (children of <domain>): <connectionPoint name
// isolatedRegion smtpHost smtpPort> holding <applicationSpace name> with <role name> and <participant name group/>,
// and <user name email/> for the users' e-mail preferences; what is deployed to a region is kept there too
// (VWSystemConfiguration, VWRegionAdministration, VWSession.transfer).
package stubs.pe;

import org.w3c.dom.Element;

import stubs.ce.CeDomain;
import stubs.ce.Seed;

public final class ProcessEngine
{
	private ProcessEngine()
	{
	}

	/** The seed's domain element of the content engine at uri. */
	public static Element domain(String uri)
	{
		return CeDomain.forUri(uri).seed;
	}

	/** The child element of parent with the given tag whose name attribute equals name (ignoring case), or null. */
	public static Element child(Element parent, String tag, String name)
	{
		for (Element e : Seed.children(parent, tag))
			if (e.getAttribute("name").equalsIgnoreCase(name))
				return e;
		return null;
	}

	/** An attribute's value, null when it is absent or empty. */
	public static String attribute(Element e, String name)
	{
		String value = e.getAttribute(name);
		return value.isEmpty() ? null : value;
	}
}
