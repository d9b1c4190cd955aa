// Stand-in engine behind the process engine's API (filenet.vw.api.*), outside code that cannot be had here: the
// process engine's data lives in the content engine's seed (children of <domain>): <connectionPoint name
// isolatedRegion smtpHost smtpPort> holding <applicationSpace name> with <role name> and <participant name group/>,
// and <user name email/> for the users' e-mail preferences.
package stubs.pe;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import stubs.ce.CeDomain;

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

	/** The child elements of parent with the given tag. */
	public static List<Element> children(Element parent, String tag)
	{
		List<Element> result = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				result.add((Element) n);
		return result;
	}

	/** The child element of parent with the given tag whose name attribute equals name (ignoring case), or null. */
	public static Element child(Element parent, String tag, String name)
	{
		for (Element e : children(parent, tag))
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
