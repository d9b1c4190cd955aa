// Stand-in for the JSON4J library's com.ibm.json.java.OrderedJSONObject (outside code that cannot be had here).
package com.ibm.json.java;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A JSONObject that keeps its keys in insertion order. */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class OrderedJSONObject extends JSONObject
{
	private static final long serialVersionUID = 1L;
	private final LinkedHashMap order = new LinkedHashMap();

	/** Parses JSON object text, keeping the keys in the order read (nested objects too). */
	public static JSONObject parse(String text) throws IOException
	{
		return (JSONObject) new JsonText(text, true).parseWhole();
	}

	@Override
	public Object put(Object key, Object value)
	{
		order.put(key, value);
		return super.put(key, value);
	}

	@Override
	public Object remove(Object key)
	{
		order.remove(key);
		return super.remove(key);
	}

	@Override
	public void clear()
	{
		order.clear();
		super.clear();
	}

	@Override
	public Set entrySet()
	{
		return new java.util.LinkedHashSet(new ArrayList<Map.Entry>(order.entrySet()));
	}

	@Override
	public Set keySet()
	{
		return new java.util.LinkedHashSet(order.keySet());
	}
}
