package com.ibm.casemgmt.intgimpl.designos;

import com.filenet.api.admin.StoragePolicy;
import com.filenet.api.collection.ContentElementList;
import com.filenet.api.collection.DocumentSet;
import com.filenet.api.collection.FolderSet;
import com.filenet.api.collection.IndependentObjectSet;
import com.filenet.api.collection.ReferentialContainmentRelationshipSet;
import com.filenet.api.collection.StoragePolicySet;
import com.filenet.api.collection.VersionableSet;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.CustomObject;
import com.filenet.api.core.Document;
import com.filenet.api.core.Domain;
import com.filenet.api.core.EngineObject;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.IndependentObject;
import com.filenet.api.core.ObjectReference;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.ReferentialContainmentRelationship;
import com.filenet.api.core.UpdatingBatch;
import com.filenet.api.core.VersionSeries;
import com.filenet.api.core.Versionable;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.property.FilterElement;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.filenet.api.util.Id;
import com.filenet.api.util.UserContext;
import com.ibm.acm.icmbuilder.api.locking.LockUnlockUtils;
import com.ibm.casemgmt.api.admin.SolutionAssistantService;
import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.constants.IntegrationType;
import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.api.objectref.FolderReference;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEObject;
import com.ibm.casemgmt.intgimpl.CaseMgmtConstants;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.callcache.ConnectionDefinitionCallCache;
import com.ibm.casemgmt.intgimpl.jaxb.JAXBSingleton;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;
import com.ibm.casemgmt.intgimpl.reinitos.ObjectStoreReinitStatus;
import com.ibm.casemgmt.onebpm.ProcessServer;
import com.ibm.xmlns.prod.ecm.acm.sdf.CaseTypesType;
import com.ibm.xmlns.prod.ecm.acm.sdf.ChoiceListDefinitionsType;
import com.ibm.xmlns.prod.ecm.acm.sdf.ContentType;
import com.ibm.xmlns.prod.ecm.acm.sdf.ObjectFactory;
import com.ibm.xmlns.prod.ecm.acm.sdf.OneBPMIntegrationInfoType;
import com.ibm.xmlns.prod.ecm.acm.sdf.PropertyDefinitionsType;
import com.ibm.xmlns.prod.ecm.acm.sdf.SolutionType;
import com.ibm.xmlns.prod.ecm.acm.sdf.TypeDefinitionsType;
import com.ibm.xmlns.prod.ecm.cmis.caseextensions.FromTemplate;

import filenet.vw.api.VWQueueDefinition;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWSystemConfiguration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.oasis_open.docs.ns.cmis.core._200908.CmisTypeDefinitionType;

/**
 * Class to facilitate solution or case type integration copy operations.
 */
public class SolutionBuilder {

	/**
	 * Specifies how the copy is being done.
	 */
	public enum OperationType {
		/**
		 * The source is read from Solution Templates, and the source lock check is skipped.
		 */
		CREATE_FROM_TEMPLATE,
		/**
		 * Identifiers are never preserved for this type.
		 */
		COPY_SOLUTION,
		/**
		 * No new solution is created, and postValidate does nothing.
		 */
		CONVERT_SOLUTION,
		/**
		 * The source is read from Solution Templates when initializing.
		 */
		CONVERT_TEMPLATE,
		CREATE_NEW_SOLUTION,
		UPDATE_SOLUTION
	}

	///////////////////////////////////////////

	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

	/**
	 * The version is compared as a prefix of the source solution's version string.
	 */
	private static final String SUPPORTED_VERSION = "5.2";

	///////////////////////////////////////////

	/* solution prefix minimum length */
	private final static int SOL_PREFIX_MINLEN = 2;
	
	/* solution prefix maximum length */
	private final static int SOL_PREFIX_MAXLEN = 5;

	/* solution name maximum length */
	private final static int SOL_NAME_MAXLEN = 64;	

	///////////////////////////////////////////

	private ObjectStoreReference designObjStore;
	
	/* solution folder name of the current solution */
	private String currSolutionName;

	/* solution prefix of the current solution */
	private String currSolPrefix;

	/* full path name of the current solution folder */
	private String solutionFolderNameFullPath;

	/* solution definition reader for the current solution */
	private SolutionDefinitionReader solutionDefReader;

	///////////////////////////////////////////

	private OperationType currOpType;

	/* solution (sdf) for the current solution */
	private SolutionType newSolution;

	/* solution name of the new solution */
	private String newSolName;

	/* solution prefix of the new solution */
	private String newSolPrefix;

	/* solution description for the new solution */
	private String newSolDescription;

	///////////////////////////////////////////

	private ChoiceListUpdater choiceListUpdater;

	private PropertiesUpdater propertiesUpdater;

	private PEConfigBuilder peConfigBuilder;

	/* xpdl builder for the new solution */
	private XPDLBuilder xpdlBuilder;

	/* xpdl builder for the global resources of the new solution */
	private XPDLBuilder globalXpdlBuilder;

	/* artifact copier for the new solution */
	private CEArtifactCopier artifactCopier;

	/* full path name of the new solution folder */
	private String newSolutionFolderNameFullPath;
	
	/* new solution folder */
	private Folder newSolutionFolder = null;
	
	/**
	 * When true, the source's documents and subfolders are copied as well, and validated
	 * beforehand.
	 */
	private boolean copyExternalContent;

	/**
	 * Set by checkSolutionLocked when locks are found; cleared whenever the definition is
	 * reloaded.
	 */
	private boolean bSolReloadRequired;

	/**
	 * Guards initialize() so the reader and helper builders are created once per builder.
	 */
	private boolean bInitialized;

	private boolean reuseProperties;

	private boolean reuseDocTypes;
	
	/**
	 * Counts E_OBJECT_MODIFIED retries of moveTemplateFolderToSolution across recursive calls.
	 */
	private int retryMoveSolutionTemplateFolderToSolutions = 0;
	
	/**
	 * Counts E_OBJECT_MODIFIED retries of moveSolutionFolderToTemplate across recursive calls.
	 */
	private int retryMoveSolutionFolderToTemplate = 0;


	// ****** CONSTRUCTORS ********

	/**
	 * Constructs a solution builder.
	 * 
	 * @param designOS design object store reference
	 * @param solName solution name
	 * @param sa solution assistant service
	 */
	public SolutionBuilder(ObjectStoreReference designOS, String solName, SolutionAssistantService sa) {
		this.designObjStore = designOS;
		this.currSolutionName = solName;
		this.bInitialized = false;
		// The three options are read from sa once here; later changes to sa are not seen.
		this.reuseProperties = sa.getReuseProperty();
		this.reuseDocTypes = sa.getReuseDocType();
		this.copyExternalContent = sa.getCopyExternalContent();
	}

	// ****** PUBLIC METHODS ********
	
	/**
	 * Initiates a copy operation.
	 * 
	 * @param newName new solution name
	 * @param newPrefix new solution prefix
	 * @param newDescription new solution description
	 * @param opType operation type
	 * @param integrationType integration type
	 * @param projectAreaName project area name
	 * @param ignoreValidation true to ignore validation
	 */
	public void initiateCopy(String newName, String newPrefix, String newDescription, OperationType opType,
			IntegrationType integrationType, String projectAreaName, boolean ignoreValidation) {
		
		// Get the project area name if not specified
		if (projectAreaName == null) {
			EngineObject projectAreaVersionSeries = getSolutionProjectArea(currSolutionName);
			if (null != projectAreaVersionSeries) {
				// CmAcmProjectArea holds a version series; the name is read from its released
				// version.
				EngineObject projectArea = (EngineObject) projectAreaVersionSeries.getProperties().getObjectValue("ReleasedVersion");
				if (null != projectArea) {
					projectAreaName = projectArea.getProperties().getStringValue("Name");
				}
			}
		}
		
		// Check for an in-progress reinitialization
		if (projectAreaName != null && checkReinitInProgress(designObjStore,projectAreaName)) {
			// Copying is refused while this project area's object store is being reinitialized.
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0524E.OPERATION_CANNOT_BE_COMPLETED_REINIT_IN_PROGRESS");
		}
		
		// These assignments must come before initialize() below, because initialize copies
		// newSolPrefix into the updaters it creates.
		this.newSolPrefix = newPrefix;
		this.newSolDescription = newDescription;
		this.currOpType = opType;
		this.newSolName = newName;

		// initialize() passes newSolPrefix into the choice-list, property and PE-config helpers
		// when it builds them, so the new prefix, name and description are assigned just above
		// before it runs. Once bInitialized is true, later changes to newSolPrefix do not reach
		// those helpers.
		if (!this.bInitialized) {
			
			initialize(this.currSolutionName, this.currOpType);
			this.bInitialized = true;
		}
		
		// The integration type is checked only when a project area name is known.
		if (projectAreaName != null) {
			// Ensure the specified integration type is valid
			validateIntegrationType(integrationType, projectAreaName);
		}
		
		validateSolutionVersion();
		
		validateNewSolutionName();
		validateNewPrefix();

		// Original solution must be unlocked
		checkSolutionLocked();
		
		// Name, prefix, version and lock checks run even when validation is ignored. Only the
		// source solution validation is skipped.
		if (!ignoreValidation) {
			validateOriginalSolution(projectAreaName);
		}
	}
	
	/**
	 * Converts a solution. No new solution is copied.
	 * 
	 * @param ignoreValidation true to ignore validation
	 */
	public void initiateConvertSolution(boolean ignoreValidation) {
		// A conversion only checks the lock and validates. Prefix and name are never set.
		if (!this.bInitialized) {
			
			initialize(this.currSolutionName, OperationType.CONVERT_SOLUTION);
			this.bInitialized = true;
		}
		checkSolutionLocked();
		
		if (!ignoreValidation) {
			validateOriginalSolution();
		}
	}

	/**
	 * Indicates that a template is being copied as a new solution.
	 */
	public void initiateConvertTemplate() {
		if (!this.bInitialized) {
			
			initialize(this.currSolutionName, OperationType.CONVERT_TEMPLATE);
			this.bInitialized = true;
		}
	}
	
	/**
	 * Performs a copy operation.
	 * 
	 * @param opType operation type
	 * @param preserveIds true to preserve IDs 
	 * @param projectAreaName project area name 
	 */
	public void copy(OperationType opType, boolean preserveIds, String projectAreaName) {
		
		// Create a newly branded solution using the specified attributes
		this.performCopy(this.newSolName, this.newSolPrefix, this.newSolDescription, opType, preserveIds, projectAreaName);
	}

	/**
	 * Performs post-validation on the new solution
	 * @param projectAreaName project area name
	 */
	public void postValidate(String projectAreaName) {
		// A conversion produces no new solution, so there is nothing to post-validate.
		if (currOpType != OperationType.CONVERT_SOLUTION) {
			validateNewSolution(projectAreaName);
		}
	}
	
	/**
	 * Finishes the copy operation.
	 * 
	 * @param projectAreaName optional project area name
	 * @param preserveIds true to preserve IDs
	 * @param integrationType integration type
	 */
	public void commitCopy(String projectAreaName, boolean preserveIds, IntegrationType integrationType) {
		
		// Copy solution assets
		this.performFinishCopy(preserveIds, integrationType);
		
		// Set the solution project area
		if (currOpType != OperationType.CREATE_FROM_TEMPLATE) {
			// Set the project area on the new solution
			EngineObject projectArea = getSolutionProjectArea(currSolutionName);
			// A source solution without a project area leaves the new solution without one.
			if (projectArea != null) {
				updateSolutionProjectArea(this.designObjStore, this.newSolName, projectArea, false);
			}
			else {
				// Do not set project area if the original solution does not have one
			}
		}
		else {
			// For template sources the project area is recorded on the connection definition
			// instead. A null or empty name skips this step.
			if (projectAreaName != null && projectAreaName.length() > 0) {
				// Set the project area on the connection definition
				ConnectionDefinitionCallCache cdCacheCall = ConnectionDefinitionCallCache.getInstance(this.designObjStore, projectAreaName);
				ConnectionDefinitionDocument connDefDoc = cdCacheCall.getConnectionDefinitionDocument();
		        String solutionFolderPath = SolutionBuilder.SOLUTIONS_FOLDER + "/" + this.newSolName;
		        Folder newSolutionFolder = getSolutionFolder( solutionFolderPath );
				connDefDoc.setSolutionProjectArea(newSolutionFolder);
				cdCacheCall.reset();
			}
		}
	}
		
	/**
	 * Reloads the solution, if the solution is changed
	 */
	public void reLoadSolution(){
		
		// This does nothing unless checkSolutionLocked has flagged a reload and a reader has been
		// loaded.
		if (bSolReloadRequired && solutionDefReader != null ) {
			
			String currSolName = this.solutionDefReader.getCurrentSolutionName();
			this.solutionDefReader = null;
			// Only CREATE_FROM_TEMPLATE is reread from the templates folder here. Every other type
			// is reread from Solutions.
			if (this.currOpType == OperationType.CREATE_FROM_TEMPLATE) {
				this.solutionDefReader = SolutionDefinitionReader.loadSolutionDefinitionFromTemplate(this.designObjStore,
																										 currSolName);
			
			} else {
				this.solutionDefReader = SolutionDefinitionReader.loadSolutionDefinitionFromSolution(this.designObjStore,
							 																			 currSolName);
			}
			
			this.bSolReloadRequired = false;
		}
	}

	/**
	 * Checks whether the solution is locked.
	 */
	private void checkSolutionLocked() {
		// Lock checking is skipped for template sources.
		if (this.currOpType != OperationType.CREATE_FROM_TEMPLATE) {

			try {
				String username = "";
				// The user name comes from the first principal of the subject's principal set, and
				// stays "" when there is none.
				Subject authSubj = UserContext.get().getSubject();
				if (null != authSubj) {
					if (null != authSubj.getPrincipals()) {
						Iterator<Principal> it = authSubj.getPrincipals().iterator();
						if (it.hasNext()) {
							Principal p = it.next();
							username = p.getName();
						}
					}
				}
				LockUnlockUtils lul = new LockUnlockUtils(username, this.designObjStore.getFetchlessCEObject(), this.currSolutionName, null);
				if (lul.hasAnyLocks()) {
					// Flag the solution for reload instead of reloading it here
					this.bSolReloadRequired = true;
					// The flag is set before throwing, so a later reLoadSolution call re-reads the
					// definition.
					throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0259E.SOLUTION_LOCKED", this.currSolutionName);
				}
			} catch (Exception e){
				// CaseMgmtExceptions pass through unchanged. Anything else is wrapped in a
				// RuntimeException that keeps the cause.
				if (e instanceof CaseMgmtException){
					throw (CaseMgmtException)e;
				}else {
					throw new RuntimeException(e.getLocalizedMessage(), e);
				}
			}
		}
	}

	/**
	 * Initializes the processing of the given solution or case type.
	 * 
	 * @param currSolName current solution name
	 * @param opType operation type 
	 */
	private void initialize(String currSolName, OperationType opType) {

		// Establish solution definition access information
		this.establishCurrentSolution(currSolName, opType);

		this.choiceListUpdater = new ChoiceListUpdater(reuseProperties, this.currSolPrefix, this.newSolPrefix);
		this.propertiesUpdater = new PropertiesUpdater(reuseProperties, this.currSolPrefix, this.newSolPrefix);

		// The PE config builder and both XPDL builders receive newSolution, so their ID
		// replacements land in the same SDF object that is checked in.
		this.peConfigBuilder = new PEConfigBuilder(this.designObjStore, this.currSolPrefix, this.newSolPrefix, this.currSolutionName, reuseProperties, this.newSolution);
		this.xpdlBuilder = new XPDLBuilder(this.designObjStore, this.newSolution);
		this.globalXpdlBuilder = new XPDLBuilder(this.designObjStore, this.newSolution);
		this.artifactCopier = new CEArtifactCopier(this.designObjStore);
	}

	/**
	 * Performs the setup work for copying the given solution or case type.
	 * 
	 * @param newName
	 * @param newPrefix
	 * @param newDescription
	 * @param opType
	 */
	private void performCopy(String newName, String newPrefix, String newDescription, 
															OperationType opType, boolean preserveIds, String projectAreaName) {

		// A copy always gets new identifiers, whatever the caller asked for.
		if (opType == OperationType.COPY_SOLUTION) {
			preserveIds = false;
		}
		// Make the new name, prefix, and description the current values.
		this.newSolPrefix = newPrefix;
		this.newSolDescription = newDescription;
		this.newSolName = newName;

		// Change the 1st level metadata in the solution definition reader.
		this.setSolutionLevelSdfFields(projectAreaName);

		// Change ChoiceLists, Properties, DocumentTypes, and CaseTypes in the solution definition reader.
		this.replacePrefixesInSdf(opType, preserveIds);

		// The XPDL and PE configuration files are loaded only after the SDF prefixes are replaced,
		// and they are updated right after loading. Their ID changes are written back into the SDF
		// later, in replaceIdsInSdf.
		this.xpdlBuilder.loadXpdlFiles();
		this.globalXpdlBuilder.loadGlobalXpdlFiles();
		this.peConfigBuilder.loadPEConfigFile();
		
		// Change Process Ids, dereference parents, and repair references in the xpdl files.
		this.xpdlBuilder.updateXpdlFiles(this.currSolutionName, this.currSolPrefix, this.newSolName, this.newSolPrefix, reuseProperties, preserveIds );
		this.globalXpdlBuilder.updateXpdlFiles(this.currSolutionName, this.currSolPrefix, this.newSolName, this.newSolPrefix, reuseProperties, preserveIds );

		// Change Pe Configuration Id
		this.peConfigBuilder.updatePeConfig(preserveIds);
	}

	/**
	 * Performs the final tasks for copying the given solution or case type.
	 */
	private void performFinishCopy( boolean preserveIds, IntegrationType integrationType) {

		// Create the new CMAcmSolutionFolder and save files.
		this.saveNCheckInFiles(preserveIds, integrationType);

		// The folder and SDF checked in above have already received the caller's preserveIds. From
		// here on, COPY_SOLUTION uses false for the artifact copies.
		if (currOpType == OperationType.COPY_SOLUTION) {
			preserveIds = false;
		}
		// Copy Pages, Rules, Views and other artifacts.
		this.copyPages();
		// Pages are always copied with new prefixes. Rules and views follow preserveIds.
		this.copyRules(preserveIds);
		this.copyViews(preserveIds);

		if (copyExternalContent) {
			this.copyOtherArtifacts();
		}

		// Create the solution locks object with CmAcmSaveSequenceNumber property = 1
		this.createSolutionLocks();
	
		// Create CmAcmDraftArea objects in the new solution folder using the names of the original draft areas
		this.createDraftsAreaObjects(preserveIds);
	}


	/**
	 * Determine the path of the specified solution.
	 * 
	 * @param solutionName solution name
	 * @param opType create from template operation
	 */
	private void establishCurrentSolution(String solutionName, OperationType opType) {

		// Template operations read the source from Solution Templates; all others read from
		// Solutions.
		if ((opType == OperationType.CREATE_FROM_TEMPLATE)  || (opType == OperationType.CONVERT_TEMPLATE)) {

			this.solutionFolderNameFullPath = SolutionBuilder.SOLUTION_TEMPLATES_FOLDER + "/" + solutionName;
			this.solutionDefReader = SolutionDefinitionReader.loadSolutionDefinitionFromTemplate(this.designObjStore, solutionName);

		} else {

			this.solutionFolderNameFullPath = SolutionBuilder.SOLUTIONS_FOLDER + "/" + solutionName;
			this.solutionDefReader = SolutionDefinitionReader.loadSolutionDefinitionFromSolution(this.designObjStore, solutionName);
		}

		this.bSolReloadRequired = false;
			
		// Reads SDF from current (original) solution.
		this.newSolution = this.solutionDefReader.getSolution();
		// newSolution is taken from the reader's getSolution(). All later SDF changes go through
		// newSolution, and the SDF is serialized from it.
		this.currSolPrefix = this.solutionDefReader.getCurrentPrefix();
	}

	/**
	 * Sets all the 1st level members of Solution.
	 */
	private void setSolutionLevelSdfFields(String projectAreaName) {

		CaseMgmtLogger.info(logger, "setSolutionLevelSdfFields");
	
		this.newSolution.setDescription(this.newSolDescription);
		this.newSolution.setName(this.newSolName);
		this.newSolution.setPrefix(this.newSolPrefix);
		
		// Need to do check and possibly update the BPM integration if this is a BPM solution
		checkAndUpdateBPMIntegration(this.designObjStore, this.currSolutionName, this.newSolName, 
									 projectAreaName, this.newSolution);
	}

	/**
	 * Saves the new XPDL, Sdf, and PeConfig files. Instantiates the newSolutionFolder. 
	 */
	private void saveNCheckInFiles(boolean preserveIds, IntegrationType integrationType) {

		CaseMgmtLogger.info(logger, "saveNCheckInFiles");

		// This must run first. It creates the target folder and sets
		// newSolutionFolderNameFullPath, which every later check-in and copy step writes into.
		this.newSolutionFolder = this.makeNewSolutionFolder(preserveIds, integrationType);

		// Check in the updated XPDL Files
		this.checkInXpdlFiles();
		
		// Update the PEConfig file
		this.peConfigBuilder.checkInPeConfig(this.newSolutionFolderNameFullPath);

		// Update the Sdf file
		this.replaceIdsInSdf();
		// The SDF is serialized from newSolution inside this call, so the ID replacement just
		// above has to come first.
		this.checkInNewSdf();
	}
	
	/**
	 * Prepares and returns the new SDF file content in string form.
	 * 
	 * @return string form of the new SDF file
	 */
	private String getSdfContent() {

		CaseMgmtLogger.info(logger, "getSdfContent");

		ObjectFactory factory = new ObjectFactory();
		JAXBSingleton js = JAXBSingleton.getSingleton();
		return js.getContentAsAString(factory.createSolution(this.newSolution));
	}
	
	/**
	 * Checks-in the new and updated prime ProcessDefinition and ProcessInstance XPDL files.
	 */
	private void checkInXpdlFiles() {

		this.xpdlBuilder.checkInXpdlFiles(this.newSolutionFolderNameFullPath);
		this.globalXpdlBuilder.checkInXpdlFiles(this.newSolutionFolderNameFullPath);
	}

	/**
	 * Saves the new SDF file.
	 */
	private void checkInNewSdf() {

		CaseMgmtLogger.info(logger, "checkInNewSdf");

		CaseMgmtLogger.info(logger, "New class :" + this.solutionDefReader.getSdfClassName());
		CaseMgmtLogger.info(logger, "New title :" + this.solutionDefReader.getSdfTitle());
		CaseMgmtLogger.info(logger, "New name :" + this.newSolName);
		CaseMgmtLogger.info(logger, "New mime-type :" + this.solutionDefReader.getSdfMimeType());

		Document newSdfDocument = createDocument(this.designObjStore, this.newSolutionFolderNameFullPath, 
											this.solutionDefReader.getSdfClassName(), 
											"Solution Definition", "Solution Definition", "sdf.xml", 
											this.solutionDefReader.getSdfMimeType(),
											getSdfContent(), null);

		CaseMgmtLogger.info(logger, "Created new document :" + newSdfDocument.get_Name());
	}

	/**
	 * Calls replaceXpdlAndPeIdsInSdf to update the new SolutionType before it is 
	 * written into the new Sdf Document.
	 */
	private void replaceIdsInSdf() {

		CaseMgmtLogger.info(logger, "replaceXpdlAndPeIdsInSdf");

		this.xpdlBuilder.replaceXpdlIdsInSdf();
		this.globalXpdlBuilder.replaceGlobalXpdlIdsInSdf();
		this.peConfigBuilder.replacePeConfigIdInSdf();
	}
	
	
	
	
	// ****** START OF PREFIX REPLACE IN SDF ******
	
	
	/**
	 * Performs prefix substitution on ChoiceLists, Properties, DocTypes and Casetypes.
	 * This may be done globally or selectively as necessary.
	 */
	private void replacePrefixesInSdf(OperationType opType, boolean preserveIds) {

		CaseMgmtLogger.info(logger, "findAndReplaceValues");
	
		// Global replacement in ChoiceLists
		ChoiceListDefinitionsType choiceLists = this.newSolution.getChoiceLists();
		this.choiceListUpdater.initializeAndUpdateSolutionChoiceLists(choiceLists, preserveIds);
	
		// Global replacement in Properties
		PropertyDefinitionsType props = this.newSolution.getProperties();
		this.propertiesUpdater.initializeAndUpdateSolutionProperties(props, opType, preserveIds);

		// Global replacement in DocTypes
		TypeDefinitionsType docTypes = this.newSolution.getTypes();
		this.updateDocTypes(docTypes, opType, preserveIds);
		
		// Selective replacement in CaseTypes and EditStates
		CaseTypesType cases = this.newSolution.getCaseTypes();
		CaseTypeBuilder.updateSdfCaseTypes(cases, this.propertiesUpdater, this.currSolPrefix,
																	this.newSolPrefix, this.reuseDocTypes, this.reuseProperties, opType, preserveIds);
	}

	/**
	 * Updates document types.
	 * 
	 * @param docTypes document types
	 * @param opType operation type
	 */
	private void updateDocTypes(TypeDefinitionsType docTypes, OperationType opType, boolean preserveIds) {

		CaseMgmtLogger.info(logger, "updateDocTypes");

		List<CmisTypeDefinitionType> typesList = docTypes.getTypeDefinition();
		for (CmisTypeDefinitionType t : typesList) {

			//Determine if the ACM DocType was derived from the use of a Solution Template. If so, set the FromTemplate extension element to true.			
			if (opType == OperationType.CREATE_FROM_TEMPLATE) {
				// This applies to CREATE_FROM_TEMPLATE only. An existing FromTemplate extension is
				// set to true, otherwise one is added. A type with a null extension list is left
				// as it is.
				List<Object> anyList = t.getAny();
				if (anyList != null) {
					Iterator anyIter = anyList.iterator();
					boolean foundFromTemplateElement = false;
					while (anyIter.hasNext()) {
						Object extObj = anyIter.next();
						if (extObj instanceof FromTemplate) {
							FromTemplate fromTemplateTag = (FromTemplate) extObj;
							fromTemplateTag.setValue(true);
							foundFromTemplateElement = true;
							break;
						}
					}
					// Only the first FromTemplate element found is updated.
					if (false == foundFromTemplateElement) {
						FromTemplate fromTemplateTag = new FromTemplate(true);
						anyList.add(fromTemplateTag);
					}
				}
			}

			// If document types are reused, prefixes do not need to be updated
			if(this.reuseDocTypes == true){
				// Unset the ID of the document type
				t.setId("");

				// remove the Property definitions that may be referenced in the reused document type
				// The properties will not be added as they will be 'reused'
				this.propertiesUpdater.removePropDefs(t.getPropertyDefinition());
			}else{

				// Types with a null or empty ID are left untouched, including their property
				// definitions.
				if (t != null) {
					if (t.getId() != null && t.getId().length() > 0) {

						// With preserveIds, the local name and ID stay as they are, and only the
						// property definitions are updated.
						if (!preserveIds) {
							String docLocalName = t.getLocalName();
							// Example with old prefix "AB" and new prefix "CD": "AB_Invoice"
							// becomes "CD_Invoice".
							String updatedDocLocalName =  replacePrefix(docLocalName, this.currSolPrefix, this.newSolPrefix);
							if (updatedDocLocalName != null) {

								t.setLocalName(updatedDocLocalName);

								// Assign a new GUID to the type id
								String newGUID = Id.createId().toString();
								// A renamed type always gets a fresh GUID, so it cannot collide
								// with the source type's ID.
								t.setId(newGUID);
							}
						}
						// Update the property definitions associated with this doc type.
						this.propertiesUpdater.updatePropDefs(t.getPropertyDefinition(), opType, preserveIds);
					}
				}
			}
		}
	}

	/**
	 * Validates the new solution name for copy.
	 * 
	 * @param newSolutionName new solution name
	 * @param isFromTemplate true if from-template operation
	 * @throws CaseMgmtException solution name is not valid
	 */
	public void validateNewSolutionName( String newSolutionName, boolean isFromTemplate ) {

		if ( !this.bInitialized ) {
			this.initialize( this.currSolutionName, (isFromTemplate) ? OperationType.CREATE_FROM_TEMPLATE : OperationType.COPY_SOLUTION );
		}
		this.newSolName = newSolutionName;
		this.validateNewSolutionName();
	}
	/**
	 * Validates the new solution name for copy.
	 * 
	 * @throws CaseMgmtException solution name is not valid
	 */
	public void validateNewSolutionName() {

		CaseMgmtLogger.info(logger, "validateNewSolutionName");
		
		// A null or empty name is reported as too short.
		if (this.newSolName == null || this.newSolName.length() == 0) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0444E.NEW_SOLUTION_NAME_TOO_SHORT");
		}
		if (this.newSolName.length() > SOL_NAME_MAXLEN) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0445E.NEW_SOLUTION_NAME_CANNOT_EXCEED_64_CHARS");
		}
		// isLetter accepts any Unicode letter, not only ASCII.
		if (!Character.isLetter(this.newSolName.charAt(0))) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0446E.NEW_SOLUTION_NAME_MUST_START_WITH_A_LETTER");
		}
		// Letters, digits, whitespace and '_' are accepted. Any other character rejects the whole
		// name.
		for (int i=0; i < this.newSolName.length(); i++) {
			if (!(Character.isLetterOrDigit(this.newSolName.charAt(i)) || Character.isWhitespace(this.newSolName.charAt(i))  || (this.newSolName.charAt(i) == '_'))) {
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0447E.NEW_SOLUTION_NAME_MUST_BE_ALPHANUMERIC");
			}
		}
		// The uniqueness check runs last, after all the format rules.
		if (this.solutionDefReader.solutionNameAlreadyExists(this.newSolName)) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0258E.INVALID_SOLUTION_NAME_ERROR", this.newSolName);
		}
	}
	
	private Folder makeNewSolutionFolder(boolean preserveIdentifier, IntegrationType integrationType) {

		CaseMgmtLogger.info(logger, "makeNewSolutionFolder");

		String iconUri = null;
		ContentType iconTyp = this.newSolution.getIcon();
		if (iconTyp != null) {
			iconUri = iconTyp.getUri();
		}

		Folder newFolder = null;
		try {
			FolderReference solutionFolderRef = new FolderReference(this.designObjStore, SOLUTIONS_FOLDER);
			solutionFolderRef.fetchOptionalCEObject();
			newFolder = createSolutionFolder(solutionFolderRef, this.newSolName, this.newSolution.getDescription(), iconUri, preserveIdentifier, integrationType);
		}
		catch (EngineRuntimeException e) {
			// The name can be taken between validation and creation. That case reports the same
			// error as validateNewSolutionName.
			if (e.getExceptionCode() == ExceptionCode.E_NOT_UNIQUE) {
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0258E.INVALID_SOLUTION_NAME_ERROR", this.newSolName);
			}
			else {
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0254E.ERROR_CREATING_FOLDER", e, new Object[]{this.newSolName, e.getLocalizedMessage()});
			}
		}
		// This is set only after the folder exists, so later steps never see a path for a folder
		// that failed to be created.
		this.newSolutionFolderNameFullPath = SolutionBuilder.SOLUTIONS_FOLDER + "/" + this.newSolName;

		CaseMgmtLogger.info(logger, "New folder :" + newFolder.get_FolderName());

		return newFolder;
	}

	// ****** END OF PREFIX REPLACE IN SDF ******
	
	
	
	
	// ****** START OF FOLDER SPECIFIC COPY ******

	private static final String PAGES_FOLDER = "Pages";

	private static final String VIEWS_FOLDER = "Views";

	private static final String RULES_FOLDER = "Rules";
	
	private static final String SOLUTIONS_FOLDER = "/IBM Case Manager/Solutions";
	
	private static final String SOLUTION_TEMPLATES_FOLDER = "/IBM Case Manager/Solution Templates";

	private FolderReference getPagesFolder(String solPathName) {
		
		String pagesFolderName = solPathName + "/" + SolutionBuilder.PAGES_FOLDER;
		return new FolderReference(this.designObjStore, pagesFolderName);
	}

	private FolderReference getViewsFolder(String solPathName) {
		
		String viewsFolderName = solPathName + "/" + SolutionBuilder.VIEWS_FOLDER;
		return new FolderReference(this.designObjStore, viewsFolderName);
	}

	private FolderReference getRulesFolder(String solPathName) {
		
		String pagesFolderName = solPathName + "/" + SolutionBuilder.RULES_FOLDER;
		return new FolderReference(this.designObjStore, pagesFolderName);
	}

	/**
	 * Copies the "Pages" folder.  If it does not exist, do nothing.
	 */
	private void copyPages() {

		// Fetch the old Pages Folder
		try {
			FolderReference folderRef = getPagesFolder(this.solutionFolderNameFullPath);
			Folder pagesFolder = folderRef.fetchOptionalCEObject();
			// A source without Pages creates no Pages folder in the target. Rules and Views below
			// behave the same way.
			if (pagesFolder == null) {
				return;
			}
	
			// Create the new Pages Folder
			FolderReference newSolFolder = new FolderReference(this.designObjStore, this.newSolutionFolderNameFullPath);
			Folder newPagesFolder = SolutionBuilder.createSubFolder(newSolFolder, PAGES_FOLDER);
	
			// Iterate through the folder
			DocumentSet pagesDocs = pagesFolder.get_ContainedDocuments();
			if (pagesDocs != null) {
				Iterator pgIter = pagesDocs.iterator();
				while (pgIter.hasNext()) {
					Document page = (Document) pgIter.next();

					// Replace existing prefixes with the new prefix.
					this.artifactCopier.copyPageDoc(page, new FolderReference(newPagesFolder), this.currSolPrefix, this.newSolPrefix);
				}
			}
		}
		catch (Exception e) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0261E.FAILED_COPYING_PAGES", e, new Object[]{e.getLocalizedMessage()});
		}
	}

	/**
	 * Copies the "Rules" folder.  If it does not exist, do nothing.
	 * 
	 * @param preserveIds true to preserve IDs
	 */
	private void copyRules(boolean preserveIds) {

		FolderReference folderRef = null;
		Folder rulesFolder = null;

		// Fetch the Rules Folder
		try {
			folderRef = getRulesFolder(this.solutionFolderNameFullPath);
			rulesFolder = folderRef.fetchOptionalCEObject();
			if (rulesFolder == null) {
				return;
			}

			// Create the new Rules Folder
			FolderReference newSolFolder = new FolderReference(this.designObjStore, this.newSolutionFolderNameFullPath);
			Folder newRulesFolder = SolutionBuilder.createSubFolder(newSolFolder, RULES_FOLDER);

			// Iterate through the Folder
			FolderSet caseTypes =  rulesFolder.get_SubFolders();
			if (caseTypes != null) {
				// iterate through the rules subfolder
				Iterator caseTypesIter = caseTypes.iterator();
				while (caseTypesIter.hasNext()) {
					Folder caseTypeFolder = (Folder) caseTypesIter.next();
					// replace the old prefix with the new for the sub folder naming
					String subFolderName = caseTypeFolder.get_FolderName();
					// Case type rule folders are renamed with the new prefix unless IDs are
					// preserved. The rule document names themselves are never changed.
					if (!preserveIds) {
						subFolderName = SolutionBuilder.replacePrefix(caseTypeFolder.get_FolderName(), this.currSolPrefix, this.newSolPrefix);
					}
					Folder newCaseTypeFolder = SolutionBuilder.createSubFolder(new FolderReference(newRulesFolder), subFolderName);

					DocumentSet ruleDocs = caseTypeFolder.get_ContainedDocuments();
				
					// Iterate through the contained rule for each case type folder
					if (ruleDocs != null) {
						Iterator rulesIter = ruleDocs.iterator();
						while (rulesIter.hasNext()) {
							Document rule = (Document) rulesIter.next();

							//The rule file name will not be updated regardless of if new prefix matches old prefix
							this.artifactCopier.copyRuleDoc(rule, new FolderReference(newCaseTypeFolder));
						}
					}
				}
			}
		}
		catch (Exception e) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0261E.FAILED_COPYING_PAGES", e, new Object[]{e.getLocalizedMessage()});
		}
	}
	
	/**
	 * Copies the "Views" folder.  If it does not exist, do nothing.
	 */
	private void copyViews(boolean preserveIds) {

		// Fetch the old Views Folder
		try {
			FolderReference folderRef = getViewsFolder(this.solutionFolderNameFullPath);
			Folder viewsFolder = folderRef.fetchOptionalCEObject();
			if ( viewsFolder == null ) {
				return;
			}
	
			// Create the new Views Folder
			FolderReference newSolFolder = new FolderReference(this.designObjStore, this.newSolutionFolderNameFullPath);
			Folder newViewsFolder = SolutionBuilder.createSubFolder(newSolFolder, VIEWS_FOLDER);
	
			// Iterate through the folder
			FolderSet subFolders = viewsFolder.get_SubFolders();
			if (null != subFolders) {
				Iterator<Folder> folderIt = subFolders.iterator();
				while (folderIt.hasNext()) {
					Folder subFolder =  folderIt.next();
					String name = subFolder.get_FolderName();
					boolean isTodoTaskView = false;
					try {
						// This is an existence test only. Any EngineRuntimeException from the
						// fetch is treated as "document absent".
						Factory.Document.fetchInstance(this.designObjStore.getFetchlessCEObject(),  subFolder.get_PathName() + "/" + "CmAcmTASK_DEFAULT_VIEW", null);
						isTodoTaskView = true;
					} catch ( EngineRuntimeException e ) {
						isTodoTaskView = false;
					}
					// A subfolder that holds a CmAcmTASK_DEFAULT_VIEW document gets its prefix
					// replaced even when IDs are preserved.
					if (!preserveIds || isTodoTaskView) {
						name = SolutionBuilder.replacePrefix(name, this.currSolPrefix, this.newSolPrefix);
					}
					Folder newSubFolder = SolutionBuilder.createSubFolder(new FolderReference (newViewsFolder), name);
					
					DocumentSet pagesDocs = subFolder.get_ContainedDocuments();
					if (pagesDocs != null) {
						Iterator pgIter = pagesDocs.iterator();
						while (pgIter.hasNext()) {
							Document view = (Document) pgIter.next();
		
							// Replace existing prefixes with the new prefix.
							this.artifactCopier.copyViewDoc(view, new FolderReference( newSubFolder ), this.currSolPrefix, this.newSolPrefix, preserveIds, this.reuseProperties);
						}
					}
				}
			}
		} catch (Exception e) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0615E.FAILED_COPYING_VIEWS", e, new Object[]{e.getLocalizedMessage()});
		}
	}

	/**
	 * Creates the solution locks object with CmAcmSaveSequenceNumber = 1
	 */
	private void createSolutionLocks() {

		// Create the new solution locks object with CmAcmSaveSequenceNumber property = 1
		try {
			FolderReference newSolFolder = new FolderReference(this.designObjStore, this.newSolutionFolderNameFullPath);
			// The lock control object is saved unfiled first, then filed into the new folder with
			// the new folder as its security parent.
			CustomObject solutionLocks = 
			Factory.CustomObject.createInstance(this.designObjStore.getFetchlessCEObject(), "CmAcmSolutionLockControl");
			solutionLocks.getProperties().putValue("CmAcmSaveSequenceNumber", 1);
			solutionLocks.save(RefreshMode.REFRESH);
			// AUTO_UNIQUE lets the engine alter the containment name if "Solution Locks" is
			// already taken in the folder.
			ReferentialContainmentRelationship rcr = 
			newSolFolder.getFetchlessCEObject().file(solutionLocks, AutoUniqueName.AUTO_UNIQUE, "Solution Locks", 
					DefineSecurityParentage.DEFINE_SECURITY_PARENTAGE);
			rcr.save(RefreshMode.REFRESH);
		} catch (Exception e) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0616E.FAILED_CREATING_SOLUTION_LOCKS_OBJECT", e, new Object[]{e.getLocalizedMessage()});
		}
	}

	/**
	 * Get the draft areas from the old solution and use those names to create new draft areas after prefixing the names.
	 */
	private void createDraftsAreaObjects(boolean preserveIds) {

		try {
			FolderReference newSolFolder = new FolderReference(this.designObjStore, this.newSolutionFolderNameFullPath);
			Folder originalSolFolder = new FolderReference(this.designObjStore, this.solutionFolderNameFullPath).fetchOptionalCEObject();
			List <String> draftAreaNames = new ArrayList<String>();

			// This selects draft areas whose security folder is the original solution folder, not
			// draft areas filed elsewhere.
			String query = "SELECT [Containers], [SecurityFolder] FROM [" +
					 "CmAcmDraftArea" + "] WHERE [SecurityFolder] = Object('" +
					 originalSolFolder.get_Id().toString() + "')";
			SearchSQL searchSql = new SearchSQL();
			searchSql.setQueryString( query );
			SearchScope search = new SearchScope( this.designObjStore.getFetchlessCEObject() );
			IndependentObjectSet objSet = search.fetchObjects( searchSql, null, null, false );
			Iterator<IndependentObject> it = objSet.iterator();
			while ( it.hasNext() ) {
				CustomObject obj = (CustomObject)it.next();
				// The name is taken from the first container of each draft area. A draft area with
				// no container makes next() throw, which lands in the catch below.
				String containmentName = ((ReferentialContainmentRelationship)obj.get_Containers().iterator().next()).get_ContainmentName();

				// Replace prefixes in the draft area name
				String updatedName = containmentName;

				if (!preserveIds) { 
					updatedName = SolutionBuilder.replacePrefix( containmentName, this.currSolPrefix, this.newSolPrefix);
				}
				if ( updatedName != null ) {
					draftAreaNames.add( updatedName );
				}
			}
			
			// Every name is collected before any new draft area is created in the target folder.
			for ( String name : draftAreaNames ) {
				CustomObject draftArea = Factory.CustomObject.createInstance(this.designObjStore.getFetchlessCEObject(), "CmAcmDraftArea");
				draftArea.save(RefreshMode.REFRESH);

				ReferentialContainmentRelationship rcr = 
				newSolFolder.getFetchlessCEObject().file(draftArea, AutoUniqueName.AUTO_UNIQUE, name, 
						DefineSecurityParentage.DEFINE_SECURITY_PARENTAGE);
				rcr.save(RefreshMode.REFRESH);
			}
		} catch (Exception e) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0616E.FAILED_CREATING_SOLUTION_LOCKS_OBJECT", e, new Object[]{e.getLocalizedMessage()});
		}
	}

	/**
	 * Copies all documents and sub folders from the original solution to the new solution folder.
	 */
	private void copyOtherArtifacts() {

		Folder originalSolFolder = new FolderReference(this.designObjStore, this.solutionFolderNameFullPath).fetchOptionalCEObject();

		// External content is copied only when both the new and the original folder exist;
		// otherwise this does nothing.
		if ( newSolutionFolder != null && originalSolFolder != null ) {
			this.artifactCopier.copyDocuments(originalSolFolder, new FolderReference(newSolutionFolder), true);
			this.artifactCopier.copySubFolders(originalSolFolder, new FolderReference(newSolutionFolder));
		}
	}
	
	/**
	 * Creates a solution folder with the specified properties.
	 * 
	 * @param parentFolderRef parent folder reference
	 * @param folderName folder name
	 * @param solDesc solution description
	 * @param iconUri icon URI
	 * @param preserveIdentifier true to preserve IDs
	 * @param integrationType integration type
	 * @return folder created
	 * @throws CaseMgmtException if the processing fails
	 * @throws EngineRuntimeException if P8 processing fails
	 */
	private Folder createSolutionFolder(FolderReference parentFolderRef, String folderName, String solDesc,
														String iconUri, boolean preserveIdentifier, IntegrationType integrationType) {

		Folder solFolder = null;
		try {
			// This is the source folder (a template or a solution, depending on the operation). It
			// supplies the locale and version copied below.
			Folder currentSolutionFolder = this.getSolutionFolder(this.solutionFolderNameFullPath);
			solFolder = Factory.Folder.createInstance(this.designObjStore.getFetchlessCEObject(), "CmAcmSolutionFolder");
			solFolder.set_Parent(parentFolderRef.getFetchlessCEObject());
			solFolder.set_FolderName(folderName);
			if (solDesc != null) {
				solFolder.getProperties().putValue("Description", solDesc);
			}
			if (iconUri != null) {
				solFolder.getProperties().putValue("CmAcmIconURI", iconUri);
			}
			// All properties are set on the unsaved instance and written by the single save below.
			solFolder.getProperties().putValue("CmAcmPreserveIdentifier", preserveIdentifier);
			solFolder.getProperties().putValue("CmAcmIntegrationType", integrationType.intValue());
			solFolder.getProperties().putValue("CmAcmSolutionPrefix", this.newSolPrefix);

			// Copy the rule persistence locale and version number from the current solution folder
			currentSolutionFolder.refresh(new String[]{ "CmAcmRulePersistenceLocale", "CmAcmVersionNumber" });
			// Each property is copied only if the source folder has it, so a missing source value
			// leaves the new folder's property unset.
			if (currentSolutionFolder.getProperties().isPropertyPresent("CmAcmRulePersistenceLocale")) {
				String rulePersistenceLocale = currentSolutionFolder.getProperties().getStringValue("CmAcmRulePersistenceLocale");
				solFolder.getProperties().putValue("CmAcmRulePersistenceLocale", rulePersistenceLocale);
			}
			if (currentSolutionFolder.getProperties().isPropertyPresent("CmAcmVersionNumber")) {
				String solutionVersion = currentSolutionFolder.getProperties().getStringValue("CmAcmVersionNumber");
				solFolder.getProperties().putValue("CmAcmVersionNumber", solutionVersion);
			}
			
			solFolder.save(RefreshMode.REFRESH);
		}
		catch (EngineRuntimeException ex) {
			CaseMgmtLogger.throwing(logger, ex.getLocalizedMessage(), ex);
			throw ex;
		}
		return solFolder;
	}

	/**
	 * Validates the original solution.
	 * 
	 * @return warning message or null
	 * @throws CaseMgmtException if the processing fails
	 */
	private String validateOriginalSolution() {
	    
	    // A null project area name makes the VW session look the name up from the solution folder.
	    return validateOriginalSolution(null);
	}

	private String validateOriginalSolution(String projectAreaName) {
	    
		ArrayList<String> errMsgList = new ArrayList<String>();
		String errMsg = null;

		CaseMgmtLogger.info(logger, "validateOriginalSolution");

		// Validate CE Artifacts
		if ( this.copyExternalContent ) {
			// CE artifacts are validated only when external content is to be copied.
			errMsg = this.validateCEArtifacts( false );
			if (errMsg != null) {
				errMsgList.add(errMsg);
			}
		}

		if (errMsgList.size() > 0) {
			errMsg = null;
			for (String msg : errMsgList) {
				if (errMsg == null) {
					errMsg = msg;
				}
				else {
					errMsg = errMsg + "\n\n" + msg;
				}
			}
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0290E.PAGE_VALIDATION_ERROR_ORIGINAL_SOLUTION", errMsg);
		}

		try {
			this.peConfigBuilder.loadPEConfigFile();
			this.peConfigBuilder.validate();
			
			VWSystemConfiguration vwSystemConfig = new VWSystemConfiguration();
			vwSystemConfig.importConfig(peConfigBuilder.getOriginalPeConfig());
			
			// Add queue definitions from the live system that are missing from the PE configuration
			VWSession session = getVWSession(projectAreaName);
			// With no project area there is no session, so validation runs against the PE
			// configuration alone.
			if (null != session) {
			    VWSystemConfiguration liveConfig = session.fetchSystemConfiguration();
			    VWQueueDefinition[] queueDefinitions = liveConfig.getQueueDefinitions();
			    if (null != queueDefinitions && queueDefinitions.length > 0) {
			        for ( VWQueueDefinition queueDefinition : queueDefinitions ) {
			            // Queue definitions already in the PE configuration win. Live definitions
			            // are added only when their names are missing from it.
			            if ( vwSystemConfig.getQueueDefinition( queueDefinition.getName() ) == null ) {
			                vwSystemConfig.importQueueDefinition(queueDefinition);
			            }
			        }
			    }
			}
			// The XPDL result is returned as a warning rather than thrown. Failures from loading,
			// importing or logon are wrapped in A0262E.
			errMsg = this.xpdlBuilder.validateOriginalSolution( vwSystemConfig, getSdfContent() );
		} catch (Exception e) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0262E.ORIGINAL_SOLUTION_VALIDATION_FAILED", e,
					new Object[]{e.getLocalizedMessage()});
		}

		return errMsg;
	}
	
	/**
	 * Gets a VWSession to specified project area
	 * @param projectAreaName - if null, get the project area name from the solution folder
	 * @return VWSession object, or null if no project area name is found
	 */
	private VWSession getVWSession(String projectAreaName) {
        /*
         * We need to retrieve the project area name for the solution and 
         * pass that project area name to retrieve the connection point name.
         */
	    
	    if (null == projectAreaName) {
    	    EngineObject projectAreaVersionSeries = getSolutionProjectArea(this.currSolutionName);
    	    if (null != projectAreaVersionSeries) {
    	        EngineObject projectArea = (EngineObject) projectAreaVersionSeries.getProperties().getObjectValue("ReleasedVersion");
    	        if (null != projectArea) {
    	            projectAreaName = projectArea.getProperties().getStringValue("Name");
    	        }
    	    }
	    }
	    
	    if (null == projectAreaName) {
	        return null;
	    }
	    
        // The bootstrap CE URI comes from the design object store's domain connection. The
        // connection point comes from the project area's connection definition.
        String ceURI = this.designObjStore.getParentObjectReference().getConnection().getURI();
        ConnectionDefinitionCallCache cdCallCache = ConnectionDefinitionCallCache.getInstance(this.designObjStore, projectAreaName);
        String connPt = cdCallCache.getConnectionPoint();
        VWSession session = new VWSession();
        session.setBootstrapCEURI(ceURI);
        session.setDefaultWebApplication(11);
        session.logon(connPt);
        
        return session;
	}

	/**
	 * Validate the new solution prefix for copy.
	 * Checks for length and content and duplicity.
	 * 
	 * @throws CaseMgmtException if the processing fails
	 */
	public void validateNewPrefix() {
		this.validateNewPrefix( this.newSolPrefix );
	}
	
	/**
	 * Validate the a prefix for a new solution for copy.
	 * Checks for length and content and duplicity.
	 * 
	 * @throws CaseMgmtException if the processing fails
	 */
	public static void validateNewPrefix( String newPrefix ) {

		CaseMgmtLogger.info(logger, "validateNewPrefix");

		if (newPrefix == null || newPrefix.length() < SOL_PREFIX_MINLEN) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0448E.NEW_PREFIX_TOO_SHORT");
		}
		// The maximum length is checked on the upper-cased form, because toUpperCase can lengthen
		// some strings. The minimum length is checked on the input as given.
		String upperCasePrefix = newPrefix.toUpperCase();
		if(upperCasePrefix.length() > SOL_PREFIX_MAXLEN){
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0449E.NEW_PREFIX_TOO_LONG");
		}
		if (!Character.isLetter(upperCasePrefix.charAt(0))) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0450E.NEW_PREFIX_MUST_START_WITH_A_LETTER");
	    }
		// Only ASCII digits and A-Z get through, since the value is already upper-cased. Non-ASCII
		// letters pass the first-letter check above but are rejected here.
		for (int i=0; i < upperCasePrefix.length(); i++) {
			int ch = upperCasePrefix.codePointAt(i);
			if (((ch > 47) && (ch < 58)) ||		// 0-9
				((ch > 64) && (ch < 91)) ||		// A-Z
				((ch > 96) && (ch < 123))) {	// a-z (not expected)
				// ok
			}
			else {
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0451E.NEW_PREFIX_MUST_BE_ALPHANUMERIC");
			}
		}
		// Check against disallowed prefixes.
		validateNewPrefixAgainstKeywords(upperCasePrefix);
	}
	
	/**
	 * Validates the new solution prefix against disallowed values.
	 * 
	 * @param prefix prefix to be checked
	 * @throws CaseMgmtException prefix does not match an allowed value 
	 */
	private static void validateNewPrefixAgainstKeywords( String prefix ) {
		
		for ( String keyword : CaseMgmtConstants.DISALLOWED_PREFIXES ) {
			// This is a prefix match that ignores case. It rejects any new prefix that begins with
			// a disallowed keyword, not only an exact match. With a keyword "AB", both "ab" and
			// "ABC" are rejected. A prefix shorter than the keyword never matches it.
			if ( prefix.regionMatches(true, 0 , keyword, 0, keyword.length())) {
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0452E.NEW_PREFIX_MUST_NOT_MATCH_KEYWORD");
			}
		}
	}

	/**
	 * Validate the new solution for copy.
	 * 
	 * @return warning message or null
	 * @throws CaseMgmtException if the processing fails
	 */
	private String validateNewSolution(String projectAreaName) {

		CaseMgmtLogger.info(logger, "validateNewSolution");

		VWSystemConfiguration vwSystemConfig = new VWSystemConfiguration();
		try {
            vwSystemConfig.importConfig(this.peConfigBuilder.getCopyPeConfig());
            
            // Add queue definitions from the live system that are missing from the copied PE configuration
            VWSession session = getVWSession(projectAreaName);
            if (null != session) {
                VWSystemConfiguration liveConfig = session.fetchSystemConfiguration();
                VWQueueDefinition[] queueDefinitions = liveConfig.getQueueDefinitions();
                if (null != queueDefinitions && queueDefinitions.length > 0) {
                    for ( VWQueueDefinition queueDefinition : queueDefinitions ) {
                        // As with the original, the copied configuration's queue definitions win
                        // over same-named live ones.
                        if ( vwSystemConfig.getQueueDefinition( queueDefinition.getName() ) == null ) {
                            vwSystemConfig.importQueueDefinition(queueDefinition);
                        }
                    }
                }
            }
            
			// The copied PE configuration is validated here, not the original.
			String validation = this.xpdlBuilder.validateNewSolution( vwSystemConfig, getSdfContent() );
			return validation;
		} catch (Exception e) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0263E.NEW_SOLUTION_VALIDATION_FAILED", 
					e, new Object[]{e.getLocalizedMessage()});
		}
	}

	private String validateCEArtifacts(boolean bfromPromoteOp) {

		// Validate CE Pages, Views and Rules
		FolderReference originalSolFolderRef = new FolderReference(this.designObjStore, this.solutionFolderNameFullPath);
		Folder originalSolFolder = originalSolFolderRef.fetchOptionalCEObject();
		if (originalSolFolder != null) {
			// From a promote operation, invalid custom documents throw. Otherwise the message key
			// is returned as a warning.
			if (!this.artifactCopier.validateDocs(originalSolFolderRef, true)) {
				if (bfromPromoteOp) {
					throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0260E.NO_PROMOTE_CUSTOM_DOC");
				} else {
					// This is the key string itself, and it is collected by
					// validateOriginalSolution.
					return "Messages.NO_COPY_CUSTOM_DOC";
				}
			}
			else {
				return this.artifactCopier.validateSubFolders(originalSolFolder, bfromPromoteOp);
			}
		}
		return null;
	}

	
	// ****** END OF FOLDER SPECIFIC COPY ******
	
	
	
	// ****** START OF UTILITIES ********
	
	/**
	 * Creates a document with the specified properties in the specified folder.
	 * 
	 * @param objStoreRef parent object store reference
	 * @param folderName name of the parent folder
	 * @param className class name for the new document
	 * @param docTitle document title for the new document
	 * @param docName name of the new document
	 * @param retrievalName retrieval name for the new content element
	 * @param mimeType mimetype for the new document	
	 * @param contentStr content of the new content element
	 * @param dataStream content stream from which to create a content element
	 * @return the created document
	 * @throws CaseMgmtException if the processing fails
	 * @throws EngineRuntimeException if P8 processing fails
	 */
	public static Document createDocument(ObjectStoreReference objStoreRef, String folderName, String className,
												String docTitle, String docName, String retrievalName, String mimeType, 
												String contentStr, InputStream dataStream) {
		
		return SolutionBuilder.createDocument(objStoreRef, folderName, className, 
										docTitle, docName, retrievalName, mimeType, mimeType, contentStr, dataStream);
	}
		
	/**
	 * Creates a document with the specified properties in the specified folder.
	 * 
	 * @param objStoreRef parent object store reference
	 * @param folderName name of the parent folder
	 * @param className class name for the new document
	 * @param docTitle document title for the new document
	 * @param docName name of the new document
	 * @param retrievalName retrieval name for the new content element
	 * @param contentType mimetype for the new content element
	 * @param mimeType mimetype for the new document
	 * @param contentStr content of the new content element
	 * @param dataStream content stream from which to create a content element
	 * @return the created document
	 * @throws CaseMgmtException if the processing fails
	 * @throws EngineRuntimeException if P8 processing fails
	 */
	public static Document createDocument(ObjectStoreReference objStoreRef, String folderName, String className,
												String docTitle, String docName, String retrievalName, 
												String contentType, String mimeType, 
												String contentStr, InputStream dataStream) {

		Document doc =  Factory.Document.createInstance(objStoreRef.getFetchlessCEObject(), className);
		ObjectStore objStore = objStoreRef.fetchCEObject();
		StoragePolicySet sps = objStore.get_StoragePolicies();
		Iterator<StoragePolicy> iter = sps.iterator();
		// The first storage policy the object store returns is used. If there is none, the
		// document keeps its class default.
		if ( iter.hasNext())
		{
			// Only the first policy is used.
			StoragePolicy sp = iter.next();
			doc.set_StoragePolicy(sp);
		}
		doc.getProperties().putValue("DocumentTitle", docTitle);
		doc.getProperties().putValue("MimeType", mimeType);
		doc.save(RefreshMode.REFRESH);
		
		
		
		// Only add a content element if there is content
		if (contentStr != null || dataStream != null) {
			// Content is added to the object returned by get_Reservation, and that object is what
			// gets checked in and filed below.
			doc = (Document)doc.get_Reservation();
			
			ContentElementList cel = doc.get_ContentElements();
			cel = SolutionBuilder.createContentElement(cel, retrievalName, contentType, contentStr, dataStream);
		}
		
		/*
		 * Domain fetch required for UpdatingBatch.createUpdatingBatchInstance() method to succeed.
		 */
		objStore.fetchProperty("Domain", null);
		// The Domain property is fetched explicitly just above, because creating the UpdatingBatch
		// needs it.
		Domain d = objStore.get_Domain();
		UpdatingBatch ub = UpdatingBatch.createUpdatingBatchInstance(d, RefreshMode.REFRESH);

		// checkin only marks the document. The document and its folder filing are saved together
		// when the batch is updated below.
		doc.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
		Folder folder = CEObject.findExistingFolder(objStoreRef, folderName);
		if (folder != null) {
			ReferentialContainmentRelationship rcr =
					folder.file(doc,  AutoUniqueName.AUTO_UNIQUE, docName, 
								DefineSecurityParentage.DEFINE_SECURITY_PARENTAGE);

			// Add everything to the batch and save.
			ub.add(doc, null);
			ub.add(rcr, null);
			ub.updateBatch();
		}
		else {
			// By this point the document has already been saved but is not yet filed in any
			// folder.
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0264E.DOCUMENT_NOT_FILED", folderName);
		}
		return doc;
	}

	/**
	 * Create and append a single new ContentElement to the supplied ContentElementList. 
	 * The content is taken from contentStream, which is reset first, or else from the 
	 * UTF-8 bytes of contentData.
	 * 
	 * @param cel (ContentElementList) required content element list
	 * @param retrievalName (String) required retrieval name
	 * @param mimeType (String) required MIME type
	 * @param contentData (String) content string
	 * @param contentStream (InputStream) optional content stream
	 * @return the updated content element list
	 */
	private static ContentElementList createContentElement(ContentElementList cel, String retrievalName,
																	String mimeType, String contentData,
																	InputStream contentStream)	{

		ContentTransfer ctNew = Factory.ContentTransfer.createInstance();

		InputStream isStream;
		// createDocument calls this only when contentStr or dataStream is non-null, so contentData
		// is set whenever the stream is null.
		if (contentStream == null) {
			try {
				isStream = new ByteArrayInputStream(contentData.getBytes("UTF-8"));
			}
			catch (UnsupportedEncodingException e) {
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, new Object[0]);
			}
		}
		else {
			try {
				// The stream is rewound to its mark before capture, so content already read by the
				// caller is still included. The stream must support reset, or an IOException ends
				// in A0087E.
				contentStream.reset();
				isStream = contentStream;
			}
			catch (IOException e) {
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, new Object[0]);
			}
		}
		ctNew.setCaptureSource(isStream);
		ctNew.set_RetrievalName(retrievalName);
		ctNew.set_ContentType(mimeType);
		// This consumes a fresh iterator just to count the elements, so the new element is
		// appended at the end of the list.
		int index = SolutionBuilder.getIterSize(cel.iterator());
		cel.add(index, ctNew);

		return cel;
	}

	/**
	 * Get the number of elements in any iterator.
	 * 
	 * @param iter any Iterator instance
	 * @return the number of elements
	 */
	public static int getIterSize(Iterator iter) {

		// This drains the iterator it is given. Callers must pass an iterator they no longer need.
		int size = 0;
		while (iter.hasNext()) {
			iter.next();
			size++;
		}
		return size;
	}

	/**
	 * Creates a sub folder in the specified folder.
	 * 
	 * @param parentFolder sub folder to create
	 * @param folderName name of the sub folder
	 * @return the sub folder created
	 */
	public static Folder createSubFolder(FolderReference parentFolder, String folderName) {

		// The subfolder is saved immediately. A name that already exists in the parent fails here.
		Folder subFolder = parentFolder.getFetchlessCEObject().createSubFolder(folderName);
		subFolder.save(RefreshMode.REFRESH);
		return subFolder;
	}

	/**
	 * Replaces an old solution prefix with a new solution prefix in the given string.
	 * 
	 * @param sourceString string to be modified
	 * @param oldPrefix prefix to be replaced
	 * @param newPrefix new prefix
	 * @return updated string or null
	 */
	public static String replacePrefix(String sourceString, String oldPrefix, String newPrefix) {

		// Prefix matching is case-sensitive and replaces only the first segment that matches. With
		// old prefix "AB" and new prefix "CD": "AB_Claim" becomes "CD_Claim", "Case.AB_Doc"
		// becomes "Case.CD_Doc", and "X.AB_Y.AB_Z" becomes "X.CD_Y.AB_Z". A string with no match
		// comes back unchanged, so null is returned only for null input.
		CaseMgmtLogger.info(logger, "replacePrefix " + sourceString + " oldPrefix:"+oldPrefix+" newPrefix:"+newPrefix);

		if (sourceString == null) {
			return null;
		}
		String returnString = null;

		// The oldprefix may be for a parent or ancestor(grandparent) case type, so use indexOf
		if (sourceString.startsWith(oldPrefix + "_")) {
			returnString = newPrefix + sourceString.substring(oldPrefix.length());
		}
		else if ( (sourceString.indexOf("." + oldPrefix + "_") ) > 0) {
			// This finds the first ".AB" (with "AB" as the old prefix) even when no "_" follows
			// it. The recursive call then searches the remainder again, so "X.ABC.AB_Y" still
			// becomes "X.ABC.CD_Y". The check above needs an index greater than 0, so a "." at
			// position 0 is left alone.
			int i = sourceString.indexOf("."+oldPrefix);
			String firstPart = sourceString.substring(0, i + 1);
			String secondPart = sourceString.substring(i + 1);
			String updatedSecondPart = replacePrefix(secondPart, oldPrefix, newPrefix);
			returnString = firstPart + updatedSecondPart;
		}
		if ( returnString == null ) {
			return sourceString;
		}
		return returnString;
	}

	/**
	 * Processes a solution name so that it can be added to roster.
	 * 
	 * @param solutionName solution name to be processed
	 * @return updated solution name
	 */
	public static String cleanupSolutionNameForRoster(String solutionName)
	{
		StringBuilder sb = new StringBuilder();
		// Only U+0020 spaces are removed; tabs and other whitespace stay. "My Claims App" becomes
		// "MyClaimsApp".
		for (int i=0; i < solutionName.length(); i++) {
			int ch = solutionName.codePointAt(i);
			if (ch != 0x20)	{
				sb.append(solutionName.charAt(i));
			}
		}
		return sb.toString();
	}

	/**
	 * Retrieves the project area for the specified solution.
	 * 
	 * @param solutionName solution name
	 * @return project area for the solution or null
	 * @throws P8 exceptions
	 */
	public EngineObject getSolutionProjectArea(String solutionName) {
		
		String solutionFolderPath = SolutionBuilder.SOLUTIONS_FOLDER + "/" + solutionName;
		Folder solutionFolder = getSolutionFolder( solutionFolderPath );
		// The returned object is the project area version series; its ReleasedVersion holds the
		// Name.
		if ( solutionFolder.getProperties().isPropertyPresent("CmAcmProjectArea")) {
			return (EngineObject)solutionFolder.getProperties().getObjectValue("CmAcmProjectArea");
		}
		return null;
	}
	
	/**
	 * Associates the project area with an existing solution or template.
	 * 
	 * @param sourceOS object store reference for the solution
	 * @param solutionName solution name
	 * @param projectArea current project area
	 * @throws CaseMgmtException if the processing fails
	 * @throws EngineRuntimeException if P8 processing fails
	 */
	public static void updateSolutionProjectArea(ObjectStoreReference sourceOS, String solutionName, EngineObject projectArea, boolean isTemplate ) {
		String solutionFolderPath;
		
		if( false == isTemplate ) {
			solutionFolderPath = SolutionBuilder.SOLUTIONS_FOLDER + "/" + solutionName;
		}
		else {
			solutionFolderPath = SolutionBuilder.SOLUTION_TEMPLATES_FOLDER + "/" + solutionName;
		}
		try {
			Folder solutionFolder = Factory.Folder.fetchInstance(sourceOS.getFetchlessCEObject(), solutionFolderPath, null);
			solutionFolder.getProperties().putValue("CmAcmProjectArea", projectArea);
			// NO_REFRESH leaves the fetched folder's properties stale after the save.
			solutionFolder.save(RefreshMode.NO_REFRESH);
		} catch ( EngineRuntimeException e ) {
			if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND) {
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0282E.SOLUTION_FOLDER_NOT_FOUND", ErrorCategory.SOLUTION_FOLDER_NOT_FOUND, new Object[]{ solutionFolderPath } );
			} else {
				throw e;
			}
		}
	}
	
	/**
	 * Retrieves the solution folder associated with the specified solution folder path.
	 * 
	 * @param solutionFolderPath solution folder path
	 * @return corresponding solution folder
	 * @throws CaseMgmtException if the processing fails
	 * @throws EngineRuntimeException if P8 processing fails
	 */
	private Folder getSolutionFolder( String solutionFolderPath ) { 
		
		try {
			PropertyFilter pf = new PropertyFilter();
			pf.addIncludeProperty(new FilterElement(null, null, null,
			"CmAcmProjectArea", null));
			// The filter makes sure CmAcmProjectArea is fetched along with the folder. A missing
			// folder becomes A0282E, and other engine errors are rethrown.
			Folder solutionFolder = Factory.Folder.fetchInstance(designObjStore.getFetchlessCEObject(), solutionFolderPath, pf);				
			return solutionFolder;
		} 
		catch ( EngineRuntimeException e ) {
			if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND) {
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0282E.SOLUTION_FOLDER_NOT_FOUND", ErrorCategory.SOLUTION_FOLDER_NOT_FOUND, new Object[]{ solutionFolderPath } );
			} else {
				throw e;
			}
		}
	}
	
    /**
     * Move solution folder from Solutions to Solution Templates
     * 
     * @param preserveIds true to preserve IDs
     * @throws CaseMgmtException	
     */
	public boolean moveSolutionFolderToTemplate(boolean preserveIds) {
		try {
	        String folderName = SOLUTIONS_FOLDER + "/" + this.currSolutionName;
	        Folder fldr = (Folder) designObjStore.getFetchlessCEObject().fetchObject("Folder", folderName, null);
	        Folder parentFldr = (Folder) designObjStore.getFetchlessCEObject().fetchObject("Folder", SOLUTION_TEMPLATES_FOLDER, null);
			// The project area is cleared and the preserve flag is set before the move. All three
			// changes are persisted by the single save below.
			fldr.getProperties().putObjectValue("CmAcmProjectArea", null);
			fldr.getProperties().putValue("CmAcmPreserveIdentifier", preserveIds);
			fldr.move(parentFldr);
			fldr.save(RefreshMode.REFRESH);
			return true;
		} catch ( EngineRuntimeException e ) {
			if(e.getExceptionCode() == ExceptionCode.E_OBJECT_MODIFIED){
				// At most 3 retries on E_OBJECT_MODIFIED, so 4 attempts in total. Each retry
				// fetches both folders again. The counter is a field and is set back to 0 only
				// when the retries are used up.
				if(retryMoveSolutionFolderToTemplate < 3){
					retryMoveSolutionFolderToTemplate ++;
					return moveSolutionFolderToTemplate(preserveIds);
				}else{
					retryMoveSolutionFolderToTemplate = 0;
					throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0748E.MOVE_SOLUTION_TO_TEMPLATE_FOLDER_ERROR", e.getLocalizedMessage()); 
				}
			}else if(e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND){
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0748E.MOVE_SOLUTION_TO_TEMPLATE_FOLDER_ERROR", e.getLocalizedMessage()); 
			}else{
				CaseMgmtLogger.throwing(logger, e.getLocalizedMessage(), e);
				throw e;
			}
		}
	}
	
	
    /**
     * Move template from Solution Templates to Solutions
     * 
     * @param projectAreaName optional project area name
     * @throws CaseMgmtException	
     */
	public boolean moveTemplateFolderToSolution(String projectAreaName) {
		try {
	        String templateName = SOLUTION_TEMPLATES_FOLDER + "/" + this.currSolutionName;
	        Folder templatefldr = (Folder) designObjStore.getFetchlessCEObject().fetchObject("Folder", templateName, null);
	        Folder solutionsFldr = (Folder) designObjStore.getFetchlessCEObject().fetchObject("Folder", SOLUTIONS_FOLDER, null);
			if (projectAreaName != null && projectAreaName.length() > 0) {
				// Set the project area on the connection definition
				ConnectionDefinitionCallCache cdCacheCall = ConnectionDefinitionCallCache.getInstance(this.designObjStore, projectAreaName);
				ConnectionDefinitionDocument connDefDoc = cdCacheCall.getConnectionDefinitionDocument();
				// The connection definition is updated before the folder move is saved.
				connDefDoc.setSolutionProjectArea(templatefldr);
				cdCacheCall.reset();
			}
			templatefldr.move(solutionsFldr);
			templatefldr.save(RefreshMode.REFRESH);
			return true;
		} catch ( EngineRuntimeException e ) {
			if(e.getExceptionCode() == ExceptionCode.E_OBJECT_MODIFIED){
				// At most 3 retries on E_OBJECT_MODIFIED, so 4 attempts in total. Each retry
				// fetches both folders again, and it also updates the connection definition again.
				if(retryMoveSolutionTemplateFolderToSolutions < 3){
					retryMoveSolutionTemplateFolderToSolutions ++;
					return moveTemplateFolderToSolution(projectAreaName);
				}else{
					retryMoveSolutionTemplateFolderToSolutions = 0;
					throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0749E.MOVE_SOLUTION_TEMPLATE_TO_SOLUTIONS_FOLDER_ERROR", e.getLocalizedMessage()); 
				}
			}else if(e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND){
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0749E.MOVE_SOLUTION_TEMPLATE_TO_SOLUTIONS_FOLDER_ERROR", e.getLocalizedMessage()); 
			}else{
				CaseMgmtLogger.throwing(logger, e.getLocalizedMessage(), e);
				throw e;
			}
		}
	}	
	
	/**
	 * Delete pages folder if convert template to solution fails
	 */
	public void deletePagesFolder() {
		try {
	        // This path is under Solutions, so it applies after a template folder has been moved
	        // there.
	        String folderName = SOLUTIONS_FOLDER + "/" + this.currSolutionName + "/" + PAGES_FOLDER;
	        Folder fldr = (Folder) designObjStore.getFetchlessCEObject().fetchObject("Folder", folderName, null);
	        deletePagesFolderAndContents(fldr);
		}  catch ( EngineRuntimeException e ) {
				CaseMgmtLogger.throwing(logger, e.getLocalizedMessage(), e);
				throw e;
			}
	}
		
	/**
	 * Delete Folder and contents if convert template to solution fails
	 * 
	 * @param folder folder to delete
	 */
	public void deletePagesFolderAndContents(Folder folder) {
		//Refresh folder to get contents
		try {
	  		// The folder is refreshed first so its containees are loaded before deletion starts.
	  		folder.refresh();
	  		deletePagesFolderContents(folder);
	  	} catch ( EngineRuntimeException e ) {
	  			CaseMgmtLogger.throwing(logger, e.getLocalizedMessage(), e);
	  			throw e;
	  		}
	  		
		try {
			folder.delete();
			folder.save(RefreshMode.NO_REFRESH);
		} catch ( EngineRuntimeException e ) {
			CaseMgmtLogger.throwing(logger, e.getLocalizedMessage(), e);
			throw e;
		}
	}
	
	/**
	 * Delete the page documents, with all their versions, contained in the folder
	 * 
	 * @param folder folder whose pages are deleted
	 */
	public void deletePagesFolderContents(Folder folder) {
		ReferentialContainmentRelationshipSet setContainees = folder.get_Containees(); 
		Iterator<ReferentialContainmentRelationship> iter = setContainees.iterator(); 
		while ( iter.hasNext() ) { 
			 
			try {
				ReferentialContainmentRelationship item = iter.next();
				IndependentObject obj = item.get_Head();
				ObjectReference oref = obj.getObjectReference();
				String ident = oref.getClassIdentity();
				
				// The class identity must equal CmAcmPage exactly. Every other containee is left
				// in the folder.
				if(ident.compareTo("CmAcmPage") == 0){
					Document doc = (Document) obj; 
					VersionSeries vs = doc.get_VersionSeries();
					VersionableSet vSet = vs.get_Versions();
					Iterator<Versionable> iterVer = vSet.iterator();
					
					while(iterVer.hasNext()) {
						Document docVer = (Document)iterVer.next();
						// Non-current versions are deleted one by one before the document itself
						// is deleted.
						if (!docVer.get_IsCurrentVersion()){
							docVer.delete();
							docVer.save(RefreshMode.NO_REFRESH);
						}
					}
					
					doc.delete();
					doc.save(RefreshMode.NO_REFRESH);
				}
			} catch ( EngineRuntimeException e ) {
				CaseMgmtLogger.throwing(logger, e.getLocalizedMessage(), e);
				throw e;
			}
		}
	}	

	/**
	 * Validates the ability to create a new solution of the given integration
	 * type. The operation fails if the integration type does not match the
	 * integration type of the project area, which defaults to P8.
	 * @param integrationType type of solution to be created
	 * @param projectAreaName project area name
	 */
	private void validateIntegrationType(IntegrationType integrationType, String projectAreaName) {

		// Set the default integration type if missing from the retrieved connection definition.
		IntegrationType projectAreaIntegrationType = IntegrationType.P8;
		
		if (projectAreaName == null) {
			EngineObject projectAreaVersionSeries = getSolutionProjectArea(currSolutionName);
			if (null != projectAreaVersionSeries) {
				EngineObject projectArea = (EngineObject)projectAreaVersionSeries.getProperties().getObjectValue("ReleasedVersion");
				if (null != projectArea) {
					try {
						// getInteger32Value yields an Integer. Unboxing a missing (null) value
						// throws NullPointerException, which is caught below and means P8.
						int projectAreaIntegrationTypeInt = projectArea.getProperties().getInteger32Value("CmAcmIntegrationType");
						projectAreaIntegrationType = IntegrationType.fromIntValue(projectAreaIntegrationTypeInt);
					}
					catch (NullPointerException e) {
						// Integration type not found, default to P8 type
						projectAreaIntegrationType = IntegrationType.P8;
					}
				}
			}
		}
		else {
			ConnectionDefinitionCallCache cdCacheCall = ConnectionDefinitionCallCache.getInstance(this.designObjStore, projectAreaName);
			
			// A connection definition without an integration type counts as P8.
			if (cdCacheCall.getIntegrationType() != null) {
				projectAreaIntegrationType = cdCacheCall.getIntegrationType();
			} else {
				// Integration type not found, default to P8 type
				projectAreaIntegrationType = IntegrationType.P8;
			}
		}
		// Fail if the requested integration type differs from the project area's
		if ( (!integrationType.equals(projectAreaIntegrationType))) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0478E.INTEGRATION_TYPE_VALIDATION_FAILED");
		}
	}

	/**
	 * Checks to determine if this is a BPM integration solution, and if so
	 * it sets the BPM integration info element with the proper BPM value 
	 * @param designOS design object store
	 * @param currSolutionName current solution name
	 * @param newSolutionName target solution name
	 * @param connectionDefinitionName optional connection definition name
	 * @param newSolutionType target solution object
	 */
	private void checkAndUpdateBPMIntegration(ObjectStoreReference designOS, String currSolutionName, String newSolutionName, 
			String connectionDefinitionName, SolutionType newSolutionType) {

		// Check to see if this is a BPM solution
		OneBPMIntegrationInfoType oneBPMInfoType = newSolutionType.getOneBPMIntegrationInfo();
		if (oneBPMInfoType != null) {
			// This is a BPM-integrated solution. Need to get the target BPM process app for the new process app name
			// and either update the BPM integration info or remove it if the process app could not be found.
			ConnectionDefinitionCallCache cdCacheCall = ConnectionDefinitionCallCache.getInstance(designOS,
					(connectionDefinitionName == null ? currSolutionName : connectionDefinitionName));
			// The connection definition name falls back to the current solution name when none is
			// given.
			ObjectStoreReference targetOsRef = cdCacheCall.getTargetObjectStoreReference();

			try {
				ProcessServer ps = ProcessServer.getFetchlessProcessServer(targetOsRef);

				// The process app is looked up by the new solution name.
				ProcessServer.ProcessApp bpmProcessApp = ps.fetchProcessAppByName(newSolutionName);
				oneBPMInfoType.setProcessApplicationName(bpmProcessApp.getName());
				oneBPMInfoType.setProcessApplicationAcronym(bpmProcessApp.getShortName());
				oneBPMInfoType.setProcessApplicationDescription(bpmProcessApp.getDescription());

				ProcessServer.Snapshot snapshot = bpmProcessApp.getDefaultSnapshot();
				// With no default snapshot the BPM element is dropped, and the copy goes on as a
				// non-BPM solution.
				if (null != snapshot) {
					oneBPMInfoType.setSnapshotName(snapshot.getName());
					oneBPMInfoType.setSnapshotAcronym(snapshot.getAcronym());
					oneBPMInfoType.setSnapshotId(snapshot.getId());
					CaseMgmtLogger.info(logger, "Successfully retrieved BPM process app: " + newSolutionName + 
							". New snapshot ID: " + oneBPMInfoType.getSnapshotId());
				} else {
					CaseMgmtLogger.info(logger, "No default snapshot for BPM process app: " + newSolutionName + 
							". Remove BPM info elemrnt from target solution definition.");

					// Remove the BPM element
					newSolutionType.setOneBPMIntegrationInfo(null);
				}

			} catch (Exception e) {
				// Any failure here drops the BPM element rather than failing the copy.
				CaseMgmtLogger.info(logger, "Failed to retrieve BPM process app: " + newSolutionName + 
						". Remove BPM info elemrnt from target solution definition.");

				// Remove the BPM element
				newSolutionType.setOneBPMIntegrationInfo(null);
			}
		}
	}
	
	/**
	 * Determine if any reinitialization operations are in progress for this object store
	 */
	private boolean checkReinitInProgress(ObjectStoreReference designOS, String reinitConnDefName) {
		
		CaseMgmtLogger.trace(logger, "Prior to initiating copy, checking in progress reinit status for connection definition: " + reinitConnDefName);
		boolean inProgress;
		try {
			ObjectStoreReinitStatus reinitStatus = new ObjectStoreReinitStatus(designOS, reinitConnDefName);
			String status = reinitStatus.getReinitObjectStoreStatus(false);
			CaseMgmtLogger.trace(logger, "Reinit status: "+status);			
			inProgress = reinitStatus.isReinitInProgress();
		} catch (CaseMgmtException acme) {
			// A missing status object means no reinitialization has been started. Any other
			// CaseMgmtException is passed on.
			if (!acme.hasCategory(ErrorCategory.REINIT_STATUS_NOT_FOUND)){
				throw acme;
			} else {
				CaseMgmtLogger.trace(logger, "Missing status object, reinit not in progress");
				inProgress=false;
			}
		}
		return inProgress;
	}
	
	private void validateSolutionVersion() {
		if ( !this.solutionDefReader.getSolutionVersion().startsWith(SUPPORTED_VERSION) ) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException( "A0665E.SOLUTION_VERSION_COPY_UNSUPPORTED", this.solutionDefReader.getSolutionVersion() );
		}
	}
}
