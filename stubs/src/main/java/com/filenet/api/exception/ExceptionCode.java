// Stand-in for the content engine's com.filenet.api.exception.ExceptionCode (outside code that cannot be had here).
package com.filenet.api.exception;

public final class ExceptionCode
{
	public static final ExceptionCode API_EMPTY_BATCH = new ExceptionCode("API_EMPTY_BATCH", "The batch holds no objects.");
	public static final ExceptionCode API_INVALID_URI = new ExceptionCode("API_INVALID_URI", "The connection URI names no seed: %s");
	public static final ExceptionCode API_PROPERTY_NOT_IN_CACHE = new ExceptionCode("API_PROPERTY_NOT_IN_CACHE", "The property %s is not in the property cache.");
	public static final ExceptionCode E_ACCESS_DENIED = new ExceptionCode("E_ACCESS_DENIED", "Access to %s is denied.");
	public static final ExceptionCode E_BAD_CLASSID = new ExceptionCode("E_BAD_CLASSID", "The class %s is not defined.");
	public static final ExceptionCode E_BAD_VALUE = new ExceptionCode("E_BAD_VALUE", "The value %s is not valid.");
	public static final ExceptionCode E_NOT_AUTHENTICATED = new ExceptionCode("E_NOT_AUTHENTICATED", "The user %s could not be authenticated.");
	public static final ExceptionCode E_NOT_UNIQUE = new ExceptionCode("E_NOT_UNIQUE", "The value %s is not unique.");
	public static final ExceptionCode E_OBJECT_MODIFIED = new ExceptionCode("E_OBJECT_MODIFIED", "The object %s was modified since it was fetched.");
	/**
	 * Only this code has an FNRC-form error id in this stub, and the other codes use their own
	 * names as ids, whereas the content engine gives every code an FNRC id.
	 */
	public static final ExceptionCode E_OBJECT_NOT_FOUND = new ExceptionCode("FNRCE0051", "The object %s was not found.");
	public static final ExceptionCode E_TRANSACTION_FAILURE = new ExceptionCode("E_TRANSACTION_FAILURE", "The transaction failed: %s");
	public static final ExceptionCode E_UNEXPECTED_EXCEPTION = new ExceptionCode("E_UNEXPECTED_EXCEPTION", "Unexpected exception: %s");
	public static final ExceptionCode RETRIEVE_PROPERTY_NOT_DEFINED = new ExceptionCode("RETRIEVE_PROPERTY_NOT_DEFINED", "The property %s is not defined.");
	public static final ExceptionCode RETRIEVE_SQL_SYNTAX_ERROR = new ExceptionCode("RETRIEVE_SQL_SYNTAX_ERROR", "The query has a syntax error near %s.");

	private final String errorId;
	private final String text;

	private ExceptionCode(String errorId, String text)
	{
		this.errorId = errorId;
		this.text = text;
	}

	public String getErrorId()
	{
		return errorId;
	}

	String message(Object[] args)
	{
		return errorId + ": " + (text.contains("%s") ? String.format(text, args.length == 0 ? "" : args[0]) : text);
	}

	public String toString()
	{
		return errorId;
	}
}
