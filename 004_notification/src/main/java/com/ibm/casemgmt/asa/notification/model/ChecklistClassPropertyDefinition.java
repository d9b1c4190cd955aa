/*
 * Defines the checklist object's FileNet class name and its property fields, pairing each business
 * name with a native symbolic name, for example ChecklistName with CmAsaChecklistName. The nested
 * Checklist type builds its name-to-field map once, in a static block, from its own class. It
 * fetches property descriptions for an object store name by delegating with its class name.
 * ChecklistDataConverter takes maps of exactly these two shapes as parameters.
 */
package com.ibm.casemgmt.asa.notification.model;

import com.filenet.api.meta.PropertyDescription;
import com.ibm.websphere.security.NotImplementedException;

import java.text.SimpleDateFormat;
import java.util.Map;

import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

public class ChecklistClassPropertyDefinition {
    protected final Logger logger = Logger.getLogger(ChecklistClassPropertyDefinition.class);

    // common properties
    public static final String ID = "Id"; //$NON-NLS-1$
    public static final String THIS = "This"; //$NON-NLS-1$
    
    /**
     * Holds the CmAsaChecklist field definitions as static constants, and extends
     * PropertyBasedDefinition to reach the shared map helpers used below.
     */
    public static class Checklist extends PropertyBasedDefinition {
        // Class Name
        public static final String ClassName = "CmAsaChecklist"; //$NON-NLS-1$

        // Native Properties Mapping
        public static final PropertyField SecurityParent = new PropertyField("SecurityParent", "CmAsaSecurityParent"); //$NON-NLS-1$ //$NON-NLS-2$
        public static final PropertyField CaseIdentifier = new PropertyField("CaseIdentifier", "CmAcmCaseIdentifier"); //$NON-NLS-1$ //$NON-NLS-2$
        public static final PropertyField ChecklistName = new PropertyField("ChecklistName", "CmAsaChecklistName"); //$NON-NLS-1$ //$NON-NLS-2$
        public static final PropertyField ChecklistDescription = new PropertyField("ChecklistDescription", "CmAsaChecklistDescription"); //$NON-NLS-1$ //$NON-NLS-2$
        public static final PropertyField ChecklistStatus = new PropertyField("ChecklistStatus", "CmAsaChecklistStatus"); //$NON-NLS-1$ //$NON-NLS-2$
        /**
         * Only the due date gets a format object, as a third constructor argument. The JSON path
         * in ChecklistDataConverter parses dates with its own MM/dd/yyyy HH:mm:ss pattern instead.
         */
        public static final PropertyField ChecklistDueDate = new PropertyField("ChecklistDueDate", "CmAsaChecklistDueDate", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a")); //$NON-NLS-1$ //$NON-NLS-2$
        public static final PropertyField ChecklistRequired = new PropertyField("ChecklistRequired", "CmAsaChecklistRequired"); //$NON-NLS-1$ //$NON-NLS-2$
        
        public static final PropertyField ChecklistItems = new PropertyField("ChecklistItems", "CmAsaChecklistItems"); //$NON-NLS-1$ //$NON-NLS-2$
        
        // Business property name to native property mapping
        public static final Map<String /* Business Property Name */, PropertyField /* Native Property Name */> nativePropertyFieldMap;

        static {
            // Static initializers run in source order, so every PropertyField constant above is
            // already assigned when the helper receives Checklist.class. The map is built once,
            // when the class is first initialized.
            nativePropertyFieldMap = PropertyBasedDefinition.getPropertyFieldMap(Checklist.class);    
        }

        /**
         * synchronized locks on the Checklist class object, so concurrent callers go through the
         * helper one at a time. osName is passed through unchanged, together with ClassName.
         */
        public static synchronized Map<String, PropertyDescription> getPropDescMap(String osName)
                throws LoginException, NotImplementedException {
        	return PropertyBasedDefinition.getPropDescMap(osName, Checklist.ClassName);
        }
    }
}
