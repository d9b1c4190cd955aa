/*
 * Picks the mail sender once and shares it: a non-blank SMTP_HOST gives the direct SMTP service,
 * and otherwise the process engine one is used.
 */
package com.ibm.casemgmt.asa.notification.mail;

import com.ibm.casemgmt.asa.notification.config.NotificationConfiguration;

public class MailServiceFactory {
	
	private static AbstractMailService mailService = null;
	private static final byte[] lock = new byte[] {};
	
	private MailServiceFactory() {
		
	}
	
	public static AbstractMailService getMailService() {
		//Create mail service as necessary 
		if(null == mailService) {
			// The check is repeated under the lock so threads racing on the first call create only
			// one service; later configuration changes do not alter the choice.
			synchronized (lock) {
				if(null == mailService) {
					String smtpHost = NotificationConfiguration.getSMTPHost();
			        if (null != smtpHost && 0 != smtpHost.trim().length())
			        	mailService = new GeneralMailService();
			        else
			        	mailService = new PEMailService();
				}
			}
		}
		
		return mailService;
	}

}
