// Stand-in for the process engine's filenet.vw.api.VWSystemConfiguration (outside code that cannot be had here): the
// system configuration of the session's region (its attributes, changed ones taking effect on commit(), and its work
// queues: the <queue name/> children of the seed's <connectionPoint>), or a configuration built by importing a
// configuration document: XML whose <queue name="..."/> elements (at any depth, any case) are its work queues.
package filenet.vw.api;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import stubs.ce.Seed;

public class VWSystemConfiguration
{
	private final VWAttributeInfo attributes;
	private final List<VWQueueDefinition> queues = new ArrayList<>();

	public VWSystemConfiguration()
	{
		this.attributes = null;
	}

	VWSystemConfiguration(Element connectionPoint)
	{
		this.attributes = new VWAttributeInfo(connectionPoint);
		synchronized (connectionPoint.getOwnerDocument())
		{
			for (Element queue : Seed.children(connectionPoint, "queue"))
				queues.add(new VWQueueDefinition(queue.getAttribute("name")));
		}
	}

	public VWAttributeInfo getAttributeInfo()
	{
		return attributes;
	}

	public void commit()
	{
		attributes.commit();
	}

	/** Adds the work queues of a configuration document; one that is not XML fails. */
	public void importConfig(String config)
	{
		try
		{
			NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(config)))
					.getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++)
			{
				Element e = (Element) all.item(i);
				if (e.getTagName().equalsIgnoreCase("queue") && getQueueDefinition(e.getAttribute("name")) == null)
					queues.add(new VWQueueDefinition(e.getAttribute("name")));
			}
		}
		catch (Exception e)
		{
			throw new VWException("VWSystemConfiguration.badConfig", "The configuration cannot be imported: {0}", e.getMessage(), null);
		}
	}

	public VWQueueDefinition[] getQueueDefinitions()
	{
		return queues.toArray(new VWQueueDefinition[0]);
	}

	/** The work queue of that name, or null. */
	public VWQueueDefinition getQueueDefinition(String name)
	{
		for (VWQueueDefinition queue : queues)
			if (queue.getName().equalsIgnoreCase(name))
				return queue;
		return null;
	}

	public void importQueueDefinition(VWQueueDefinition queue)
	{
		queues.add(queue);
	}
}
