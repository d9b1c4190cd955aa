/*
 * Defines the checklist item's FileNet class name and its property fields, pairing each business
 * name with a native symbolic name, for example ChecklistItemNotes with CmAsaChecklistItemNotes.
 * The nested ChecklistItem type builds its name-to-field map once, from its own class, in a static
 * block. Its getPropDescMap returns descriptions by delegating with its class name.
 * ChecklistItemDataConverter takes maps of these two shapes as parameters.
 */
package com.ibm.casemgmt.asa.notification.model;

import com.filenet.api.meta.PropertyDescription;
import com.ibm.websphere.security.NotImplementedException;

import java.text.SimpleDateFormat;
import java.util.Map;

import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

public class ChecklistItemClassPropertyDefinition {
    protected final Logger logger = Logger.getLogger(ChecklistItemClassPropertyDefinition.class);

    // common properties
    public static final String ID = "Id"; //$NON-NLS-1$
    public static final String THIS = "This"; //$NON-NLS-1$
    
    /**
     * Static holder for the CmAsaChecklistItem fields. Unlike the checklist type, it adds a notes
     * field and links to its parent through ChecklistIdentifier.
     */
    public static class ChecklistItem extends PropertyBasedDefinition {
        // Class Name
        public static final String ClassName = "CmAsaChecklistItem"; //$NON-NLS-1$

        // Native Properties Mapping
        public static final PropertyField SecurityParent = new PropertyField("SecurityParent", "CmAsaSecurityParent"); //$NON-NLS-1$ //$NON-NLS-2$
        public static final PropertyField ChecklistIdentifier = new PropertyField("ChecklistIdentifier", "CmAsaChecklistIdentifier"); //$NON-NLS-1$ //$NON-NLS-2$
        public static final PropertyField ChecklistItemName = new PropertyField("ChecklistItemName", "CmAsaChecklistItemName"); //$NON-NLS-1$ //$NON-NLS-2$
        public static final PropertyField ChecklistItemDescription = new PropertyField("ChecklistItemDescription", "CmAsaChecklistItemDescription"); //$NON-NLS-1$ //$NON-NLS-2$
        public static final PropertyField ChecklistItemStatus = new PropertyField("ChecklistItemStatus", "CmAsaChecklistItemStatus"); //$NON-NLS-1$ //$NON-NLS-2$
        /**
         * Only the due date gets a format object. The converter's JSON path uses its own
         * MM/dd/yyyy HH:mm:ss pattern instead.
         */
        public static final PropertyField ChecklistItemDueDate = new PropertyField("ChecklistItemDueDate", "CmAsaChecklistItemDueDate", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a")); //$NON-NLS-1$ //$NON-NLS-2$
        public static final PropertyField ChecklistItemRequired = new PropertyField("ChecklistItemRequired", "CmAsaChecklistItemRequired"); //$NON-NLS-1$ //$NON-NLS-2$
        public static final PropertyField ChecklistItemNotes = new PropertyField("ChecklistItemNotes", "CmAsaChecklistItemNotes"); //$NON-NLS-1$ //$NON-NLS-2$
        
        // Business property name to native property mapping
        public static final Map<String /* Business Property Name */, PropertyField /* Native Property Name */> nativePropertyFieldMap;

        static {
            // Source order places this block after every PropertyField assignment above, so all of
            // them are set when the helper receives ChecklistItem.class. It runs once, at class
            // initialization.
            nativePropertyFieldMap = PropertyBasedDefinition.getPropertyFieldMap(ChecklistItem.class);    
        }

        /**
         * synchronized locks on the ChecklistItem class object, so concurrent callers reach the
         * helper one at a time. osName is forwarded unchanged together with ClassName.
         */
        public static synchronized Map<String, PropertyDescription> getPropDescMap(String osName)
                throws NotImplementedException, LoginException {
        	return PropertyBasedDefinition.getPropDescMap(osName, ChecklistItem.ClassName);
        }
    }
}
