/*
 * Caches resource bundles per bundle name and locale behind one shared instance. ObjectCache.get
 * calls load with a LookupKey on a miss. load asks ResourceBundle.getBundle, and a missing bundle
 * becomes a CacheException.
 */
package com.ibm.casemgmt.intgimpl.messages;

import com.ibm.casemgmt.intgimpl.messages.cache.CacheException;
import com.ibm.casemgmt.intgimpl.messages.cache.ObjectCache;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

/**
 * The message resource bundles, one per bundle name and locale.
 */
public final class ResourceBundleObjectCache extends ObjectCache {

	private static final ResourceBundleObjectCache INSTANCE = new ResourceBundleObjectCache();

	public static final class LookupKey {
		private final String bundleName;
		private final Locale locale;

		public LookupKey(String bundleName, Locale locale) {
			this.bundleName = bundleName;
			this.locale = locale;
		}

		@Override
		public boolean equals(Object o) {
			// equals needs both fields to be non-null. Keys match only on an equal name and an
			// equal locale, so each requested locale is its own entry.
			return o instanceof LookupKey && bundleName.equals(((LookupKey) o).bundleName)
					&& locale.equals(((LookupKey) o).locale);
		}

		@Override
		public int hashCode() {
			return Objects.hash(bundleName, locale);
		}
	}

	private ResourceBundleObjectCache() {
	}

	public static ResourceBundleObjectCache getObjectCache() {
		return INSTANCE;
	}

	@Override
	protected Object load(Object key) throws CacheException {
		// A key that is not a LookupKey fails here with a ClassCastException.
		LookupKey lookupKey = (LookupKey) key;
		try {
			return ResourceBundle.getBundle(lookupKey.bundleName, lookupKey.locale);
		} catch (MissingResourceException e) {
			throw new CacheException("no resource bundle " + lookupKey.bundleName, e);
		}
	}
}
