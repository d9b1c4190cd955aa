/*
 * Converts a JSON object string into an XML-like string by walking it recursively, and wraps a
 * string as a JAX-RS streaming body written in UTF-8. Each key becomes an element and nested
 * objects recurse. Array items are each wrapped in the key's tag, and the run is wrapped in key
 * plus "List". For example, {"a":1,"d":[1,2]} becomes <a>1</a><dList><d>1</d><d>2</d></dList>.
 * Keys and values are inserted through toString as they are; escapeXML is a separate helper.
 */
package com.ibm.casemgmt.asa.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;

import javax.ws.rs.core.StreamingOutput;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

public class JsonUtil {

	private static String wrapInTag(String tagName, String content) {
		return "<" + tagName + ">" + content + "</" + tagName + ">";
	}

	private static String getXML(String tagName, JSONObject jsonObj) throws Exception {
		String lKey = "";
		Object lValue = "";
		String lXmlStr = "";
		Iterator<String> keyIter = jsonObj.keys();
		while (keyIter.hasNext()) {
			lKey = keyIter.next();
			lValue = jsonObj.get(lKey);
			System.out.println(lKey + " --> " + lValue);
			// The type is matched by class name, so any class whose name contains "JSONObject" or
			// "JSONArray" takes the recursive branch.
			if (lValue.getClass().getName().contains("JSONObject")) {
				lXmlStr = lXmlStr + getXML(lKey, (JSONObject) lValue);
			} else if (lValue.getClass().getName().contains("JSONArray")) {
				lXmlStr = lXmlStr + getXML(lKey, (JSONArray) lValue);
			} else {
				lXmlStr = lXmlStr + wrapInTag(lKey, lValue.toString());
			}

		}

		// Only the root call passes a null tag, so the top-level fields come out side by side with
		// no enclosing element.
		if (tagName != null)
			return wrapInTag(tagName, lXmlStr);
		else
			return lXmlStr;
	}

	private static String getXML(String tagName, JSONArray jsonArray) throws Exception {
		String lXmlStr = "";
		for (int i = 0; i < jsonArray.length(); i++) {
			Object lObject = jsonArray.get(i);
			if (lObject instanceof JSONObject) {
				// A nested array repeats the List wrapper: under key d, [[1]] becomes
				// <dList><dList><d>1</d></dList></dList>.
				lXmlStr = lXmlStr + getXML(tagName, (JSONObject) lObject);
			} else if (lObject instanceof JSONArray) {
				lXmlStr = lXmlStr + getXML(tagName, (JSONArray) lObject);
			} else {
				lXmlStr = lXmlStr + wrapInTag(tagName, lObject.toString());
			}
		}
		if (tagName != null)
			return wrapInTag(tagName + "List", lXmlStr);
		else
			return lXmlStr;
	}

	/**
	 * Any parse or conversion failure is rethrown as a plain Exception that keeps the original as
	 * its cause.
	 */
	public static String getXmlFromJson(String jsonString) throws Exception {
		try {
			return getXML(null, new JSONObject(jsonString));
		} catch (Exception e) {
			throw new Exception("Error in transforming Json >> " + e.toString(), e);
		}
	}

	public static StreamingOutput outputExportFile(final String output) {
		return new StreamingOutput() {
			public void write(OutputStream outputStream) throws IOException {
				// The PrintStream flushes automatically and is not closed here, so the container
				// keeps control of the output stream.
				PrintStream printer = new PrintStream(outputStream, true, "UTF-8");
				printer.print(output);
			}
		};

	}

	public static String escapeXML(String input) {
		// The "&" is replaced first so the entities added next are not escaped again: "a<b&c"
		// becomes "a&lt;b&amp;c". Quote characters are left unchanged.
		String result = input.replace("&", "&amp;");
		result = result.replace("<", "&lt;");
		result = result.replace(">", "&gt;");
		return result;
	}
}
