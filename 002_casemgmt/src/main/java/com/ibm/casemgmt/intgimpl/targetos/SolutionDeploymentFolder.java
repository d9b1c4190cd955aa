/*
 * Finds, inspects and drives solution deployment folders in a content repository object store. The
 * static finders query object stores for deployed-solution folders and return (object store,
 * solution name) pairs. An instance is bound to one store and one solution name; it checks whether
 * the folder exists, reads its status and configuration, and opens its stored log documents.
 * initiateActivities checks rights, prefix and state, then creates or resets the folder and
 * returns an ActivitiesManager that runs the requested activities in order, saving each state
 * change and checking in log documents. The folder's state properties and DateLastModified are the
 * shared state: checkActiveActivity polls them to decide whether an initiated activity still
 * belongs to a live process.
 */
package com.ibm.casemgmt.intgimpl.targetos;

import com.filenet.api.collection.AccessPermissionList;
import com.filenet.api.collection.ContentElementList;
import com.filenet.api.collection.FolderSet;
import com.filenet.api.collection.ObjectStoreSet;
import com.filenet.api.collection.RepositoryRowSet;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.property.FilterElement;
import com.filenet.api.property.Properties;
import com.filenet.api.property.Property;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.query.RepositoryRow;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.filenet.api.util.Id;
import com.filenet.api.util.UserContext;
import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.api.objectref.DomainReference;
import com.ibm.casemgmt.api.objectref.FolderReference;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.CEObject;
import com.ibm.casemgmt.intgimpl.CEPathHelper;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.deploy.TemporaryLogFilePairWriter;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SolutionDeploymentFolder {
	/**
	 * One logger is shared by every static and instance method, including the nested classes.
	 */
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

	/**
	 * The order of these values inside the array passed to initiateActivities is the order the
	 * ActivitiesManager runs them. DEPLOYMENT, when present, must come first.
	 */
	public static enum ActivityType {
		DEPLOYMENT, SECURITY_CONFIGURATION, AUDIT_CONFIGURATION;
	}

	/**
	 * Immutable pair returned by findDomainSolutions, one per solution folder found, so a store
	 * holding three solutions yields three References that share one ObjectStoreReference.
	 */
	public static final class Reference {
		private final ObjectStoreReference objStoreRef;
		private final String solutionName;
		
		Reference(ObjectStoreReference objStoreRef, String solutionName) {
			this.objStoreRef = objStoreRef;
			this.solutionName = solutionName;
		}
		
		public ObjectStoreReference getObjectStoreReference() {
			return objStoreRef;
		}
		
		public String getSolutionName() {
			return solutionName;
		}
	}

	/**
	 * Searches every target object store of the domain (those passing isTargetOS). When a mashup
	 * server URI is given, only solutions whose CmAcmMashupServerURI equals it exactly are kept. A
	 * store whose query fails adds nothing and does not abort the search.
	 */
	public static List<Reference> findDomainSolutions(String ceUri, String mashupSrvUri) {
		List<Reference> domainSolList = new ArrayList<Reference>();
		List<ObjectStore> targetOSList = findTargetObjectStores(ceUri, null);
		// Have a list of object stores to run a query on
		String mSrvuri = null;
		// An empty string is turned into null, so it means no filter and produces no WHERE clause.
		if(mashupSrvUri != null && mashupSrvUri.length() > 0) {
			mSrvuri = mashupSrvUri;
		}
		// The query is built once and reused for every object store.
		String mQuery = generateQuery(mSrvuri);
		Iterator<ObjectStore> osIter = targetOSList.iterator();
		while (osIter.hasNext()) {
			ObjectStore targetOS = osIter.next();
			ObjectStoreReference objStoreRef = new ObjectStoreReference(targetOS);
			List<String> solList = querySolutions(targetOS, mQuery);
			if(solList != null && solList.size() > 0) {
				Iterator<String> solIt = solList.iterator();
				while (solIt.hasNext()) {
					String solutionName = solIt.next();
					domainSolList.add(new Reference(objStoreRef, solutionName));
				}		
			}
		}
		return domainSolList;
	}
	
	/**
	 * Named stores are used as given, without the add-on check; a null or empty array falls back
	 * to all target stores. This overload never filters by mashup URI.
	 */
	public static List<Reference> findDomainSolutions(String ceUri, String[] objectStoreNameArray) {
		List<Reference> domainSolList = new ArrayList<Reference>();
		List<ObjectStore> targetOSList = findTargetObjectStores(ceUri, objectStoreNameArray);
		// Have a list of target object stores to run a query on
		String mQuery = generateQuery(null);
		Iterator<ObjectStore> osIter = targetOSList.iterator();
		while (osIter.hasNext()) {
			ObjectStore targetOS = osIter.next();
			ObjectStoreReference objStoreRef = new ObjectStoreReference(targetOS);
			List<String> solList = querySolutions(targetOS, mQuery);

			if(solList != null && solList.size() > 0) {
				Iterator<String> solIt = solList.iterator();
				while (solIt.hasNext()) {
					String solutionName = solIt.next();
					domainSolList.add(new Reference(objStoreRef, solutionName));
				}		
			}
		}
		
		return domainSolList;
	}

	/*
	 * Gets a list of target object stores in the domain.
	 * 
	 * If the object store name array is null or empty, this returns all target object stores of the domain.
	 * Otherwise, this uses the given list of names. 
	 */
	private static List<ObjectStore> findTargetObjectStores(String ceUri, String[] objectStoreNameArray) {
		List<ObjectStore> osList = new ArrayList<ObjectStore>();
		DomainReference domainRef = new DomainReference(ceUri);
		Domain p8Domain = domainRef.getFetchlessCEObject();		
		if(objectStoreNameArray != null && objectStoreNameArray.length > 0) {
			for (String objectStoreName : objectStoreNameArray) {
				// These are fetchless instances, so a wrong name is not detected here; it fails
				// later inside querySolutions, where the error is logged and that store yields no
				// solutions.
				ObjectStore os = Factory.ObjectStore.getInstance(p8Domain, objectStoreName);
				osList.add(os);
			}	
		}
		else {
			// Loads the ObjectStores collection before iterating it.
			p8Domain.fetchProperty("ObjectStores", null);
			ObjectStoreSet objStores = p8Domain.get_ObjectStores();
			Iterator<ObjectStore> objStoresIt = objStores.iterator();
			while (objStoresIt.hasNext()) {
                                // The try sits inside the loop so a store that throws, for example
                                // during the add-on check, is logged and skipped while the
                                // remaining stores are still examined.
                                try
                                {
		    		    	ObjectStore os = objStoresIt.next();
		        		if (isTargetOS(os)) {
		            			osList.add(os);
		        		}
                                }
                                catch(EngineRuntimeException ere)
                                {
                                  CaseMgmtLogger.trace(logger, "Ignoring the following exception iterating through potential target object stores.");
                                  CaseMgmtLogger.error(logger, ere.getLocalizedMessage(), ere);
                                }
			}	
		}	
		return osList;
	}

	/**
	 * Builds the solution query; with a URI it adds an equality test on CmAcmMashupServerURI.
	 * Example: the value a'b becomes the literal 'a''b', so the quote cannot end the string early.
	 */
	private static String generateQuery(String mashupSrvUri) {
		StringBuffer mSolQuery = new StringBuffer("SELECT [Id], [Name], [FolderName], [PathName] FROM ");
		mSolQuery.append("CmAcmDeployedSolution");
		if(mashupSrvUri != null && mashupSrvUri.length() > 0) {
			mSolQuery.append(" WHERE ");
			mSolQuery.append("CmAcmMashupServerURI");
			mSolQuery.append(" = ");
			mSolQuery.append("'");
			// Escape single quotes for the query literal
			mSolQuery.append(mashupSrvUri.replace("'", "''"));
			mSolQuery.append("'");
		}
		return mSolQuery.toString();
	}
	
	/**
	 * Runs the query on one store and returns the FolderName of each row whose PathName is the
	 * deployments root plus that FolderName, compared without case. Every failure inside the try
	 * is logged, and the names gathered so far are returned, so an error looks the same to callers
	 * as finding no solutions.
	 */
	private static List<String> querySolutions(ObjectStore targetOs, String mSolQuery) {
		List<String> solNames = new ArrayList<String>();
		SearchScope ss = new SearchScope(targetOs);
		SearchSQL sql = new SearchSQL();
		CaseMgmtLogger.trace(logger, "Query for solutions: " + mSolQuery);
		sql.setQueryString(mSolQuery);
		try {
			RepositoryRowSet set = null;
		
			try{
				// The null page size and null filter with continuable false ask for all matching
				// rows in one result set.
				set = ss.fetchRows(sql, null, null, false);
			}
			catch (EngineRuntimeException e){
				// Both the code and the class name in the message must match, so only the missing
				// deployed-solution class is tolerated and every other engine error is rethrown.
				if( e.getExceptionCode() == ExceptionCode.E_BAD_CLASSID && 	 	 
						e.getMessage().indexOf("CmAcmDeployedSolution") >= 0){	 
					// An object store without the deployed solution class yields E_BAD_CLASSID;
					// treat it as having no solutions instead of failing.
				}	
				else{
					throw e;
				}
			}
			// set is still null only when the missing-class case above was ignored.
			if (set != null) {
				Iterator ii = set.iterator();
				while (ii.hasNext()) {
					RepositoryRow r = (RepositoryRow) ii.next();
					Property folderNameProp = r.getProperties().get("FolderName");
					Property pathNameProp = r.getProperties().get("PathName");
					if(pathNameProp != null) {
						String path = pathNameProp.getStringValue();
						if(folderNameProp != null) {
							String solutionName = folderNameProp.getStringValue();
							// Keeps only folders filed directly under the deployments root.
							// Example: FolderName "Claims" with PathName ending "/Solution
							// Deployments/Claims" is kept; a folder of the same class filed under
							// another parent is dropped.
							if(path.equalsIgnoreCase("/IBM Case Manager/Solution Deployments/" + solutionName)) {
								solNames.add(folderNameProp.getStringValue());
							}
						}
					}
				}
			}
		}
		catch (Exception ex) {
			// The failing store is identified in the trace message, so the operator can see which
			// store contributed no names.
			String objectStoreId = targetOs.getObjectReference().getObjectStoreIdentity();
			CaseMgmtLogger.trace(logger, "Got un-expected error running query to retrieve solutions from this OS:" + objectStoreId + ", " + mSolQuery);
			CaseMgmtException e = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", ex, new Object[0]);
			CaseMgmtLogger.error(logger, e.getLocalizedMessage(), e);
		}
		return solNames;
	}
	
	/*
	 * Is the target object store add-on installed on this object store?
	 */
	private static boolean isTargetOS(ObjectStore os) {
		// Only stores with the add-on of this Id installed count as deployment targets.
		if (os.isAddOnInstalled(new Id("{AC521ADD-0003-0000-0000-000000000002}"))) {
			return true;
		}
		return false;
	}

	/**
	 * Fetches the deployments root with its SubFolders, then fetches each subfolder's state and
	 * name, making one round trip per subfolder. It returns a new instance for each folder whose
	 * deployment state is initiated; the security and audit states are not consulted here.
	 */
	public static List<SolutionDeploymentFolder> findInitiatedDeployments(ObjectStoreReference targetOS) {
	   CaseMgmtLogger.trace(logger, "Finding initiated deployment folders on target OS ");	   
	   List<SolutionDeploymentFolder> foldsList = new ArrayList<SolutionDeploymentFolder>();
	   PropertyFilter pf = new PropertyFilter();
	   pf.addIncludeProperty(new FilterElement(null, null, null, "SubFolders", null));
	   Folder deploymentFolder = Factory.Folder.fetchInstance(targetOS.getFetchlessCEObject(), "/IBM Case Manager/Solution Deployments", pf); 
	   FolderSet solutions = deploymentFolder.get_SubFolders();
	   Iterator<Folder> it = solutions.iterator();
	   while(it.hasNext()){
	         Folder solution = it.next();
	         solution.fetchProperties(new String[]{"CmAcmDeploymentState", "FolderName"});
	         int deploymentState = solution.getProperties().getInteger32Value("CmAcmDeploymentState");
	         String name = solution.getProperties().getStringValue("FolderName"); 
	         if(deploymentState == CEConstants.DEPLOYMENT_STATE_INITIATED){
	        	 foldsList.add(new SolutionDeploymentFolder(targetOS, name));
	         }	   
	    }	    	 
	    return foldsList;
	}	

	private final ObjectStoreReference targetOS;
	private final String solutionName;
	private final String pathName;
	/**
	 * Set once in the constructor; checkActiveActivity uses it as the polling timeout in
	 * milliseconds.
	 */
	private long INACTIVE_DEPLOYMENT_WAIT_TIME;
	/**
	 * Fallback wait of 10 seconds when no keep-alive interval is configured or it cannot be
	 * parsed.
	 */
	private static final long DEFAULT_INACTIVE_DEPLOYMENT_WAIT_TIME = 10000;	
	/**
	 * Backing array for the empty stream returned when a log document is missing or has no
	 * content.
	 */
	private static final byte[] EMPTY_LOG_DATA = new byte[0];

	/**
	 * Does not contact the repository. The wait time is three times the keep-alive interval system
	 * property. Example: "4000" gives 12000 ms, while a missing or non-numeric value gives 10000
	 * ms.
	 */
	public SolutionDeploymentFolder(ObjectStoreReference targetOS, String solutionName) {
		this.targetOS = targetOS;
		this.solutionName = solutionName;
		pathName = CEPathHelper.solutionPathName(solutionName);
		String customKeepAliveInterval = System.getProperty("com.ibm.casemgmt.config.keep.alive.interval");
		if(customKeepAliveInterval != null) {
			try {
				INACTIVE_DEPLOYMENT_WAIT_TIME = Long.parseLong(customKeepAliveInterval) * 3;
			}
			catch(NumberFormatException e) {
				INACTIVE_DEPLOYMENT_WAIT_TIME = DEFAULT_INACTIVE_DEPLOYMENT_WAIT_TIME; 
			}
		}
		else {
			INACTIVE_DEPLOYMENT_WAIT_TIME = DEFAULT_INACTIVE_DEPLOYMENT_WAIT_TIME;
		}
	}

	public String getSolutionName() {
		return solutionName;
	}

	/**
	 * Looks the folder up again on every call; nothing is cached in the instance.
	 */
	public boolean doesSolutionExist() {
		Folder deploymentFolder = CEObject.findExistingFolder(targetOS, pathName);
		return deploymentFolder != null;
	}

	/**
	 * Throws a NOT_FOUND exception when the folder is missing. The returned Status wraps the
	 * folder as findExistingFolder returned it, and its getters read those properties later
	 * without refreshing.
	 */
	public Status fetchDeploymentStatus() {
		Folder deploymentFolder = CEObject.findExistingFolder(targetOS, pathName);
		if (deploymentFolder == null) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0026E.DEPLOYED_SOLUTION_NOT_FOUND", ErrorCategory.NOT_FOUND,
					new Object[] { solutionName });
		}
		String[] propNames = { "CmAcmDeploymentState",
				"CmAcmDeploymentStateDate",
		                       "CmAcmConfiguration", 
		                       "DateLastModified" };
		return new Status(deploymentFolder, solutionName);
	}

	/**
	 * Alias kept alongside checkActiveActivity; both give the same answer.
	 */
	public boolean checkActiveDeployment() {
		return checkActiveActivity();
	}
	
	/**
	 * A missing folder counts as having no active activity.
	 */
	public boolean checkActiveActivity() {
		CaseMgmtLogger.trace(logger, "Checking for active activity on deployment folder [" + pathName + "]");

		Folder deploymentFolder = CEObject.findExistingFolder(targetOS, pathName);
		if (deploymentFolder != null) {
			return checkActiveActivity(deploymentFolder);
		} else {
			return false;
		}
	}
	
	/**
	 * True when any of the three state properties holds its initiated constant, checked in the
	 * order deployment, security, audit. An absent property (null) counts as not initiated. The
	 * values come from the folder's cached properties, so callers refresh first when they need
	 * current values.
	 */
	private boolean checkActivityInitiated(Folder solFolder) {
		boolean initiated = false;
		// Check deployment state
		Integer deplState = solFolder.getProperties().getInteger32Value("CmAcmDeploymentState");
		initiated = (deplState != null && deplState == CEConstants.DEPLOYMENT_STATE_INITIATED);
		// Check security configuration state
		if (!initiated) {
			Integer secCfgState = solFolder.getProperties().getInteger32Value("CmAcmSecurityConfigurationState");
			initiated = (secCfgState != null && secCfgState == CEConstants.SECURITY_CONFIGURATION_STATE_INITIATED);
		}
		// Check audit configuration state
		if (!initiated) {
			Integer auditCfgState = solFolder.getProperties().getInteger32Value("CmAcmAuditConfigurationState");
			initiated = (auditCfgState != null && auditCfgState == CEConstants.AUDIT_CONFIGURATION_STATE_INITIATED);
		}
		
		return initiated;
	}
	
	/**
	 * Returns false at once when nothing is initiated. Otherwise it polls every 500 ms until the
	 * folder leaves the initiated state, its DateLastModified changes, or the wait time runs out.
	 * A change seen before the timeout means some process is still working, so it returns true;
	 * running into the timeout returns false. Example: with a 10000 ms wait and no saves by
	 * anyone, about 20 polls run before it returns false.
	 */
	private boolean checkActiveActivity(Folder solFolder) {
		boolean initiated = checkActivityInitiated(solFolder);
		// If deployment folder is in the initiated state, check if the initiating process is still
		// around.
		final boolean activeDepl;
		if (initiated) {
			CaseMgmtLogger.trace(logger, "Solution deployment folder is in the initiated state, checking if activity is active...");
			// Wait until we detect a change in any of the properties that signify deployment progress 
			// in the deployment folder or until we time-out.  This will prevent us from inadvertently 
			// taking control of an initiated deployment that is still in-progress.
			long curTime = System.currentTimeMillis();
			// Absolute deadline in milliseconds, compared against the current time on each pass.
			final long timeout = curTime + INACTIVE_DEPLOYMENT_WAIT_TIME;
			final Date startingDateLastMod = solFolder.getProperties().getDateTimeValue("DateLastModified");
			Date curDateLastMod = startingDateLastMod;
			CaseMgmtLogger.trace(logger, "Deployment folder date last modified at start of polling: " + startingDateLastMod.toString());
			// The loop stops on the first of three events: the state leaves initiated, the folder
			// is modified, or the deadline passes.
			while (initiated && curDateLastMod.equals(startingDateLastMod) && curTime < timeout) {
				try {
					// An interrupt abandons the poll and is rethrown as a CaseMgmtException, so
					// the caller never gets an answer from an incomplete wait.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// Severe error
					CaseMgmtException acme = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, new Object[0]);
					CaseMgmtLogger.throwing(logger, "Initiate deployment thread interrupted while polling for active status.", acme);
					throw acme;
				}
				//makes sure the state of the initiated folder isn't completely stale, so that the correct return value is returned
				solFolder.refresh();
				// Repeat the check
				boolean activityInitiated = checkActivityInitiated(solFolder);
				initiated = activityInitiated;
				// Refresh to see if something changed
				curDateLastMod = solFolder.getProperties().getDateTimeValue("DateLastModified");
				// Current time
				curTime = System.currentTimeMillis();				
			}
			// Finishing before the deadline means a change was seen, which counts as activity.
			if(curTime < timeout) {
				// The three state values are read and logged only when trace logging is enabled.
				if(logger.isTraceEnabled()) {
					Integer intDeplState = solFolder.getProperties().getInteger32Value("CmAcmDeploymentState");
					Integer intSecCfgState = solFolder.getProperties().getInteger32Value("CmAcmSecurityConfigurationState");
					Integer intAuditCfgState = solFolder.getProperties().getInteger32Value("CmAcmAuditConfigurationState");				
					CaseMgmtLogger.trace(logger, "Activity detected on the deployment folder, considered still active.");
					CaseMgmtLogger.trace(logger, "Deployment state: " + (intDeplState != null ? intDeplState : ""));
					CaseMgmtLogger.trace(logger, "Security cfg state: " + (intSecCfgState != null ? intSecCfgState : ""));
					CaseMgmtLogger.trace(logger, "Audit cfg state: " + (intAuditCfgState != null ? intAuditCfgState : ""));
					CaseMgmtLogger.trace(logger, "Deployment folder date last modified: " + curDateLastMod.toString());
				}
				activeDepl = true;
			}
			else {
				// if we timeout without an activity step actually being completed and re-setting the state of the deployment, then we assume that
				// the deployment has sat in initiated state and is in fact not active.
				CaseMgmtLogger.trace(logger, "Deployment still in initiated state with no activity, assuming non-active.");
				activeDepl = false;				
			}
		} else {
			CaseMgmtLogger.trace(logger, "No active activity because solution deployment folder is not in the initiated state");
			activeDepl = false;
		}
		return activeDepl;
	}

	/**
	 * Shorthand for a sequence made of the deployment activity alone.
	 */
	public ActivitiesManager initiateDeployment(String solutionPrefix) {
		return initiateActivities(new ActivityType[] { ActivityType.DEPLOYMENT }, solutionPrefix);
	}

	/**
	 * Checks run in this order: arguments, administrative access, prefix uniqueness (deployment
	 * only), then the folder lookup. A missing folder is allowed only when deployment comes first.
	 * An existing folder must not be active, and a first activity other than deployment needs a
	 * completed deployment. Initiated states left by inactive processes are marked failed in
	 * memory; ActivitiesManager.initialize saves them.
	 */
	public ActivitiesManager initiateActivities(ActivityType[] activityTypes, String solutionPrefix) throws CaseMgmtException {
		if (activityTypes == null || activityTypes.length == 0) {
			throw new IllegalArgumentException("activityTypes");
		}
		
		// Check for duplicates and verify that the deployment activity is the first activity if it's there
		ActivityType[] actTypes = Arrays.copyOf(activityTypes, activityTypes.length);
		Set<ActivityType> actTypesSet = new HashSet<ActivityType>(); 
		actTypesSet.addAll(Arrays.asList(actTypes));
		// A smaller set means duplicates. Example: {SECURITY_CONFIGURATION,
		// SECURITY_CONFIGURATION} gives a set of size 1 against an array of 2.
		if (actTypesSet.size() != actTypes.length) {
			throw new IllegalArgumentException("Duplicate deployment folder activity types");
		}
		if (actTypesSet.contains(ActivityType.DEPLOYMENT)) {
			// Example: {SECURITY_CONFIGURATION, DEPLOYMENT} is rejected. When advancing, the
			// manager can only mark security and audit activities as initiated, so deployment must
			// come first.
			if (actTypes[0] != ActivityType.DEPLOYMENT) {
                              throw new IllegalArgumentException("Deployment not the first activity type");						
			}
			// A prefix is required only when deployment is part of the sequence.
			if(solutionPrefix == null || solutionPrefix.length() == 0){
				throw new IllegalArgumentException("solutionPrefix");
			}
		} 

		CaseMgmtLogger.trace(logger, "Initiating solution deployment folder [" + pathName + "] for activity " + actTypes[0]);

		// Access is checked before any repository change is made.
		verifyTargetOSAdministrativeAccess();
	
		if (actTypes[0] == ActivityType.DEPLOYMENT) {
			// Uppercased before the uniqueness check and before being handed to the manager, so
			// "abc" and "ABC" count as the same prefix here.
			solutionPrefix = solutionPrefix.toUpperCase();
			verifyDeployedSolutionsPrefix(solutionPrefix);					
		}	
		
		// Look for existing deployed folder with a matching name
		Folder solFolder = CEObject.findExistingFolder(targetOS, pathName);
		boolean isNewSolFolder = false;
		if (solFolder == null) {
			// Security and audit configuration need a folder that an earlier deployment created.
			if (actTypes[0] != ActivityType.DEPLOYMENT) {
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0006E.EXTERNAL_ERROR_MESSAGE",
						"Solution folder does not exist yet.  Cannot initiate the activity: " + actTypes[0].toString());
			}
			CaseMgmtLogger.trace(logger, "Solution deployment folder does not exist yet, creating it...");
			isNewSolFolder = true;
			Folder parentFolder = Factory.Folder.fetchInstance(targetOS.getFetchlessCEObject(), "/IBM Case Manager/Solution Deployments", null);
			CaseMgmtLogger.trace(logger, "Solution folder base class:" + "CmAcmDeployedSolution");
			// Initial creation with base class always.
			solFolder = Factory.Folder.createInstance(targetOS.getFetchlessCEObject(), "CmAcmDeployedSolution");
			solFolder.set_Parent(parentFolder);
			solFolder.set_FolderName(solutionName);
			// not saved here; the activities manager saves it during initialization
		} else {
			CaseMgmtLogger.trace(logger, "Solution deployment folder already exists.  Verifying no active deployment.");
			// Check now if there's a deployment in progress
			boolean activeDepl = checkActiveActivity(solFolder);
			if (activeDepl) {
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0209E.DEPLOYMENT_IN_PROGRESS", ErrorCategory.FORBIDDEN, new Object[0]);
			}
			// Verify that the new activity can be initiated
			Integer intDeplState = solFolder.getProperties().getInteger32Value("CmAcmDeploymentState");
			// Example: with a failed or missing deployment state, a request starting with security
			// configuration is rejected.
			if (actTypes[0] != ActivityType.DEPLOYMENT && 
				(intDeplState == null || 
				 (intDeplState != CEConstants.DEPLOYMENT_STATE_COMPLETED && intDeplState != CEConstants.DEPLOYMENT_STATE_COMPLETED_WITH_WARNINGS))) {
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0006E.EXTERNAL_ERROR_MESSAGE",
						"The solution did not deploy successfully.  Cannot initiate the activity: " + actTypes[0].toString());
			}

			// Update the deployment state
			if (intDeplState != null && intDeplState == CEConstants.DEPLOYMENT_STATE_INITIATED) {
				// Mark the inactive initiated state as failed
				solFolder.getProperties().putValue("CmAcmDeploymentState", CEConstants.DEPLOYMENT_STATE_FAILED);
			}
			
			// Update the security configuration state
			Integer intSecCfgState = solFolder.getProperties().getInteger32Value("CmAcmSecurityConfigurationState");
			if (intSecCfgState != null && intSecCfgState == CEConstants.SECURITY_CONFIGURATION_STATE_INITIATED) {
				solFolder.getProperties().putValue("CmAcmSecurityConfigurationState", CEConstants.SECURITY_CONFIGURATION_STATE_FAILED);
			}
			
			// Update the audit configuration state
			Integer intAuditCfgState = solFolder.getProperties().getInteger32Value("CmAcmAuditConfigurationState");
			if (intAuditCfgState != null && intAuditCfgState == CEConstants.AUDIT_CONFIGURATION_STATE_INITIATED) {
				solFolder.getProperties().putValue("CmAcmAuditConfigurationState", CEConstants.AUDIT_CONFIGURATION_STATE_FAILED);
			}		
		}

		// initialize saves the folder; if it throws, no manager is returned.
		ActivitiesManager actsMgr = new ActivitiesManager(solFolder, isNewSolFolder, actTypes, solutionPrefix);
		actsMgr.initialize();
		return actsMgr;
	}

	/**
	 * Fetches the store to read the current user's allowed access. The masked bits must equal the
	 * required value exactly, otherwise a FORBIDDEN exception is thrown.
	 */
	private void verifyTargetOSAdministrativeAccess() throws CaseMgmtException {
		int accessAllowed = targetOS.fetchCEObject().getAccessAllowed();
		CaseMgmtLogger.trace(logger, "Verifying user rights to deploy to target OS.  Access allowed: " + accessAllowed);
		if ((accessAllowed & TARGET_OS_ADMIN_ACCESS_LEVEL_MASK) != TARGET_OS_ADMIN_ACCESS_LEVEL_VALUE) {
			// Current user does not have the necessary rights
			throw ApiBridge.getCaseMgmtExceptionClassBridge()
					.createException("A0228E.CANNOT_DEPLOY_TARGETOS_INSUFFICIENT_ACCESS", ErrorCategory.FORBIDDEN, new Object[0]);
		}
	}

	/**
	 * Reuses querySolutions, so only folders directly under the root count, and a failed query
	 * reports no conflict. A match whose name differs from this solution, ignoring case, throws.
	 * Example: if "Claims" holds prefix ABC, redeploying Claims passes but deploying Orders with
	 * ABC fails.
	 */
	private void verifyDeployedSolutionsPrefix(String solutionPrefix) throws CaseMgmtException {
		// Query for any instance of another solution with the same prefix
		String query = "SELECT [CmAcmSolutionPrefix], [FolderName], [PathName]";
		query += " FROM CmAcmDeployedSolution";
		// Escape single quotes for the query literal
		query += " WHERE "+"CmAcmSolutionPrefix"+"= '"+solutionPrefix.replace("'", "''")+"'";
		List<String> existingSolutions = querySolutions(targetOS.getFetchlessCEObject(), query);
		if(existingSolutions != null && !existingSolutions.isEmpty()){
			for(String deployedSolutionName : existingSolutions){
				if(!deployedSolutionName.equalsIgnoreCase(solutionName)){
					throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0597E.SOLUTION_DEPLOYMENT_PREFIX_IN_USE_EXCEPTION", deployedSolutionName, solutionPrefix);
				}
			}			
		}
	}

	/**
	 * Each open method returns a new stream, which the caller must close.
	 */
	public InputStream openDetailLog() {
		return openLog(DETAIL_DEPLOYMENT_LOG_NAME);
	}

	public InputStream openErrorLog() {
		return openLog(ERROR_DEPLOYMENT_LOG_NAME);
	}

	public InputStream openSecurityConfigurationDetailLog() {
		return openLog(DETAIL_SECURITY_CONFIGURATION_LOG_NAME);
	}

	public InputStream openSecurityConfigurationErrorLog() {
		return openLog(ERROR_SECURITY_CONFIGURATION_LOG_NAME);
	}

	public InputStream openAuditConfigurationDetailLog() {
		return openLog(DETAIL_AUDIT_CONFIGURATION_LOG_NAME);
	}

	public InputStream openAuditConfigurationErrorLog() {
		return openLog(ERROR_AUDIT_CONFIGURATION_LOG_NAME);
	}

	/**
	 * Builds the path as the solution folder path plus "/" plus the log name. A missing document,
	 * or one without content, yields an empty stream, so the result is never null. Other fetch
	 * errors are logged and rethrown.
	 */
	private InputStream openLog(String logName) {
		String logPath = pathName + "/" + logName;
		Document logDoc = null;
		try {
			logDoc = Factory.Document.fetchInstance(targetOS.getFetchlessCEObject(), logPath, null);
			CaseMgmtLogger.trace(logger, "Fetched deployment log document: " + logPath);
		} catch (EngineRuntimeException e) {
			if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND) {
				CaseMgmtLogger.trace(logger, "Log document [" + logPath + "] does not exist, returning empty stream");
			} else {
				CaseMgmtLogger.throwing(logger, e.getLocalizedMessage(), e);
				throw e;
			}
		}
		
		InputStream logStream = null;
		if (logDoc != null) {
			// For a reserved document the reservation's content is returned, which may differ from
			// the current version's content.
			if (logDoc.get_IsReserved()) {
				CaseMgmtLogger.trace(logger, "Log document is reserved, reservation content will be returned");
				logDoc = (Document) logDoc.get_Reservation();
				// Loads the reservation's properties before its content elements are read.
				logDoc.refresh();
			}
			ContentElementList cel = logDoc.get_ContentElements();
			if (!cel.isEmpty()) {
				// Only the first content element is read.
				ContentTransfer ct = (ContentTransfer) cel.get(0);
				logStream = ct.accessContentStream();
			} else {
				if (logger.isTraceEnabled()) {
					CaseMgmtLogger.trace(logger, "Log document has no content, returning empty stream");
				}
			}
		}
		if (logStream == null) {
			logStream = new ByteArrayInputStream(EMPTY_LOG_DATA);
		}
		return logStream;
	}
	
	/**
	 * Looks the folder up fresh and throws NOT_FOUND when it is missing, the same rule as
	 * fetchDeploymentStatus.
	 */
	public SolutionConfiguration readAndParseSolutionConfiguration() {
		Folder deploymentFolder = CEObject.findExistingFolder(targetOS, pathName);
		if (deploymentFolder == null) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0026E.DEPLOYED_SOLUTION_NOT_FOUND", ErrorCategory.NOT_FOUND,
					new Object[] { solutionName });
		}
		return readAndParseSolutionConfigurationHelper(deploymentFolder);
	}

	/**
	 * Shared by the instance, Status and ActivitiesManager so all three parse the folder's
	 * properties the same way, without refreshing.
	 */
	private static SolutionConfiguration readAndParseSolutionConfigurationHelper(Folder deploymentFolder) {
		Properties engObjProps = deploymentFolder.getProperties();
		return new SolutionConfiguration(engObjProps);
	}
	
    /**
     * Document names under the solution folder, one detail and one error log per activity type.
     * openLog and the manager's log writers both use them, so the two always agree.
     */
    private final static String DETAIL_DEPLOYMENT_LOG_NAME = "Detail Deployment Log";
    private final static String ERROR_DEPLOYMENT_LOG_NAME = "Error Deployment Log";
    private final static String DETAIL_SECURITY_CONFIGURATION_LOG_NAME = "Detail Security Configuration Log";
    private final static String ERROR_SECURITY_CONFIGURATION_LOG_NAME = "Error Security Configuration Log";
    private final static String DETAIL_AUDIT_CONFIGURATION_LOG_NAME = "Detail Audit Configuration Log";
    private final static String ERROR_AUDIT_CONFIGURATION_LOG_NAME = "Error Audit Configuration Log";
    	
	/**
	 * Used only by verifyTargetOSAdministrativeAccess: the allowed-access value ANDed with the
	 * mask must equal the value below exactly.
	 */
	private final static int TARGET_OS_ADMIN_ACCESS_LEVEL_MASK 	= 0x1f60000;
	private final static int TARGET_OS_ADMIN_ACCESS_LEVEL_VALUE = 32899072;

	/**
	 * View over the folder as it was fetched; every getter reads cached properties, so values may
	 * be stale until the folder is fetched again.
	 */
	public final static class Status{
		private final Folder deploymentFolder;
		private final String solutionName;
		
		private Status(Folder deploymentFolder, String solutionName) {
			this.deploymentFolder = deploymentFolder;
			this.solutionName = solutionName;
		}
		
		public String getName() {
			return solutionName;
		}
		
		public Id getId() {
			return deploymentFolder.get_Id();
		}
		
		// this will do a simple get of the property, without any refreshing
		public int getDeploymentState(){
			return deploymentFolder.getProperties().getInteger32Value("CmAcmDeploymentState");
		}
		
		public Date getDateLastModified() {
			return deploymentFolder.get_DateLastModified();
		}
		
		// this will do a simple get of the property, without any refreshing
		public SolutionConfiguration getSolutionConfiguration(){
			return SolutionDeploymentFolder.readAndParseSolutionConfigurationHelper(deploymentFolder);
		}
		
		// this will do a simple get of the property, without any refreshing
		public int getSecurityConfigurationState(){
			return deploymentFolder.getProperties().getInteger32Value("CmAcmSecurityConfigurationState");
		}

		// this will do a simple get of the property, without any refreshing
		public int getAuditConfigurationState(){
			return deploymentFolder.getProperties().getInteger32Value("CmAcmAuditConfigurationState");
		}
	}

	/**
	 * Runs one ordered sequence of activities on one folder. currentActivityIndex points at the
	 * running activity and equals the array length once all are done or one has failed. Each
	 * complete or fail call must match the current activity type, otherwise it throws
	 * IllegalStateException. Methods that touch the folder's state are synchronized so a keepAlive
	 * from another thread cannot interleave with a state save.
	 */
	public static final class ActivitiesManager{
		private final Folder deploymentFolder;
		private final boolean newDeployment;
		private final FolderReference deploymentFolderReference;
		private final SolutionDeploymentFolder.ActivityType[] activityTypes;
		private final String solutionPrefix;
		/**
		 * Starts at 0 and only grows, up to activityTypes.length.
		 */
		private int currentActivityIndex;
		/**
		 * Writer for the current activity's log documents. It is null after logs are checked in,
		 * until the next activity's writer is set up, and it stays null after the last activity.
		 */
		private DeploymentLogDocumentPairWriter logDocPairWriter;
		
		private ActivitiesManager(Folder deploymentFolder, boolean newDeployment, SolutionDeploymentFolder.ActivityType[] activityTypes, String solutionPrefix) {
			this.deploymentFolder = deploymentFolder;
			this.newDeployment = newDeployment;			
			// Built from the unsaved or fetched folder; initializeDeploymentActivity takes the
			// parent object store from it.
			deploymentFolderReference = new FolderReference(deploymentFolder);
			this.activityTypes = activityTypes;
            this.solutionPrefix = solutionPrefix;			
		}

		/**
		 * A deployment goes through the full setup; any other first activity is marked initiated,
		 * saved, and given log writers. If anything throws, the finally block marks the first
		 * activity failed and saves without refresh. Errors from that save are only logged, so the
		 * original exception still reaches the caller.
		 */
		private void initialize() {
			boolean succeeded = false;
			try{
				if (activityTypes[0] == SolutionDeploymentFolder.ActivityType.DEPLOYMENT) {
					initializeDeploymentActivity();
				} else {
					setActivityStatePropertyInitiated(activityTypes[0]);
					// Save
					saveDeploymentFolder();
					initializeActivityLogDocumentPairWriter(activityTypes[0]);			
				}
				succeeded = true;
			}
			finally{
				if(!succeeded){
					try{
						setActivityStatePropertyFailed(activityTypes[0]);
						deploymentFolder.save(RefreshMode.NO_REFRESH);
					}
					catch(Throwable t){
						// Trace this error and continue.
						CaseMgmtLogger.warn(logger, t.getLocalizedMessage(), t);
					}
				}
			}
		}
		
		/**
		 * Marks deployment initiated, writes the prefix and locale into a new
		 * SolutionConfiguration on the folder, and saves; for a new folder this save creates it.
		 * It then makes sure a Case Types subfolder exists and sets up the deployment log writers,
		 * in that order.
		 */
		private void initializeDeploymentActivity() {
			// Some useful local vars
			String pathName = CEPathHelper.solutionPathName(deploymentFolder.get_FolderName());
			ObjectStoreReference targetOS = deploymentFolderReference.getParentObjectReference();
					
			// Set up the initial solution folder properties
			deploymentFolder.getProperties().putValue("CmAcmDeploymentState", CEConstants.DEPLOYMENT_STATE_INITIATED);		
		
			SolutionConfiguration solConfig = new SolutionConfiguration();
			solConfig.setSolutionPrefix(solutionPrefix);
			
			// If the deployment locale is defined, use it,
			// otherwise use the current user locale.
			String deploymentLocale = null;
			// An existing folder's deployment locale is kept across redeployments.
			if (deploymentFolder.getProperties().isPropertyPresent("CmAcmConfiguration")) {
				deploymentLocale = SolutionConfiguration.getUnmodifiableInstance(deploymentFolder.getProperties()).getDeploymentLocale();
			}
			// Falls back to the user's locale. Example: language "en" with country "US" gives
			// "en_US"; an empty country gives just "en".
			if(deploymentLocale == null || deploymentLocale.equalsIgnoreCase("")){
				Locale l = UserContext.get().getLocale();
				String currentDeploymentLocale;
				currentDeploymentLocale = l.getLanguage();
				if(!l.getCountry().equalsIgnoreCase("")){
					currentDeploymentLocale = currentDeploymentLocale + "_" + l.getCountry();
				}
				solConfig.setDeploymentLocale(currentDeploymentLocale);
			}
			else{
				solConfig.setDeploymentLocale(deploymentLocale);
			}
			solConfig.updateEngineObjectProperties(deploymentFolder.getProperties());
	
			try {
				// Save
				deploymentFolder.save(RefreshMode.REFRESH);
			} 
			catch (EngineRuntimeException e) {
				// For a new folder, E_NOT_UNIQUE means a folder with that name already exists. For
				// an existing folder, E_OBJECT_MODIFIED means it changed after it was fetched.
				// Every other error maps to a generic create or update error that carries the
				// engine message.
				CaseMgmtException acme;
				if (newDeployment) {
					if (e.getExceptionCode() == ExceptionCode.E_NOT_UNIQUE) {
						acme = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0253E.ERROR_CREATE_EXISTING_FOLDER",
								deploymentFolder.get_FolderName());
					} else {
						acme = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0254E.ERROR_CREATING_FOLDER", e,
								new Object[] { deploymentFolder.get_FolderName(), e.getLocalizedMessage() });
					}
				} else {
					if (e.getExceptionCode() == ExceptionCode.E_OBJECT_MODIFIED) {
						acme = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0255E.ERROR_UPDATE_EXISTING_FOLDER",
								deploymentFolder.get_FolderName());
					} else {
						acme = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0256E.ERROR_UPDATE_FOLDER", e,
								new Object[] { deploymentFolder.get_FolderName(), e.getLocalizedMessage() });
					}
				}
				throw acme;
			}

			// Checked on every deployment and created only when missing, so redeploying leaves an
			// existing Case Types folder untouched.
			String caseTypesPath = pathName + "/" + "Case Types";
			Folder caseTypesFolder = CEObject.findExistingFolder(targetOS, caseTypesPath);
			if (caseTypesFolder == null) {
				CaseMgmtLogger.trace(logger, "Creating Case Types folder: " + caseTypesPath);
				caseTypesFolder = Factory.Folder.createInstance(targetOS.getFetchlessCEObject(), "Folder");
				caseTypesFolder.set_Parent(deploymentFolder);
				caseTypesFolder.set_FolderName("Case Types");
				// Save
				try {
					caseTypesFolder.save(RefreshMode.REFRESH);
				} catch (EngineRuntimeException e) {
					CaseMgmtException acme;
					if (e.getExceptionCode() == ExceptionCode.E_NOT_UNIQUE) {
						acme = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0253E.ERROR_CREATE_EXISTING_FOLDER",
								"Case Types");
					} else {
						acme = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0254E.ERROR_CREATING_FOLDER", e,
								new Object[] { "Case Types", e.getLocalizedMessage() });
					}
					throw acme;
				}
			}
			
			// Log writers are set up only after the folder is saved.
			initializeActivityLogDocumentPairWriter(SolutionDeploymentFolder.ActivityType.DEPLOYMENT);
		}
		
		public FolderReference getDeploymentFolderReference() {
			return deploymentFolderReference;
		}
		
		// Re-saves the current activity state so that the folder is updated as a sign of activity.
		public synchronized void keepAlive() {
			// We might not be in an activity anymore if the activities have already
			// been completed or failed.
			if (activityTypes != null && currentActivityIndex < activityTypes.length) {
				// Get the current activity
				String statePropName = getActivityStatePropertyName(activityTypes[currentActivityIndex]);
				// Writes the current value back unchanged so the save has a property to write.
				// That save is the update that checkActiveActivity's polling on DateLastModified
				// can observe.
				deploymentFolder.getProperties().putValue(statePropName, 
						deploymentFolder.getProperties().getInteger32Value(statePropName));
				deploymentFolder.save(RefreshMode.REFRESH);
			}
		}

		// This will do a refresh on the deployment folder, refreshing the entire engine object
		public synchronized void refresh(){
			// Allowed only while deployment is the current activity.
			verifyInDeploymentActivity();
			deploymentFolder.refresh();
		}		

		private void verifyInActivity() {
			// The index equals the length after every activity has finished or after any failure.
			if (activityTypes == null || currentActivityIndex >= activityTypes.length) {
				throw new IllegalStateException("Solution folder not in an activity");
			}
		}
		private void verifyInDeploymentActivity(){
			verifyInActivity();
			if (activityTypes[currentActivityIndex] != ActivityType.DEPLOYMENT) {
				throw new IllegalStateException("Only supported during deployment");
			}
		}
		
		// This will do a simple get of the properties within the solution folder, without any refreshing
		public synchronized SolutionConfiguration getSolutionConfiguration(){
			verifyInDeploymentActivity();
			return SolutionDeploymentFolder.readAndParseSolutionConfigurationHelper(this.deploymentFolder);	
		}	
		
		/**
		 * Allowed only during deployment; writes the configuration onto the folder and saves it at
		 * once.
		 */
		public synchronized void update(SolutionConfiguration solConfig) {
			verifyInDeploymentActivity();
			solConfig.updateEngineObjectProperties(deploymentFolder.getProperties());
			// Save
			deploymentFolder.save(RefreshMode.REFRESH);
		}
		
		/**
		 * Returns null once no activity remains.
		 */
		public synchronized ActivityType getCurrentActivityType() {
			ActivityType actType = null;
			if (currentActivityIndex < activityTypes.length) {
				actType = activityTypes[currentActivityIndex];
			}
			return actType;
		}
		
		/**
		 * Failing ends the whole sequence, so later activities never start.
		 */
		public void fail(SolutionConfiguration solConfig, TemporaryLogFilePairWriter logFilePairWriter) {
			completeOrFailDeployment(CEConstants.DEPLOYMENT_STATE_FAILED, solConfig, logFilePairWriter);
		}
		
		public void complete(SolutionConfiguration solConfig, TemporaryLogFilePairWriter logFilePairWriter) {
			completeOrFailDeployment(CEConstants.DEPLOYMENT_STATE_COMPLETED, solConfig, logFilePairWriter);
		}

		public void completeWithWarnings(SolutionConfiguration solConfig, TemporaryLogFilePairWriter logFilePairWriter) {
			completeOrFailDeployment(CEConstants.DEPLOYMENT_STATE_COMPLETED_WITH_WARNINGS, solConfig, logFilePairWriter);
		}

		/**
		 * Logs are checked in before the folder state changes, and the writer is then dropped. The
		 * configuration is applied even on failure. The folder is saved and advanced, and the next
		 * writer is set up only on success. Example: for {DEPLOYMENT, SECURITY_CONFIGURATION},
		 * complete leaves deployment completed, security initiated, the index at 1 and security
		 * log writers ready.
		 */
		private synchronized void completeOrFailDeployment(int stateValue, SolutionConfiguration solConfig, TemporaryLogFilePairWriter logFilePairWriter) {			
			verifyInDeploymentActivity();
			// Save the logs first
			checkinLogs(logFilePairWriter);
			logDocPairWriter = null;
			
			// Update the solution folder
			Properties deployedFolderProps = deploymentFolder.getProperties();
			solConfig.updateEngineObjectProperties(deployedFolderProps);
			// Completed-with-warnings also moves on to the next activity.
			boolean proceedNextActivity = stateValue != CEConstants.DEPLOYMENT_STATE_FAILED;
			completeOrFailSolutionFolder(stateValue, proceedNextActivity);
			if(proceedNextActivity){
				initializeNextActivityLogDocumentPairWriter();
			}
		}

		public void failSecurityConfiguration(TemporaryLogFilePairWriter logFilePairWriter) {
			completeOrFailSecurityConfiguration(CEConstants.SECURITY_CONFIGURATION_STATE_FAILED, logFilePairWriter);
		}
	
		public void completeSecurityConfiguration(TemporaryLogFilePairWriter logFilePairWriter) {
			completeOrFailSecurityConfiguration(CEConstants.SECURITY_CONFIGURATION_STATE_COMPLETED, logFilePairWriter);
		}

		public void completeSecurityConfigurationWithWarnings(TemporaryLogFilePairWriter logFilePairWriter) {
			completeOrFailSecurityConfiguration(CEConstants.SECURITY_CONFIGURATION_STATE_COMPLETED_WITH_WARNINGS, logFilePairWriter);
		}

		/**
		 * Same order as completeOrFailDeployment, without a configuration update.
		 */
		private synchronized void completeOrFailSecurityConfiguration(int stateValue, TemporaryLogFilePairWriter logFilePairWriter) {			
			verifyInSecurityConfigurationActivity();
			// Save the logs first
			checkinLogs(logFilePairWriter);
			logDocPairWriter = null;

			boolean proceedNextActivity = stateValue != CEConstants.SECURITY_CONFIGURATION_STATE_FAILED;

			//--- Update current activity state and solution folder and save
			completeOrFailSolutionFolder(stateValue, proceedNextActivity);
			if(proceedNextActivity){
				initializeNextActivityLogDocumentPairWriter();
			}
		}

		private void verifyInSecurityConfigurationActivity(){
			verifyInActivity();
			if (activityTypes[currentActivityIndex] != ActivityType.SECURITY_CONFIGURATION) {
				throw new IllegalStateException("Only supported during security configuration");
			}
		}
		
		public void failAuditConfiguration(TemporaryLogFilePairWriter logFilePairWriter) {
			completeOrFailAuditConfiguration(CEConstants.AUDIT_CONFIGURATION_STATE_FAILED, logFilePairWriter);
		}
		
		public void completeAuditConfiguration(TemporaryLogFilePairWriter logFilePairWriter) {
			completeOrFailAuditConfiguration(CEConstants.AUDIT_CONFIGURATION_STATE_COMPLETED, logFilePairWriter);
		}

		public void completeAuditConfigurationWithWarnings(TemporaryLogFilePairWriter logFilePairWriter) {
			completeOrFailAuditConfiguration(CEConstants.AUDIT_CONFIGURATION_STATE_COMPLETED_WITH_WARNINGS, logFilePairWriter);
		}

		/**
		 * Same order as completeOrFailDeployment, without a configuration update.
		 */
		private synchronized void completeOrFailAuditConfiguration(int stateValue, TemporaryLogFilePairWriter logFilePairWriter) {			
			verifyInAuditConfigurationActivity();
			// Save the logs first
			checkinLogs(logFilePairWriter);
			logDocPairWriter = null;

			boolean proceedNextActivity = stateValue != CEConstants.AUDIT_CONFIGURATION_STATE_FAILED;

			//--- Update current activity state and solution folder and save
			completeOrFailSolutionFolder(stateValue, proceedNextActivity);
			if(proceedNextActivity){
				initializeNextActivityLogDocumentPairWriter(); 
			}
		}
		
		private void verifyInAuditConfigurationActivity(){
			verifyInActivity();
			if (activityTypes[currentActivityIndex] != ActivityType.AUDIT_CONFIGURATION) {
				throw new IllegalStateException("Only supported during audit configuration");
			}
		}
		
		/**
		 * logFilePairWriter may be null, in which case null streams are passed on. With no current
		 * document writer nothing is checked in. The finally block closes any opened stream either
		 * way.
		 */
		private void checkinLogs(TemporaryLogFilePairWriter logFilePairWriter){
			InputStream detailLogStream = null;
			InputStream errorLogStream = null;
			try {
				// Open logs for reading if there are any
				if (logFilePairWriter != null) {
					detailLogStream = logFilePairWriter.openDetailInputStream();
					errorLogStream = logFilePairWriter.openErrorInputStream();
				}
				
				// Check in the log(s)
				if (logDocPairWriter != null) {
					logDocPairWriter.checkinLogs(detailLogStream, errorLogStream);
				}
			} finally {
				if (detailLogStream != null) {
					safeCloseStream(detailLogStream);
				}
				if (errorLogStream != null) {
					safeCloseStream(errorLogStream);
				}
			}
		}

		/**
		 * With the index equal to the length there is no next activity, and logDocPairWriter stays
		 * null.
		 */
		private void initializeNextActivityLogDocumentPairWriter(){
			if (currentActivityIndex < activityTypes.length) {
				initializeActivityLogDocumentPairWriter(activityTypes[currentActivityIndex]);
			}
		}
		
		private void initializeActivityLogDocumentPairWriter(SolutionDeploymentFolder.ActivityType actType){
			final String detailLogName, errorLogName;
			if (actType == ActivityType.DEPLOYMENT) {
				detailLogName = DETAIL_DEPLOYMENT_LOG_NAME;
				errorLogName = ERROR_DEPLOYMENT_LOG_NAME;
			} else if (actType == ActivityType.SECURITY_CONFIGURATION) {
				detailLogName = DETAIL_SECURITY_CONFIGURATION_LOG_NAME;
				errorLogName = ERROR_SECURITY_CONFIGURATION_LOG_NAME;
			} else if (actType == ActivityType.AUDIT_CONFIGURATION) {
				detailLogName = DETAIL_AUDIT_CONFIGURATION_LOG_NAME;
				errorLogName = ERROR_AUDIT_CONFIGURATION_LOG_NAME;
			} else {
				throw new IllegalStateException(actType.toString());
			}
			// The writer is built for the given pair of log names under the deployment folder.
			logDocPairWriter = DeploymentLogDocumentPairWriter.initializeReservationsAndFetchInstance(deploymentFolder, detailLogName, errorLogName);
		}

		/**
		 * Writes the state value for the current activity. On success the index moves on and the
		 * next activity is marked initiated. On failure the index jumps to the length, leaving the
		 * remaining activities' state properties untouched. The folder is saved in both cases.
		 */
		private synchronized void completeOrFailSolutionFolder(int stateValue, boolean proceedNextActivity){
			Properties deployedFolderProps = deploymentFolder.getProperties();

			//--- Update current activity state and solution folder and save
			String curActStatePropName = getActivityStatePropertyName(activityTypes[currentActivityIndex]);
			deployedFolderProps.putValue(curActStatePropName, stateValue);
			if(proceedNextActivity){
				currentActivityIndex++;
				if (currentActivityIndex < activityTypes.length) {
					// The next activity is never DEPLOYMENT, because initiateActivities requires
					// deployment first and forbids duplicates; that keeps the throw in
					// setActivityStatePropertyInitiated out of reach.
					setActivityStatePropertyInitiated(activityTypes[currentActivityIndex]);
				}
			}
			else{
				currentActivityIndex = activityTypes.length;
			}
			saveDeploymentFolder();
		}

		/**
		 * Covers only security and audit; the deployment initiated state is set in
		 * initializeDeploymentActivity.
		 */
		private void setActivityStatePropertyInitiated(SolutionDeploymentFolder.ActivityType actType) {
			if (actType == ActivityType.SECURITY_CONFIGURATION) {
				deploymentFolder.getProperties().putValue("CmAcmSecurityConfigurationState", 
						CEConstants.SECURITY_CONFIGURATION_STATE_INITIATED);
			} else if (actType == ActivityType.AUDIT_CONFIGURATION) {
				deploymentFolder.getProperties().putValue("CmAcmAuditConfigurationState", 
						CEConstants.AUDIT_CONFIGURATION_STATE_INITIATED);
			} else {
				throw new IllegalStateException(actType.toString());
			}
		}

		/**
		 * Used only by the failure path in initialize.
		 */
		private void setActivityStatePropertyFailed(SolutionDeploymentFolder.ActivityType actType) {
			if (actType == ActivityType.DEPLOYMENT) {
				deploymentFolder.getProperties().putValue("CmAcmDeploymentState", 
						CEConstants.DEPLOYMENT_STATE_FAILED);
			} else if (actType == ActivityType.SECURITY_CONFIGURATION) {
				deploymentFolder.getProperties().putValue("CmAcmSecurityConfigurationState", 
						CEConstants.SECURITY_CONFIGURATION_STATE_FAILED);
			} else if (actType == ActivityType.AUDIT_CONFIGURATION) {
				deploymentFolder.getProperties().putValue("CmAcmAuditConfigurationState", 
						CEConstants.AUDIT_CONFIGURATION_STATE_FAILED);
			} else {
				throw new IllegalStateException(actType.toString());
			}
		}
		
		/**
		 * Maps an activity to its state property; keepAlive and completeOrFailSolutionFolder both
		 * rely on it.
		 */
		private String getActivityStatePropertyName(ActivityType actType) {
			final String propName;
			switch (actType) {
				case DEPLOYMENT:
					propName = "CmAcmDeploymentState";
					break;
				case SECURITY_CONFIGURATION:
					propName = "CmAcmSecurityConfigurationState";
					break;
				case AUDIT_CONFIGURATION:
					propName = "CmAcmAuditConfigurationState";
					break;
				default:
					throw new IllegalStateException();
			}
	
			return propName;
		}
		/**
		 * Close errors are logged, not thrown, so a failure on the detail stream does not stop the
		 * error stream from being closed.
		 */
		private void safeCloseStream(InputStream stream) {
			if (stream != null) {
				try {
					stream.close();
				} catch (Throwable t) {
					// Trace this error and continue
					CaseMgmtLogger.warn(logger, t.getLocalizedMessage(), t);
				}
			}
		}
		
		/**
		 * An absent sequence number reads as 0.
		 */
		public synchronized int getDeploymentSequenceNumber() {
			Integer value = deploymentFolder.getProperties().getInteger32Value("CmAcmDeploymentSequenceNumber");
			return value != null ? value.intValue() : 0;
		}
		
		/**
		 * Saves at once and does not check which activity is current.
		 */
		public synchronized void setDeploymentSequenceNumber(int deploymentSequenceNumber) {
			Properties deployedFolderProps = deploymentFolder.getProperties();
			deployedFolderProps.putValue("CmAcmDeploymentSequenceNumber", deploymentSequenceNumber);
			saveDeploymentFolder();
		}
		
		/**
		 * Refresh mode brings back server-set values after the save. E_OBJECT_MODIFIED is reported
		 * as a concurrent update, and any other engine error as a generic update failure.
		 */
		private synchronized void saveDeploymentFolder(){
			try {
				// Save
				deploymentFolder.save(RefreshMode.REFRESH);
			} 
			catch (EngineRuntimeException e) {
				CaseMgmtException acme;
				if (e.getExceptionCode() == ExceptionCode.E_OBJECT_MODIFIED) {
					acme = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0255E.ERROR_UPDATE_EXISTING_FOLDER",
							deploymentFolder.get_Name());
				} else {
					acme = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0256E.ERROR_UPDATE_FOLDER", e,
							new Object[] { deploymentFolder.get_Name(), e.getLocalizedMessage() });
				}
				throw acme;
			}			
		}
		
		
		/**
		 * Allowed only during security configuration. It replaces the folder permissions and saves
		 * directly, so engine errors reach the caller unmapped, unlike saveDeploymentFolder.
		 */
		public synchronized void updateSolutionFolderSecurity(AccessPermissionList apl){
			verifyInSecurityConfigurationActivity();
			deploymentFolder.set_Permissions(apl);
			deploymentFolder.save(RefreshMode.REFRESH);
		}
		
	}
}
