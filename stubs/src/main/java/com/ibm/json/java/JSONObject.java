// Stand-in for the JSON4J library's com.ibm.json.java.JSONObject (outside code that cannot be had here).
package com.ibm.json.java;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSONObject extends HashMap
{
	private static final long serialVersionUID = 1L;

	/** Parses JSON object text; whole numbers come back as Long, others as Double, arrays as JSONArray. */
	public static JSONObject parse(String text) throws IOException
	{
		return (JSONObject) new JsonText(text, false).parseWhole();
	}

	/** The object as JSON text. */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("{");
		for (Object o : entrySet())
		{
			Map.Entry e = (Map.Entry) o;
			if (sb.length() > 1)
				sb.append(',');
			JsonText.write(sb, String.valueOf(e.getKey()));
			sb.append(':');
			JsonText.write(sb, e.getValue());
		}
		return sb.append('}').toString();
	}
}
