/*
 * Holds the FileNet property mappings for the ASA notification custom class. Each PropertyField
 * pairs a REST-facing name with the symbolic name used in the object store, and the two date
 * fields also get a SimpleDateFormat. The nested Notification class exposes a lookup map of its
 * fields and a synchronized accessor for the object store's property descriptions of
 * CmAsaNotification.
 */
package com.ibm.casemgmt.asa.notification.model;

import com.filenet.api.meta.PropertyDescription;
import com.ibm.websphere.security.NotImplementedException;

import java.text.SimpleDateFormat;
import java.util.Map;

import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

/**
 * Property definitions of the ASA custom object classes.
 *  
 */
public class ClassPropertyDefinition {
	
    protected final Logger logger = Logger.getLogger(ClassPropertyDefinition.class);
    
    public static final String ID = "Id";
    public static final String THIS = "This";

   	/**
     * Maps REST properties to FileNet property names
     */
    public static class Notification extends PropertyBasedDefinition {
    	
        /**
         * Passed to the inherited getPropDescMap below to choose which class's property
         * descriptions are loaded.
         */
        public static final String ClassName = "CmAsaNotification";

        public static final PropertyField Subject  = new PropertyField("Subject", "CmAsaSubject");	    
        public static final PropertyField Sender  = new PropertyField("Sender", "CmAsaSender");
        public static final PropertyField IsRead = new PropertyField("IsRead", "CmAsaIsRead");	 
        public static final PropertyField SentDate = new PropertyField("DateSent", "CmAsaDateSent", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a"));
        public static final PropertyField Content  = new PropertyField("Content", "CmAsaContent");
        public static final PropertyField Priority = new PropertyField("Priority", "CmAsaPriority");
	    public static final PropertyField NotificationType  = new PropertyField("NotificationType", "CmAsaNotificationType");
	    public static final PropertyField Receivers  = new PropertyField("Receivers", "CmAsaReceivers");
	    public static final PropertyField ReceiverRoles  = new PropertyField("ReceiverRoles", "CmAsaReceiverRoles");
        public static final PropertyField IsDeleted = new PropertyField("IsDeleted", "CmAsaIsDeleted");
        /**
         * This field and ExcludedReceivers use the same name on both sides and pass false as a
         * third argument, unlike the other fields.
         */
        public static final PropertyField RetentionPeriod = new PropertyField("RetentionPeriod", "RetentionPeriod", false);
        public static final PropertyField ExpirationDate = new PropertyField("ExpirationDate", "CmAsaExpirationDate", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a"));
		public static final PropertyField ExcludedReceivers  = new PropertyField("ExcludedReceivers", "ExcludedReceivers", false);
		
		/**
		 * Static initializers run in textual order, so every field above, this one included, is
		 * set before nativePropertyFieldMap is built just below. A field declared after that map
		 * would still be null when getPropertyFieldMap runs.
		 */
		public static final PropertyField NotificationOwner = new PropertyField("CmAsaNotificationOwner", "CmAsaNotificationOwner");

        // property fields declared in this class, keyed for lookup
        public static final Map<String,PropertyField> nativePropertyFieldMap = getPropertyFieldMap(Notification.class);

	    /**
	     * get the property descriptors for the "Notification" class.  
	     * @param osName
	     * @return
	     * @throws NotImplementedException
	     * @throws LoginException
	     */
	    public static synchronized Map<String, PropertyDescription> getPropDescMap(String osName) throws NotImplementedException, LoginException {
	    	// Delegates with the fixed class name. The static synchronized modifier locks on
	    	// Notification.class, so concurrent callers run this lookup one at a time.
	    	return getPropDescMap(osName, Notification.ClassName);
	    }
    }

}
