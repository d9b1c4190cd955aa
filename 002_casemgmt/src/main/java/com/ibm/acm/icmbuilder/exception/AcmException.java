/*
 * Checked exception for the solution builder's own services, carrying a message and an optional
 * cause. The lock check passes a null cause for a malformed entry.
 */
package com.ibm.acm.icmbuilder.exception;

/**
 * An error of the solution builder's own services (for example reading a solution's locks).
 */
public class AcmException extends Exception
{
	private static final long serialVersionUID = 1L;

	public AcmException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
