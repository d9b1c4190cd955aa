/*
 * Supplies property metadata for notifications. It holds a table of the PropertyField constants
 * declared on ClassPropertyDefinition.Notification, built once when the class loads. It also keeps
 * a cache of repository property descriptions per object store and class, loaded on first use
 * through a connection opened with the configured P8 URI, domain and credentials.
 */
package com.ibm.casemgmt.asa.notification.model;

import com.filenet.api.collection.PropertyDescriptionList;
import com.filenet.api.core.Connection;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.meta.ClassDescription;
import com.filenet.api.meta.PropertyDescription;
import com.filenet.api.util.UserContext;
import com.ibm.casemgmt.asa.notification.config.NotificationConfiguration;
import com.ibm.casemgmt.asa.notification.util.ASALogger;
import com.ibm.websphere.security.NotImplementedException;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

public class PropertyBasedDefinition {
	private static Logger logger = Logger.getLogger(PropertyBasedDefinition.class);

	/**
	 * Built during class initialisation. If reflection fails, the error is only logged and the map
	 * may be empty or partial.
	 */
	public static final Map<String, PropertyField> nativePropertyFieldMap = getPropertyFieldMap(ClassPropertyDefinition.Notification.class);

	/**
	 * Cache keyed by 'objectStore|className'; it is read and written only inside the synchronized
	 * getPropDescMap, which keeps access to this HashMap serialised.
	 */
	private static Map<String, Map<String, PropertyDescription>> propDescMaps = new HashMap<String, Map<String, PropertyDescription>>();

	/**
	 * Collects the PropertyField constants of the given class, keyed by both
	 * name and symbolic name.
	 * 
	 * @param clazz
	 * @return
	 */
	public static Map<String, PropertyField> getPropertyFieldMap(Class clazz) {
		ASALogger.entering(logger, "Notification", "getPropertyFieldMap", new Object[]{"clazz", clazz});
		
		Map<String, PropertyField> propertyFieldMap = new HashMap<String, PropertyField>();

		try {
			// An instance is created so that field.get works for instance fields as well as static
			// ones. This needs an accessible no-argument constructor; otherwise the exception is
			// logged and an empty map is returned.
			Object instance = clazz.newInstance();

			Field[] fields = clazz.getFields();

			for (Field field : fields) {
				Object obj = field.get(instance);
				if (obj instanceof PropertyField) {
					PropertyField propertyField = (PropertyField) obj;
					// Each field is entered under both its Name and its SymbolicName, so lookups
					// accept either form. When the two are equal only one entry results, and a
					// later field with a clashing key replaces an earlier one.
					propertyFieldMap.put(propertyField.Name, propertyField);
					propertyFieldMap.put(propertyField.SymbolicName, propertyField);
				}
			}

		} catch (Exception ex) {
			ASALogger.error(logger, "Exception", ex);
		}

		ASALogger.debug(logger, "propertyFieldMap: " + propertyFieldMap);
		ASALogger.exiting(logger, "Notification", "getPropertyFieldMap");
		
		return propertyFieldMap;
	}

	/**
	 * This method returns the property definitions, keyed with the property's
	 * symbolic name.
	 * 
	 * @throws LoginException
	 * 
	 * @throws NotImplementedException
	 */
	public synchronized static Map<String, PropertyDescription> getPropDescMap(String osName, String className) throws LoginException, NotImplementedException {
		ASALogger.entering(logger, "PropertyBasedDefinition", "getPropDescMap", new Object[]{"osName", osName, "className", className});
		
		// For example, store 'OS1' and class 'CmAsaNotification' give the key
		// 'OS1|CmAsaNotification'.
		String key = osName + '|' + className;
		Map<String, PropertyDescription> propDescMap = propDescMaps.get(key);
		if (propDescMap == null) {
			if (logger.isDebugEnabled()) {
				ASALogger.debug(logger, "Loading properties for " + className + " from store " + osName);
			}
			propDescMap = new HashMap<String, PropertyDescription>();

			String uri = NotificationConfiguration.getP8Uri();
			Connection conn = Factory.Connection.getConnection(uri);
			PasswordCredential pc = NotificationConfiguration.getP8Credentials();
			Subject p8ConfigUserSubject = UserContext.createSubject(conn,
					pc.getUserName(), new String(pc.getPassword()), null);
			// The configured user's subject is pushed for the fetch and popped in finally, which
			// keeps the thread's UserContext stack balanced even when the fetch fails. If no
			// subject is created, an empty map is returned and nothing is cached.
			if (p8ConfigUserSubject != null) {
				UserContext.get().pushSubject(p8ConfigUserSubject);

				try {
					Domain domain = Factory.Domain.getInstance(conn, NotificationConfiguration.getP8Domain());
					ObjectStore os = Factory.ObjectStore.getInstance(domain, osName);

					ClassDescription cd = Factory.ClassDescription
							.fetchInstance(os, className, null);
					PropertyDescriptionList propList = cd
							.get_PropertyDescriptions();
					Iterator iter = propList.iterator();
					while (iter.hasNext()) {
						PropertyDescription pd = (PropertyDescription) iter
								.next();
						// Keeps only properties that are neither system-generated, system-owned
						// nor hidden, keyed by symbolic name.
						if (!pd.get_IsSystemGenerated()
								&& !pd.get_IsSystemOwned()
								&& !pd.get_IsHidden()) {
							propDescMap.put(pd.get_SymbolicName(), pd);
						}
					}
					// The map is cached only after a successful fetch, so a failure returns an
					// empty map and the next call tries again.
					propDescMaps.put(key, propDescMap);
				} catch (Exception e) {
					ASALogger.error(logger, "Exception", e);
				} finally {
					UserContext.get().popSubject();
				}
			}
		}

		ASALogger.debug(logger, "propDescMap: " + propDescMap);
		ASALogger.exiting(logger, "PropertyBasedDefinition", "getPropDescMap");
		
		return propDescMap;
	}
}
