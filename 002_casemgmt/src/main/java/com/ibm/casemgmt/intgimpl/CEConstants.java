/*
 * Gathers the string, integer and Id constants the case engine uses to address repository content
 * by name: class and property symbolic names, folder names and paths, subscription and
 * event-handler names, and the integer and text codes kept in state properties. Besides the
 * constants there are only two static helpers, which build the symbolic and display names of a
 * case type's dynamic-task class; there is no mutable state and only a private constructor. Every
 * String and int field is a compile-time constant, so the compiler copies its value into each
 * class that reads it, and a changed value reaches those classes only when they are recompiled.
 * The Id fields are instead built once when the class is initialised and are read at run time.
 */
package com.ibm.casemgmt.intgimpl;

import com.filenet.api.util.Id;

/**
 * This class has common constants used within the Case Engine.
 */
public final class CEConstants 
{
    /**
     * Property names such as this one are plain case-sensitive strings: String.equals treats
     * CmAcmDeploymentState and cmacmdeploymentstate as different, so a value here has to match the
     * repository symbolic name exactly. The DEPLOYMENT_STATE_ integer codes further down share its
     * name stem, but nothing in this class links the property to those codes.
     */
    public static final String DEPLOYMENT_STATE_PROPERTY_NAME = "CmAcmDeploymentState";
    public static final String DEPLOYMENT_STATE_TIME_PROPERTY_NAME = "CmAcmDeploymentStateDate";

    public static final String SOLUTION_CONFIGURATION_PROPERTY_NAME = "CmAcmConfiguration";
    /**
     * Holds the same text as SOLUTION_PREFIX near the end of the class; the two are separate
     * literals, so editing one leaves the other, and every class compiled against it, on the old
     * name.
     */
    public static final String SOLUTION_PREFIX_PROPERTY_NAME = "CmAcmSolutionPrefix";
    public static final String SECURITY_CONFIGURATION_STATE_PROPERTY_NAME = "CmAcmSecurityConfigurationState";
	public static final String AUDIT_CONFIGURATION_STATE_PROPERTY_NAME = "CmAcmAuditConfigurationState";
    
    public static final String CASE_STARTING_FOLDER_PROPERTY_NAME = "CmAcmStartingFolder";
    public static final String CASE_TYPE_FOLDER_PROPERTY_NAME = "CmAcmCaseTypeFolder";
    public static final String CASE_STATE_PROPERTY_NAME = "CmAcmCaseState";
    /**
     * A matching Id, CASE_IDENTIFER_PROP_ID, appears among the property ids below; the name and
     * the id are separate literals and nothing here checks that they describe the same property.
     */
    public static final String CASE_IDENTIFIER_PROPERTY_NAME = "CmAcmCaseIdentifier";
    
    //static pages common properties
    public static final String PAGE_TYPE_PROPERTY_NAME = "CmAcmType";
    public static final String MASHUP_SERVER_URI_PROPERTY_NAME = "CmAcmMashupServerURI";
    public static final String DESCRIPTION_PROPERTY_NAME = "Description";
    public static final String REFERENCE_NAME_PROPERTY_NAME = "CmAcmReferenceName";
    
    //connection definition common properties
    public static final String INTEGRATION_TYPE_PROPERTY_NAME = "CmAcmIntegrationType";

    public static final String DEPLOYED_CASE_TYPE_IDENTIFIERS = "CmAcmDeployedCaseTypeIdentifiers";
    public static final String SOLUTIONS_PROPERTY_NAME = "CmAcmSolutions";
    
    public static final String PROJECT_AREA_PROPERTY_NAME = "CmAcmProjectArea";
    public static final String TARGET_ENV_TYPE_PROPERTY_NAME = "CmAcmTargetEnvironmentType";

    /**
     * Text forms of the target environment type; the _INT codes just below give 0 to Development
     * and 1 to Production, but the pairing exists only in the names, so converting between text
     * and code, or adding a third environment, has to be done by hand in both sets.
     */
    public static final String TARGET_ENVIRONMENT_TYPE_DEVELOPMENT = "Development";
    public static final String TARGET_ENVIRONMENT_TYPE_PRODUCTION = "Production";
    public static final int TARGET_ENVIRONMENT_TYPE_DEVELOPMENT_INT = 0;
    public static final int TARGET_ENVIRONMENT_TYPE_PRODUCTION_INT = 1;

    public static final String TARGET_OBJECT_STORE_PROPERTY_NAME = "CmAcmTargetObjectStore";

    /**
     * From here through ContainerType the values carry no CmAcm prefix, unlike the case properties
     * above; DATE_LAST_MODIFIED also drops the _PROPERTY_NAME suffix its neighbours use, so a
     * search by that suffix misses it.
     */
    public static final String DOCUMENT_TITLE_PROPERTY_NAME = "DocumentTitle";
    public static final String SOURCE_CLASS_ID_PROPERTY_NAME = "SourceClassId";
    public static final String DATE_CREATED_PROPERTY_NAME = "DateCreated";
    public static final String LAST_MODIFIER_PROPERTY_NAME = "LastModifier";
    public static final String SOURCE_OBJECT_ID_PROPERTY_NAME = "SourceObjectId";
    public static final String DATE_LAST_MODIFIED = "DateLastModified";
   
    public static final String CLASS_DESCRIPTION_PROPERTY_NAME = "ClassDescription";
    public static final String INITIATING_USER_PROPERTY_NAME = "InitiatingUser";
    public static final String EVENT_STATUS_PROPERTY_NAME = "EventStatus";
    public static final String PERMISSIONS_PROPERTY_NAME = "Permissions";
    public static final String OWNER_PROPERTY_NAME = "Owner";
    public static final String NAME_PROPERTY_NAME = "Name";

    public static final String DEFAULT_OBJECT_PROPERTY_NAME = "PropertyDefaultObject";
    public static final String VERSION_SERIES_ID_PROPERTY_NAME = "VersionSeriesId";       // Built-in: property defined on class Document
    public static final String CREATOR_PROPERTY_NAME = "Creator";
    public static final String ID_PROPERTY_NAME = "Id";
    public static final String WORKFLOW_PARAMETERS_PROPERTY_NAME = "CmAcmWorkflowParameters";
    public static final String CONTAINER_TYPE_PROPERTY_NAME = "ContainerType";
    
    public static final String VERSION_NUMBER_PROPERTY_NAME = "CmAcmVersionNumber";
    public static final String FLOW_DATA_PROPERTY_NAME = "CmAcmFlowData";
    public static final String IS_VALID_PROPERTY_NAME = "CmAcmIsValid";
    public static final String LAST_CONFIGURED_DATE_PROPERTY_NAME = "CmAcmLastConfiguredDate";
    public static final String RULE_TYPE_PROPERTY_NAME = "CmAcmRuleType";
    public static final String PARAMS_DEFINITION_PROPERTY_NAME = "CmAcmParametersDefinition";
    public static final String RULES_PERSISTANCE_LOCALE_PROPERTY_NAME = "CmAcmRulePersistenceLocale";
    /**
     * Same text as RULE_RE_DIRECTORY near the end of the class; both constants address the one
     * CmAcmSharedDirectory property, and changing one without the other would make them address
     * different properties.
     */
    public static final String SHARED_DIRECTORY = "CmAcmSharedDirectory";

    public static final String PE_CONNECTION_POINT_PROPERTY_NAME = "CmAcmPEConnectionPoint";
    public static final String REGISTERED_PROPERTY_NAME = "CmAcmRegistered";
    public static final String INCLUDES_WEB_APPLICATION_MODULE_PROPERTY_NAME = "CmAcmIncludesWebApplicationModule";
    public static final String IS_VERSIONING_ENABLED_PROPERTY_NAME = "IsVersioningEnabled";
    public static final String LOCK_DEFINITION_PROPERTY_NAME = "CmAcmLockDefinition";
    public static final String SAVED_DEFINITIONS_PROPERTY_NAME = "CmAcmSavedDefinitions";
    
    //Location of Templates folder
    public static final String TEMPLATES_FOLDER_PATH = "/IBM Case Manager/Solution Templates";
    
    //constants for Solutions (Solution folder as main case type container)
    public static final String SOLUTION_FOLDER_CLASS_NAME = "CmAcmSolutionFolder";
    public static final String SOLUTION_FOLDER_ICONURI_PROP = "CmAcmIconURI";
    
    /**
     * Three fixed file names, routing.xpdl, sdf.xml and config.xml; the .xpdl extension is the one
     * used for XPDL, an XML process definition format. They are exact names, not patterns.
     */
    public static final String XPDL_INT_FILE_NAME = "routing.xpdl";
    public static final String SDF_INT_FILE_NAME = "sdf.xml";
    public static final String PE_CONFIG_INT_FILE_NAME = "config.xml";
    public static final String PE_CONFIG_TITLE = "PE Configuration";
    /**
     * A constant expression, so the compiler folds it to PE Configuration.xml and copies that text
     * into callers; changing PE_CONFIG_TITLE changes this value too, but only in classes
     * recompiled afterwards.
     */
    public static final String PE_CONFIG_ORIGINAL_SHORTNAME = PE_CONFIG_TITLE + ".xml";
    public static final String WORKFOLOW_CLASS_NAME = "WorkflowDefinition";
    
    
    /**
     * Equal to P8_PATH_SEPARATOR followed by ACM_FOLDER_NAME but spelled out as a literal;
     * renaming the root folder means editing this value and each of the other absolute paths in
     * the class, such as SOLUTION_DEPLOYMENTS_FOLDER_PATH and the VCS paths.
     */
    public static final String EXTERN_CUSTOMBOJECT_PATH = "/IBM Case Manager";
    
    // properties stored on a CmAcmCaseTask task object
    public static final String CASE_CONFIGURATION_PROPERTY_NAME = "CmAcmConfiguration";
    public static final String ASSOCIATED_TASK_CLASS_ID_LIST_PROPERTY_NAME = "CmAcmAssociatedTaskClassIdList";
    /**
     * Coordinator and PreCondition have no CmAcm prefix, unlike their neighbours, and PreCondition
     * has a capital C in the middle while PRECONDITION_STATE_PROPERTY_NAME uses Precondition; the
     * difference matters because names compare case-sensitively.
     */
    public static final String COORDINATOR_PROPERTY_NAME = "Coordinator";
    public static final String PRECONDITION_PROPERTY_NAME = "PreCondition";
    public static final String REQUIRED_STATE_PROPERTY_NAME = "CmAcmRequiredState";
    public static final String LAUNCH_MODE_PROPERTY_NAME = "CmAcmLaunchMode";
    public static final String LAUNCH_GROUP_PROPERTY_NAME = "CmAcmLaunchGroup";
    public static final String GROUP_MODE_PROPERTY_NAME = "CmAcmGroupMode";
    public static final String DISABLED_STATE_PROPERTY_NAME = "CmAcmDisabledState";
    public static final String TASK_NAME_PROPERTY_NAME = "CmAcmTaskName";
    public static final String PROCESS_INSTANCE_ID_PROPERTY_NAME = "CmAcmProcessInstanceId";
    public static final String LAST_RESTART_DATE_PROPERTY_NAME = "CmAcmLastRestartDate";
    public static final String RESTART_COUNT_PROPERTY_NAME = "CmAcmRestartCount";
    public static final String IS_TODO_PROPERTY_NAME = "CmAcmIsToDo";
    /**
     * CmAcmCaseSubfolder is a different class from CmAcmCaseTypeSubfolder, which
     * CASE_TYPE_SUBFOLDER_CLASS_NAME and CASE_TYPES_SUBFOLDER_CASES_CLASS hold; the two differ
     * only by the word Type, so check which one a query needs.
     */
    public static final String CASE_SUBFOLDER_CLASS_NAME = "CmAcmCaseSubfolder";

    // properties stored directly on a Document/version series object
    public static final String AUDIT_SEQUENCE_PROPERTY_NAME = "CmAuditSequence";
    /**
     * File and unfile events are two separate type names, one per direction; the subscription and
     * action names that go with them are in the event-handler group further down.
     */
    public static final String CASE_FILE_EVENT_TYPE_NAME = "CmAcmCaseFileEvent";
    public static final String CASE_UNFILE_EVENT_TYPE_NAME = "CmAcmCaseUnfileEvent";
    
    public static final String FILE_FOLDER_NAME_PROPERTY_NAME = "CmAcmFileFolderName";
    public static final String FILE_FOLDER_PROPERTY_NAME = "CmAcmFileFolder";
    public static final String OBJECT_NAME_PROPERTY_NAME = "CmAcmObjectName";
    public static final String OBJECT_STATE_PROPERTY_NAME = "CmAcmObjectState";

    // properties associated with comments
    public static final String WORK_ITEM_COMMENT_CLASS_NAME = "CmAcmWorkItemComment";
    public static final String TASK_COMMENT_CLASS_NAME = "CmAcmTaskComment";
    public static final String VERSION_SERIES_COMMENT_CLASS_NAME = "CmAcmVersionSeriesComment";
    public static final String CASE_COMMENT_CLASS_NAME = "CmAcmCaseComment";
    public static final String COMMENTED_TASK_PROPERTY_NAME = "CmAcmCommentedTask";
    public static final String COMMENTED_VERSION_SERIES_PROPERTY_NAME = "CmAcmCommentedVersionSeries";
    public static final String ACTION_PROPERTY_NAME = "CmAcmAction";
    public static final String COMMENT_TEXT_PROPERTY_NAME = "CmAcmCommentText";
    // properties for routers
    public static final String WORKFLOW_NUMBER_PROPERTY_NAME = "CmAcmWorkflowNumber";
    public static final String WORKCLASS_NAME_PROPERTY_NAME = "CmAcmWorkClassName";
    
    //properties for Dynamic Tasks and step modification management
    public static final String STEP_NAME_PROPERTY_NAME = "CmAcmStepName";
 	public static final String RESPONSE_PROPERTY_NAME = "CmAcmResponse";
 	public static final String AUTHORED_MAP_NAME = "CmAcmMapName";
 	public static final String STEP_ID = "CmAcmStepId";
    public static final String WORKSPACE_ID = "CmAcmWorkspaceId";
    public static final String INITIATING_DOCUMENT_PROPERTY_NAME = "CmAcmInitiatingDocument";
    public static final String TASK_TYPE_INFO_PROPERTY_NAME = "CmAcmTaskTypeInfo";
    public static final String TRIGGER_DOCUMENT_PROPERTY_NAME = "CmAcmTriggerDocument";
    public static final String IS_CONTAINER_PROPERTY_NAME = "CmAcmIsContainer";
    public static final String EXCLUDED_FOR_CASE_COMPLETION_PROPERTY_NAME = "CmAcmExcludedForCaseCompletion";
    
    //constants for dynamic tasks :: deployed task type info class
    public static final String TRIGGER_TYPE_PROPERTY_NAME = "CmAcmTriggerType";
    public static final String SUB_TASK_CLASS_ID_LIST_PROPERTY_NAME = "CmAcmSubTaskClassIdList"; 
    //constants for dynamic tasks :: deployed case type class
    public static final String TRIGGER_NAME_LIST_PROPERTY_NAME = "CmAcmTriggerNameList"; 
    
    // Properties for AcmTaskOperations CodeModule
    public static final String PARENT_DEPLOYED_CASE_TYPE_PROPERTY_NAME = "CmAcmParentDeployedCaseType";
    public static final String TASK_TYPE_NAME_PROPERTY_NAME = "CmAcmTaskTypeName";
    // Properties for User Launched Task Workflow
    public static final String USER_LAUNCHED_TASK_WORKFLOW_NAME_PROPERTY_NAME = "CmAcmUserLaunchedTaskWorkflowName";
    public static final String USER_LAUNCHED_TASK_WORKFLOW_TYPE_PROPERTY_NAME = "CmAcmUserLaunchedTaskWorkflowType";    
    
    // ACM class names
    public static final String DEPLOYED_SOLUTION_CLASS_NAME = "CmAcmDeployedSolution";
    public static final String DEPLOYED_CASE_TYPE_CLASS_NAME = "CmAcmDeployedCaseType";
    /**
     * CmAcmCaseFolder occurs three times in this class: as this class name, as
     * ACM_BASE_CASE_FOLDER_SYMNAME and as the property name CASE_FOLDER_PROPERTY_NAME. The text
     * alone does not say whether a class or a property is meant, so pick the constant whose Java
     * name fits the use.
     */
    public static final String CASE_CLASS_NAME = "CmAcmCaseFolder";
    /**
     * Same text as ACM_BASE_CASE_TASK_SYMNAME; CASE_TASK_CLASS_ID gives the matching Id as a
     * separate literal, so renaming the class here leaves the id untouched.
     */
    public static final String CASE_TASK_CLASS_NAME = "CmAcmCaseTask";
    public static final String TASK_WITH_INITIATING_DOCUMENT_CLASS_NAME = "CmAcmTaskWithInitiatingDocument";
    public static final String PAGE_CLASS_NAME = "CmAcmPage";
    public static final String RULE_CLASS_NAME = "CmAcmRule";
    /**
     * Plain Document without a prefix; COMMENT_TYPE_DOCUMENT and COMMENT_CONTEXT_DOCUMENT hold the
     * same word, so comparing a comment type with this class name yields true although the
     * constants belong to different groups.
     */
    public static final String DOCUMENT_CLASS_NAME = "Document";
    public static final String CONNECTION_DEFINITION_CLASS_NAME = "CmAcmConnectionDefinition";
    public static final String VIEW_CLASS_NAME = "CmAcmView";
    /**
     * Equal to CASE_TYPES_SUBFOLDER_CASES_CLASS, and paired by name with
     * CASE_TYPE_SUBFOLDER_CLASS_ID.
     */
    public static final String CASE_TYPE_SUBFOLDER_CLASS_NAME = "CmAcmCaseTypeSubfolder";
    public static final String TASK_WORKFLOW_PARAMS_CLASS_NAME = "CmAcmTaskWorkflowParameters";
    public static final String PROPERTY_MAP_PROPERTY_NAME = "CmAcmPropertyMap";
    public static final String DEPLOYED_TASK_TYPE_INFO_CLASS_NAME = "CmAcmDeployedTaskTypeInfo";
    public static final String WIDGETSPACKAGE_CLASS_NAME = "CmAcmWidgetsPackage";
    
    // Solution lock control class names
    public static final String SOLUTION_LOCK_CONTROL_CLASS_NAME = "CmAcmSolutionLockControl";
    
    //for Draft/Revision
    public static final String DRAFT_AREA_CLASS_NAME = "CmAcmDraftArea";
    
    //for Dynamic Task
	public static final String DYNAMIC_TASK_CLASS_NAME = "CmAcmDynamicTask";

	/**
	 * The only constructor is private and the class is final, so other code can neither create an
	 * instance nor subclass it; every member is reached statically, for example
	 * CEConstants.CASE_CLASS_NAME.
	 */
	private CEConstants() {}
	
	/**
	 * Builds a dynamic-task class symbolic name from a case type's symbolic name and its GUID
	 * text: strip braces and hyphens from the GUID, cut the name to at most 28 characters, then
	 * join the two with _DT_. Both arguments must be non-null, since calling replaceAll or length
	 * on null throws NullPointerException. The result depends only on the arguments, so equal
	 * inputs give the same name.
	 */
	public static final String dynamicTaskClassSymbolicName(String caseTypeSymbolicName, String caseTypeGuid) 
	{ 
		// replaceAll takes a regular expression, and an opening brace is a regex repetition
		// character, so it is escaped with a backslash; unescaped, Pattern would reject the
		// expression. Every match is removed, so a GUID with or without braces yields the same
		// digits.
		caseTypeGuid = caseTypeGuid.replaceAll("\\{", "");
		// The closing brace is removed in its own pass; since each pass removes every match of one
		// literal character, the order of the three passes does not change the result.
		caseTypeGuid = caseTypeGuid.replaceAll("\\}", "");
		// Outside a character class a hyphen is literal, so no escape is needed. After this pass a
		// braced 38-character GUID such as {0A1B2C3D-1111-2222-3333-444455556666} is down to its
		// 32 hex digits, 0A1B2C3D111122223333444455556666.
		caseTypeGuid = caseTypeGuid.replaceAll("-", "");
		
		// check length of caseTypeSymbolic name
		if(caseTypeSymbolicName.length() > 28)
		{
		    // Keeps the first 28 characters: the 33-character name
		    // AutoInsuranceClaimsProcessingCase becomes AutoInsuranceClaimsProcessin. Names of 28
		    // characters or fewer, including exactly 28, skip this branch unchanged; length and
		    // substring count UTF-16 chars.
		    caseTypeSymbolicName = caseTypeSymbolicName.substring(0, 28);
		}
		
		// With the examples above the result is
		// AutoInsuranceClaimsProcessin_DT_0A1B2C3D111122223333444455556666; for a GUID of the
		// standard braced form the name is at most 28 + 4 + 32 = 64 characters. The hex digits
		// keep the case they had in the input, so upper- and lower-case GUID text give different
		// names.
		return caseTypeSymbolicName + "_DT_" + caseTypeGuid;	
	}

	/**
	 * Appends a space and the words Dynamic Task, so Auto Claims becomes Auto Claims Dynamic Task;
	 * unlike the symbolic name it is never shortened, and string concatenation turns a null
	 * argument into the text null Dynamic Task rather than throwing.
	 */
	public static final String dynamicTaskClassDisplayName(String caseTypeDisplayName) { return caseTypeDisplayName + " Dynamic Task"; }
    
    // P8 class IDs
    public static final Id DEPLOYED_SOLUTION_CLASS_ID = new Id("{616EA2CB-2F81-4AE7-8E9E-A787A0B224AF}");
    /**
     * Unlike the String and int fields, the Id fields are not compile-time constants: each is
     * constructed once when CEConstants is initialised and read at run time, so a changed GUID
     * here reaches callers without recompiling them, and every reader shares the same instance.
     */
    public static final Id CASE_TYPE_SUBFOLDER_CLASS_ID = new Id("{457A81B0-05ED-46AB-A8A4-4F9AE11AC695}");
    public static final Id CASE_TASK_CLASS_ID = new Id("{7C841090-4E27-4178-A734-7687D037BA92}");

    public static final Id DEPLOYED_CASE_TYPE_CLASS_ID = new Id("{557F0B86-5C74-4F6D-BEA7-2B8C5476DBCF}");
    public static final Id CASE_FOLDER_CLASS_ID = new Id("{0B0CD12E-23B4-4E09-B7DD-8D63B910C5EE}");
    /**
     * Paired by name with DOCUMENT_CLASS_NAME. The class ids here are Id objects, whereas the
     * GUIDs for the privilege document, add-ons and custom events further down are kept as Strings
     * and would have to be wrapped in an Id by code that needs one.
     */
    public static final Id DOCUMENT_CLASS_ID = new Id("{01A3A8C2-7AEC-11D1-A31B-0020AF9FBB1C}");
    
    // property IDs
    public static final Id CASE_IDENTIFER_PROP_ID = new Id("{7DCD8455-009D-4784-9B0F-CDFB243203C7}");
    public static final Id ASSOCIATED_CASE_PROP_ID = new Id("{D77A580F-AF4D-490D-B9DB-E817100224B9}");

    /**
     * A single slash, the separator between names in repository folder paths; the _PATH constants
     * below spell the slash out in their text instead of being built from this value and the
     * _FOLDER_NAME names.
     */
    public static final String P8_PATH_SEPARATOR = "/";
    public static final String ACM_FOLDER_NAME = "IBM Case Manager";
    public static final String SOLUTION_DEPLOYMENTS_FOLDER_NAME = "Solution Deployments";
    /**
     * Equal to separator, ACM_FOLDER_NAME, separator and SOLUTION_DEPLOYMENTS_FOLDER_NAME joined,
     * but written as one literal; if either folder name changes, this path, SOLUTIONS_FOLDER_PATH,
     * WIDGETS_FOLDER_PATH and EXTENSIONS_FOLDER_PATH have to be edited to match.
     */
    public static final String SOLUTION_DEPLOYMENTS_FOLDER_PATH = "/IBM Case Manager/Solution Deployments";
    public static final String CASE_TYPES_FOLDER_NAME = "Case Types";
    /**
     * Log document names come in Detail and Error pairs for deployment, security configuration and
     * audit configuration, six names in all; they contain spaces and are matched as exact text.
     */
    public static final String DEPLOYMENT_DETAIL_LOG_NAME = "Detail Deployment Log";
    public static final String DEPLOYMENT_ERROR_LOG_NAME = "Error Deployment Log";
    public static final String SECURITY_CONFIGURATION_DETAIL_LOG_NAME = "Detail Security Configuration Log";
    public static final String SECURITY_CONFIGURATION_ERROR_LOG_NAME = "Error Security Configuration Log";
	public static final String AUDIT_CONFIGURATION_DETAIL_LOG_NAME = "Detail Audit Configuration Log";
    public static final String AUDIT_CONFIGURATION_ERROR_LOG_NAME = "Error Audit Configuration Log";
    public static final String CONNECTION_DEFINITION_FOLDER_NAME = "Connection Definitions";
    public static final String SOLUTION_DEFINITION_FILE_NAME = "Solution Definition";
    public static final String WORKFLOW_DEFINITION_FILE_NAME = "Solution Workflow Collection";
    /**
     * Same text as DEVENVREINIT_CONNECTION_DEF_NAME further down; the two are independent literals
     * for one name.
     */
    public static final String DEV_ENV_CONNECTION_DEFINITION_NAME = "dev_env_connection_definition";
    public static final String SOLUTIONS_FOLDER_NAME = "Solutions";
    public static final String WIDGETS_FOLDER_NAME = "Widgets";
    public static final String EXTENSIONS_FOLDER_NAME = "Extensions";
    public static final String SOLUTIONS_FOLDER_PATH = "/IBM Case Manager/Solutions";
    public static final String SOLUTION_TEMPLATES_FOLDER_NAME = "Solution Templates";
    public static final String PAGES_FOLDER_NAME = "Pages";
    public static final String WIDGETS_FOLDER_PATH = "/IBM Case Manager/Widgets";
    public static final String EXTENSIONS_FOLDER_PATH = "/IBM Case Manager/Extensions";
    public static final String VIEWS_FOLDER_NAME = "Views";
    public static final String PAGE_TEMPLATES_FOLDER_NAME = "Page Templates";
    /**
     * Unlike its neighbours this names a single object, Solution Locks, rather than a folder.
     */
    public static final String SOLUTION_LOCKS_OBJECT_NAME = "Solution Locks";
    public static final String RULES_FOLDER_NAME = "Rules";
    public static final String SECURITY_CONFIG_FOLDER_NAME = "Security Configurations";
	public static final String PRIVILEGE_DEF_FOLDER_NAME = "Privilege Definitions";
	public static final String PRIVILEGE_DEF_DOC_NAME = "ICM Privilege Definition";
 	public static final String AUDIT_CONFIG_FOLDER_NAME = "Audit Configurations";
    public static final String RULE_PACKAGES_FOLDER_NAME = "Rule Packages";
	/**
	 * Held as a String in braced GUID form, not as an Id like DOCUMENT_CLASS_ID; a caller that
	 * needs an Id builds one from this text, as in new Id(PRIVILEGE_DEF_DOC_VSID).
	 * APPLICATION_DEFINITIONS_FOLDER_ID below has the same form.
	 */
	public static final String PRIVILEGE_DEF_DOC_VSID = "{5EF45597-863E-4D82-A97F-448F36CEFDF5}";
   	public static final String APPLICATION_DEFINITIONS_FOLDER_NAME = "Application Definitions";
   	public static final String APPLICATION_DEFINITIONS_FOLDER_ID = "{F0E39545-0000-C312-83F8-33B3B605EA5D}";
 	public static final String SOLUTION_PACKAGES_FOLDER_NAME = "Solution Packages";
 	public static final String PACKAGES_FOLDER_NAME = "Packages";
   
   	//Cases - Document create case subscription
	public static final String DOCCLASS_SUBSCRIPTION_CLASS_NAME = "CmAcmDocumentCreateCaseSubscription";
    /**
     * Same text as ACM_DOCUMENT_EVENT_ACTION_NAME in the development-environment group; both
     * constants name one event action.
     */
    public static final String DOCCLASS_CREATE_EVENT_ACTION_NAME = "CmAcmDocumentCreateCaseEventAction";
	public static final String SUBSCRIPTION_CASE_TYPE_PROPERTY_NAME = "CmAcmCaseType";
	public static final String COPY_DOCUMENT_PROPERTIES_PROPERTY_NAME = "CmAcmCopyDocumentProperties";
	
	//Tasks - Workflow launch subscription
   	public static final String TASK_WORKFLOW_LAUNCH_SUBSCRIPTION_CLASS_NAME = "CmAcmTaskWorkflowLaunchSubscription";
   	/**
   	 * Same text as ACM_TASK_WORKFLOW_LAUNCH_EVENT_ACTION_NAME in the handler group further down.
   	 */
   	public static final String TASK_WORKFLOW_LAUNCH_EVENT_ACTION_NAME = "CmAcmTaskWorkflowLaunchEventAction";
 	/**
 	 * The action name here says OneBPM, while the handler class constant that shares the ONEBPM
 	 * name holds a class called TaskWLEWorkflowLaunchEventHandler; search for both spellings when
 	 * tracing this launch path.
 	 */
 	public static final String TASK_ONEBPM_WORKFLOW_LAUNCH_EVENT_ACTION_NAME = "CmAcmOneBPMWorkflowLaunchEventAction"; 
    public static final String TASK_SUBSCRIPTION_WORKFLOW_NAME_PROPERTY_NAME = "CmAcmWorkflowName";
    public static final String TASK_SUBSCRIPTION_WORKFLOW_CONNECTION_POINT_PROPERTY_NAME = "CmAcmWorkflowConnectionPoint";
    public static final String TASK_SUBSCRIPTION_WORKFLOW_REFERENCE_PROPERTY_NAME = "CmAcmWorkflowConfiguration";
    
    //for folders underneath Case Type shared system folder
    public static final String CASE_TYPES_SUBFOLDER_CASES = "Cases";
    public static final String CASE_TYPES_SUBFOLDER_CASES_CLASS = "CmAcmCaseTypeSubfolder";
    public static final String CASE_TYPES_SUBFOLDER_CASESTRUCTURE = "CaseStructure";
    public static final String DATASETS_SUBFOLDER = "Datasets";
    /**
     * ConnectionDefinitions has no space, whereas CONNECTION_DEFINITION_FOLDER_NAME is Connection
     * Definitions with a space; the two are different folder names under exact matching.
     */
    public static final String DATASETS_SUBFOLDER_CONNPROFILES = "ConnectionDefinitions";
    
    // deployment states
    public static final int DEPLOYMENT_STATE_INITIATED = 0;
    /**
     * The four deployment codes run 0 to 3; the security and audit configuration groups below use
     * the same four numbers in the same order, so a stored int alone does not show which of the
     * three groups it came from.
     */
    public static final int DEPLOYMENT_STATE_COMPLETED = 1;
    public static final int DEPLOYMENT_STATE_FAILED = 2;
    public static final int DEPLOYMENT_STATE_COMPLETED_WITH_WARNINGS = 3;
    
    /**
     * The status texts are not indexed by the codes: Unknown has no int, and the texts are listed
     * in a different order from the ints, so code that turns a code into text has to map each
     * value itself.
     */
    public static final String SOLUTION_DEPLOYMENT_STATUS_UNKNOWN = "Unknown";
    public static final String SOLUTION_DEPLOYMENT_STATUS_FAILED = "Failed";
    public static final String SOLUTION_DEPLOYMENT_STATUS_COMPLETED = "Completed";
    public static final String SOLUTION_DEPLOYMENT_STATUS_COMPLETED_WITH_WARNINGS = "Completed With Warnings";
    public static final String SOLUTION_DEPLOYMENT_STATUS_INITIATED = "Initiated";

    // security configuration states
    public static final int SECURITY_CONFIGURATION_STATE_INITIATED = 0;
    public static final int SECURITY_CONFIGURATION_STATE_COMPLETED = 1;
    public static final int SECURITY_CONFIGURATION_STATE_FAILED = 2;
    public static final int SECURITY_CONFIGURATION_STATE_COMPLETED_WITH_WARNINGS = 3;
    
    /**
     * Same five texts as the deployment and audit groups, in another order, so Completed from one
     * group equals Completed from another under String.equals.
     */
    public static final String SECURITY_CONFIGURATION_STATUS_UNKNOWN = "Unknown";
    public static final String SECURITY_CONFIGURATION_STATUS_INITIATED = "Initiated";
    public static final String SECURITY_CONFIGURATION_STATUS_COMPLETED = "Completed";
    public static final String SECURITY_CONFIGURATION_STATUS_FAILED = "Failed";
    public static final String SECURITY_CONFIGURATION_STATUS_COMPLETED_WITH_WARNINGS = "Completed With Warnings";

	// audit configuration states
    public static final int AUDIT_CONFIGURATION_STATE_INITIATED = 0;
    public static final int AUDIT_CONFIGURATION_STATE_COMPLETED = 1;
    public static final int AUDIT_CONFIGURATION_STATE_FAILED = 2;
    public static final int AUDIT_CONFIGURATION_STATE_COMPLETED_WITH_WARNINGS = 3;
    
    public static final String AUDIT_CONFIGURATION_STATUS_UNKNOWN = "Unknown";
    public static final String AUDIT_CONFIGURATION_STATUS_INITIATED = "Initiated";
    public static final String AUDIT_CONFIGURATION_STATUS_COMPLETED = "Completed";
    public static final String AUDIT_CONFIGURATION_STATUS_FAILED = "Failed";
    public static final String AUDIT_CONFIGURATION_STATUS_COMPLETED_WITH_WARNINGS = "Completed With Warnings";

    // group modes
    public static final int GROUP_MODE_NOT_GROUPED = 0;
    /**
     * Group modes, launch modes, required states, disabled states and the other codes here are
     * plain ints, not enums, so the compiler accepts a launch mode where a group mode is expected;
     * GROUP_MODE_INCLUSIVE and TASK_REQUIRED_BY_INCLUSIVE, for example, are both 2.
     */
    public static final int GROUP_MODE_EXCLUSIVE = 1;
    public static final int GROUP_MODE_INCLUSIVE = 2;

    // launch modes
    public static final int LAUNCH_MODE_SYSTEM_MANUAL = 0;
    /**
     * The repeatable modes are separate values, 3 and 4, rather than a flag added to manual 0 and
     * automatic 1, so a test for repeatability has to check both 3 and 4; user-automatic, 2, has
     * no repeatable counterpart here.
     */
    public static final int LAUNCH_MODE_SYSTEM_AUTOMATIC = 1;
    public static final int LAUNCH_MODE_USER_AUTOMATIC = 2;
    public static final int LAUNCH_MODE_SYSTEM_MANUAL_REPEATABLE = 3;
    public static final int LAUNCH_MODE_SYSTEM_AUTOMATIC_REPEATABLE = 4;


    // Task required states
    public static final int TASK_NOT_REQUIRED = -1;
    /**
     * Not required is -1, below optional at 0, so the four codes ascend from -1 to 2; an int field
     * left at Java's default of 0 reads as optional, not as not required.
     */
    public static final int TASK_OPTIONAL = 0;
    public static final int TASK_REQUIRED_BY_USER = 1;
    public static final int TASK_REQUIRED_BY_INCLUSIVE = 2;

    public static final int MAX_SUBS_DISPLAY_LEN = 64;

    // default page names
    public static final String CASE_DEFAULT_PAGE_NAME = "CmAcmCASE_DEFAULT_PAGE";
    /**
     * Each default page name is CmAcm followed by the matching default page type text, for example
     * CmAcm plus CASE_DEFAULT_PAGE; they are written as literals, so changing a PAGE_TYPE_ value
     * does not change these.
     */
    public static final String CASE_NEW_DEFAULT_PAGE_NAME = "CmAcmCASE_NEW_DEFAULT_PAGE";
    public static final String STEP_LAUNCH_DEFAULT_PAGE_NAME = "CmAcmSTEP_LAUNCH_DEFAULT_PAGE";
    public static final String STEP_DEFAULT_PAGE_NAME = "CmAcmSTEP_DEFAULT_PAGE";

    // solution space id
    public static final String SOLUTION_SPACE_NAME = "CmAcmDEFAULT_SOLUTION_SPACE";
    /**
     * Space names follow another pattern, CmAcmDEFAULT_ plus the space type, as
     * CmAcmDEFAULT_CASE_PAGES_SPACE for PAGE_TYPE_CASE_PAGES_SPACE, so a space type and its name
     * never compare equal.
     */
    public static final String CASE_PAGES_SPACE_NAME = "CmAcmDEFAULT_CASE_PAGES_SPACE";
    public static final String STEP_PAGES_SPACE_NAME = "CmAcmDEFAULT_STEP_PAGES_SPACE";

    // combined pages script name
    public static final String COMBINED_PAGES_NAME = "CmAcmSOLUTION_PAGE";
    /**
     * The script file name is the combined page name plus .js, and the compressed name adds .jgz
     * to that; the three are separate literals, so a rename has to touch each one.
     */
    public static final String COMBINED_PAGES_FILE_NAME = "CmAcmSOLUTION_PAGE.js";
    public static final String COMPRESSED_PAGE_FILE_NAME = "CmAcmSOLUTION_PAGE.js.jgz";

    // add-on ids
    public static final String ANALYTICS_AND_CASE_HISTORY_ADDON_ID = "{AC520ADD-0000-0000-0000-000000000003}";
    /**
     * Add-on ids are braced GUID Strings, not Id objects; compared as text, String.equals is
     * case-sensitive, so the same GUID written in lower case would not match.
     */
    public static final String TARGET_OBJECT_STORE_ADDON_ID = "{AC521ADD-0003-0000-0000-000000000002}";

    //Const related to dev env reinitialization
    public static final String DEVENVREINIT_FOLDER_NAME = "/IBM Case Manager/Datasets/DevEnvReinitInfo";
    /**
     * DEVENVREINIT_FOLDER_NAME above holds a full path three levels below the root, starting with
     * a slash, while this and the following names are single names with no separator.
     */
    public static final String DEVENVREINIT_STATUSOBJECT_NAME = "DevEnvReinitStatus";
    public static final String DEVENVREINIT_MANIFESTOBJECT_NAME = "DevEnvReinitManifest";
    public static final String DEVENVREINIT_DEPLOYDATASET_NAME = "DeployDataset";
    public static final String DEVENVREINIT_CODEMODULES_OBJECTNAME = "CodeModules";
    public static final String DEVENVREINIT_IMPORT_CATALOGNAME = "Catalog";
    /**
     * deployDataset differs from DEVENVREINIT_DEPLOYDATASET_NAME, DeployDataset, only in the case
     * of its first letter; under String.equals they are different names, so pick the constant by
     * its Java name, not by its text.
     */
    public static final String DEVENVREINIT_IMPORT_DATASETNAME = "deployDataset";
    /**
     * Same text, CodeModules, as DEVENVREINIT_CODEMODULES_OBJECTNAME; one constant is named as a
     * folder and the other as an object.
     */
    public static final String DEVENVREINIT_CODEMODULES_FOLDER = "CodeModules";
    public static final String ACM_DOCUMENT_EVENT_ACTION_NAME = "CmAcmDocumentCreateCaseEventAction";
    public static final String DEVENVREINIT_CONNECTION_DEF_NAME = "dev_env_connection_definition";
    public static final String DEVENVREINIT_STATUS_PREFIX = "Development Environment Reinitialization";
    public static final String DEVENVREINIT_OS_STATUS_COMPLETE = "Object store reinit complete";
    public static final String DEVENVREINIT_STATUS_SUCCEEDED = "Reinitialization succeeded";
    public static final String DEVENVREINIT_STATUS_FAILED = "Reinitialization failed";
    public static final String DEVENVREINIT_STATUS_FINISHED = "Reinitialization finished";
    /**
     * A literal line feed rather than System.lineSeparator(), so text joined with it uses a single
     * line feed on every platform, including Windows, whose platform separator is a carriage
     * return followed by a line feed.
     */
    public static final String DEVENVREINIT_STATUS_LINEFEED = "\n";

    /**
     * Short status values, distinct from the sentence-style texts above: Succeeded here versus
     * Reinitialization succeeded there, so a check against one never matches the other.
     */
    public static final String DEVENVREINIT_STATUSGET_INITIATED = "Initiated";
    public static final String DEVENVREINIT_STATUSGET_SUCCEEDED = "Succeeded";
    public static final String DEVENVREINIT_STATUSGET_FAILED = "Failed";
    /**
     * An id that java.util.TimeZone.getTimeZone recognises; it names a zone with zero offset and
     * no daylight saving, so times formatted with it do not move with the server's local zone.
     */
    public static final String TIMEZONE_GMT = "GMT";
    public static final int DEVENVREINIT_PE_MAX_RETRIES = 5;

    /**
     * Same text as SOLUTION_DEPLOYMENTS_FOLDER_NAME; the two constants are independent literals.
     */
    public static final String ACM_SOLUTION_DEPLOYMENTS_FOLDER_NAME = "Solution Deployments";

    //Constants for DocumentCreateCaseEventHandler
    public static final String ACM_DOCUMENT_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.DocumentCreateCaseEventHandler";
    /**
     * Subscription class names for file, unfile and folder creation events; unlike the
     * neighbouring handler constants these are repository class names with the CmAcm prefix, not
     * Java class names.
     */
    public static final String ACM_DOCUMENT_FILE_UNFILE_SUBSCRIP_CLASSNAME = "CmAcmDocumentFileUnfileCustomEventSubscription";
    public static final String ACM_CASE_SUBFOLDER_FILE_UNFILE_SUBSCRIPTION_CLASSNAME = "CmAcmCaseSubfolderFileUnfileSubscription";
    public static final String ACM_CASE_FOLDER_CREATION_SUBSCRIPTION_CLASSNAME = "CmAcmCaseFolderCreationSubscription";
    public static final String ACM_CASE_FOLDER_FILE_UNFILE_UPDATE_SUBSCRIPTION= "CmAcmCaseFolderFileUnfileAndUpdateSubscription";
    public static final String ACM_DOCUMENT_FILE_UNFILE_EVENT_ACTION_NAME = "CmAcmDocumentFileUnfileCustomEventAction";
    /**
     * Handler class names are plain strings, each in the eventhandler subpackage of this class's
     * own package, so moving or renaming a handler class leaves its text here stale without any
     * compile error; this holds for every _EVENT_HANDLER_CLASS and _EVENT_HANDLER_NAME constant in
     * the class.
     */
    public static final String ACM_DOCUMENT_FILE_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.DocumentFileUnfileCustomEventHandler";
    public static final String ACM_EVENT_HANDLER_NAME = "CmAcmEventHandler";

    // Case subfolder event handler constants
    public static final String ACM_CASE_SUBFOLDER_EVENT_ACTION_NAME = "CmAcmCaseSubfolderEventAction";
    public static final String ACM_CASE_SUBFOLDER_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.CaseSubfolderEventHandler";
    
    // Create subfolder event handler constants
    public static final String ACM_CASE_CREATE_SUBFOLDERS_EVENT_ACTION_NAME = "CmAcmCreateCaseSubfoldersEventAction";
    public static final String ACM_CREATE_CASE_SUBFOLDERS_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.CaseCreateSubfoldersEventHandler";
    public static final String ACM_CREATE_CASE_SUBFOLDERS_SUBSCRIPTION_CLASSNAME = "CmAcmCreateCaseSubfoldersSubscription";

    // Base Case Folder
    public static final String ACM_BASE_CASE_FOLDER_SYMNAME = "CmAcmCaseFolder";

    // CaseEventHandler
    public static final String ACM_CASE_EVENT_ACTION_NAME = "CmAcmCaseEventAction";
    public static final String ACM_CASE_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.CaseEventHandler";
    
    // P8CaseCreationEventHandler
    public static final String ACM_CASE_CREATION_EVENT_ACTION_NAME = "CmAcmCaseCreationEventAction";
    public static final String ACM_CASE_CREATION_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.P8CaseCreationEventHandler";
    
    // Base Case Task
    public static final String ACM_BASE_CASE_TASK_SYMNAME = "CmAcmCaseTask";

    // TaskEventHandler
    public static final String ACM_TASK_EVENT_ACTION_NAME = "CmAcmTaskEventAction"; 
    public static final String ACM_TASK_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.TaskEventHandler";

    // TaskWorkflowLaunchEventHandler
    public static final String ACM_TASK_WORKFLOW_LAUNCH_EVENT_ACTION_NAME = "CmAcmTaskWorkflowLaunchEventAction";
    public static final String ACM_TASK_WORKFLOW_LAUNCH_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.TaskWorkflowLaunchEventHandler";
    
    // TaskWLEWorkflowLaunchEventHandler
    public static final String ACM_TASK_ONEBPM_WORKFLOW_LAUNCH_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.TaskWLEWorkflowLaunchEventHandler";
     
	//TaskAutoPromoteEventHandler
    public static final String ACM_TASK_AUTO_PROMOTE_EVENT_ACTION_NAME = "CmAcmTaskAutoPromoteEventAction";
    public static final String ACM_TASK_AUTO_PROMOTE_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.TaskAutoPromoteEventHandler";
    
	//ACMChangePreprocessor
	public static final String ACM_CHANGE_PREPROCESSOR_ACTION = "CmChangePreprocessorAction";
	
    //CaseCreateChangePreprocessor
    public static final String ACM_CASE_CREATE_CHANGE_PREPROCESSOR_ACTION_NAME = "ACM Case Create Change Preprocessor Action";
    /**
     * Each change preprocessor below comes as a triple: an action name and a definition name, both
     * plain text with spaces, and a fully qualified Java class name held in a constant ending in
     * _EVENT_HANDLER_NAME rather than _EVENT_HANDLER_CLASS.
     */
    public static final String ACM_CASE_CREATE_CHANGE_PREPROCESSOR_DEFINITION_NAME = "ACM Case Create Change Preprocessor Definition";
    public static final String ACM_CASE_CREATE_CHANGE_PREPROCESSOR_EVENT_HANDLER_NAME = "com.ibm.casemgmt.intgimpl.eventhandler.CaseCreateChangePreprocessor";
    
    //TaskChangePreprocessor
    public static final String ACM_TASK_CHANGE_STATE_CHANGE_PREPROCESSOR_ACTION_NAME = "ACM Task Change State Change Preprocessor Action";
    public static final String ACM_TASK_CHANGE_STATE_CHANGE_PREPROCESSOR_DEFINITION_NAME = "ACM Task Change State Change Preprocessor Definition";
    public static final String ACM_TASK_CHANGE_STATE_CHANGE_PREPROCESSOR_EVENT_HANDLER_NAME = "com.ibm.casemgmt.intgimpl.eventhandler.TaskChangePreprocessor";
    
    //DocumentDeleteChangePreprocessor
    public static final String ACM_DOCUMENT_DELETE_CHANGE_PREPROCESSOR_ACTION_NAME = "ACM Document Delete Change Preprocessor Action";
    public static final String ACM_DOCUMENT_DELETE_CHANGE_PREPROCESSOR_DEFINITION_NAME = "ACM Document Delete Change Preprocessor Definition";
    public static final String ACM_DOCUMENT_DELETE_CHANGE_PREPROCESSOR_EVENT_HANDLER_NAME = "com.ibm.casemgmt.intgimpl.eventhandler.DocumentDeleteChangePreprocessor";
    
    //CaseSubfolderCreateChangePreprocessor
    public static final String ACM_CASE_SUBFOLDER_CREATE_CHANGE_PREPROCESSOR_ACTION_NAME = "ACM Case Subfolder Create Change Preprocessor Action";
    public static final String ACM_CASE_SUBFOLDER_CREATE_CHANGE_PREPROCESSOR_DEFINITION_NAME = "ACM Case Subfolder Create Change Preprocessor Definition";
    public static final String ACM_CASE_SUBFOLDER_CREATE_CHANGE_PREPROCESSOR_EVENT_HANDLER_NAME = "com.ibm.casemgmt.intgimpl.eventhandler.CaseSubfolderCreateChangePreprocessor";

	//Constants for ILOG Rule Deployment Custom Object
    public static final String ACM_RULE_DEPLOYMENT_CLASS_CUSTOM_EVENT_ID = "{D3EBBD4D-3508-4662-B783-98BC992FFDA8}";
    /**
     * Custom event ids are Strings in braced GUID form. The rule export and directory validation
     * groups each carry an event class name constant; for the deployment group that name is
     * CLASS_RULE_DEPLOYMENT_EVENT near the end of the class.
     */
    public static final String ACM_RULE_DEPLOYMENT_CUSTOM_EVENT_ACTION_NAME = "CmAcmRuleDeploymentCustomEventAction";
    public static final String ACM_RULE_DEPLOYMENT_CUSTOM_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.ILogRuleDeploymentEventHandler";
    public static final String ACM_RULE_DEPLOYMENT_CUSTOM_EVENT_SUBSCRIPTION_NAME = "CmAcmRuleDeploymentCustomEventSubscription";

    //Constants for ILOG Rule Export Custom Object
    public static final String ACM_RULE_EXPORT_CLASS_CUSTOM_EVENT_ID = "{3DD8B8BE-73D6-4C04-8A81-816DAE438A3A}";
    public static final String RULE_EXPORT_EVENT_CLASS_NAME = "CmAcmRuleExportEvent";
    public static final String ACM_RULE_EXPORT_CUSTOM_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.ILogRuleProjectExportEventHandler";
    public static final String ACM_RULE_EXPORT_CUSTOM_EVENT_ACTION_NAME = "CmAcmRuleExportCustomEventAction";
    public static final String ACM_RULE_EXPORT_CUSTOM_EVENT_SUBSCRIPTION_NAME = "CmAcmRuleExportCustomEventSubscription";

    //Constants for ILOG Rule Reset Custom Object
    public static final String ACM_RULE_RESET_CLASS_CUSTOM_EVENT_ID = "{49B538DF-4E7C-4004-AA47-1799A455A048}";
    public static final String ACM_RULE_RESET_CUSTOM_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.ILogRuleResetEventHandler";
    public static final String ACM_RULE_RESET_CUSTOM_EVENT_ACTION_NAME = "CmAcmRuleResetCustomEventAction";
    public static final String ACM_RULE_RESET_CUSTOM_EVENT_SUBSCRIPTION_NAME = "CmAcmRuleResetCustomEventSubscription";

    //Constants for RuleServer Directory Validation
    public static final String ACM_RULE_DIR_VALIDATION_CLASS_CUSTOM_EVENT_ID = "{B4046129-07D9-4D0C-B27D-D844C1E5C20F}";
    public static final String ACM_DIR_VALIDATION_EVENT_CLASS_NAME = "CmAcmDirectoryValidationEvent";
    public static final String ACM_RULE_DIR_VALIDATION_CUSTOM_EVENT_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.ILogDirectoryValidationEventHandler";
    public static final String ACM_RULE_DIR_VALIDATION_CUSTOM_EVENT_ACTION_NAME = "CmAcmRuleDirectoryValidationCustomEventAction";
    public static final String ACM_RULE_DIR_VALIDATION_CUSTOM_EVENT_SUBSCRIPTION_NAME = "CmAcmRuleDirectoryValidationEventSubscription";

    //Property for VersionManager in PE
    public static final String PROPERTY_ISHIDDENCONTAINER = "IsHiddenContainer";
    
    //Constants for Case Relationship Custom Object
    public static final String CASE_RELATIONSHIP_CLASS = "CmAcmCaseRelationship";
    /**
     * The RELATIONSHIP_TYPE_ constants near the end of the class list eight text values whose
     * names match this property's name.
     */
    public static final String RELATIONSHIP_TYPE_PROPERTY_NAME = "CmAcmRelationshipType";
    public static final String CATEGORY_NAME_PROPERTY_NAME = "CmAcmCategoryName";
    public static final String ASSOCIATED_RELATIONSHIP_ID_PROPERTY_NAME = "CmAcmAssociatedRelationshipId";
    
    //Document Filing Instructions (Output Parameters)
    public static final String CASE_DOCUMENT_FILING_INSTRUCTIONS = "CmAcmDocumentFilingInstruction";
    
    public static final String PARENT_SOLUTION_PROPERTY_NAME = "CmAcmParentSolution";

	//Constants for CM8 integration
	public static final String CM8_LIBRARYNAME = "CM8LibraryName";
	/**
	 * These key names carry no CmAcm prefix, whereas the repository property names further down,
	 * such as HOST_NAME_PROPERTY_NAME, carry it; the two sets hold different text and are not
	 * interchangeable.
	 */
	public static final String CM8_HOSTNAME = "CM8HostName";
	public static final String CM8_HOSTPORT = "CM8HostPort";
	public static final String CM8_SCHEMANAME = "CM8SchemaName";
	public static final String LTPA_TOKEN_COOKIE_NAME = "LtpaToken2";
	/**
	 * Configuration without a prefix differs from SOLUTION_CONFIGURATION_PROPERTY_NAME,
	 * CmAcmConfiguration; they are two separate names.
	 */
	public static final String SOLUTION_PROP_CONFIGURATION = "Configuration";
	/**
	 * integrationType differs from INTEGRATION_TYPE_PROPERTY_NAME, CmAcmIntegrationType, in case
	 * and in prefix; choose the constant that matches the place being read.
	 */
	public static final String PROPERTY_CONNDEF_INTEGRATIONTYPE = "integrationType";
	/**
	 * Integration types as text and as code: P8 is 0 and CM8 is 1, linked only by their names, the
	 * same shape as the target environment pair near the top.
	 */
	public static final String INTEGRATION_TYPE_P8 = "P8";
	public static final String INTEGRATION_TYPE_CM8 = "CM8";
	public static final int INTEGRATION_TYPE_P8_INT = 0;
	public static final int INTEGRATION_TYPE_CM8_INT = 1;
	public static final String CM8_INTEGRATION_DATA_CLASS = "CmAcmCM8IntegrationData";
	public static final String CM8_PROXY_DOCUMENT_PID_PROP = "CmAcmPID";
	public static final String CM8_PROXY_DOCUMENT_ITEMID_PROP = "CmAcmItemId";
	public static final String CM8_PROXY_DOCUMENT_CLASS = "CmAcmCM8ProxyDocument";
	public static final String CM8_CREATE_CASE_SUBSCRIPTION_CLASS = "CmAcmCreateCM8CaseSubscription";
    public static final String CM8_CASE_STATE_EVENT_ACTION_NAME = "CmAcmCreateCM8CaseEventAction";
	public static final String CM8_CASE_EVENT_STATE_HANDLER_CLASS = "com.ibm.casemgmt.intgimpl.eventhandler.CM8CaseCreationEventHandler";
	//Constants for ACMCM8IntegrationData custom object.
	public static final String SCHEMA_NAME_PROPERTY_NAME = "CmAcmSchemaName";
	public static final String HOST_NAME_PROPERTY_NAME = "CmAcmHostName";
	public static final String HOST_PORT_PROPERTY_NAME = "CmAcmHostPort";
	public static final String LIBRARY_NAME_PROPERTY_NAME = "CmAcmLibraryName";
	public static final String LIBRARY_CONNECTION_NAME_PROPERTY_NAME = "CmAcmLibraryConnectionName";
	/**
	 * Two numbered sets follow, each with a user name, a password and a date-time property, plus
	 * X1 and X2; the values are property names only and contain no credential themselves.
	 */
	public static final String USER_NAME1_PROPERTY_NAME = "CmAcmUserName1";
	public static final String USER_NAME2_PROPERTY_NAME = "CmAcmUserName2";
	public static final String USER_PASSWORD1_PROPERTY_NAME = "CmAcmUserPassword1";
	public static final String USER_PASSWORD2_PROPERTY_NAME = "CmAcmUserPassword2";
	public static final String USER_DATETIME1_PROPERTY_NAME = "CmAcmUserPasswordDateTime1";
	public static final String USER_DATETIME2_PROPERTY_NAME = "CmAcmUserPasswordDateTime2";
	public static final String EXTERNAL_DATA_URI_PROPERTY_NAME = "CmAcmExternalDataURI";
	public static final String USER_X1_PROPERTY_NAME = "CmAcmX1";
	public static final String USER_X2_PROPERTY_NAME = "CmAcmX2";
	public static final String CALLBACK_HOST_NAME_PROPERTY_NAME = "CmAcmCallbackHostName";
	public static final String CALLBACK_HOST_PORT_PROPERTY_NAME = "CmAcmCallbackHostPort";
	public static final String USE_SECURED_PROTOCOL_PROPERT_NAME = "CmAcmUseSecuredProtocol";
	public static final String EXTERN_PROP_OVP_SYMNAME_INTDATA = "CmAcmIntegrationData";
	
	/**
	 * Database connection property names with two numbered user and password pairs; unlike the
	 * group above they take an EXTERN_ prefix and no _PROPERTY_NAME suffix.
	 */
	public static final String EXTERN_DBCONNECTIONTYPE = "CmAcmDBConnectionType";
	public static final String EXTERN_JDBCDRIVER = "CmAcmJDBCDriver";
	public static final String EXTERN_DBUSERNAME1 = "CmAcmDBUserName1";
	public static final String EXTERN_DBUSERPASSWORD1 = "CmAcmDBUserPassword1";
	public static final String EXTERN_DBUSERNAME2 = "CmAcmDBUserName2";
	public static final String EXTERN_DBUSERPASSWORD2 = "CmAcmDBUserPassword2";
	public static final String EXTERN_JDBCURL = "CmAcmJDBCURL";


    //Constants for keep identifier on case creation change preprocessor
	public static final String PRESERVE_IDENTIFIER_PROPERTY_NAME = "CmAcmPreserveIdentifier";
	
	//Constants for Preconditions
	public static final String PRECONDITION_CHECKER_PARAMETERS_CLASS_NAME = "CmAcmPreconditionCheckerParameters";
	public static final String ASSOCIATED_TASK_TYPE_ID_PROPERTY_NAME = "CmAcmAssociatedTaskTypeId";
    public static final String ASSOCIATED_SOLUTION_PROPERTY_NAME = "CmAcmAssociatedSolution";
    public static final String PRECONDITION_STATE_PROPERTY_NAME = "CmAcmPreconditionState";
    public static final String PRECONDITION_LAST_MODIFIED_DATE_PROPERTY_NAME = "CmAcmPreconditionLastModifiedDate";
    public static final String CONTINUATION_TOKEN_PROPERTY_NAME = "CmAcmContinuationToken";
    public static final String PRECONDITION_LAST_FAILURE_PROPERY_NAME = "CmAcmPreconditionLastFailure";
    /**
     * Precondition states are declared -1, 1, 0, out of numeric order; modified is 0, so an int
     * left at Java's default reads as modified, and failed is the only negative value.
     */
    public static final int PRECONDITION_STATE_FAILED = -1;
    public static final int PRECONDITION_STATE_PROCESSING = 1;
    public static final int PRECONDITION_STATE_MODIFIED = 0;
    
    //Constants for Case Related Custom Object
    public static final String CASE_RELATED_EVENT_CLASS_NAME = "CmAcmCaseRelatedEvent";
    /**
     * The related-case names pair with the plain case names below them, RELATED_CASE_FOLDER with
     * CASE_FOLDER_PROPERTY_NAME and RELATED_CASE_TITLE with CASE_TITLE_PROPERTY_NAME; the plain
     * counterpart of the related identifier is CASE_IDENTIFIER_PROPERTY_NAME near the top.
     */
    public static final String RELATED_CASE_FOLDER_PROPERTY_NAME = "CmAcmRelatedCaseFolder";
    public static final String RELATED_CASE_IDENTIFIER_PROPERTY_NAME = "CmAcmRelatedCaseIdentifier";
    public static final String RELATED_CASE_TITLE_PROPERTY_NAME = "CmAcmRelatedCaseTitle";
    public static final String CASE_FOLDER_PROPERTY_NAME = "CmAcmCaseFolder";
    public static final String CASE_TITLE_PROPERTY_NAME = "CmAcmCaseTitle";
    public static final String RELATED_CASE_CLASS_NAME_PROPERTY_NAME = "CmAcmRelatedCaseClassName";
    //Constants for oneBPM Launch
	public static final String ONEBPM_CUSTOM_OBJECT = "CmAcmOneBPMIntegrationData";
	/**
	 * Each ONEBPM_ name holds the same text as its counterpart in the integration data group
	 * above, for example ONEBPM_HOST_NAME and HOST_NAME_PROPERTY_NAME are both CmAcmHostName, so
	 * code written against either set reads the same properties; only ONEBPM_CUSTOM_OBJECT names a
	 * different class.
	 */
	public static final String ONEBPM_HOST_NAME = "CmAcmHostName";
	public static final String ONEBPM_HOST_PORT = "CmAcmHostPort";
	public static final String ONEBPM_USE_SECURED_PROTOCOL = "CmAcmUseSecuredProtocol";
	public static final String ONEBPM_USER_NAME_1 = "CmAcmUserName1";
	public static final String ONEBPM_USER_PASSWORD_1 = "CmAcmUserPassword1";
	public static final String ONEBPM_USER_DATE_TIME_1 = "CmAcmUserPasswordDateTime1";
	public static final String ONEBPM_USER_NAME_2 = "CmAcmUserName2";
	public static final String ONEBPM_USER_PASSWORD_2 = "CmAcmUserPassword2";
	public static final String ONEBPM_USER_DATE_TIME_2 = "CmAcmUserPasswordDateTime2";
	public static final String ONEBPM_X1 = "CmAcmX1";
	public static final String ONEBPM_X2 = "CmAcmX2";
	
	//Constants for Development Environment (combined access right masks)
    public static final int ACCESS_RIGHTS_DEVELOPMENT_ENVIRONMENT_FULL_CONTROL_OBJECT_STORE = 32899072;
            													  
           /**
            * Both access masks are stored as single precombined ints and the rights they combine
            * are not named in this class, so changing the granted rights means recomputing the
            * whole number rather than adding a named right.
            */
           public static final int ACCESS_RIGHTS_DEVELOPMENT_ENVIRONMENT_FULL_CONTROL_DOMAIN = 459267;
            													  
             //Deployment Identifier Property
             public static final String DEPLOYMENT_VERSION_PROP_NAME = "CmAcmDeploymentVersionNumber";

             //static case States and Additional information
             public static final String CASE_STATE_NEW = "New";
             /**
              * Case states are compared as whole strings; Failed here is the same text as the
              * deployment, configuration and VCS Failed statuses, so a string alone does not say
              * which kind of state it came from.
              */
             public static final String CASE_STATE_INITIALIZING = "Initializing";
             public static final String CASE_STATE_WORKING = "Working";
             public static final String CASE_STATE_COMPLETE = "Complete";
             public static final String CASE_STATE_FAILED = "Failed";

             // relationship allowed value
             public static final String RELATIONSHIP_TYPE_RELATED = "Related";
             /**
              * Relationship types come in pairs: Related and Unrelated, source and target for
              * split and for merge, then Parent and Child; each value has exact spacing and
              * capitals, such as Split Source.
              */
             public static final String RELATIONSHIP_TYPE_UNRELATED = "Unrelated";
             public static final String RELATIONSHIP_TYPE_SPLIT_SOURCE = "Split Source";
             public static final String RELATIONSHIP_TYPE_SPLIT_TARGET = "Split Target";
             public static final String RELATIONSHIP_TYPE_MERGE_SOURCE = "Merge Source";
             public static final String RELATIONSHIP_TYPE_MERGE_TARGET = "Merge Target";
             public static final String RELATIONSHIP_TYPE_PARENT = "Parent";
             public static final String RELATIONSHIP_TYPE_CHILD = "Child";

          // comment types and contexts
             public static final String COMMENT_TYPE_WORKITEM           = "WorkItem";
             /**
              * The comment type WorkItem has no space while the context Work Item has one, whereas
              * Task, Document and Case are the same text in both sets; a type and a context
              * therefore compare equal for those three but not for work items.
              */
             public static final String COMMENT_TYPE_TASK               = "Task";
             public static final String COMMENT_TYPE_DOCUMENT           = "Document";
             public static final String COMMENT_TYPE_CASE               = "Case";


             /**
              * Each context has a plain form and one or more forms that add an action word, such
              * as Task and Task Enable; startsWith(COMMENT_CONTEXT_TASK) is true for all five task
              * contexts, and startsWith(COMMENT_CONTEXT_CASE) for both case contexts.
              */
             public static final String COMMENT_CONTEXT_CASE_CREATE          = "Case Create";
             public static final String COMMENT_CONTEXT_CASE                 = "Case";

             public static final String COMMENT_CONTEXT_TASK_CREATE          = "Task Create";
             public static final String COMMENT_CONTEXT_TASK_ENABLE          = "Task Enable";
             public static final String COMMENT_CONTEXT_TASK_DISABLE         = "Task Disable";
             public static final String COMMENT_CONTEXT_TASK_START           = "Task Start";
             public static final String COMMENT_CONTEXT_TASK                 = "Task";

             public static final String COMMENT_CONTEXT_WORK_ITEM_COMPLETE   = "Work Item Complete";
             public static final String COMMENT_CONTEXT_WORK_ITEM            = "Work Item";

             public static final String COMMENT_CONTEXT_DOCUMENT_ADD         = "Document Add";
             public static final String COMMENT_CONTEXT_DOCUMENT             = "Document";

          // page types
             public static final String PAGE_TYPE_STATIC_PAGE = "STATIC_PAGE";
             /**
              * Every page type except the three space types has a default variant made by
              * inserting DEFAULT_ before PAGE, as STEP_LAUNCH_PAGE and STEP_LAUNCH_DEFAULT_PAGE;
              * the pairs are separate literals, so adding a page type means adding both.
              */
             public static final String PAGE_TYPE_STATIC_DEFAULT_PAGE = "STATIC_DEFAULT_PAGE";

             public static final String PAGE_TYPE_CASE_PAGE 				= "CASE_PAGE";
             public static final String PAGE_TYPE_CASE_DEFAULT_PAGE 		= "CASE_DEFAULT_PAGE";

             public static final String PAGE_TYPE_CASE_NEW_PAGE 			= "CASE_NEW_PAGE";
             public static final String PAGE_TYPE_CASE_NEW_DEFAULT_PAGE 	= "CASE_NEW_DEFAULT_PAGE";

             public static final String PAGE_TYPE_STEP_PAGE 				= "STEP_PAGE";
             public static final String PAGE_TYPE_STEP_DEFAULT_PAGE 		= "STEP_DEFAULT_PAGE";

             public static final String PAGE_TYPE_STEP_LAUNCH_PAGE 			= "STEP_LAUNCH_PAGE";
             public static final String PAGE_TYPE_STEP_LAUNCH_DEFAULT_PAGE 	= "STEP_LAUNCH_DEFAULT_PAGE";

             public static final String PAGE_TYPE_SOLUTION_SPACE 		= "SOLUTION_SPACE";
             public static final String PAGE_TYPE_CASE_PAGES_SPACE 		= "CASE_PAGES_SPACE";
             public static final String PAGE_TYPE_STEP_PAGES_SPACE 		= "STEP_PAGES_SPACE";
        // Page types for Split Case and dynamic steps
             public static final String PAGE_TYPE_CASE_SPLIT_PAGE 		= "CASE_SPLIT_PAGE";
             public static final String PAGE_TYPE_CASE_SPLIT_DEFAULT_PAGE = "CASE_SPLIT_DEFAULT_PAGE";
             public static final String PAGE_TYPE_DYNAMIC_STEP_PAGE 			= "DYNAMIC_STEP_PAGE";
             public static final String PAGE_TYPE_DYNAMIC_STEP_DEFAULT_PAGE 	= "DYNAMIC_STEP_DEFAULT_PAGE";
           //new case types for mapping
             public static final String CASE_TYPE_CASE_PAGE = "CasePage";
             /**
              * Camel-case mapping names sit beside the upper-case PAGE_TYPE_ values, for example
              * CaseSplitPage and CASE_SPLIT_PAGE; nothing in this class converts one form into the
              * other.
              */
             public static final String CASE_TYPE_CASE_CREATION_PAGE = "CaseCreationPage";
             public static final String CASE_TYPE_CASE_SPLIT_PAGE = "CaseSplitPage";
             public static final String CASE_TYPE_DYNAMIC_TASK_STEP_PAGE = "DynamicTaskStepPage";
           //new static page view types
             public static final String CASE_SUMMARY_VIEW = "CaseSummaryView";
             public static final String CASE_DATA_VIEW = "CaseDataView";
             public static final String CASE_SEARCH_VIEW = "CaseSearchView";
          //workflow engines
             public static final String PE                      = "PE";
             public static final String IBM_BPM                 = "IBM BPM";
// Property to point to shared area for reused resources.
             public static final String JVM_PROPERTY_ICM_SHARED_FOLDER   = "icm.shared.folder";
             /**
              * java.io.tmpdir is the standard Java system property for the default temporary
              * directory, so System.getProperty with this key returns a path; icm.shared.folder
              * above is a key of the same kind that the JVM does not set by itself.
              */
             public static final String JVM_PROPERTY_TMP_FOLDER          = "java.io.tmpdir";
//Shared area content
             public static final String SHARED_FOLDER_PAGES_SUBFOLDER = "pages";
             /**
              * These subfolder names are lower or camel case, while the repository folder names
              * PAGES_FOLDER_NAME and VIEWS_FOLDER_NAME are capitalised; on a case-sensitive file
              * system pages and Pages are different directories.
              */
             public static final String SHARED_FOLDER_VIEWS_SUBFOLDER = "views";
             public static final String SHARED_FOLDER_WIDGETS_SUBFOLDER = "widgetsPackage";
             public static final String SHARED_FOLDER_EXTENSIONS_SUBFOLDER = "extensionsPackage";
             public static final String SHARED_FOLDER_COMPRESSED_SUBFOLDER = "compressed";

             // Symbolic Name of the component code module used to reference its configuration file in the Component Queue table
             public static final String CASE_OPERATIONS_CODEMODULE_NAME = "CmAcmCaseOperations";
             /**
              * A bare folder name equal to ACM_FOLDER_NAME, with no leading slash, unlike the
              * _PATH constants; ILOG_OPERATIONS_QUEUE_XML_FOLDER_LOCATION holds the same value.
              */
             public static final String CASE_OPERATIONS_QUEUE_XML_FOLDER_LOCATION = "IBM Case Manager";
             public static final String CASE_OPERATIONS_QUEUE_FILE_NAME = "CmAcmCaseOperationsComponentDefinition";
             public static final String CASE_OPERATIONS_QUEUE_NAME = "ICM_Operations";

             //Case ILOG Rule Operations:
             public static final String ILOG_OPERATIONS_CODEMODULE_NAME = "CmAcmRuleDeploymentAndOperations";
             public static final String ILOG_OPERATIONS_QUEUE_XML_FOLDER_LOCATION = "IBM Case Manager";
             //XML document for ILOG Custom Object queue
             public static final String ILOG_OPERATIONS_QUEUE_FILE_NAME = "CmAcmRuleOperationsComponentDefinition";
             //Queue name for ILOG related Custom Objects
             public static final String ILOG_OPERATIONS_QUEUE_NAME = "ICM_RuleOperations";
             public static final String PE_CONFIG_STATIC_PAGES_ATTRIBUTE = "ECM_StaticPages";
             public static final String CLASS_RULE_DEPLOYMENT_EVENT = "CmAcmRuleDeploymentEvent";

             /**
              * Holds only the key under which a JVM system property is looked up, not an interval;
              * a different key text would look up a different property.
              */
             public static final String KEEP_ALIVE_INTERVAL_JVM_PROPERTY = "com.ibm.casemgmt.config.keep.alive.interval";

             /**
              * DOS_IDENTIFIER and OBJECT_STORE_NAME_PROPERTY_NAME both hold CmAcmObjectStoreName,
              * and SOLUTION_PREFIX repeats SOLUTION_PREFIX_PROPERTY_NAME, so each pair addresses
              * one property under two Java names.
              */
             public static final String DOS_IDENTIFIER  = "CmAcmObjectStoreName";
             public static final String SOLUTION_PREFIX = "CmAcmSolutionPrefix";
             public static final String CASE_TYPE_XSD_VERSION_NUMBER = "CmAcmCaseTypeXSDVersionNumber";
             public static final String LOCALE_PROPERTY_NAME = "CmAcmLocale";
             public static final String CASE_TYPE_XSD       = "CmAcmCaseTypeXSD";
             public static final String CASE_TYPE_PROPERTY_LIST = "CmAcmPropertyNameList";
             public static final String RULES_IDS           = "CmAcmRuleIdList";
             public static final String CASETYPE_NAME_PROPERTY_NAME = "CmAcmCaseTypeName";
             public static final String RULE_RE_DIRECTORY   = "CmAcmSharedDirectory";
             //Deployment Sequence and Save Sequence Property Names on Solution Folder
             public static final String DEPLOYMENT_SEQUENCE_NUMBER_PROPERTY_NAME = "CmAcmDeploymentSequenceNumber";
             public static final String SAVE_SEQUENCE_NUMBER_PROPERTY_NAME = "CmAcmSaveSequenceNumber";
             //CmAbstractPersistable Custom Object names
             public static final String BUSINESS_OBJECT_CLASS_NAME = "CmAcmBusinessObject";
             public static final String OWNED_BUSINESS_OBJECT_CLASS_NAME = "CmAcmOwnedBusinessObject";
             /**
              * CmAbstractPersistable has the shorter Cm prefix, without Acm, unlike the two
              * business object class names before it; the difference is part of the symbolic name.
              */
             public static final String ABSTRACT_PERSISTABLE_CLASS_NAME = "CmAbstractPersistable";
     		 public static final String OBJECT_STORE_NAME_PROPERTY_NAME = "CmAcmObjectStoreName";
     		 public static final String SOLUTION_NAME_PROPERTY_NAME = "CmAcmSolutionName";
             /**
              * Inheritable depths are not ordered by reach: 1, object and immediate children, lies
              * between 0, object only, and -1, object and all children, while -2 and -3 are the
              * two values whose names leave out the object itself; compare them with ==, not with
              * < or >.
              */
             public static final int INHERITABLE_DEPTH_THIS_OBJECT_ONLY = 0;
             public static final int INHERITABLE_DEPTH_THIS_OBJECT_AND_IMMEDIATE_CHILDREN = 1;
             public static final int INHERITABLE_DEPTH_THIS_OBJECT_AND_ALL_CHILDREN = -1;
             public static final int INHERITABLE_DEPTH_ALL_CHILDREN = -2;
             public static final int INHERITABLE_DEPTH_IMMEDIATE_CHILDREN_ONLY = -3;
     		 // For static pages solution export
     		 public static final String PAGE_RESOURCE_ZIP_FILENAME = "PageResources.zip";
     		 public static final String VIEW_RESOURCE_ZIP_FILENAME = "ViewResources.zip";
     		 public static final String RESOURCES_JS_FILENAME = "Resources.js";
     		 public static final String NLS_FOLDER_NAME = "nls";

     		 /**
     		  * Disabled states run 0 to 2; 0 means enabled, so an int at Java's default reads as
     		  * enabled, and TASK_ENABLED below is an alias for that 0.
     		  */
     		 public static final int DISABLED_STATE_ENABLED = 0;
     		 public static final int DISABLED_STATE_DISABLED_BY_USER = 1;
     		 public static final int DISABLED_STATE_DISABLED_BY_EXCLUSIVE = 2;

     		 /**
     		  * Defined from DISABLED_STATE_ENABLED rather than as a literal, so it stays a
     		  * compile-time constant equal to that field and changes with it.
     		  */
     		 public static final int TASK_ENABLED = DISABLED_STATE_ENABLED;

     		 public static final String PARENT_CASE_PROPERTY_NAME = "CmAcmParentCase";
     		 
     		 // EDS Integration Framework
     		 public static final String EXTERNAL_DOCUMENT_CLASS_NAME = "IcnExternalDocument";
     		 /**
     		  * Id form of EXTERNAL_DOCUMENT_CLASS_NAME; both use the Icn prefix instead of CmAcm,
     		  * as do the three external property names after it.
     		  */
     		 public static final Id EXTERNAL_DOCUMENT_CLASS_ID = new Id("{DF11AB28-40D8-4967-A719-C1E4B9033344}");
     		 public static final String EXTERNAL_REPOSITORY_INFO_PROPERTY_NAME = "IcnExternalRepositoryInfo";
     		 public static final String EXTERNAL_REPOSITORY_TYPE_PROPERTY_NAME = "IcnExternalRepositoryType";
     		 public static final String EXTERNAL_DOCUMENT_ID_PROPERTY_NAME = "IcnExternalDocumentId";
     		 
     		// Constant for the mapping process that requires it
     		 public static final String STEP_PARAM_ATTRIBUTE_INFO_SYMBOLIC_NAME_ATTRIBUTE_NAME = "CmAcmSymName";
     		 public static final String STEP_PARAM_ATTRIBUTE_INFO_PROVIDER_ATTRIBUTE_NAME = "CmAcmProvider";

     		 // constant values for STEP_PARAM_ATTRIBUTE_INFO_PROVIDER_ATTRIBUTE_NAME
     		 public static final String TASK_PROPERTY_PROVIDER_VALUE = "F_CaseTask";
     		 /**
     		  * Provider values take an F_ prefix and differ from the class symbolic names:
     		  * F_CaseTask is not CASE_TASK_CLASS_NAME, CmAcmCaseTask, and F_CaseFolder is not
     		  * CASE_CLASS_NAME, CmAcmCaseFolder.
     		  */
     		 public static final String CASE_PROPERTY_PROVIDER_VALUE = "F_CaseFolder";
     		 public static final String WORKFLOW_FIELD_PROVIDER_VALUE = "F_WorkflowField";

     		 /**
     		  * Follows the CmAcm plus upper-case pattern of the default page names such as
     		  * CASE_DEFAULT_PAGE_NAME.
     		  */
     		 public static final String TASK_DEFAULT_VIEW_NAME = "CmAcmTASK_DEFAULT_VIEW";
     		 
     		//------------------------------------------------------------------------------
     		//  VCS Integration Constants
     		//------------------------------------------------------------------------------

     	     //Location of VCS Integration folder
     	     public static final String VCS_INTEGRATION_FOLDER_NAME = "VCS Integration";
     	     /**
     	      * Written by hand from ACM_FOLDER_NAME and VCS_INTEGRATION_FOLDER_NAME with slashes,
     	      * like the other _PATH values, so it has to be edited whenever either name changes.
     	      */
     	     public static final String VCS_INTEGRATION_FOLDER_PATH = "/IBM Case Manager/VCS Integration";
     	     public static final String VCS_INTEGRATION_PATH = "/IBM Case Manager/Solution Templates";

     	     // Execution State classes and properties
     	     public static final String VCS_EXECUTION_STATE_CLASS_NAME = "CmAcmVcsExecutionState";
    	     /**
    	      * Commit status, deliver status and heartbeat date are three separate property names
    	      * on the execution state class named above.
    	      */
    	     public static final String VCS_COMMIT_STATUS_PROPERTY_NAME = "CmAcmVcsCommitStatus";
    	     public static final String VCS_DELIVER_STATUS_PROPERTY_NAME = "CmAcmVcsDeliverStatus";
    	     public static final String VCS_HEARTBEAT_DATE_PROPERTY_NAME = "CmAcmVcsHeartbeatDate";
     	     
     	     /**
     	      * VCS codes run 0 to 3 with none at 0, so a field left at Java's int default reads as
     	      * none; in progress is 3, after both end states, so a test such as code >= 1 is true
     	      * for in progress as well as for success and failure.
     	      */
     	     public static final int VCS_STATE_NONE_INT = 0;
     	     public static final int VCS_STATE_SUCCESS_INT = 1;
     	     public static final int VCS_STATE_FAILED_INT = 2;
     	     public static final int VCS_STATE_IN_PROGRESS_INT = 3;
     	     
     	     /**
     	      * The texts pair with the codes above by name only: None with 0, Success with 1,
     	      * Failed with 2 and In Progress, which contains a space, with 3; Failed is also the
     	      * text of several other failed states in this class.
     	      */
     	     public static final String VCS_STATUS_NONE = "None";
     	     public static final String VCS_STATUS_SUCCESS = "Success";
     	     public static final String VCS_STATUS_FAILED = "Failed";
     	     public static final String VCS_STATUS_IN_PROGRESS = "In Progress";
}
