// Stand-in engine behind the content engine's API: com.filenet.api.admin.PEConnectionPoint, an object of the domain's
// configuration (see Gcd). The process engine stand-in finds a connection point by name in the seed's <connectionPoint
// name isolatedRegion> elements, which also hold the region's data; saving a point makes or updates its element.
// Deleting a point leaves the element: the region's data stays in the process engine.
package stubs.ce;

import org.w3c.dom.Element;

import com.filenet.api.admin.IsolatedRegion;
import com.filenet.api.constants.RefreshMode;

public class PEConnectionPointObject extends CeObject
{
	public void save(RefreshMode mode)
	{
		boolean deleting = deletePending;
		super.save(mode);
		if (deleting)
			return;
		String name = (String) values.get("Name");
		Object region = get("IsolatedRegion");
		synchronized (domain.seed)
		{
			Element point = null;
			for (Element each : Seed.children(domain.seed, "connectionPoint"))
				if (each.getAttribute("name").equalsIgnoreCase(name))
					point = each;
			if (point == null)
			{
				point = domain.seed.getOwnerDocument().createElement("connectionPoint");
				point.setAttribute("name", name);
				domain.seed.appendChild(point);
			}
			if (region != null)
				point.setAttribute("isolatedRegion", String.valueOf(((IsolatedRegion) region).get_IsolatedRegionNumber()));
		}
	}
}
