package com.ibm.casemgmt.asa.notification.mail;

import com.ibm.casemgmt.asa.notification.config.NotificationConfiguration;
import com.ibm.casemgmt.asa.notification.util.ASALogger;
import com.ibm.websphere.security.NotImplementedException;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

public class GeneralMailService extends AbstractMailService {
	
	protected final Logger logger = Logger.getLogger(GeneralMailService.class);

	GeneralMailService() {
		super();
		
	}
	
	/**
	 * Properties rejects null values, so SMTP_HOST and SMTP_PORT must both be set whenever this
	 * service is used. Each call makes a new session from the current settings.
	 */
	@Override
	protected Session createMailSession() throws LoginException, NotImplementedException {
		ASALogger.entering(logger, GeneralMailService.class.getSimpleName(), "createMailSession");
		
		Properties properties = new Properties();
		// Set SMTP host, port and socket factory
		properties.put("mail.smtp.host", NotificationConfiguration.getSMTPHost());
		properties.put("mail.smtp.socketFactory.port", NotificationConfiguration.getSMTPPort());
		if (NotificationConfiguration.getSSLEnabled()) {
			properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			properties.put("mail.smtp.ssl.checkserveridentity", "true");
		}
		String port = NotificationConfiguration.getSMTPPort();
		if (port != null && port.length() > 0)
		    properties.put("mail.smtp.port", port);

		// Set the user name and pwd.
        PasswordCredential pc = NotificationConfiguration.getEmailCredentials();
        final String loginUser = pc.getUserName();
        // getPassword() gives a char array, which is turned into a String for the authenticator.
        final String loginPwd = new String(pc.getPassword());

		
		// Set authentication information
		Authenticator authenticator = null;
		// Authentication is turned on only when both the user name and the password are non-empty.
		// Otherwise the session connects without logging in.
		if (loginUser != null && loginUser.length() > 0
				&& loginPwd != null && loginPwd.length() > 0) {
			properties.put("mail.smtp.auth", "true");
			
			authenticator = new Authenticator() {
				// override method getPasswordAuthentication
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(loginUser, loginPwd);
				}
			};
		}

		// Get Session
		Session session = Session.getInstance(properties, authenticator);
		
		ASALogger.debug(logger, "session: "+session);
		ASALogger.exiting(logger, GeneralMailService.class.getSimpleName(), "createMailSession");

		return session;

	}

}
