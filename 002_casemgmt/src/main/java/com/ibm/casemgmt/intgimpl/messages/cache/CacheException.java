/*
 * Checked exception that ObjectCache.load throws when an object cannot be produced, keeping the
 * underlying cause.
 */
package com.ibm.casemgmt.intgimpl.messages.cache;

/**
 * An object could not be loaded into a cache.
 */
public class CacheException extends Exception {

	private static final long serialVersionUID = 1L;

	public CacheException(String message, Throwable cause) {
		super(message, cause);
	}
}
