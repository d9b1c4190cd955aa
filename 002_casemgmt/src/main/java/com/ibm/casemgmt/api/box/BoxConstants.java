/*
 * Shared constants for the Box integration: HTTP method names, JSON keys and URL path segments
 * used to build Box API requests, the metadata template definition, case-model class and property
 * names, collaboration roles and actions, and the status codes compared against Box responses.
 * BoxAdministration builds its request URLs and template body from these values and matches
 * response codes against them. Only the BoxProperty enum is a nested type. Everything else is a
 * static field grouped under comment headings.
 */
package com.ibm.casemgmt.api.box;

/**
 * Every member is static and is read through the class name.
 */
public class BoxConstants {
	
	public static String PRIVATE_KEY_FILE = "/private_pkcs8.der";
	
	/*
	 * Box Access Constants
	 */
	public static final String BASE_URL = "https://api.box.com/oauth2/token";
	public static final String ACCESS_TOKEN = "access_token";	
	public static final String BOX_SUB_TYPE = "box_sub_type";
	public static final String EMPTY_LOCAL_FILE = "/empty.txt";
	public static final String DATE_FORMAT = "yyyyMMdd";
	/**
	 * These strings are passed as the HTTP method argument when a BoxAPIRequest is constructed.
	 */
	public static final String POST_REQUEST = "POST";
	public static final String GET_REQUEST = "GET";
	
	
	// ICN and Box Template Constants
	
	//scope field
	public static final String BOX_TEMPLATE_SCOPE_FIELD= "scope";
	/**
	 * Placed in the template body under "scope", so the template belongs to the whole enterprise
	 * rather than to one user.
	 */
	public static final String BOX_TEMPLATE_SCOPE_ENTERPRISE_VALUE= "enterprise";
	
	// Box Roles
	public static final String BOX_PREVIEWER_ROLE= "previewer";
	/**
	 * Collaboration role names as Box spells them. The hyphenated values combine two permission
	 * sets in one role.
	 */
	public static final String BOX_UPLOADER_ROLE= "uploader";
	public static final String BOX_VIEWER_ROLE = "viewer";
	public static final String BOX_PREVIEWER_UPLOADER_ROLE = "previewer-uploader";
	public static final String BOX_VIEWER_UPLOADER_ROLE = "viewer-uploader";
	
	// JSON Constants
	public static final String JSON_ID = "id";
	/**
	 * Keys read from or written to Box JSON bodies; for example, getUserId reads JSON_ID from the
	 * "users/me" response.
	 */
	public static final String JSON_TYPE = "type";
	public static final String JSON_TASK = "task";
	public static final String JSON_TASKS = "tasks";
	public static final String JSON_ASSIGNED_TO = "assigned_to";
	public static final String JSON_NAME = "name";
	public static final String JSON_ASSIGN_TO = "assign_to";
	public static final String JSON_FILE = "file";
	public static final String JSON_EMAILID ="emailId";
	public static final String JSON_LOGIN= "login";
	public static final String JSON_ITEM = "item";
	public static final String JSON_ACTION = "action";
	public static final String JSON_MESSAGE = "message";
	public static final String JSON_DUE_AT = "due_at";
	/**
	 * Despite the JSON_ prefix, these two form an HTTP header name and value pair.
	 */
	public static final String JSON_CONTENT_TYPE = "Content-Type";
	public static final String JSON_APPLICATION_JSON = "application/json";
	/**
	 * Keys used by Box list responses: the count of all matches and the array of returned items.
	 */
	public static final String JSON_TOTAL_COUNT = "total_count";
	public static final String JSON_ENTRIES = "entries";
	
	// URL Constants
	public static final String URL_FORWARD_SLASH = "/";
	/**
	 * Path segments carry no leading slash because they are appended directly to the connection's
	 * base URL and joined with URL_FORWARD_SLASH; for example, "metadata_templates" + "/" +
	 * "schema".
	 */
	public static final String URL_FOLDERS = "folders";
	public static final String URL_METADATA ="metadata";
	public static final String URL_ENTERPISE = "enterprise";
	public static final String URL_TASK_ASSIGNMENTS = "task_assignments";
	public static final String URL_METADATA_TEMPLATES = "metadata_templates";
	public static final String URL_SCHEMA = "schema";
	
	//ICM Folder structure
	public static final String ICM_ROOT_FOLDER = "IBM Case Manager"; 
	/**
	 * A fixed folder ID string. createICMFolderStructure locates the root folder by name instead
	 * of using this ID.
	 */
	public static final String ICM_BOX_ROOT_FOLDERID =  "6618634601";
	
	/*
	 * ICN integration data property names
	 */
	
	//Box Integration Data property names
	public static final String BOX_INTEGRATION_DATA_CLASS_NAME = "CmAcmBoxIntegrationData";
	
	/**
	 * Property names on the integration data class named above; each holds one setting of a Box
	 * connection.
	 */
	public static final String BOX_CONNECTION_NAME_PROPERTY_NAME = "CmAcmBoxConnectionName";
	public static final String BOX_CLIENT_ID_PROPERTY_NAME = "CmAcmBoxClientId";
	public static final String BOX_CLIENT_SECRET_PROPERTY_NAME = "CmAcmBoxClientSecret";
	public static final String BOX_CREDENTIALS_PROPERTY_NAME= "CmAcmBoxCredentials";
	public static final String BOX_PUBLIC_KEY_ID_PROPERTY_NAME = "CmAcmBoxPublicKeyId";
	public static final String BOX_AUTOMATION_APP_ID_PROPERTY_NAME= "CmAcmBoxAutomationAppId";
	public static final String BOX_DATE_TIME_PROPERTY_NAME = "CmAcmBoxDateTime";
	public static final String BOX_ENCRYPTION_KEY_PROPERTY_NAME= "CmAcmBoxX";
	public static final String BOX_REPO_ID_PROPERTY_NAME = "CmAcmBoxRepositoryId";
	public static final String BOX_ENTERPRISE_ACCOUNT_SUBDOMAIN_PROPERTY_NAME = "CmAcmBoxEnterpriseAccountSubdomain";
	
	/**
	 * Same text as ICM_ROOT_FOLDER, but used as a connection name rather than a folder name.
	 */
	public static final String BOX_ICM_CONNECTION_NAME = "IBM Case Manager";
	public static final String BOX_CONNECTION_PREFIX = "Box Connection";
	
	
	
	//Proxy folder for box collaboration
	public static final String PROXY_FOLDER_CLASSNAME = "CmAcmCaseBoxCollaborationFolder";
	/**
	 * Properties of the proxy folder class that record the linked Box folder and whether
	 * collaboration has been set up.
	 */
	public static final String BOX_FOLDER_ID_PROP = "CmAcmBoxFolderId";
	public static final String BOX_COLLABORATION_CREATED_PROP = "CmAcmBoxCollaborationCreated";
	
	//Box User Property
	public static final String BOX_USER_ID_PROPERTY_NAME = "CmAcmBoxUserId";
	
	//ACM DocumentEntry property
	public static final String INTEGRATION_DATA_PROPERTY_NAME= "CmAcmIntegrationData";
	
		
	//Template and Metadata field values
	public static final String BOX_TEMPLATE_TEMPLATEKEY_FIELD= "templateKey";
	/**
	 * Sent as the template key when the template is created, and also the value
	 * createMetadataTemplate returns.
	 */
	public static final String BOX_TEMPLATE_TEMPLATEKEY_VALUE= "CmAcmBoxCollaborationTemplate";
	public static final String BOX_TEMPLATE_DISPLAYNAME_FIELD = "displayName";
	public static final String BOX_TEMPLATE_DISPLAYNAME_VALUE = "ICM Box Collaboration Template";
	
	//Metadata
	public static final String BOX_TEMPLATE_METADATA_FIELD_NAME= "CmAcmCaseIdentifier";
	/**
	 * Keys of the one field definition in the template's "fields" array, which gives the case
	 * identifier a string type and a display name.
	 */
	public static final String BOX_TEMPLATE_METADATA_FIELD_KEY= "key";
	public static final String BOX_TEMPLATE_METADATA_FIELD_TYPE = "type";
	public static final String BOX_TEMPLATE_METADATA_FIELD_STR_TYPE = "string";
	public static final String BOX_TEMPLATE_METADATA_FIELD_DISPLAYNAME = "ICM Case Identifier";
	
	//Box Folder minimum properties
	public static final String[] BOX_MIN_FOLDER_PROPS = new String[]{"type",BoxProperty.id.toString(),BoxProperty.name.toString()};
	
	/**
	 * The constant names match Box field names exactly, so toString yields the literal field name.
	 * BOX_MIN_FOLDER_PROPS relies on this to get {"type", "id", "name"}.
	 */
	public enum BoxProperty {
	    id, name, description, owned_by, created_by, modified_by,
	    created_at, modified_at, content_created_at, content_modified_at,
	    size, version_number, tags, comment_count,url;

	}
	
	//Collaboration actions
	public static final String BOX_ADD_COLLABORATOR_ACTION = "add";
	/**
	 * Action names that say whether a collaborator is being added, removed or changed.
	 */
	public static final String BOX_REMOVE_COLLABORATOR_ACTION = "remove";
	public static final String BOX_MODIFY_COLLABORATOR_ACTION = "modify";
	/**
	 * HTTP 409 Conflict. BoxAdministration reads it as "the template or folder already exists".
	 */
	public static final int BOX_DUPLICATE_ERROR = 409;
	/**
	 * HTTP 200 OK and HTTP 500 Internal Server Error.
	 */
	public static final int BOX_SUCCESS_CODE = 200;	
	public static final int BOX_FAILURE_CODE = 500;	
	
}
