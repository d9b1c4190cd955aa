// Helper of the stand-in for the CBE logging library (org.eclipse.hyades.logging.*): a bean whose set values
// are written as one XML element, attributes first, then child beans and repeated string values.
package stubs.cbe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class XmlBean
{
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	protected void set(String name, Object value)
	{
		values.put(name, value);
	}

	protected void add(String name, XmlBean child)
	{
		@SuppressWarnings("unchecked")
		List<XmlBean> list = (List<XmlBean>) values.computeIfAbsent(name, k -> new ArrayList<XmlBean>());
		list.add(child);
	}

	public Object get(String name)
	{
		return values.get(name);
	}

	public String toXml(String tag)
	{
		StringBuilder attrs = new StringBuilder("<").append(tag);
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> e : values.entrySet())
		{
			Object v = e.getValue();
			if (v instanceof XmlBean)
				body.append(((XmlBean) v).toXml(e.getKey()));
			else if (v instanceof List)
				for (Object c : (List<?>) v)
					body.append(((XmlBean) c).toXml(e.getKey()));
			else if (v instanceof String[])
				for (String s : (String[]) v)
					body.append('<').append(e.getKey()).append('>').append(escape(s)).append("</").append(e.getKey()).append('>');
			else if (v != null)
				attrs.append(' ').append(e.getKey()).append("=\"").append(escape(String.valueOf(v))).append('"');
		}
		return body.length() == 0 ? attrs.append("/>").toString()
			: attrs.append('>').append(body).append("</").append(tag).append('>').toString();
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
