/*
 * Defines the fixed catalogue of notification templates. Each entry holds a symbolic name, a
 * display name, a subscription name pattern, a target class pattern and the Content Engine event
 * ids to subscribe to. The static block collects the entries into TEMPLATE_NAME_MAPPING_LIST,
 * whose membership decides which templates NotificationTemplateOperator reads, defaults and
 * stores, and findByTemplate maps a symbolic name back to its entry. The operator fills in
 * patterns containing ${CaseType} per case type, and it uses the subfolder file and unfile
 * constants directly, outside the list.
 */
package com.ibm.casemgmt.asa.ii.notification.configuration;

import com.filenet.api.constants.GuidConstants;
import com.filenet.api.util.Id;

import java.util.ArrayList;
import java.util.List;

public class TemplateConstants {

	/**
	 * Name of the subfolder created under each case type's folder to hold the stored template
	 * objects.
	 */
	public static final String TEMPLATE_FOLDER_NAME = "IIM Notification Templates";
	/**
	 * Custom object class used when a template is stored for the first time.
	 */
	public static final String NOTIFICATION_TEMPLATE_CLASSNAME = "NotificationTemplate";
	/**
	 * Event action that every created subscription points to, the same for all templates.
	 */
	public static final String NOTIFICATION_EVENTACTION_NAME = "CmAsaNotificationEventAction";
	/**
	 * This enclosing instance is needed because TemplateValue is an inner, non-static class. It is
	 * declared before the static block, so textual initialization order guarantees it exists when
	 * the list is filled.
	 */
	private static final TemplateConstants tc = new TemplateConstants();

	protected static final String CASE_CREATION_NAME = "CaseCreation";
	protected static final String CASE_CREATION_DISPLAYNAME = "Case Creation";
	/**
	 * Filled in per case type: for a case type X_Claim this gives
	 * CmAsaCaseX_ClaimCreationSubscription, and the class pattern below becomes X_Claim itself.
	 */
	protected static final String CASE_CREATION_SUBSCRIPTIONNAME = "CmAsaCase${CaseType}CreationSubscription";
	protected static final String CASE_CREATION_CLASSNAME = "${CaseType}";

	protected static final Id[] CASE_CREATION_EVENTS = { GuidConstants.Class_CreationEvent };

	protected static final String CASE_DELETION_NAME = "CaseDeletion";
	protected static final String CASE_DELETION_DISPLAYNAME = "Case Deletion";
	protected static final String CASE_DELETION_SUBSCRIPTIONNAME = "CmAsaCase${CaseType}DeletionSubscription";
	protected static final String CASE_DELETION_CLASSNAME = "${CaseType}";

	protected static final Id[] CASE_DELETION_EVENTS = { GuidConstants.Class_DeletionEvent };

	protected static final String CASE_UPDATE_NAME = "CaseUpdate";
	protected static final String CASE_UPDATE_DISPLAYNAME = "Case Update";
	protected static final String CASE_UPDATE_SUBSCRIPTIONNAME = "CmAsaCase${CaseType}UpdateSubscription";
	protected static final String CASE_UPDATE_CLASSNAME = "${CaseType}";

	protected static final Id[] CASE_UPDATE_EVENTS = { GuidConstants.Class_UpdateEvent };

	protected static final String CASE_DOCUMENT_FILE_NAME = "CaseDocumentFile";
	/**
	 * Display names are also the stored template object names in the template folder, so two
	 * listed templates with one display name would share one stored object.
	 */
	protected static final String CASE_DOCUMENT_FILE_DISPLAYNAME = "Case Document File";
	protected static final String CASE_DOCUMENT_FILE_SUBSCRIPTIONNAME = "CmAsaCase${CaseType}FileSubscription";
	protected static final String CASE_DOCUMENT_FILE_CLASSNAME = "${CaseType}";
	
	protected static final Id[] CASE_DOCUMENT_FILE_EVENTS = { GuidConstants.Class_FileEvent };
	
	/**
	 * These companions of the file template are not in the mapping list, so they have no stored
	 * template of their own. The operator reads their subscription name, class and events
	 * directly, and their class is fixed to CmAcmCaseSubfolder instead of the case type.
	 */
	protected static final String CASE_SUBFOLDER_DOCUMENT_FILE_NAME = "CaseSubFolderDocumentFile";
	protected static final String CASE_SUBFOLDER_DOCUMENT_FILE_DISPLAYNAME = "Case Document File";
	protected static final String CASE_SUBFOLDER_DOCUMENT_FILE_SUBSCRIPTIONNAME = "CmAsaCaseSubFolder${CaseType}FileSubscription";
	protected static final String CASE_SUBFOLDER_DOCUMENT_FILE_CLASSNAME = "CmAcmCaseSubfolder";
	
	protected static final Id[] CASE_SUBFOLDER_DOCUMENT_FILE_EVENTS = { GuidConstants.Class_FileEvent };

	protected static final String CASE_DOCUMENT_UNFILE_NAME = "CaseDocumentUnfile";
	protected static final String CASE_DOCUMENT_UNFILE_DISPLAYNAME = "Case Document Unfile";
	protected static final String CASE_DOCUMENT_UNFILE_SUBSCRIPTIONNAME = "CmAsaCase${CaseType}UnfileSubscription";
	protected static final String CASE_DOCUMENT_UNFILE_CLASSNAME = "${CaseType}";

	protected static final Id[] CASE_DOCUMENT_UNFILE_EVENTS = { GuidConstants.Class_UnfileEvent };
	
	/**
	 * Unfile counterpart of the subfolder constants above, read directly by the operator when it
	 * creates the unfile subscription.
	 */
	protected static final String CASE_SUBFOLDER_DOCUMENT_UNFILE_NAME = "CaseSubFolderDocumentUnfile";
	protected static final String CASE_SUBFOLDER_DOCUMENT_UNFILE_DISPLAYNAME = "Case Document Unfile";
	protected static final String CASE_SUBFOLDER_DOCUMENT_UNFILE_SUBSCRIPTIONNAME = "CmAsaCaseSubFolder${CaseType}UnfileSubscription";
	protected static final String CASE_SUBFOLDER_DOCUMENT_UNFILE_CLASSNAME = "CmAcmCaseSubfolder";

	protected static final Id[] CASE_SUBFOLDER_DOCUMENT_UNFILE_EVENTS = { GuidConstants.Class_UnfileEvent };

	protected static final String CASE_COMMENT_ADD_NAME = "CaseCommentAdd";
	protected static final String CASE_COMMENT_ADD_DISPLAYNAME = "Case Comment Add";
	/**
	 * This name has no ${CaseType} placeholder, so all case types share one subscription on the
	 * comment class. The operator's existence check means it is created only once.
	 */
	protected static final String CASE_COMMENT_ADD_SUBSCRIPTIONNAME = "CmAsaCaseCommentSubscription";
	protected static final String CASE_COMMENT_ADD_CLASSNAME = "CmAcmCaseComment";

	protected static final Id[] CASE_COMMENT_ADD_EVENTS = { GuidConstants.Class_CreationEvent };

	protected static final String WORKITEM_COMMENT_ADD_NAME = "WorkItemCommentAdd";
	protected static final String WORKITEM_COMMENT_ADD_DISPLAYNAME = "Work Item Comment Add";
	protected static final String WORKITEM_COMMENT_ADD_SUBSCRIPTIONNAME = "CmAsaWorkItemCommentSubscription";
	protected static final String WORKITEM_COMMENT_ADD_CLASSNAME = "CmAcmWorkItemComment";

	protected static final Id[] WORKITEM_COMMENT_ADD_EVENTS = { GuidConstants.Class_CreationEvent };

	protected static final String DOC_COMMENT_ADD_NAME = "DocCommentAdd";
	protected static final String DOC_COMMENT_ADD_DISPLAYNAME = "Doc Comment Add";
	protected static final String DOC_COMMENT_ADD_SUBSCRIPTIONNAME = "CmAsaDocCommentSubscription";
	protected static final String DOC_COMMENT_ADD_CLASSNAME = "CmAcmVersionSeriesComment";

	protected static final Id[] DOC_COMMENT_ADD_EVENTS = { GuidConstants.Class_CreationEvent };

	protected static final String CASE_DOCUMENT_CHECKIN_NAME = "CaseDocumentCheckin";
	protected static final String CASE_DOCUMENT_CHECKIN_DISPLAYNAME = "Case Document Checkin";
	/**
	 * The check-in, check-out and cancel-checkout templates subscribe on the Document class under
	 * fixed names, so, like the comment templates, their subscriptions are shared across case
	 * types.
	 */
	protected static final String CASE_DOCUMENT_CHECKIN_SUBSCRIPTIONNAME = "CmAsaDocCheckinSubscription";
	protected static final String CASE_DOCUMENT_CHECKIN_CLASSNAME = "Document";

	protected static final Id[] CASE_DOCUMENT_CHECKIN_EVENTS = { GuidConstants.Class_CheckinEvent };

	protected static final String CASE_DOCUMENT_CHECKOUT_NAME = "CaseDocumentCheckout";
	protected static final String CASE_DOCUMENT_CHECKOUT_DISPLAYNAME = "Case Document Checkout";
	protected static final String CASE_DOCUMENT_CHECKOUT_SUBSCRIPTIONNAME = "CmAsaDocCheckoutSubscription";
	protected static final String CASE_DOCUMENT_CHECKOUT_CLASSNAME = "Document";

	protected static final Id[] CASE_DOCUMENT_CHECKOUT_EVENTS = { GuidConstants.Class_CheckoutEvent };

	protected static final String CASE_DOCUMENT_CANCEL_CHECKOUT_NAME = "CaseDocumentCancelCheckout";
	protected static final String CASE_DOCUMENT_CANCEL_CHECKOUT_DISPLAYNAME = "Case Document Cancel Checkout";
	protected static final String CASE_DOCUMENT_CANCEL_CHECKOUT_SUBSCRIPTIONNAME = "CmAsaDocCancelCheckoutSubscription";
	protected static final String CASE_DOCUMENT_CANCEL_CHECKOUT_CLASSNAME = "Document";

	protected static final Id[] CASE_DOCUMENT_CANCEL_CHECKOUT_EVENTS = { GuidConstants.Class_CancelCheckoutEvent };

	/**
	 * Holder with public fields for one catalogue entry; the operator reads the fields directly.
	 */
	public class TemplateValue {

		public String symbolicName;
		public String displayName;
		public String subscriptionName;
		public String targetClassName;
		/**
		 * The array reference is stored as given, so every user of this entry sees the same array
		 * instance.
		 */
		public Id[] eventIds;

		public TemplateValue(String symbolicName, String displayName, String subscriptionName, String targetClassName, Id[] eventIds) {
			this.symbolicName = symbolicName;
			this.displayName = displayName;
			this.subscriptionName = subscriptionName;
			this.targetClassName = targetClassName;
			this.eventIds = eventIds;
		}
	}

	/**
	 * Holds eleven entries, added by the static block. The subfolder constants are not among them,
	 * so findByTemplate cannot return them. The field is public, static and not final.
	 */
	public static List<TemplateValue> TEMPLATE_NAME_MAPPING_LIST = new ArrayList<TemplateValue>();
	static {
		TEMPLATE_NAME_MAPPING_LIST.add(tc.new TemplateValue(CASE_CREATION_NAME, CASE_CREATION_DISPLAYNAME,CASE_CREATION_SUBSCRIPTIONNAME,CASE_CREATION_CLASSNAME,CASE_CREATION_EVENTS));
		TEMPLATE_NAME_MAPPING_LIST.add(tc.new TemplateValue(CASE_UPDATE_NAME, CASE_UPDATE_DISPLAYNAME,CASE_UPDATE_SUBSCRIPTIONNAME,CASE_UPDATE_CLASSNAME,CASE_UPDATE_EVENTS));
		TEMPLATE_NAME_MAPPING_LIST.add(tc.new TemplateValue(CASE_DELETION_NAME, CASE_DELETION_DISPLAYNAME,CASE_DELETION_SUBSCRIPTIONNAME,CASE_DELETION_CLASSNAME,CASE_DELETION_EVENTS));
		TEMPLATE_NAME_MAPPING_LIST.add(tc.new TemplateValue(CASE_DOCUMENT_FILE_NAME, CASE_DOCUMENT_FILE_DISPLAYNAME,CASE_DOCUMENT_FILE_SUBSCRIPTIONNAME,CASE_DOCUMENT_FILE_CLASSNAME,CASE_DOCUMENT_FILE_EVENTS));
		TEMPLATE_NAME_MAPPING_LIST.add(tc.new TemplateValue(CASE_DOCUMENT_UNFILE_NAME, CASE_DOCUMENT_UNFILE_DISPLAYNAME,CASE_DOCUMENT_UNFILE_SUBSCRIPTIONNAME,CASE_DOCUMENT_UNFILE_CLASSNAME,CASE_DOCUMENT_UNFILE_EVENTS));
		
		TEMPLATE_NAME_MAPPING_LIST.add(tc.new TemplateValue(CASE_COMMENT_ADD_NAME, CASE_COMMENT_ADD_DISPLAYNAME,CASE_COMMENT_ADD_SUBSCRIPTIONNAME,CASE_COMMENT_ADD_CLASSNAME,CASE_COMMENT_ADD_EVENTS));
		TEMPLATE_NAME_MAPPING_LIST.add(tc.new TemplateValue(WORKITEM_COMMENT_ADD_NAME, WORKITEM_COMMENT_ADD_DISPLAYNAME,WORKITEM_COMMENT_ADD_SUBSCRIPTIONNAME,WORKITEM_COMMENT_ADD_CLASSNAME,WORKITEM_COMMENT_ADD_EVENTS));
		TEMPLATE_NAME_MAPPING_LIST.add(tc.new TemplateValue(DOC_COMMENT_ADD_NAME, DOC_COMMENT_ADD_DISPLAYNAME,DOC_COMMENT_ADD_SUBSCRIPTIONNAME,DOC_COMMENT_ADD_CLASSNAME,DOC_COMMENT_ADD_EVENTS));
		
		TEMPLATE_NAME_MAPPING_LIST.add(tc.new TemplateValue(CASE_DOCUMENT_CHECKIN_NAME, CASE_DOCUMENT_CHECKIN_DISPLAYNAME,CASE_DOCUMENT_CHECKIN_SUBSCRIPTIONNAME,CASE_DOCUMENT_CHECKIN_CLASSNAME,CASE_DOCUMENT_CHECKIN_EVENTS));
		TEMPLATE_NAME_MAPPING_LIST.add(tc.new TemplateValue(CASE_DOCUMENT_CHECKOUT_NAME, CASE_DOCUMENT_CHECKOUT_DISPLAYNAME,CASE_DOCUMENT_CHECKOUT_SUBSCRIPTIONNAME,CASE_DOCUMENT_CHECKOUT_CLASSNAME,CASE_DOCUMENT_CHECKOUT_EVENTS));
		TEMPLATE_NAME_MAPPING_LIST.add(tc.new TemplateValue(CASE_DOCUMENT_CANCEL_CHECKOUT_NAME, CASE_DOCUMENT_CANCEL_CHECKOUT_DISPLAYNAME,CASE_DOCUMENT_CANCEL_CHECKOUT_SUBSCRIPTIONNAME,CASE_DOCUMENT_CANCEL_CHECKOUT_CLASSNAME,CASE_DOCUMENT_CANCEL_CHECKOUT_EVENTS));

	}
	

	/**
	 * Linear search by exact, case-sensitive symbolic name. It returns the first match, or null
	 * when none matches; for example, "CaseSubFolderDocumentFile" is not in the list and gives
	 * null.
	 */
	public static TemplateValue findByTemplate(String templateName) {
		for (TemplateValue value : TEMPLATE_NAME_MAPPING_LIST) {
			if (value.symbolicName.equals(templateName)) {
				return value;
			}
		}
		return null;
	}
	

}
