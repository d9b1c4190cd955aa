package com.ibm.casemgmt.api.admin;

import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.VersionSeries;
import com.filenet.api.property.FilterElement;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.util.Id;
import com.filenet.api.util.UserContext;
import com.ibm.acm.icmbuilder.api.locking.LockUnlockUtils;
import com.ibm.acm.icmbuilder.exception.AcmException;
import com.ibm.casemgmt.api.CaseMgmtObjectStore;
import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.constants.IntegrationType;
import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.BackgroundWorkDispatcher;
import com.ibm.casemgmt.intgimpl.BackgroundWorker;
import com.ibm.casemgmt.intgimpl.CEObject;
import com.ibm.casemgmt.intgimpl.CEPathHelper;
import com.ibm.casemgmt.intgimpl.TerminationCallback;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.audconfig.AuditConfigurer;
import com.ibm.casemgmt.intgimpl.callcache.ConnectionDefinitionCallCache;
import com.ibm.casemgmt.intgimpl.deploy.SolutionDeployer;
import com.ibm.casemgmt.intgimpl.designos.ConnectionDefinitionDocument;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;
import com.ibm.casemgmt.intgimpl.reinitos.ObjectStoreReinitStatus;
import com.ibm.casemgmt.intgimpl.secconfig.SecurityConfigurer;
import com.ibm.casemgmt.intgimpl.targetos.SolutionDeploymentFolder;
import com.ibm.xmlns.prod.ecm.acm.audit.AuditManifestType;
import com.ibm.xmlns.prod.ecm.acm.sdf.SolutionType;
import com.ibm.xmlns.prod.ecm.acm.sec.SecurityManifestType;

import java.io.InputStream;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.security.auth.Subject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *    This class provides operations that operate on a solution within
 *    a target object store.
 *    <br /><br />
 *    The solution can be:
 *    <ul>
 *       <li>deployed via {@link #initiateDeployment(ObjectStoreReference, String, String) initiateDeployment},</li>
 *       <li>configured with respect to security via {@link #initiateSecurityConfiguration(ObjectStoreReference, String, String, Id) initiateSecurityConfiguration}, or</li>
 *       <li>configured with respect to audit via {@link #initiateAuditConfiguration(ObjectStoreReference, String, String, Id) initiateAuditConfiguration}.</li>
 *    </ul>
 *    Once a solution has been deployed on a target object store, other
 *    instances of DevelopmentSolution can be retrieved via {@link #fetchInstance(ObjectStoreReference, String)}
 *    or {@link #fetchSolutions(String,String)}.
 */
public final class DevelopmentSolution
{
    private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");
        
    /**
     * Non-null while activities are still being prepared and set to null once they are processed.
     * Instances from fetchInstance never have it, so the set...PendingActivity methods throw
     * IllegalStateException on them.
     */
    private PendingActivities pendingActivities = null;
    /**
     * Set by fetchInstance or after processing; the getters read it only once pendingActivities is
     * null.
     */
    private SolutionDeploymentFolder solutionDeploymentFolder = null;
    private ObjectStoreReference mTargetOS = null;
    
    /**
     * Solution folders whose version number does not start with this prefix are rejected by
     * checkSolutionVersion.
     */
    private final String SUPPORTED_SOLUTION_VERSION = "5.2";

    /**
     * Inputs collected before processing: where the solution comes from, plus at most one prepared
     * record per activity kind. A non-null record means that activity will be run.
     */
    private static class PendingActivities
    {
        private ObjectStoreReference sourceOS;
        private String connectionDefName;
        private String solutionName;
        private Id securityConfigVSID;
        private Id auditConfigVSID;
        private DeploymentPendingActivity deploymentPendingActivity;
        private SecurityConfigurationPendingActivity secConfigPendingActivity; 
        private AuditConfigurationPendingActivity auditConfigPendingActivity;
    }
    
    private static class DeploymentPendingActivity
    {
        private Document sdfDoc;
        private SolutionType st;
        private String rulesPersistanceLocale;
    }
    
    private static class SecurityConfigurationPendingActivity
    {
        private SecurityManifestType secManifestType;
        private Id secManifestGuid; 
        private String secManifestVersionNumber;       
    }
    
    private static class AuditConfigurationPendingActivity
    {
        private AuditManifestType audManifestType;
        private Id audManifestGuid;   
        private String audManifestVersionNumber;      
    }
    
    private DevelopmentSolution(ObjectStoreReference sourceOS,
                                String connectionDefName,
                                String solutionName)
    {
        pendingActivities = new PendingActivities();
        pendingActivities.sourceOS = sourceOS;
        pendingActivities.connectionDefName = connectionDefName;
        pendingActivities.solutionName = solutionName;
    }
    
    /**
     * isAudit chooses which of the two version series ids receives the given id; the other stays
     * null.
     */
    private DevelopmentSolution(ObjectStoreReference sourceOS,
                                String connectionDefName,
                                String solutionName,
                                Id securityAuditConfigVSID, boolean isAudit)
    {
        pendingActivities = new PendingActivities();
        pendingActivities.sourceOS = sourceOS;
        pendingActivities.connectionDefName = connectionDefName;
        pendingActivities.solutionName = solutionName;
        if(isAudit)
        {
            pendingActivities.auditConfigVSID = securityAuditConfigVSID;
        }
        else
        {
            pendingActivities.securityConfigVSID = securityAuditConfigVSID;
        }
    }
    
    private DevelopmentSolution(SolutionDeploymentFolder solFolder, ObjectStoreReference targetOS)
    {
        this.solutionDeploymentFolder = solFolder;
        this.mTargetOS = targetOS;
    }

    public static DevelopmentSolution createInstanceWithPendingActivities(ObjectStoreReference sourceOS,
            String connectionDefName, String solutionName)
    {
        // A null source store, or a null or empty name, raises IllegalArgumentException with no
        // message.
        if(sourceOS != null &&
           connectionDefName != null && connectionDefName.length() != 0 &&
           solutionName != null && solutionName.length() != 0)
            return new DevelopmentSolution(sourceOS, connectionDefName, solutionName);
        else
            throw new IllegalArgumentException();              
    }
    
    public static DevelopmentSolution createInstanceWithSecurityConfigPendingActivities(ObjectStoreReference sourceOS,
            String connectionDefName, String solutionName, Id securityConfigVsId)
    {
        // Same checks as createInstanceWithPendingActivities, plus a non-null security
        // configuration version series id.
        if(sourceOS != null &&
           connectionDefName != null && connectionDefName.length() != 0 &&
           solutionName != null && solutionName.length() != 0 &&
           securityConfigVsId != null)
            return new DevelopmentSolution(sourceOS, connectionDefName, solutionName, securityConfigVsId, false);
           else
            throw new IllegalArgumentException();              
    }
    
    public static DevelopmentSolution createInstanceWithAuditConfigPendingActivities(ObjectStoreReference sourceOS,
            String connectionDefName, String solutionName, Id auditConfigVsId)
    {
        // Same checks as createInstanceWithPendingActivities, plus a non-null audit configuration
        // version series id.
        if(sourceOS != null &&
           connectionDefName != null && connectionDefName.length() != 0 &&
           solutionName != null && solutionName.length() != 0 &&
           auditConfigVsId != null)
            return new DevelopmentSolution(sourceOS, connectionDefName, solutionName, auditConfigVsId, true);
        else
            throw new IllegalArgumentException();              
    }
    
    public static DevelopmentSolution fetchInstance(ObjectStoreReference targetOS, String solutionName) throws CaseMgmtException
    {
        SolutionDeploymentFolder solFolder = new SolutionDeploymentFolder(targetOS, solutionName);
        // A solution with no deployment folder on the target store yields a NOT_FOUND error
        // carrying the solution name.
        if(!solFolder.doesSolutionExist())
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0026E.DEPLOYED_SOLUTION_NOT_FOUND", ErrorCategory.NOT_FOUND, new Object[] { solutionName });

        return new DevelopmentSolution(solFolder, targetOS);
    }
    
    /**
     * Starts an asynchronous (that is, non-blocking) deployment.
     * <p>At the completion of this method, the solution deployment might not have actually
     * started.
     * <p>The status of the deployment can be obtained by 
     * {@link #fetchStatus()}
     * <p>Whether the deployment was successful or not needs to be determined through the solution
     * deployment log present in the Solution Deployment Folder on the target object store.
     * You can retrieve the log using {@link #openDetailLog()} or {@link #openErrorLog()}.
     * @param sourceOS Object store where the connection definition exists.
     * @param connectionDefName Name of the connection definition in the source object store.
     * @param solutionName Name of the solution to deploy.
     * @return DevelopmentSolution object that represents the solution deployment folder and
     * can be used to obtain status of the deployment.
     */
    public static DevelopmentSolution initiateDeployment(ObjectStoreReference sourceOS,
                                        String connectionDefName, String solutionName)
    {
    	// Locks are not ignored here, so a locked library prevents the deployment.
    	return initiateDeployment(sourceOS, connectionDefName, solutionName, false);
    }
    
    /**
     * Starts an asynchronous (that is, non-blocking) deployment.
     * <p>At the completion of this method, the solution deployment might not have actually
     * started.
     * <p>The status of the deployment can be obtained by 
     * {@link #fetchStatus()}
     * <p>Whether the deployment was successful or not needs to be determined through the solution
     * deployment log present in the Solution Deployment Folder on the target object store.
     * You can retrieve the log using {@link #openDetailLog()} or {@link #openErrorLog()}.
     * @param sourceOS Object store where the connection definition exists.
     * @param connectionDefName Name of the connection definition in the source object store.
     * @param solutionName Name of the solution to deploy.
     * @param ignoreLocks If false and any AcmLibraries used by this solution are locked,
     * this deployment will not be allowed.
     * @return DevelopmentSolution object that represents the solution deployment folder and
     * can be used to obtain status of the deployment.
     */
    public static DevelopmentSolution initiateDeployment(ObjectStoreReference sourceOS,
                                        String connectionDefName, String solutionName, boolean ignoreLocks)
                      throws CaseMgmtException
    {
        DevelopmentSolution devSol = createInstanceWithPendingActivities(sourceOS,
                connectionDefName, solutionName);
        
        // All validation runs here on the calling thread. Version, integration type, lock and
        // desktop URL errors are therefore thrown before any background work is dispatched.
        devSol.setDeploymentPendingActivity(ignoreLocks);
        devSol.processPendingActivitiesAsynchronously();
            
        return devSol;
    }
    
    /**
     * Configures security for the solution. The configuration is processed
     * synchronously in the calling thread.
     * <p>Whether the configuration was successful or not needs to be determined through the
     * security configuration log present in the Solution Deployment Folder on the target object store.
     * You can retrieve the log using {@link #openSecurityConfigurationDetailLog()} or
     * {@link #openSecurityConfigurationErrorLog()}.
     * @param sourceOS Object store where the connection definition exists.
     * @param connectionDefName Name of the connection definition in the source object store.
     * @param solutionName Name of the solution to configure.
     * @param securityConfigVsId Id of the security configuration version series that is to
     * be applied.
     * @return DevelopmentSolution object that represents the solution deployment folder and
     * can be used to obtain status of the configuration.
     */
    public static DevelopmentSolution initiateSecurityConfiguration(ObjectStoreReference sourceOS,
            String connectionDefName, String solutionName, Id securityConfigVsId)
    {
        DevelopmentSolution devSol = createInstanceWithSecurityConfigPendingActivities(sourceOS,
                connectionDefName, solutionName, securityConfigVsId);
        devSol.setSecurityConfigurationPendingActivity();
        // Runs on the calling thread; nothing is dispatched in the background.
        devSol.processPendingActivities();

        return devSol;
    }
    
    /**
     * Configures audit for the solution. The configuration is processed
     * synchronously in the calling thread.
     * <p>Whether the configuration was successful or not needs to be determined through the
     * audit configuration log present in the Solution Deployment Folder on the target object store.
     * You can retrieve the log using {@link #openAuditConfigurationDetailLog()} or
     * {@link #openAuditConfigurationErrorLog()}.
     * @param sourceOS Object store where the connection definition exists.
     * @param connectionDefName Name of the connection definition in the source object store.
     * @param solutionName Name of the solution to configure.
     * @param auditConfigVsId Id of the audit configuration version series that is to
     * be applied.
     * @return DevelopmentSolution object that represents the solution deployment folder and
     * can be used to obtain status of the configuration.
     */
    public static DevelopmentSolution initiateAuditConfiguration(ObjectStoreReference sourceOS,
            String connectionDefName, String solutionName, Id auditConfigVsId)
    {
        DevelopmentSolution devSol = createInstanceWithAuditConfigPendingActivities(sourceOS,
                connectionDefName, solutionName, auditConfigVsId);
        devSol.setAuditConfigurationPendingActivity();
        // Runs on the calling thread; nothing is dispatched in the background.
        devSol.processPendingActivities();

        return devSol;
    }
    
    public void setDeploymentPendingActivity(boolean ignoreLocks)
    {
        if(pendingActivities == null)
            throw new IllegalStateException();

        //Get VSID of the SDF document
        Id solDefVSID = null;
        PropertyFilter pf = new PropertyFilter();
        // Only the VersionSeries property is requested because the version series id is all this
        // fetch is for. That id is then used to load the solution definition through
        // SolutionDeployer.Helper.
        pf.addIncludeProperty(new FilterElement(null, null, null, "VersionSeries", null));
        try
        {
           Document doc = Factory.Document.fetchInstance(pendingActivities.sourceOS.getFetchlessCEObject(), CEPathHelper.solutionDefinitionPathName(pendingActivities.solutionName), pf);
           VersionSeries vsObj = doc.get_VersionSeries();
           solDefVSID = vsObj.get_Id();
        }
        catch (Exception ex)
        {
           // Any failure here, including a missing solution definition document, is reported as
           // A0064E with the solution name.
           throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0064E.FETCH_SDF_DOC_FAILED", ex, new Object[] { pendingActivities.solutionName });
        }
      
        CaseMgmtLogger.info(logger, "initiateDeployment: get target object store");

        ConnectionDefinitionCallCache cdCallCache = ConnectionDefinitionCallCache.getInstance(pendingActivities.sourceOS, pendingActivities.connectionDefName);
        ObjectStoreReference osTargetRef = cdCallCache.getTargetObjectStoreReference();

        CaseMgmtLogger.info(logger, "initiateDeployment: check integration type"); 

        Folder solutionFolder = CEObject.findExistingFolder(pendingActivities.sourceOS, "/IBM Case Manager/Solutions/" + pendingActivities.solutionName);

        // Verify the solution version is supported 
        checkSolutionVersion(solutionFolder);

        // Verify that the integration types are consistent 
        checkIntegrationType(solutionFolder, osTargetRef);
        
        // Get the rules persistence locale from solution folder 
        String rulesPersistanceLocale = null;
        // Left null when the solution folder has no rule persistence locale; the null is passed on
        // to SolutionDeployer.
        if(solutionFolder.getProperties().isPropertyPresent("CmAcmRulePersistenceLocale"))
        {
           rulesPersistanceLocale = solutionFolder.getProperties().getStringValue("CmAcmRulePersistenceLocale");
        }
 
        Document sdfDoc = null;
        SolutionType st = null;

        // Load the solution definition document and solution type
        try 
        {
            SolutionDeployer.Helper helper = new SolutionDeployer.Helper(pendingActivities.sourceOS, solDefVSID); 
            sdfDoc = helper.getSDFDoc();
            st = helper.getSolutionType();
        }
        catch (CaseMgmtException acme)
        {
            // Rethrown as is, so an error already expressed as a CaseMgmtException is not wrapped
            // again in A0257E. This catch must stay ahead of the general Exception catch.
            throw acme;
        }
        catch (Exception ex)
        {
           throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0257E.ERROR_INITIATING_DEPLOYMENT", ex, new Object[] { ex.getLocalizedMessage() });
        }
        
        // Determine if any AcmLibraries used by this solution are locked
        if(!ignoreLocks)
        {
        	try
        	{
        		String username =  "";
        		
        		Subject authSubj = BackgroundWorkDispatcher.determineAuthenticatedSubject();
        		// The user name comes from the first principal the subject's iterator returns.
        		// With no subject or no principals, the empty string is passed on.
        		if((authSubj != null) && (authSubj.getPrincipals() != null))
        		{
        			Iterator<Principal> it = authSubj.getPrincipals().iterator();
        			
        			if(it.hasNext())
        			{
        				Principal p = it.next();
        				username = p.getName();
        			}
        		}
	        	LockUnlockUtils lul = new LockUnlockUtils(username, pendingActivities.sourceOS.getFetchlessCEObject(), pendingActivities.solutionName, null);
	        	// Any lock reported for the solution blocks the deployment with A0645E. An
	        	// AcmException raised by the lock check becomes A0646E instead.
	        	if(lul.hasAnyLocks())
	        	{
					throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0645E.INIT_DEPLOYMENT_LOCK_ERROR");
	        	}
        	}
        	catch(AcmException e)
        	{
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0646E.INIT_DEPLOYMENT_LOCK_ERROR", e, new Object[] { e.getLocalizedMessage() });
        	}
        }
                   
    	// Get Desktop Url from connection definition 
    	ConnectionDefinitionDocument.Unmodifiable unmodConnDef = cdCallCache.getUnmodifiableConnectionDefinition();
        String mashupServerURI = unmodConnDef.getMashupServerURI();

        // The URI must contain "desktop=" after its first character. A null URI, one without it,
        // or one that starts with "desktop=" (index 0) are all rejected with A0626E.
        if(mashupServerURI == null || mashupServerURI.indexOf("desktop=") <= 0)
        {
            // The connection definition is missing a desktop url
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0626E.MISSING_DESKTOP_URL");
        }
        
        // Assigned only after every check above has passed. A failed check leaves no deployment
        // pending, and if nothing else is pending, a later process call throws "No activities
        // specified".
        DeploymentPendingActivity pendingActivity = new DeploymentPendingActivity();
        pendingActivity.sdfDoc = sdfDoc;
        pendingActivity.st = st;
        pendingActivity.rulesPersistanceLocale = rulesPersistanceLocale;
        pendingActivities.deploymentPendingActivity = pendingActivity;
    }
    
    public void setSecurityConfigurationPendingActivity()
    {
        if(pendingActivities == null)
            throw new IllegalStateException();

        // The version check runs before the security manifest is read, so an unsupported solution
        // fails without reading the manifest.
        Folder solutionFolder = CEObject.findExistingFolder(pendingActivities.sourceOS, "/IBM Case Manager/Solutions/" + pendingActivities.solutionName);

        // Verify the solution version is supported 
        checkSolutionVersion(solutionFolder);
      
        SecurityManifestType securityManifestType = null;
        Id securityManifestGuid = null;
        String securityManifestVersionNumber = null;

        // Get the Security Manifest type, guid and version number
        SecurityConfigurer.Helper helper = new SecurityConfigurer.Helper(pendingActivities.sourceOS, pendingActivities.securityConfigVSID); 
        securityManifestType = helper.getSecurityManifestType();
        securityManifestGuid = helper.getSecurityManifestGuid();
        securityManifestVersionNumber = helper.getSecurityManifestVersionNumber();
        
        SecurityConfigurationPendingActivity pendingActivity = new SecurityConfigurationPendingActivity();
        pendingActivity.secManifestType = securityManifestType;
        pendingActivity.secManifestGuid = securityManifestGuid;
        pendingActivity.secManifestVersionNumber = securityManifestVersionNumber;
        pendingActivities.secConfigPendingActivity = pendingActivity;
    }
    
    public void setAuditConfigurationPendingActivity()
    {
        if(pendingActivities == null)
            throw new IllegalStateException();

        // The version check runs before the audit manifest is read, so an unsupported solution
        // fails without reading the manifest.
        Folder solutionFolder = CEObject.findExistingFolder(pendingActivities.sourceOS, "/IBM Case Manager/Solutions/" + pendingActivities.solutionName);

        // Verify the solution version is supported 
        checkSolutionVersion(solutionFolder);
      
        AuditManifestType auditManifestType = null;
        Id auditManifestGuid = null;
        String auditManifestVersionNumber = null;

        // Get the Audit Manifest type, guid and version number
        AuditConfigurer.Helper helper = new AuditConfigurer.Helper(pendingActivities.sourceOS, pendingActivities.auditConfigVSID); 
        auditManifestType = helper.getAuditManifestType();
        auditManifestGuid = helper.getAuditManifestGuid();
        auditManifestVersionNumber = helper.getAuditManifestVersionNumber();
        
        AuditConfigurationPendingActivity pendingActivity = new AuditConfigurationPendingActivity();
        pendingActivity.audManifestType = auditManifestType;
        pendingActivity.audManifestGuid = auditManifestGuid;
        pendingActivity.audManifestVersionNumber = auditManifestVersionNumber;
        pendingActivities.auditConfigPendingActivity = pendingActivity;
    }
    
    public void processPendingActivities()
    {
        doProcessPendingActivities(false);       
    }
    
    public void processPendingActivitiesAsynchronously()
    {
        doProcessPendingActivities(true);       
    }    
    
    private void doProcessPendingActivities(boolean async)
    {
        if(pendingActivities == null)
            throw new IllegalStateException();
       
        // The activity order is fixed as deployment, then security, then audit, whatever order the
        // set methods were called in.
        List<SolutionDeploymentFolder.ActivityType> actTypesList = new ArrayList<SolutionDeploymentFolder.ActivityType>();
        if(pendingActivities.deploymentPendingActivity != null)
            actTypesList.add(SolutionDeploymentFolder.ActivityType.DEPLOYMENT);
        if(pendingActivities.secConfigPendingActivity != null)
            actTypesList.add(SolutionDeploymentFolder.ActivityType.SECURITY_CONFIGURATION);
        if(pendingActivities.auditConfigPendingActivity != null)
            actTypesList.add(SolutionDeploymentFolder.ActivityType.AUDIT_CONFIGURATION);
        // Reached when no set...PendingActivity call has succeeded on this instance.
        if(actTypesList.size() == 0)
            throw new IllegalStateException("No activities specified");

        // Checked before initiateActivities, so no activities are initiated while a
        // reinitialization is in progress for this connection definition.
        if(checkReinitInProgress())
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0210E.CANNOT_DEPLOY_REINIT_IN_PROGRESS", ErrorCategory.FORBIDDEN, new Object[] { } );
            
        ConnectionDefinitionCallCache cdCallCache = ConnectionDefinitionCallCache.getInstance(pendingActivities.sourceOS, pendingActivities.connectionDefName);
        ObjectStoreReference targetOSRef = cdCallCache.getTargetObjectStoreReference();
        
        String solutionPrefix = null;
        // The list is built in the order deployment, security, audit, so the first entry is
        // DEPLOYMENT exactly when a deployment is pending. Only then is a SolutionType available
        // to supply the prefix; for configuration-only runs the prefix passed is null.
        if(actTypesList.get(0) == SolutionDeploymentFolder.ActivityType.DEPLOYMENT)
            solutionPrefix = pendingActivities.deploymentPendingActivity.st.getPrefix();
        
        SolutionDeploymentFolder solFolder = new SolutionDeploymentFolder(targetOSRef, pendingActivities.solutionName);
        SolutionDeploymentFolder.ActivitiesManager solutionActsMgr = solFolder.initiateActivities(actTypesList.toArray(new SolutionDeploymentFolder.ActivityType[0]), solutionPrefix);
        
        if(async)
        {    
            /* Start to deploy in background */
            Subject authSubj = BackgroundWorkDispatcher.determineAuthenticatedSubject();
            Locale userLocale = UserContext.get().getLocale();
            CaseMgmtObjectStore os = CaseMgmtObjectStore.getFetchlessInstance(targetOSRef);
            BackgroundActivitiesProcessor bkgDeployer = new BackgroundActivitiesProcessor(authSubj, userLocale, pendingActivities, solutionActsMgr, os.getDisplayName(), pendingActivities.solutionName);
            BackgroundWorkDispatcher.dispatchWork(bkgDeployer);
            // The folder kept by this object is a new instance, separate from the one whose
            // activities manager the background worker uses.
            solFolder = new SolutionDeploymentFolder(targetOSRef, pendingActivities.solutionName);
        }
        else
        {
            // The synchronous path runs the same worker on the calling thread, so this method
            // returns only after the activity loop has ended.
            ProcessPendingActivitiesWorker worker = new ProcessPendingActivitiesWorker(pendingActivities, solutionActsMgr);
            worker.process();
        }
        
        this.solutionDeploymentFolder = solFolder;
        this.mTargetOS = targetOSRef;
        
        // Clearing this field switches the object from pending to processed. The getters and log
        // openers throw IllegalStateException until it is null, and afterwards a second process
        // call or any set...PendingActivity call throws IllegalStateException. The background
        // worker holds its own reference to the same PendingActivities, so clearing the field does
        // not affect an asynchronous run.
        pendingActivities = null;
    }
       
    private void checkIntegrationType(Folder solutionFolder, ObjectStoreReference osTargetRef)
    {
        // Determine the integration type
        ConnectionDefinitionCallCache cdCallCache = ConnectionDefinitionCallCache.getInstance(pendingActivities.sourceOS, pendingActivities.connectionDefName);
        IntegrationType projectAreaIntegrationType = cdCallCache.getIntegrationType();
        CaseMgmtObjectStore os = CaseMgmtObjectStore.getFetchlessInstance(osTargetRef);
        IntegrationType devEnvIntegrationType = os.getIntegrationType();
        CaseMgmtLogger.info(logger, "checkIntegrationType: type = " + projectAreaIntegrationType.stringValue());

        // P8 is the value kept when reading the solution folder's integration type throws
        // NullPointerException.
        IntegrationType solutionIntegrationType = IntegrationType.P8;
        try 
        {
            // Get the solution's integration type & handle the case where it doesn't exist
            solutionIntegrationType = IntegrationType.fromIntValue(solutionFolder.getProperties().getInteger32Value("CmAcmIntegrationType"));
        } catch (NullPointerException exc) { }
        		   
        // The connection definition's type, the target object store's type and the solution
        // folder's type must all be equal; any difference raises A0485E.
        if (projectAreaIntegrationType != devEnvIntegrationType || devEnvIntegrationType != solutionIntegrationType || solutionIntegrationType != projectAreaIntegrationType)
        {
           throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0485E.INTEGRATION_TYPE_MISMATCH"); 
        }         
    }
     
    private void checkSolutionVersion(Folder solutionFolder) 
    {
        // Check the solution version, treating a missing value as unsupported
        String solutionVersion = solutionFolder.getProperties().getStringValue("CmAcmVersionNumber");
        if(solutionVersion == null)
            solutionVersion = "";

        if(!solutionVersion.startsWith(SUPPORTED_SOLUTION_VERSION))
        {
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0726E.UNSUPPORTED_SOLUTION_VERSION");
        }
    }
    
    private boolean checkReinitInProgress()
    {
        ConnectionDefinitionCallCache cdCallCache = ConnectionDefinitionCallCache.getInstance(pendingActivities.sourceOS, pendingActivities.connectionDefName);

        CaseMgmtLogger.trace(logger, "Prior to initiating deployment, checking in progress reinit status for connection definition: " + cdCallCache.getName());
        
        boolean inProgress = false;
        try
        {
            ObjectStoreReinitStatus reinitStatus = new ObjectStoreReinitStatus(pendingActivities.sourceOS, cdCallCache.getName());
            // The returned status is used only for the trace; the decision comes from
            // isReinitInProgress.
            String status = reinitStatus.getReinitObjectStoreStatus(false);
            CaseMgmtLogger.trace(logger, "Reinit status: " + status);
            inProgress = reinitStatus.isReinitInProgress();
        }
        catch(CaseMgmtException acme)
        {
            // A missing status object counts as no reinitialization in progress. Every other
            // CaseMgmtException propagates and stops processing.
            if(acme.hasCategory(ErrorCategory.REINIT_STATUS_NOT_FOUND))
            {
                CaseMgmtLogger.trace(logger, "Missing status object, reinit not in progress");
            }
            else
                throw acme;
        }
        return inProgress;
    }
    
    /**
     * Returns the target object store associated with this
     * DevelopmentSolution.
     * @return An ObjectStoreReference that represents the target
     * object store.
     * @throws IllegalStateException if the pending activities have
     * not been processed yet. 
     */
    public ObjectStoreReference getTargetOS()
    {
        if(pendingActivities != null)
            throw new IllegalStateException();
        
        return this.mTargetOS;
    }
    
    /**
     * Returns the unique deployed solution name. The name is unique 
     * with respect to  the target object store {@link #getTargetOS()} 
     * that was deployed to.
     * @throws IllegalStateException if the pending activities have
     * not been processed yet. 
     */
    public String getName()
    {
        if(pendingActivities != null)
            throw new IllegalStateException();
        
        return solutionDeploymentFolder.getSolutionName();
    }
    
    /**
     * Returns the solution status.
     * @return The solution status.
     * @throws IllegalStateException if the pending activities have
     * not been processed yet. 
     */
    public SolutionStatus fetchStatus()
    {
        if(pendingActivities != null)
            throw new IllegalStateException();
        
        SolutionDeploymentFolder.Status deplStatus = solutionDeploymentFolder.fetchDeploymentStatus();
        return new SolutionStatus(deplStatus);
    }
   
    /**
     * Opens an InputStream that can be used to read the solution 
     * deployment detail log.
     * <br /><br />
     * Note that the caller of this method must also take the responsibility 
     * of closing the returned InputStream, thus ending the stream and freeing 
     * up any system-level resources associated with it.
     * @return An InputStream object that can be used to read the log.
     * @throws IllegalStateException if the pending activities have
     * not been processed yet. 
     */
    public InputStream openDetailLog()
    {
        if(pendingActivities != null)
            throw new IllegalStateException();
        
        return solutionDeploymentFolder.openDetailLog();
    }
      
    /**
     * Opens an InputStream that can be used to read the solution 
     * deployment error log.
     * <br /><br />
     * Note that the caller of this method must also take the responsibility 
     * of closing the returned InputStream, thus ending the stream and freeing 
     * up any system-level resources associated with it.
     * @return An InputStream object that can be used to read the log.
     * @throws IllegalStateException if the pending activities have
     * not been processed yet. 
     */
    public InputStream openErrorLog()
    {
        if(pendingActivities != null)
            throw new IllegalStateException();
        
        return solutionDeploymentFolder.openErrorLog();
    }

    /**
     * Opens an InputStream that can be used to read the configure security 
     * detail log.
     * <br /><br />
     * Note that the caller of this method must also take the responsibility 
     * of closing the returned InputStream, thus ending the stream and freeing 
     * up any system-level resources associated with it.
     * @return An InputStream object that can be used to read the log.
     * @throws IllegalStateException if the pending activities have
     * not been processed yet. 
     */
    public InputStream openSecurityConfigurationDetailLog()
    {
        if(pendingActivities != null)
            throw new IllegalStateException();
        
        return solutionDeploymentFolder.openSecurityConfigurationDetailLog();
    }

    /**
     * Opens an InputStream that can be used to read the configure security 
     * error log.
     * <br /><br />
     * Note that the caller of this method must also take the responsibility 
     * of closing the returned InputStream, thus ending the stream and freeing 
     * up any system-level resources associated with it.
     * @return An InputStream object that can be used to read the log.
     * @throws IllegalStateException if the pending activities have
     * not been processed yet. 
     */  
    public InputStream openSecurityConfigurationErrorLog()
    {
        if(pendingActivities != null)
            throw new IllegalStateException();
        
        return solutionDeploymentFolder.openSecurityConfigurationErrorLog();
    }
    
    /**
     * Opens an InputStream that can be used to read the configure audit 
     * detail log.
     * <br /><br />
     * Note that the caller of this method must also take the responsibility 
     * of closing the returned InputStream, thus ending the stream and freeing 
     * up any system-level resources associated with it.
     * @return An InputStream object that can be used to read the log.
     * @throws IllegalStateException if the pending activities have
     * not been processed yet. 
     */
    public InputStream openAuditConfigurationDetailLog()
    {
        if(pendingActivities != null)
            throw new IllegalStateException();
        
        return solutionDeploymentFolder.openAuditConfigurationDetailLog();
    }

    /**
     * Opens an InputStream that can be used to read the configure audit 
     * error log.
     * <br /><br />
     * Note that the caller of this method must also take the responsibility 
     * of closing the returned InputStream, thus ending the stream and freeing 
     * up any system-level resources associated with it.
     * @return An InputStream object that can be used to read the log.
     * @throws IllegalStateException if the pending activities have
     * not been processed yet. 
     */  
    public InputStream openAuditConfigurationErrorLog()
    {
        if(pendingActivities != null)
            throw new IllegalStateException();
        
        return solutionDeploymentFolder.openAuditConfigurationErrorLog();
    }

    /**
     * Runs ProcessPendingActivitiesWorker on a background thread under the caller's subject and
     * locale.
     */
    private static class BackgroundActivitiesProcessor
    extends BackgroundWorker
    {
        private final PendingActivities pendingActivities;
        private final SolutionDeploymentFolder.ActivitiesManager solutionActsMgr;
        private final String targetOSName;
        private final String solutionName;
 
        BackgroundActivitiesProcessor(Subject authSubject, Locale userLocale, 
                     PendingActivities pendingActivities,
                     SolutionDeploymentFolder.ActivitiesManager solutionActsMgr,
                     String targetOSName, String solutionName)
        {
            super(authSubject, userLocale);
            // Null arguments and an empty solution name are rejected; an empty target object store
            // name is accepted.
            if(pendingActivities == null || solutionActsMgr == null ||
                targetOSName == null ||
                solutionName == null || solutionName.length() == 0) 
                throw new IllegalArgumentException();
            
            this.pendingActivities = pendingActivities;
            this.solutionActsMgr = solutionActsMgr;
            this.targetOSName = targetOSName;
            this.solutionName = solutionName;
        }
        

        @Override
        protected void execute() 
        {
            CaseMgmtLogger.trace(logger, "Background thread starting to process activities on deployed solution [" + solutionName + "] on target OS [" + targetOSName + "].");
            try
            {
                ProcessPendingActivitiesWorker worker = new ProcessPendingActivitiesWorker(pendingActivities, solutionActsMgr);
                worker.process();
            }
            catch (Throwable t)
            {
                // Failures are only logged. The caller of the asynchronous path has already
                // returned and learns the outcome from the deployment logs and fetchStatus.
                CaseMgmtLogger.error(logger, t.getLocalizedMessage());
            }
            finally
            {
                CaseMgmtLogger.trace(logger, "Background thread ending that processed activities on solution [" + solutionName + "] on target OS [" + targetOSName + "].");
            }
        }
    }
    
    /**
     * Retrieves the deployed solutions of the domain given the
     * Content Engine URI and the Mashup Server URL.
     * @param ceUri The Content Engine URI.
     * @param mashUpSrvUri The Mashup Server URL.
     * @return A list of DevelopmentSolution objects for the deployed
     * solutions of the domain.
     */
    public static List<DevelopmentSolution> fetchSolutions(String ceUri, String mashUpSrvUri)
    {
        List<SolutionDeploymentFolder.Reference> solRefs = 
            SolutionDeploymentFolder.findDomainSolutions(ceUri, mashUpSrvUri);
        
        List<DevelopmentSolution> solutions = new ArrayList<DevelopmentSolution>();
        Iterator<SolutionDeploymentFolder.Reference> solRefsIt = solRefs.iterator();
        while(solRefsIt.hasNext())
        {
            SolutionDeploymentFolder.Reference ref = solRefsIt.next();
            // fetchInstance throws if a listed solution has no deployment folder, which makes the
            // whole call fail rather than skip that solution.
            DevelopmentSolution aDeployedSolution =
                fetchInstance(ref.getObjectStoreReference(), ref.getSolutionName());
            solutions.add(aDeployedSolution);
        }

        return solutions;
    }

    /**
     * Background worker that calls keepAlive on the activities manager at a fixed interval until
     * asked to stop.
     */
    private static class KeepAliveWorker
    extends BackgroundWorker
    {
        /**
         * 2000 ms, used when the system property is absent or is not a valid long.
         */
        private static final long DEFAULT_KEEP_ALIVE_INTERVAL = 2000; // Default is 2000 milliseconds
        private final SolutionDeploymentFolder.ActivitiesManager solutionActsMgr;
        private final String solutionName;
        private final String targetOSIdent;
        private long KEEP_ALIVE_INTERVAL;
        /**
         * Written on the keep-alive thread and read by checkKeepAliveWorkerEarlyTermination on the
         * thread running the activities.
         */
        private transient Throwable earlyTerminationException;
     
        KeepAliveWorker(Subject authSubject,
                                 Locale userLocale,
                                 SolutionDeploymentFolder.ActivitiesManager solutionDeployment,
                                 String solutionName,
                                 String targetOSIdent)
        {
            super(authSubject, userLocale);
            this.solutionActsMgr = solutionDeployment;
            this.solutionName = solutionName;
            this.targetOSIdent = targetOSIdent;
            /* To allow the keep-alive interval to be configurable without having to recompile, the DEFAULT_KEEP_ALIVE_INTERVAL is used by default. This
             * value can be changed by the -Dcom.ibm.casemgmt.config.keep.alive.interval=<interval-in-milliseconds> java system property.
             */
            String customKeepAliveInterval = System.getProperty("com.ibm.casemgmt.config.keep.alive.interval");
            if (customKeepAliveInterval != null)
            {
                try
                {
                    this.KEEP_ALIVE_INTERVAL = Long.parseLong(customKeepAliveInterval);
                }
                catch (NumberFormatException nfe)
                {
                    this.KEEP_ALIVE_INTERVAL = DEFAULT_KEEP_ALIVE_INTERVAL;
                }
            }
            else
            {
                this.KEEP_ALIVE_INTERVAL = DEFAULT_KEEP_ALIVE_INTERVAL; // Default is 2000 milliseconds
            }
         
        }
            
        Throwable getEarlyTerminationException()
        {
            return this.earlyTerminationException;
        }
    
        @Override
        protected void execute() 
        {
            CaseMgmtLogger.trace(logger, "Background thread starting to keep deployment active for solution [" + solutionName + "] on target OS [" + targetOSIdent + "].");
            try
            {
                while(!shouldStop())
                {
                    synchronized(this)
                    {
                        try
                        {
                            // The wait is bounded by the interval, so keepAlive runs about once
                            // per interval even without a notify. An interval of 0 makes
                            // Object.wait block until notified. A negative interval throws
                            // IllegalArgumentException, which leaves the loop through the outer
                            // catch and is recorded as the early termination cause.
                            this.wait(KEEP_ALIVE_INTERVAL);
                        }
                        catch(InterruptedException e)
                        {
                            // Ignore this
                            CaseMgmtLogger.warn(logger, CaseMgmtException.getEffectiveExceptionMessage(e), e);
                        }
                    }
                    // Rechecked after the wait so that no keepAlive is sent once a stop has been
                    // requested.
                    if(!shouldStop())
                        solutionActsMgr.keepAlive();
                }
            }
            catch(Throwable t)
            {
                CaseMgmtLogger.warn(logger, "Keep alive background thread ended with an exception", t);
                // Recorded so checkKeepAliveWorkerEarlyTermination can raise the failure on the
                // thread running the activities.
                this.earlyTerminationException = t;
            }
            finally
            {
                CaseMgmtLogger.trace(logger, "Background thread ending that kept deployment active for solution [" + solutionName + "] on target OS [" + targetOSIdent + "].");
            }
        }
    }
    
    /**
     * Runs the initiated activities in turn while a keep-alive worker runs alongside. It passes
     * itself as the TerminationCallback to each deployer and configurer.
     */
    private static class ProcessPendingActivitiesWorker
    implements TerminationCallback
    {
        private final PendingActivities pendingActivities;
        private final SolutionDeploymentFolder.ActivitiesManager solutionActsMgr;
        private KeepAliveWorker keepAliveWorker;
        
        ProcessPendingActivitiesWorker(PendingActivities pendingActivities,
                                       SolutionDeploymentFolder.ActivitiesManager solutionActsMgr)
        {
            this.pendingActivities = pendingActivities;
            this.solutionActsMgr = solutionActsMgr;
        }
        
        @Override
        public void checkEarlyTermination() 
        { 
            checkKeepAliveWorkerEarlyTermination();
        }
       
        void process()
        {
            try
            {
                startKeepAliveWorker();
                
                ConnectionDefinitionCallCache cdCacheCall = ConnectionDefinitionCallCache.getInstance(pendingActivities.sourceOS, pendingActivities.connectionDefName);
                ObjectStoreReference targetOSRef = cdCacheCall.getTargetObjectStoreReference();
                
                // Do each activity as it comes
                while(solutionActsMgr.getCurrentActivityType() != null)
                {
                    SolutionDeploymentFolder.ActivityType actType = solutionActsMgr.getCurrentActivityType();

                    switch(actType)
                    {
                    case DEPLOYMENT:
                    {
                        // Deploy the solution
                        SolutionDeployer solDeployer = new SolutionDeployer(pendingActivities.sourceOS,
                                pendingActivities.connectionDefName,
                                pendingActivities.deploymentPendingActivity.sdfDoc.get_Id(), 
                                pendingActivities.deploymentPendingActivity.sdfDoc.get_VersionSeries().get_Id(),
                                pendingActivities.deploymentPendingActivity.st,
                                targetOSRef,
                                solutionActsMgr,
                                pendingActivities.deploymentPendingActivity.rulesPersistanceLocale,
                                this);

                        solDeployer.deploy();
                    }
                    break;
                    
                    case SECURITY_CONFIGURATION:
                    	{
                    		// Configure security
	                        SecurityConfigurer secCfg = new SecurityConfigurer(pendingActivities.sourceOS,
	                                pendingActivities.solutionName,
	                                pendingActivities.connectionDefName,
	                                pendingActivities.secConfigPendingActivity.secManifestType,
	                                pendingActivities.secConfigPendingActivity.secManifestGuid,
	                                pendingActivities.secConfigPendingActivity.secManifestVersionNumber,
	                                targetOSRef,
	                    		    solutionActsMgr,
	                                this);
	
	                        secCfg.configure();
                    	}
                    break;
                    
                    case AUDIT_CONFIGURATION:
                    	{
                    		// Configure audit
	                        AuditConfigurer audCfg = new AuditConfigurer(pendingActivities.sourceOS,
                                pendingActivities.solutionName,
                                pendingActivities.connectionDefName,
                                pendingActivities.auditConfigPendingActivity.audManifestType,
                                pendingActivities.auditConfigPendingActivity.audManifestGuid,
                                pendingActivities.auditConfigPendingActivity.audManifestVersionNumber,
                                targetOSRef,
                             	solutionActsMgr,
                                this);

	                        audCfg.configure();
                    	}
                    break;
                    
                    // Unreachable for the three types doProcessPendingActivities can add; any
                    // other type reported by the manager stops processing.
                    default:
                        throw new IllegalStateException();
                    }
                }
                
                // Gives the keep-alive worker up to 60000 ms (one minute) to stop after the last
                // activity has finished.
                this.keepAliveWorker.requestStopAndWait(60000); // wait 1 minute for worker to stop
            }
            catch(Throwable t)
            {
                // The worker is stopped only if it was started and is still running.
                // startKeepAliveWorker assigns the field after dispatch, so a failure before that
                // leaves it null.
                if(this.keepAliveWorker != null && !this.keepAliveWorker.isStopped())
                    this.keepAliveWorker.requestStopAndWait(60000);
                if(t instanceof RuntimeException)
                    throw (RuntimeException)t;
                if(t instanceof Error)
                    throw (Error)t;
                throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", t, new Object[0]);
            }
        }
            
        private void startKeepAliveWorker()
        {
            UserContext uc = UserContext.get();
            if(uc == null)
            {
                CaseMgmtLogger.error(logger, "No user context.");
                throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR");
            }
            else
            {
                Subject subject = uc.getSubject();
                Locale locale = uc.getLocale();
                if(subject == null || locale == null)
                {
                    CaseMgmtLogger.error(logger, "No subject or locale in the UserContext.");
                    throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR");
                }
                
                ConnectionDefinitionCallCache cdCacheCall = ConnectionDefinitionCallCache.getInstance(pendingActivities.sourceOS, pendingActivities.connectionDefName);
                ObjectStoreReference targetOSRef = cdCacheCall.getTargetObjectStoreReference();

                // The keep-alive worker runs under the subject and locale of the current
                // UserContext. If either is missing, processing fails with A0087E before any
                // activity starts.
                KeepAliveWorker tempWorker = new KeepAliveWorker(subject, locale, this.solutionActsMgr, this.pendingActivities.solutionName, targetOSRef.getObjectStoreIdentity());
                BackgroundWorkDispatcher.dispatchWork(tempWorker);
                // Assigned only after dispatch, so process() and the termination check see null if
                // dispatch throws.
                this.keepAliveWorker = tempWorker;
            }
        }
        
        /**
         * Called through TerminationCallback by the deployer and configurers while they run. The
         * keep-alive worker is expected to run for the whole of process(), so finding it stopped
         * aborts the activity. A RuntimeException it recorded is rethrown unchanged, any other
         * recorded Throwable is wrapped in A0087E, and a stop with no recorded cause also raises
         * A0087E.
         */
        private void checkKeepAliveWorkerEarlyTermination()
        {
            // It should always be running (until the process() method ends) 
            if(this.keepAliveWorker != null && this.keepAliveWorker.isStopped())
            {
                Throwable t = this.keepAliveWorker.getEarlyTerminationException();
                if(t != null)
                {
                    if(t instanceof RuntimeException)
                        throw (RuntimeException)t;
                    else
                        throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", t, new Object[0]);
                }
                else
                {
                    CaseMgmtException acme = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR");
                    CaseMgmtLogger.throwing(logger, "Unexpected, KeepAliveWorker already stopped but no exception.", acme);
                    throw acme;
                }
            }

        }
            
    }

}
