/*
 * Unchecked, so API methods throw it without declaring it. The text is fixed at construction in
 * the JVM's default locale, and the categories are kept in an EnumSet.
 */
package com.ibm.casemgmt.api.exception;

import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.intgimpl.messages.Message;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * A failure of the case management API. Its text is the message (key and arguments) rendered from
 * the message bundle with its display key; it also carries the categories of the failure.
 */
public class CaseMgmtException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Duplicate categories collapse into one, and iteration follows the enum's declaration order.
	 */
	private final Set<ErrorCategory> categories = EnumSet.noneOf(ErrorCategory.class);

	public CaseMgmtException(Message message, Throwable cause, ErrorCategory... categories)
	{
		super(message.getFormattedTextWithDisplayKey(Locale.getDefault()), cause);
		// Null entries in the varargs are skipped. With no categories given, hasCategory returns
		// false for every category.
		for (ErrorCategory category : categories)
			if (category != null)
				this.categories.add(category);
	}

	public boolean hasCategory(ErrorCategory category)
	{
		return categories.contains(category);
	}

	/**
	 * The text that best tells what went wrong: the localized message, or the exception's name
	 * when it has none.
	 */
	public static String getEffectiveExceptionMessage(Throwable t)
	{
		String msg = t.getLocalizedMessage();
		// An empty message counts as none. For example, a NullPointerException with no message
		// gives its toString, which is its class name.
		return (msg == null || msg.length() == 0) ? t.toString() : msg;
	}
}
