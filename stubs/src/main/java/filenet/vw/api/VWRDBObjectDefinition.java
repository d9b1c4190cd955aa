// Stand-in for the process engine's filenet.vw.api.VWRDBObjectDefinition (outside code that cannot be had here): a
// database object definition of a region, an <rdbObjectDefinition objectRoot type logicalTableName logicalIndexName
// location/> child of the seed's <connectionPoint> element.
package filenet.vw.api;

import org.w3c.dom.Element;

import stubs.pe.ProcessEngine;

public class VWRDBObjectDefinition
{
	private final Element definition;

	VWRDBObjectDefinition(Element definition)
	{
		this.definition = definition;
	}

	public String getObjectRoot()
	{
		return ProcessEngine.attribute(definition, "objectRoot");
	}

	public String getType()
	{
		return ProcessEngine.attribute(definition, "type");
	}

	public String getLogicalTableName()
	{
		return ProcessEngine.attribute(definition, "logicalTableName");
	}

	public String getLogicalIndexName()
	{
		return ProcessEngine.attribute(definition, "logicalIndexName");
	}

	public String getLocation()
	{
		return ProcessEngine.attribute(definition, "location");
	}
}
