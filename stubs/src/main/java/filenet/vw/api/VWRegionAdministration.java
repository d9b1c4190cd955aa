// Stand-in for the process engine's filenet.vw.api.VWRegionAdministration (outside code that cannot be had here): the
// region's database object definitions; new ones take effect on commit().
package filenet.vw.api;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import stubs.ce.Seed;

public class VWRegionAdministration
{
	private final Element connectionPoint;
	private final List<Element> pending = new ArrayList<>();

	VWRegionAdministration(Element connectionPoint)
	{
		this.connectionPoint = connectionPoint;
	}

	public VWRDBObjectDefinition[] getRDBObjectDefinitions()
	{
		List<VWRDBObjectDefinition> found = new ArrayList<>();
		synchronized (connectionPoint.getOwnerDocument())
		{
			for (Element each : Seed.children(connectionPoint, "rdbObjectDefinition"))
				found.add(new VWRDBObjectDefinition(each));
		}
		return found.toArray(new VWRDBObjectDefinition[0]);
	}

	public void createRDBObjectDefinition(String objectRoot, String type, String logicalTableName, String logicalIndexName, String location)
	{
		if (objectRoot == null || location == null)
			throw new IllegalArgumentException("an RDB object definition needs an object root and a location");
		Element definition = connectionPoint.getOwnerDocument().createElement("rdbObjectDefinition");
		String[][] attributes = { { "objectRoot", objectRoot }, { "type", type }, { "logicalTableName", logicalTableName }, { "logicalIndexName", logicalIndexName }, { "location", location } };
		for (String[] each : attributes)
			if (each[1] != null)
				definition.setAttribute(each[0], each[1]);
		pending.add(definition);
	}

	/** Applies the new definitions; one with the object root of an existing definition replaces it. */
	public void commit()
	{
		synchronized (connectionPoint.getOwnerDocument())
		{
			for (Element definition : pending)
			{
				for (Element each : Seed.children(connectionPoint, "rdbObjectDefinition"))
					if (each.getAttribute("objectRoot").equals(definition.getAttribute("objectRoot")))
						connectionPoint.removeChild(each);
				connectionPoint.appendChild(definition);
			}
		}
		pending.clear();
	}
}
