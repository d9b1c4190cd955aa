/*
 * Sends one HTML email with a single file attachment over SMTP through JavaMail. The constructor
 * only stores the server host, port, SSL flag and optional credentials. Each sendEmail call builds
 * a fresh Session through createEmailSession, then builds a two-part multipart message (HTML body
 * first, attachment second) and passes it to Transport.send. Any failure is logged and rethrown,
 * so the caller always learns that the mail was not sent.
 */
package com.ibm.casemgmt.asa.ii.meetingnotes;

import com.ibm.casemgmt.asa.util.ASALogger;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.resource.spi.security.PasswordCredential;

import org.apache.log4j.Logger;

/**
 * This class is to process the Email sending
 * 
 *
 */
public class EmailSender {
    protected final Logger logger = Logger.getLogger(EmailSender.class);

	/**
	 * The port is kept as text. createEmailSession uses it both as the socket factory port and,
	 * when it is non-empty, as the SMTP port.
	 */
	private String smtpHost;
	private String smtpPort;
	private boolean sslEnabled;
	/**
	 * A null value means the session is created without SMTP authentication.
	 */
	private PasswordCredential credentials;
    
    /**
     * Constructor
     * 
     * @param smtpHost
     * @param smtpPort
     * @param sslEnabled
     * @param credentials
     */
    public EmailSender(String smtpHost, String smtpPort, boolean sslEnabled, PasswordCredential credentials) { 
    	// The credentials are left out of the entry log, so the password is never written to it.
    	ASALogger.entering(logger, "EmailSender", "EmailSender", new Object[] {"smtpHost", smtpHost, "smtpPort", smtpPort, "sslEnabled", sslEnabled}); 
    	this.smtpHost = smtpHost;
		this.smtpPort = smtpPort;
		this.sslEnabled = sslEnabled;
    	this.credentials = credentials;
    	ASALogger.exiting(logger, "EmailSender", "EmailSender"); 
    }

    public void sendEmail(String subject, String from, String toList, String body, byte[] attContent, String attachmentFileName, String mimeTypeAttachment) throws Exception {
    	ASALogger.entering(logger, "EmailSender", "sendEmail", new Object[] {"subject", subject, "from", from, "toList", toList, "body", body, "attContent", attContent, "attachmentFileName", attachmentFileName, "mimeTypeAttachment", mimeTypeAttachment}); 
        try {        	
        	Session session = createEmailSession();
	        MimeMessage msg = new MimeMessage(session);
	        msg.setFrom (new InternetAddress(from));
	        msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toList));
	        // Passing a charset makes JavaMail encode non-ASCII subject text instead of sending
	        // raw bytes.
	        msg.setSubject(subject,"UTF-8");	        
	        msg.setSentDate(new Date());
	                    
	        // The order of the parts matters: the first part is the readable body and the second
	        // is the attachment.
	        Multipart mp = new MimeMultipart();	        
	        
            MimeBodyPart contentPart = new MimeBodyPart();
			contentPart.setText(body);
			// setText marks the part as text/plain. This header must come after setText to switch
			// the type to text/html; done in the opposite order, setText would reset the type.
			contentPart.setHeader("Content-Type", "text/html");
			mp.addBodyPart(contentPart);

	        // Part two is attachment
			MimeBodyPart messageBodyPart = new MimeBodyPart(); 
	        // The MIME type comes from the caller, for example "application/pdf" for the generated
	        // minutes, and it becomes the attachment's Content-Type.
	        ByteArrayDataSource dataSource = new ByteArrayDataSource(attContent, mimeTypeAttachment); 	        
	        
			messageBodyPart.setDataHandler(new DataHandler(dataSource));	       
	        messageBodyPart.setFileName(attachmentFileName);	        
	        mp.addBodyPart(messageBodyPart);
	        msg.setContent(mp);	        
	        
	        // This recomputes the message headers from the assembled multipart structure before
	        // the message is handed to the transport.
	        msg.saveChanges();
	        
	        // The static send opens a connection with the session's properties and authenticator,
	        // delivers the message, and closes the connection.
	        Transport.send(msg);
	        ASALogger.debug(logger, "Email has sent!");
        } 
        catch (Exception ex) {
        	ASALogger.error(logger, "Exception", ex);
        	throw ex;
        }  
        ASALogger.exiting(logger, "EmailSender", "sendEmail");
    }
        
    /**
     * Builds SMTP properties from the stored fields. Session.getInstance returns a new session
     * rather than the shared default, so the settings of different senders never mix.
     */
    private Session createEmailSession() {    	
    	ASALogger.entering(logger, "EmailSender", "createEmailSession", new Object[] {});	
	    Properties properties= new Properties();
	    properties.put("mail.smtp.host", smtpHost);
	    // With SSL on, the SSL socket factory connects on this port. Without SSL, the setting has
	    // no factory class to act on.
	    properties.put("mail.smtp.socketFactory.port", smtpPort);
        if (sslEnabled) {
        	properties.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");	
        	// This makes the TLS handshake also check that the server certificate matches
        	// smtpHost.
        	properties.put("mail.smtp.ssl.checkserveridentity", "true");
        }
        // An empty port leaves mail.smtp.port unset, so JavaMail falls back to its SMTP default of
        // 25.
        if (smtpPort.length() > 0 ) {
        	properties.put("mail.smtp.port", smtpPort);
        }
 	    
        Authenticator authenticator = null;
        // Authentication is switched on only when credentials exist. Otherwise the authenticator
        // stays null and JavaMail never asks for a login.
        if (credentials != null) {
            properties.put("mail.smtp.auth", "true");  
            authenticator = new Authenticator() {
    	        protected PasswordAuthentication getPasswordAuthentication() {	            
    	        	// The password is held as a char array and turned into a String each time the
    	        	// session asks for authentication.
    	        	return new PasswordAuthentication(credentials.getUserName(), new String(credentials.getPassword()));
    	        }
    	    };
        }
	    Session session = Session.getInstance(properties, authenticator);
	    ASALogger.debug(logger, "session=" + session); 
	    ASALogger.exiting(logger, "EmailSender", "createEmailSession");	
	    return session;
	}
}
