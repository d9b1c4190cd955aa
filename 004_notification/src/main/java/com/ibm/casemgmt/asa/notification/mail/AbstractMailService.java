/*
 * Turns a notification JSON object and a list of P8 users into one email and sends it; subclasses
 * decide only how the mail Session is made. sendMessage first checks the receivers and the
 * notification-type filter in isSent. It then gets a Session from createMailSession, and
 * buildMessage works out each receiver's address from the configured sources and builds a UTF-8
 * multipart message. Most failures are logged and end with no mail rather than an exception; only
 * the credential exceptions from createMailSession reach the caller.
 */
package com.ibm.casemgmt.asa.notification.mail;

import com.filenet.api.security.User;
import com.ibm.casemgmt.asa.notification.config.NotificationConfiguration;
import com.ibm.casemgmt.asa.notification.model.ClassPropertyDefinition;
import com.ibm.casemgmt.asa.notification.p8.P8ConnectionPool;
import com.ibm.casemgmt.asa.notification.util.ASALogger;
import com.ibm.websphere.security.NotImplementedException;

import filenet.vw.api.VWSession;
import filenet.vw.api.VWUserInfo;

import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.security.auth.login.LoginException;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

public abstract class AbstractMailService {
	
	protected final Logger logger = Logger.getLogger(AbstractMailService.class);

	protected AbstractMailService() {
		
	}
	
	/**
	 * Returns the Session used for sending; a null return makes sendMessage skip the mail without
	 * any error.
	 */
	protected abstract Session createMailSession() throws NotImplementedException, LoginException;
	
	//Get email address list
	private String getEmailAddressList(JSONObject notificatoinObj, List<User> receivers) {
		ASALogger.entering(logger, AbstractMailService.class.getSimpleName(), "getEmailAddressList", 
				new Object[] {"notificatoinObj", notificatoinObj, "receivers", receivers});
		
		if (receivers == null || receivers.size() == 0) {
			return "";
		}
		
		List<String> sourceList = NotificationConfiguration.getEmailAddressSource();
		
		StringBuffer addressListBuffer = new StringBuffer();

		// For each receiver the sources are tried in configured order and the first non-empty
		// address wins. For example, with EMAIL_ADDRESS_SOURCE set to "USER PREFERENCE,LDAP", a
		// user with no process engine email but an LDAP email gets the LDAP one. A receiver that
		// gets no address from any source is left out.
		for (int i = 0; i < receivers.size(); i++) {
			User user = receivers.get(i);
			String to = null;
			
			// Each entry is matched ignoring case but is not trimmed, so an entry with spaces
			// around the comma matches no branch and is skipped like an unknown source.
			for (String source : sourceList) {

				if (source.equalsIgnoreCase(NotificationConfiguration.SOURCE_USER_PREFERENCE)) {
					// get email from P8 PE user preference
					to = getEmailByUserPreference(user.get_ShortName());
					if (null == to || 0 >= to.length())
						continue;

				} else if (source.equalsIgnoreCase(NotificationConfiguration.SOURCE_LDAP)) {
					// get email from P8 LDAP
					to = user.get_Email();
					if (null == to || 0 >= to.length())
						continue;

				} else if (source.equalsIgnoreCase(NotificationConfiguration.SOURCE_CUSTOM_PROPERTY)) {
					// get email from custom property setting
					to = getEmailByCustomProperty(notificatoinObj);
					if (null == to || 0 >= to.length())
						continue;

				} else if (source.equalsIgnoreCase(NotificationConfiguration.SOURCE_RECEIVER)) {
					// use the receiver's short name as email address
					to = user.get_ShortName();
					if (null == to || 0 >= to.length())
						continue;

				} else
					continue;

				// Reached only when the current source gave a non-empty address, which ends the
				// search for this receiver.
				break;
			}

			if(to != null && to.length() > 0) {
				if (i > 0)
					addressListBuffer.append(",");
				addressListBuffer.append(to);
			}
			
		}
		ASALogger.debug(logger, "addressListBuffer: "+addressListBuffer.toString());
		
		ASALogger.exiting(logger, AbstractMailService.class.getSimpleName(), "getEmailAddressList");
		return addressListBuffer.toString();
	}
	
	/**
	 * Returns null when no receiver has an address or when any building step throws; sendMessage
	 * treats null as nothing to send.
	 */
	protected final MimeMessage buildMessage(Session session, JSONObject notificationObj, List<User> receivers) {
		ASALogger.entering(logger, AbstractMailService.class.getSimpleName(), "buildMessage", 
				new Object[] {"session", session, "notificationObj", notificationObj, "receivers", receivers});

		//Get email address list. If email address list is empty, skip send as below.
		String emailAddressList = getEmailAddressList(notificationObj, receivers);
		if(emailAddressList.length() == 0)
			return null;
		
		MimeMessage msg = new MimeMessage(session);

		String subject = null;

		try {
			// Set sender
			if (!notificationObj.isNull(ClassPropertyDefinition.Notification.Sender.Name)) {
				// The sender is set only when the field is present and non-empty; otherwise no
				// From address is set here.
				String from = notificationObj.getString(ClassPropertyDefinition.Notification.Sender.Name);
				if (from != null && from.length() > 0)
					msg.setFrom(new InternetAddress(from));
			}

			// Set recipients.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(emailAddressList));
			ASALogger.debug(logger, "Ready to send email to : "+emailAddressList);
			
			// Set subject
			if (!notificationObj.isNull(ClassPropertyDefinition.Notification.Subject.Name)) {
				subject = notificationObj.getString(ClassPropertyDefinition.Notification.Subject.Name);
				if (subject != null)
					msg.setSubject(subject, "UTF-8");
			}
			
			// Set sending date
			msg.setSentDate(new Date());

			// Set parts
			Multipart multipart = new MimeMultipart();
			
			// Set Content and body
			if (!notificationObj.isNull(ClassPropertyDefinition.Notification.Content.Name)) {
				MimeBodyPart mbp = new MimeBodyPart();
				String content = notificationObj.getString(ClassPropertyDefinition.Notification.Content.Name);
				mbp.setText(content != null ? content : "", "UTF-8");
				// The text is first set as plain text, and this header then replaces its
				// Content-Type so mail clients show the content as HTML in UTF-8.
				mbp.setHeader("Content-Type", "text/html; charset=UTF-8");

				multipart.addBodyPart(mbp);
			} else {
				MimeBodyPart mbp = new MimeBodyPart();
				mbp.setText("", "UTF-8");
				multipart.addBodyPart(mbp);
			}
			// When the notification has no content, the multipart is attached with one empty body part.
			msg.setContent(multipart);

		} catch (Exception e) {
			// Any failure here, including an address list that InternetAddress cannot parse, is
			// logged and becomes a null message.
			ASALogger.error(logger, "Exception", e);
			ASALogger.debug(logger, "Failed to send mail for notification : "+subject);
			return null;
		}
		
		ASALogger.debug(logger, "msg : "+msg);
		ASALogger.exiting(logger, AbstractMailService.class.getSimpleName(), "buildMessage");
		
		return msg;
		
	}
	
	/**
	 * Consider to filter by notification type, and decide if need to send mail.
	 */
	protected final boolean isSent(JSONObject notificationObj) {
		ASALogger.entering(logger, AbstractMailService.class.getSimpleName(), "isSent", 
				new Object[] {"notificationObj", notificationObj});
		
		// An empty or unset EMAIL_NOTIFICATION_TYPE_LIST lets every notification through.
		// Otherwise the type must equal one list entry exactly, with case and spaces counted.
		List<String> emailNotificationTypeList = NotificationConfiguration.getEmailNotificationTypeList();
		if (emailNotificationTypeList != null && emailNotificationTypeList.size() > 0) {
			String notificationType = null;
			try {
				notificationType = notificationObj.getString(ClassPropertyDefinition.Notification.NotificationType.Name);
				if (null == notificationType)
					return false;
			} catch (JSONException ex) {
				// A notification with no type field cannot pass a configured filter, so it is not
				// mailed.
				return false;
			}

			if (!emailNotificationTypeList.contains(notificationType)) {
				try {
					ASALogger.debug(logger, "According to the configuration, the notification : "
							+ notificationObj.getString(ClassPropertyDefinition.Notification.Subject.Name)
							+ " cannot be sent with email.");
				} catch (JSONException ex) {
					ASALogger.debug(logger, ex.toString());
				}

				return false;
			}
		}

		ASALogger.exiting(logger, AbstractMailService.class.getSimpleName(), "isSent");
		return true;

	}
	
	/**
	 * Sending errors are logged and swallowed, so callers cannot tell whether the mail went out;
	 * LoginException and NotImplementedException from createMailSession still propagate.
	 */
	public final void sendMessage(JSONObject notificationObj, List<User> receivers) throws LoginException, NotImplementedException {
		ASALogger.entering(logger, AbstractMailService.class.getSimpleName(), "sendMessage", 
				new Object[] {"notificationObj", notificationObj, "receivers", receivers});
		
		//Check receivers, and consider to filter by notification type to decide if need to send mail.
		if (receivers != null && receivers.size() > 0 && isSent(notificationObj)) {
			// Create Session
			Session session = createMailSession();
			if (null != session) {
				//Build message
				MimeMessage message = buildMessage(session, notificationObj, receivers);
				if (null != message) {
					//Send mail
					try {
						Transport.send(message);

					} catch (MessagingException e) {
						try {
							ASALogger.debug(logger, "Faild to send mail for notification : "+notificationObj.getString(ClassPropertyDefinition.Notification.Subject.Name));
						} catch (JSONException ex) {
							ASALogger.debug(logger, ex.toString());
						}
						ASALogger.error(logger, "MessagingException", e);
						
					}
				}
			}
		}
		
		ASALogger.exiting(logger, AbstractMailService.class.getSimpleName(), "sendMessage");
		
	}
	
	/**
	 * The configured EMAIL_ADDRESS_CUSTOM_PROPERTY names a key of the notification object, and
	 * that key's value is used as the address. An unset name or a missing key gives null, which
	 * makes the caller try its next source.
	 */
	protected final String getEmailByCustomProperty(JSONObject notificationObj) {
		ASALogger.entering(logger, AbstractMailService.class.getSimpleName(), "getEmailByCustomProperty", 
				new Object[] {"notificationObj", notificationObj});
		
		String customProperty = NotificationConfiguration.getEmailAddressCustomProperty();
		if (customProperty != null && customProperty.length() != 0) {
			try {
				String email = notificationObj.getString(customProperty);
				ASALogger.debug(logger, "email="+email);
				
				ASALogger.exiting(logger, AbstractMailService.class.getSimpleName(), "getEmailByCustomProperty");
				return email;
			} catch (JSONException e) {
				ASALogger.error(logger, "JSONException", e);
				return null;
			}
		} else {
			return null;
		}
	}
	
	protected final String getEmailByUserPreference(String userName) {
		ASALogger.entering(logger, AbstractMailService.class.getSimpleName(), "getEmailByUserPreference", 
				new Object[] {"userName", userName});
		
		VWSession vwSession = null;
		try {
			// A process engine session is borrowed from the pool and handed back in finally on
			// every path, including the early return and the case where borrowing gave null.
			vwSession = P8ConnectionPool.getVWSession();
			if (vwSession != null) {
				// Looks the user up by short name; a missing user or any error gives null, so the
				// caller moves on to the next configured source.
				VWUserInfo userInfo = vwSession.fetchUserInfo(userName);
				if (null != userInfo) {
					return userInfo.getEMailAddress();
				}
			}

		} catch (Exception ex) {
			ASALogger.error(logger, "Exception", ex);
		} finally {
			P8ConnectionPool.returnPool(vwSession);
		}
		
		ASALogger.exiting(logger, AbstractMailService.class.getSimpleName(), "getEmailByUserPreference");
		return null;
	}

}
