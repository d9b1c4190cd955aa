/*
 * Shared string constants for case management code, including the API logger category and a
 * read-only list of prefixes kept as disallowed.
 */
package com.ibm.casemgmt.intgimpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CaseMgmtConstants {
    public static final String LOGGER_API = "com.ibm.casemgmt.api";
    public static final String PROPERTY_JAVA_IO_TEMPDIR = "java.io.tmpdir";
    
    public static final String EMPTY_STRING = "";
    public static final String UNDERSCORE = "_";
    public static final String EMPTY_CASES = "*** EMPTY ***";

    private static final String[] DISALLOWED_PREFIXES_ARRAY = {"CM", "DITA", "RM", "EDM", "EDISC", "ICC", "VWV"};
    /**
     * Wrapped as unmodifiable, so callers cannot change the shared list through this reference.
     */
    public static final List<String> DISALLOWED_PREFIXES = Collections.unmodifiableList(Arrays.asList(DISALLOWED_PREFIXES_ARRAY));
}
