// Stand-in for the JSON4J library's com.ibm.json.java.JSONArray (outside code that cannot be had here).
package com.ibm.json.java;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class JSONArray extends ArrayList
{
	private static final long serialVersionUID = 1L;

	/** The array as JSON text. */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("[");
		for (Object o : this)
		{
			if (sb.length() > 1)
				sb.append(',');
			JsonText.write(sb, o);
		}
		return sb.append(']').toString();
	}
}
