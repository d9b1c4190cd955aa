// Stand-in for the process engine's filenet.vw.api.VWAttributeInfo (outside code that cannot be had here): the region's
// system attributes, the <attribute name value/> children of the seed's <connectionPoint> element.
package filenet.vw.api;

import org.w3c.dom.Element;

import stubs.pe.ProcessEngine;

public class VWAttributeInfo
{
	private final Element connectionPoint;
	private final java.util.Map<String, Object> changed = new java.util.LinkedHashMap<>();

	VWAttributeInfo(Element connectionPoint)
	{
		this.connectionPoint = connectionPoint;
	}

	/** The attribute's value, or null when the region has none of that name. */
	public Object getFieldValue(String name)
	{
		synchronized (connectionPoint.getOwnerDocument())
		{
			Element attribute = ProcessEngine.child(connectionPoint, "attribute", name);
			return attribute == null ? null : attribute.getAttribute("value");
		}
	}

	/** Changes an attribute; the change takes effect when the system configuration is committed. */
	public void setFieldValue(String name, Object value)
	{
		changed.put(name, value);
	}

	void commit()
	{
		synchronized (connectionPoint.getOwnerDocument())
		{
			changed.forEach((name, value) -> {
				Element attribute = ProcessEngine.child(connectionPoint, "attribute", name);
				if (attribute == null)
				{
					attribute = connectionPoint.getOwnerDocument().createElement("attribute");
					attribute.setAttribute("name", name);
					connectionPoint.appendChild(attribute);
				}
				attribute.setAttribute("value", String.valueOf(value));
			});
		}
		changed.clear();
	}
}
