// Stand-in for the process engine's filenet.vw.api.VWSystemConfiguration (outside code that cannot be had here): the
// system configuration of the session's region (its attributes; its work queues, rosters and data fields: the
// <queue|roster|field name/> children of the seed's <connectionPoint>; its component queues: <componentQueue name
// user>definition</componentQueue>), or a configuration built by importing a configuration document: XML whose
// <queue|roster|field name="..."/> elements (at any depth, any case) it defines. Changes take effect in the region on
// commit(); the region keeps one of each name (a new component queue replaces the old).
package filenet.vw.api;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import stubs.ce.Seed;
import stubs.pe.ProcessEngine;

public class VWSystemConfiguration
{
	private static final String[] KINDS = { "queue", "roster", "field" };

	private final Element connectionPoint;
	private final VWAttributeInfo attributes;
	/** Per kind: the names defined, by their lower-case form. */
	private final Map<String, Map<String, String>> names = new LinkedHashMap<>();
	/** The component queues made since the last commit: name, user and definition. */
	private final List<String[]> componentQueues = new ArrayList<>();

	public VWSystemConfiguration()
	{
		this.connectionPoint = null;
		this.attributes = null;
		for (String kind : KINDS)
			names.put(kind, new LinkedHashMap<>());
	}

	VWSystemConfiguration(Element connectionPoint)
	{
		this.connectionPoint = connectionPoint;
		this.attributes = new VWAttributeInfo(connectionPoint);
		synchronized (connectionPoint.getOwnerDocument())
		{
			for (String kind : KINDS)
			{
				names.put(kind, new LinkedHashMap<>());
				for (Element each : Seed.children(connectionPoint, kind))
					define(kind, each.getAttribute("name"));
			}
		}
	}

	private void define(String kind, String name)
	{
		names.get(kind).put(name.toLowerCase(), name);
	}

	private String defined(String kind, String name)
	{
		return names.get(kind).get(name.toLowerCase());
	}

	public VWAttributeInfo getAttributeInfo()
	{
		return attributes;
	}

	/** Writes the changes into the region: attributes, queues, rosters, data fields and component queues. */
	public void commit()
	{
		attributes.commit();
		synchronized (connectionPoint.getOwnerDocument())
		{
			for (String kind : KINDS)
				for (String name : names.get(kind).values())
					if (ProcessEngine.child(connectionPoint, kind, name) == null)
					{
						Element element = connectionPoint.getOwnerDocument().createElement(kind);
						element.setAttribute("name", name);
						connectionPoint.appendChild(element);
					}
			for (String[] queue : componentQueues)
			{
				Element old = ProcessEngine.child(connectionPoint, "componentQueue", queue[0]);
				if (old != null)
					connectionPoint.removeChild(old);
				Element element = connectionPoint.getOwnerDocument().createElement("componentQueue");
				element.setAttribute("name", queue[0]);
				element.setAttribute("user", queue[1]);
				element.setTextContent(queue[2]);
				connectionPoint.appendChild(element);
			}
		}
		componentQueues.clear();
	}

	/** Adds the work queues, rosters and data fields of a configuration document; one that is not XML fails. */
	public void importConfig(String config)
	{
		try
		{
			NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(config)))
					.getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++)
			{
				Element e = (Element) all.item(i);
				String kind = e.getTagName().toLowerCase();
				if (names.containsKey(kind))
					define(kind, e.getAttribute("name"));
			}
		}
		catch (Exception e)
		{
			throw new VWException("VWSystemConfiguration.badConfig", "The configuration cannot be imported: {0}", e.getMessage(), null);
		}
	}

	public VWQueueDefinition[] getQueueDefinitions()
	{
		List<VWQueueDefinition> queues = new ArrayList<>();
		for (String name : names.get("queue").values())
			queues.add(new VWQueueDefinition(name));
		return queues.toArray(new VWQueueDefinition[0]);
	}

	/** The work queue of that name, or null. */
	public VWQueueDefinition getQueueDefinition(String name)
	{
		String found = defined("queue", name);
		return found == null ? null : new VWQueueDefinition(found);
	}

	public void importQueueDefinition(VWQueueDefinition queue)
	{
		define("queue", queue.getName());
	}

	/** The roster of that name, or null. */
	public VWRosterDefinition getRosterDefinition(String name)
	{
		String found = defined("roster", name);
		return found == null ? null : new VWRosterDefinition(found);
	}

	/** The data field of that name, or null. */
	public VWFieldDefinition getFieldDefinition(String name)
	{
		String found = defined("field", name);
		return found == null ? null : new VWFieldDefinition(found);
	}

	/** A component queue run as the user, its definition the component's (XML) definition document. */
	public void createComponentQueueDefinition(String name, String userName, String definition)
	{
		componentQueues.add(new String[] { name, userName, definition });
	}

	/** The region's component queue of that name, or null. */
	public VWComponentQueueDefinition getComponentQueueDefinition(String name)
	{
		synchronized (connectionPoint.getOwnerDocument())
		{
			Element queue = ProcessEngine.child(connectionPoint, "componentQueue", name);
			return queue == null ? null : new VWComponentQueueDefinition(queue.getAttribute("name"), queue.getAttribute("user"));
		}
	}
}
