package com.ibm.casemgmt.asa.notification.config;

import com.ibm.casemgmt.asa.notification.util.EnhancedProperties;
import com.ibm.casemgmt.asa.notification.util.J2CAuthAlias;
import com.ibm.websphere.security.NotImplementedException;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

/**
 *  Case Manager notification service configuration
 *
 */
public class NotificationConfiguration {
	private static Logger logger = Logger.getLogger(NotificationConfiguration.class);
	
	// define keys in NotificationService.properties file
	private static final String NOTIFICATION_MODE = "NOTIFICATION_MODE";
	private static final String P8_URI = "P8_URI";
	private static final String P8_DOMAIN = "P8_DOMAIN"; 
	/**
	 * This key is spelled with a lowercase "p8_" prefix, unlike P8_URI and P8_DOMAIN, and it is
	 * looked up exactly as written here.
	 */
	private static final String P8_ALIAS = "p8_ALIAS";
	private static final String P8_CONNECTION_POINT_NAME = "p8_CONNECTION_POINT_NAME";
	private static final String DELETE_EXPIRED_NOTIFICATION = "DELETE_EXPIRED_NOTIFICATION";
	private static final String DELETE_MODE = "DELETE_MODE";
		
	private static final String SMTP_HOST = "SMTP_HOST";
	private static final String SMTP_PORT = "SMTP_PORT";
	private static final String SSL_ENABLED = "SSL_ENABLED";
	private static final String EMAIL_ALIAS = "EMAIL_ALIAS";
	private static final String EMAIL_NOTIFICATION_TYPE_LIST = "EMAIL_NOTIFICATION_TYPE_LIST";
	private static final String EMAIL_ADDRESS_SOURCE = "EMAIL_ADDRESS_SOURCE";
	private static final String EMAIL_ADDRESS_CUSTOM_PROPERTY = "EMAIL_ADDRESS_CUSTOM_PROPERTY";
	
	// define source
	public static final String SOURCE_LDAP = "LDAP";
	/**
	 * This value contains a space. Source lists are split on commas without trimming, so an entry
	 * must match it apart from case and have no padding around the commas.
	 */
	public static final String SOURCE_USER_PREFERENCE = "USER PREFERENCE";
	public static final String SOURCE_RECEIVER = "RECEIVER";
	public static final String SOURCE_CUSTOM_PROPERTY = "CUSTOM_PROPERTY";
	
	public static final String NOTIFICATION_MODE_NATIVE = "NATIVE";
	public static final String NOTIFICATION_MODE_EMAIL = "EMAIL";
	public static final String NOTIFICATION_MODE_BOTH = "BOTH";
	
	public static final String DELETE_MODE_SOFT = "SOFT";
	public static final String DELETE_MODE_HARD = "HARD";
	// define the default value.
    private static final String DEFAULT_EMAIL_ADDRESS_SOURCE = SOURCE_RECEIVER;
    private static final String DEFAULT_NOTIFICATION_MODE = NOTIFICATION_MODE_NATIVE;
	private static final boolean DEFAULT_DELETE_EXPIRED_NOTIFICATION = false;
	private static final String DEFAULT_DELETE_MODE = DELETE_MODE_SOFT;
	private static final boolean DEFAULT_SSL_ENABLED = false;
	
	// define properties
	private static final EnhancedProperties PROPERTIES;

	private static J2CAuthAlias p8AuthAlias;
	private static J2CAuthAlias emailAuthAlias;
	

	static {
		PROPERTIES = new EnhancedProperties();
		logger.debug("Start loading notification service configuration...");
		URL configFileURL = NotificationConfiguration.class.getClassLoader().getResource("NotificationService.properties");
		if (null == configFileURL) {
			String errmsg = "Cannot find NotificationService.properties.";
			logger.error(errmsg);
			throw new RuntimeException(errmsg);
		}

		try {
			// getFile() returns the path percent-encoded, so a space shows up as "%20". Decoding
			// turns it back into a path that File can open. The resource must be a plain file on
			// disk.
			String fileName = URLDecoder.decode(configFileURL.getFile(), "UTF-8");
			logger.info("NotificationService.properties fileName: "+fileName);
			File configFile = new File(fileName);
			 	
		    PROPERTIES.load(configFile);
			// Missing alias keys fall back to "CFMP8" and "CFMEmail". The alias objects are built
			// once here, and credentials are read from them on each getter call.
			String alias = PROPERTIES.getProperty(P8_ALIAS, "CFMP8");
			p8AuthAlias = new J2CAuthAlias(alias);

			String alias1 = PROPERTIES.getProperty(EMAIL_ALIAS, "CFMEmail");
			emailAuthAlias = new J2CAuthAlias(alias1);
		} catch (Exception e) {
			String errmsg = "Failed to load NotificationService.properties.";
			logger.error(errmsg);
			logger.error(e);
			
            throw new RuntimeException(errmsg);
		} 
		
		logger.debug("Exit loading notification service configuration.");

	}

	
	private NotificationConfiguration() {
	}

	/**
	 * Get notification mode.
	 */
	public static String getNotificationMode() {
		String prop = PROPERTIES.getProperty(NOTIFICATION_MODE);
        if (prop == null || prop.trim().length() == 0) {
            prop = DEFAULT_NOTIFICATION_MODE;
        }

        return prop;
	}
	
	
	/**
	 * Get Enterprise Content Engine server URI.
	 */
	public static String getP8Uri() {
		return PROPERTIES.getProperty(P8_URI);
	}
	
	/**
	 * Get P8 domain name.
	 */
	public static String getP8Domain() {
		return PROPERTIES.getProperty(P8_DOMAIN);
	}
	
	/**
	 * Get credentials to connect to P8, which are stored to WebSphere J2C auth alias.
	 */
	public static PasswordCredential getP8Credentials() throws LoginException, NotImplementedException {
		return p8AuthAlias.getCredentials();
	}
	
	/**
	 * Get connection point name in P8 PE
	 */
	public static String getP8ConnectionPointName() {
		return PROPERTIES.getProperty(P8_CONNECTION_POINT_NAME);
	}
	
	/**
	 * Get flag indicating if expired notifications should be deleted.
	 * If this value is empty, set to false. 
	 */
	public static boolean getDeleteExpiredNotification() {
		String prop = PROPERTIES.getProperty(DELETE_EXPIRED_NOTIFICATION);
		if (prop == null || prop.trim().length() == 0) {
			return DEFAULT_DELETE_EXPIRED_NOTIFICATION; 
		} else {
			return Boolean.parseBoolean(prop);
		}
	}
	
	/**
	 * Get delete mode when deleting notifications. 
	 * Allowed values are SOFT and HARD; if the value is empty, then return SOFT as default value.
	 */
	public static String getDeleteMode() {
		String prop = PROPERTIES.getProperty(DELETE_MODE);
		if (prop == null || prop.trim().length() == 0) {
			prop = DEFAULT_DELETE_MODE;
		}

		return prop;
	}
	
	
	/**
	 * Returns null when the key is absent. MailServiceFactory picks the PE mail service when this
	 * is blank.
	 */
	public static String getSMTPHost() {
		String prop = PROPERTIES.getProperty(SMTP_HOST);
		
		return prop;
	}
	
	public static String getSMTPPort() {
		String prop = PROPERTIES.getProperty(SMTP_PORT);
		
		return prop;
	}
	
	/**
	 * Parsed the same way as DELETE_EXPIRED_NOTIFICATION, so " true" gives false.
	 */
	public static boolean getSSLEnabled() {
		String prop = PROPERTIES.getProperty(SSL_ENABLED);
		if (prop == null || prop.trim().length() == 0) {
			return DEFAULT_SSL_ENABLED; 
		} else {
			return Boolean.parseBoolean(prop);
		}
	}
	
	/**
	 * Get credentials for email, which are stored to WebSphere J2C auth alias.
	 */
	public static PasswordCredential getEmailCredentials() throws LoginException, NotImplementedException {
		return emailAuthAlias.getCredentials();
	}
	
	/**
	 * Get types of notification which should be sent with email. 
	 */
	public static List<String> getEmailNotificationTypeList() {
		String prop = PROPERTIES.getProperty(EMAIL_NOTIFICATION_TYPE_LIST);
		if (prop == null || prop.length() == 0) {
			return null; 
		} else {
			return Arrays.asList(prop.split(","));
		}
	}
	
	
	/**
	 * Get email address source which indicates if email address get from receiver, user preference, LDAP or custom property setting.
	 */
	public static List<String> getEmailAddressSource() {
		String prop = PROPERTIES.getProperty(EMAIL_ADDRESS_SOURCE);
		if (prop == null || prop.trim().length() == 0) {
			prop = DEFAULT_EMAIL_ADDRESS_SOURCE;
		}
		
		return Arrays.asList(prop.split(","));

	}
	
	public static String getEmailAddressCustomProperty() {
		return PROPERTIES.getProperty(EMAIL_ADDRESS_CUSTOM_PROPERTY);
	}
}
