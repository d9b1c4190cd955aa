/*
 * One static helper resolves the path against this class and returns the resource as text.
 */
package com.ibm.casemgmt.asa.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads a data file shipped on the classpath (a path starting with "/") as UTF-8 text.
 */
public class DataFileReader {

	/**
	 * Returns the whole file, or an empty string when there is no such resource.
	 */
	public static String getData(String path) {
		// A path without a leading / resolves against this class's package; try-with-resources
		// skips closing a null stream.
		try (InputStream in = DataFileReader.class.getResourceAsStream(path)) {
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
