/*
 * Appends start tags, escaped text and end tags to one buffer. Element names are written as given
 * and nothing checks nesting, so callers must balance the elements themselves.
 */
package com.ibm.casemgmt.intgimpl.messages;

/**
 * Builds an XML fragment element by element. Text is escaped as it is written; toString gives the
 * fragment built so far.
 */
public class XMLTagger {

	private final StringBuilder xml = new StringBuilder();

	public void startElement(String name) {
		xml.append('<').append(name).append('>');
	}

	public void writeText(String text) {
		xml.append(escapeXMLValue(text));
	}

	public void endElement(String name) {
		xml.append("</").append(name).append('>');
	}

	@Override
	public String toString() {
		return xml.toString();
	}

	/**
	 * Escapes the five XML special characters, so the result holds no double quote.
	 */
	public static String escapeXMLValue(String value) {
		// A null value becomes the empty string, so writeText(null) adds nothing.
		if (value == null)
			return "";
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reverses escapeXMLValue.
	 */
	public static String unescapeXMLValue(String value) {
		if (value == null)
			return null;
		// &amp; is replaced last, so an escaped entity stays literal: &amp;lt; becomes &lt;, not
		// <.
		return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}
}
