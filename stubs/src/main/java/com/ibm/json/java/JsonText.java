// Part of the stand-in for the JSON4J library (com.ibm.json.java, outside code that cannot be had here):
// reading and writing JSON text.
package com.ibm.json.java;

import java.io.IOException;
import java.util.Map;

@SuppressWarnings("unchecked")
final class JsonText
{
	private final String s;
	private final boolean ordered;
	private int i;

	JsonText(String s, boolean ordered)
	{
		this.s = s;
		this.ordered = ordered;
	}

	Object parseWhole() throws IOException
	{
		Object v = value();
		skip();
		if (i < s.length())
			throw error("unexpected text");
		return v;
	}

	private Object value() throws IOException
	{
		skip();
		if (i >= s.length())
			throw error("unexpected end");
		char c = s.charAt(i);
		if (c == '{')
		{
			JSONObject o = ordered ? new OrderedJSONObject() : new JSONObject();
			i++;
			skip();
			if (peek('}'))
				return o;
			do
			{
				skip();
				if (s.charAt(i) != '"')
					throw error("key expected");
				String key = string();
				skip();
				expect(':');
				o.put(key, value());
				skip();
			} while (peek(','));
			expect('}');
			return o;
		}
		if (c == '[')
		{
			JSONArray a = new JSONArray();
			i++;
			skip();
			if (peek(']'))
				return a;
			do
				a.add(value());
			while (skipThenPeek(','));
			expect(']');
			return a;
		}
		if (c == '"')
			return string();
		if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
		if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
		if (s.startsWith("null", i)) { i += 4; return null; }
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String num = s.substring(start, i);
		try
		{
			return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
		}
		catch (NumberFormatException e)
		{
			throw error("bad value");
		}
	}

	private String string() throws IOException
	{
		StringBuilder sb = new StringBuilder();
		i++;
		while (i < s.length())
		{
			char c = s.charAt(i++);
			if (c == '"')
				return sb.toString();
			if (c == '\\')
			{
				char e = s.charAt(i++);
				switch (e)
				{
					case 'n': sb.append('\n'); break;
					case 't': sb.append('\t'); break;
					case 'r': sb.append('\r'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: sb.append(e);
				}
			}
			else
				sb.append(c);
		}
		throw error("unterminated string");
	}

	private void skip()
	{
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private boolean peek(char c)
	{
		if (i < s.length() && s.charAt(i) == c)
		{
			i++;
			return true;
		}
		return false;
	}

	private boolean skipThenPeek(char c)
	{
		skip();
		return peek(c);
	}

	private void expect(char c) throws IOException
	{
		skip();
		if (!peek(c))
			throw error("'" + c + "' expected");
	}

	private IOException error(String what)
	{
		return new IOException("JSON " + what + " at " + i);
	}

	static void write(StringBuilder sb, Object v)
	{
		if (v == null || v instanceof Boolean || v instanceof Number)
			sb.append(v);
		else if (v instanceof Map || v instanceof java.util.List)
			sb.append(v.toString());
		else
		{
			sb.append('"');
			for (char c : v.toString().toCharArray())
			{
				switch (c)
				{
					case '"': sb.append("\\\""); break;
					case '\\': sb.append("\\\\"); break;
					case '\n': sb.append("\\n"); break;
					case '\r': sb.append("\\r"); break;
					case '\t': sb.append("\\t"); break;
					default:
						if (c < 0x20)
							sb.append(String.format("\\u%04x", (int) c));
						else
							sb.append(c);
				}
			}
			sb.append('"');
		}
	}
}
