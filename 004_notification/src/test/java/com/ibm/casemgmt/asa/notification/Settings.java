/*
 * Gives the tests the store name, application space and seeded case and case type ids. It changes
 * one notification setting in place through reflection and returns the old value, which callers
 * restore. It also fetches a stored object by class and id straight from the content engine, so
 * tests can read properties that the service JSON does not return.
 */
package com.ibm.casemgmt.asa.notification;

import java.lang.reflect.Field;

import com.filenet.api.core.CmAbstractPersistable;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.asa.notification.config.NotificationConfiguration;
import com.ibm.casemgmt.asa.notification.util.EnhancedProperties;

/** Test help: changes a setting of NotificationService.properties for one test, and reads objects back. */
final class Settings
{
	static final String OS = "TOS";
	static final String APP_SPACE = "ClaimsApp";
	static final String CASE_1 = "{6A3C5F10-0000-4000-8000-000000000201}";
	static final String CASE_2 = "{6A3C5F10-0000-4000-8000-000000000202}";
	static final String CASE_TYPE = "{6A3C5F10-0000-4000-8000-000000000101}";

	private Settings()
	{
	}

	/** Sets a key and returns its old value. */
	static String set(String key, String value) throws Exception
	{
		// Reads the private static PROPERTIES of NotificationConfiguration, so a change reaches
		// every service in the JVM that reads settings through it. That is why callers restore the
		// old value.
		Field field = NotificationConfiguration.class.getDeclaredField("PROPERTIES");
		field.setAccessible(true);
		EnhancedProperties properties = (EnhancedProperties) field.get(null);
		String old = properties.getProperty(key);
		properties.setProperty(key, value);
		return old;
	}

	static CmAbstractPersistable fetch(String className, String id)
	{
		// Connects with the configured P8 URI and domain, the same ones the services use, and
		// opens the TOS store.
		ObjectStore os = Factory.ObjectStore.fetchInstance(Factory.Domain.getInstance(
				Factory.Connection.getConnection(NotificationConfiguration.getP8Uri()), NotificationConfiguration.getP8Domain()), OS, null);
		// Fetches by class and id; a missing object throws EngineRuntimeException, as the hard
		// delete test expects.
		return Factory.CmAbstractPersistable.fetchInstance(os, className, new Id(id), null);
	}
}
