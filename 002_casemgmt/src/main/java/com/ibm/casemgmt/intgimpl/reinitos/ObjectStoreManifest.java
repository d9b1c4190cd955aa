package com.ibm.casemgmt.intgimpl.reinitos;

import com.filenet.api.admin.AddOn;
import com.filenet.api.admin.AddOnInstallationRecord;
import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.CmDatabaseConnection;
import com.filenet.api.admin.CmEventExportStore;
import com.filenet.api.admin.IsolatedRegion;
import com.filenet.api.admin.PEConnectionPoint;
import com.filenet.api.admin.PropertyDefinition;
import com.filenet.api.collection.AccessPermissionList;
import com.filenet.api.collection.AddOnInstallationRecordList;
import com.filenet.api.collection.CmDatabaseConnectionSet;
import com.filenet.api.collection.CmEventExportStoreSet;
import com.filenet.api.collection.ContentElementList;
import com.filenet.api.collection.DocumentSet;
import com.filenet.api.collection.FolderSet;
import com.filenet.api.collection.IsolatedRegionSet;
import com.filenet.api.collection.PEConnectionPointSet;
import com.filenet.api.collection.PropertyDefinitionList;
import com.filenet.api.constants.EventExporterType;
import com.filenet.api.constants.InstallationStatus;
import com.filenet.api.constants.SecurityPrincipalType;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.property.Properties;
import com.filenet.api.security.AccessPermission;
import com.filenet.api.util.Id;
import com.filenet.api.util.UserContext;
import com.ibm.casemgmt.api.constants.IntegrationType;
import com.ibm.casemgmt.api.context.CaseMgmtContext;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.ExternalHostHelper;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.callcache.CM8HostConfigurationCallCache;
import com.ibm.casemgmt.intgimpl.callcache.ConnectionDefinitionCallCache;
import com.ibm.casemgmt.intgimpl.callcache.TargetObjectStoreCallCache;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;

import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWRDBObjectDefinition;
import filenet.vw.api.VWRegionAdministration;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWSystemConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds what is needed to reinitialize a target object store. It is built from the live store by
 * the constructor, or from a saved manifest by readManifest, and is rendered as XML by
 * getManifestAsStringBuffer.
 */
public final class ObjectStoreManifest {
    private final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

    private final String nodeObjectStore = "ObjectStore",
        nodePermissions = "Permissions",
        nodeAddOns = "AddOns",
        nodeCodeModules = "CodeModules",
        nodeCaseOperationsCodeModules = "CaseOperationsCodeModules",
        nodeCaseOperationsComponent = "CaseOperationsComponentDefinition",
        nodeiLogOperationsCodeModules = "ILogOperationsCodeModules",
        nodeiLogOperationsComponent = "ILogOperationsComponentDefinition",
        nodeIBMBPMHost = "IBMBPMHost",
        nodeExternalHost = "ExternalHost",
        nodeCM8ItemTypes = "CM8ItemTypes",
        nodePEConnPoints = "PEConnectionPoints",
        nodeIsolatedRegions = "IsolatedRegions",
        elCName = "ContainmentName",
        elDName = "DisplayName",
        elID = "ID",
        elTimestamp = "Timestamp",
        elSymbolicName = "SymbolicName",
        elDisplayName = "DisplayName",
        elDescriptiveText = "DescriptiveText",
        elSite = "Site",
        elGrantee = "Grantee",
        elAddOn = "AddOn",
        elIntegrationType = "IntegrationType",
        elDeployedSolutions = "DeployedSolutions",
        elSharedDirectory = "ILogSharedDirectory",
        elHostName = "HostName",
        elPortNumber = "PortNumber",
        elLibraryName = "LibraryName",
        elLibraryConnectionName = "LibraryConnectionName",
        elSchemaName = "SchemaName",
        elUserName1 = "UserName1",
        elUserPassword1 = "UserPassword1",
        elUserPasswordDateTime1 = "UserPasswordDateTime1",
        elUserX1 = "UserX1",
        elUserName2 = "UserName2",
        elUserPassword2 = "UserPassword2",
        elUserPasswordDateTime2 = "UserPasswordDateTime2",
        elUserX2 = "UserX2",
        elDBConnType = "DBConnectionType",
        elJDBCDriver = "JDBCDriver",
        elJDBCURL = "JDBCURL",
        elDBUserName1 = "DBUserName1",
        elDBUserPassword1 = "DBUserPassword1",
        elDBUserName2 = "DBUserName2",
        elDBUserPassword2 = "DBUserPassword2",
        elFileVersion = "Version",
        elCM8ItemTypes = "CM8ItemTypes",
        
        // Partially Extracted Properties
        elPELMMWEBSVR = "PE_LMM_WEBSVR",
        elPELMMWEBAPP = "PE_LMM_WEBAPP",
        
        // IBM BPM integration
        bpmHostName                    = "HostName",
        bpmPortNumber                  = "PortNumber",
        bpmCallbackHostName            = "CallbackHostName",
        bpmCallbackPortNumber          = "CallbackPortNumber",
        bpmUserName1                   = "UserName1",
        bpmUserPassword1               = "UserPassword1",
        bpmUserPasswordDateTime1       = "UserPasswordDateTime1",
        bpmUserX1                      = "UserX1",
        bpmUserName2                   = "UserName2",
        bpmUserPassword2               = "UserPassword2",
        bpmUserPasswordDateTime2       = "UserPasswordDateTime2",
        bpmUserX2                      = "UserX2",
        bpmUseSecuredProtocol          = "UseSecuredProtocol",
        // misspelled element name still accepted when reading older manifests
        bpmUseSecuredProtocolOld       = "UseSecuredProtopol";

    // Containers for information needed to construct the Manifest file
    Document domManifest                    = null;
    /**
     * Set only by createManifest. The DOM helpers append their sections to it.
     */
    Element rootElement                     = null;
    private Element domNodeGrantees         = null,
                    domNodeAddOns           = null,
                    domNodeCmEventHandlerCodeModules        = null,
                    domNodeCaseOperationsCodeModules        = null,
                    domNodeCaseOperationsComponent = null,
                    domNodeiLogOperationsCodeModules        = null,
                    domNodeiLogOperationsComponent = null;

    private String  ceURI                   = null,
                    symbolicName            = null,
                    displayName             = null,
                    descriptiveText         = null,
                    osID                    = null,
                    peLMMWebSvr             = null,
                    peLMMWebApp             = null,
                    databaseConnectionName  = null,
                    databaseSchemaName      = null,
                    databaseIndexStorageLocation = null,
                    databaseTableStorageLocation = null,
                    databaseLOBStorageLocation = null,
                    siteID                  = null,
                    siteDisplayName         = null,
                    admins[]                = null,
                    users[]                 = null;

    /**
     * Null until an AddOns element is read or the add-ons are gathered from the store.
     */
    private List<Id> listAddOns             = null;
    
    private  String integrationType = null;
    private  String deployedSolutions = null;
    private  String sharedDirectory = null;
    private  String cmEventHandlerCodeModuleVersion = null;
    private  String caseOperationsCodeModuleVersion = null;
    private  String caseOperationsComponentXMLVersion = null;
    private  String iLogOperationsCodeModuleVersion = null;
    private  String iLogOperationsComponentXMLVersion = null;
    private  Boolean forceCaseInsensitiveSearch = null;
    private  String hostName                    = null;
    private  String portNumber                  = null;
    private  String libraryName                 = null;
    private  String libraryConnectionName       = null;
    private  String schemaName                  = null;
    private  String userName1                   = null;
    private  String userPassword1               = null;
    private  String userPasswordDateTime1       = null;
    private  String userX1                      = null;
    private  String userName2                   = null;
    private  String userPassword2               = null;
    private  String userPasswordDateTime2       = null;
    private  String userX2                      = null;
    private  String dbConnType                  = null;
    private  String jdbcDriver                  = null;
    private  String jdbcURL                     = null;
    private  String dbUserName1                 = null;
    private  String dbUserPassword1             = null;
    private  String dbUserName2                 = null;
    private  String dbUserPassword2             = null;
    private  String cm8ItemTypes[]              = null;
    
    // IBM BPM integration
    private String ibmbpmHostName                  = null;
    private String ibmbpmPortNumber                = null;
    private String ibmbpmCallbackHostName          = null;
    private String ibmbpmCallbackPortNumber        = null;
    private String ibmbpmUserName1                 = null;
    private String ibmbpmUserPassword1             = null;
    private String ibmbpmUserPasswordDateTime1     = null;
    private String ibmbpmUserX1                    = null;
    private String ibmbpmUserName2                 = null;
    private String ibmbpmUserPassword2             = null;
    private String ibmbpmUserPasswordDateTime2     = null;
    private String ibmbpmUserX2                    = null;
    private boolean ibmbpmUseSecuredProtocol       = false;
    
    /**
     * These lists stay null, not empty, when nothing was found.
     */
    private List<IsolatedRegionInfo> listIsolatedRegions  = null;
    private List<PEConnectionPointInfo> listPEConnPoints  = null;
    private List<EventExportObjectStoreInfo> listEEOSs = null;

    // AddOn ids that mark a 5.0 target object store
    static final String tos50ExtensionsAddOnId = "{AC500ADD-0000-0000-0000-000000000002}";
    static final String tos50HistoryAnalyticsAddOnId = "{AC500ADD-0000-0000-0000-000000000003}";

    /**
     * True only after readManifest has parsed a manifest without error.
     */
    private boolean haveManifest = false;
    /**
     * Set by the constructor from the custom object check, or by readManifest when an IBMBPMHost
     * element is present.
     */
    private boolean IBMBPMenabled = false;
    
    private ObjectStoreReinitStatus osriStatus = null;

    /**
     * Get the Symbolic Name of the Object Store
     *
     * @return String
     */
    public String getSymbolicName() { return symbolicName; }

    /**
     * Get the Display Name of the Object Store
     *
     * @return String
     */
    public String getDisplayName() { return displayName; }

    /**
     * Get the Descriptive Text of the Object Store
     *
     * @return String
     */
    public String getDescriptiveText() { return descriptiveText; }

    /**
     * Get the Data Base Connection of the Object Store (where the CaseObjectStore is located)
     *
     * @return String
     */
    public String getDatabaseConnectionName() { return databaseConnectionName; }

    /**
     * Get the Database Schema name of the Object Store
     *
     * @return String
     */
    public String getdatabaseSchemaName() { return databaseSchemaName; }

    /**
     * Get the Database Index Storage Location of the Object Store
     *
     * @return String
     */
    public String getDatabaseIndexStorageLocation() { return databaseIndexStorageLocation; }

    /**
     * Get the Database Table Storage Location of the Object Store
     *
     * @return String
     */
    public String getDatabaseTableStorageLocation() { return databaseTableStorageLocation; }

    /**
     * Get the Database LOB Storage Location of the Object Store
     *
     * @return String
     */
    public String getDatabaseLOBStorageLocation() { return databaseLOBStorageLocation; }

    /**
     * Get the GUID of the Object Store
     *
     * @return String
     */
    public String getOSID() { return osID; }

    /**
     * Get the PE_LMM_WEBSVR definition of the Object Store
     *
     * @return String
     */
    public String getPE_LMMWebSvr() { return peLMMWebSvr; }

    /**
     * Get the PE_LMM_WEBAPP definition of the Object Store
     *
     * @return String
     */
    public String getPE_LMMWebApp() { return peLMMWebApp; }

    /**
     * Get the GUID of the Site containing the Object Store
     *
     * @return String
     */
    public String getSiteID() { return siteID; }

    /**
     * Get the list of Administrators from the Target Object Store
     *
     * @return String[]
     */
    public String[] getAdmins() {
        // A copy is returned, so callers cannot change the stored array.
        if (admins != null)
            return admins.clone();
        else
            return null;
    }

    /**
     * Get the list of non-Administrators from the Target Object Store
     *
     * @return String[]
     */
    public String[] getUsers() {
        if (users != null)
            return users.clone();
        else
            return null;
    }

    /**
     * Get the installed Add-ons for the Object Store
     *
     * @return List<Id>
     */
    public List<Id> getListAddOns() { return listAddOns; }

    /**
     * Have a manifest file
     *
     * @return boolean
     */
    public boolean haveManifest() { return haveManifest; }
    
    /**
     * Is IBM BPM integration configured and enabled
     *
     * @return boolean
     */
    public boolean isIBMBPMenabled() { return IBMBPMenabled; }

    /**
     * Get the Integration Type of the Object Store
     *
     * @return String
     */
    public String getIntegrationType() { return integrationType; }

    /**
     * Get the Deployed Solutions of the Object Store
     *
     * @return String
     */
    public String getDeployedSolutions() { return deployedSolutions; }
    
    /**
     * Get the Shared Directory of the Object Store
     *
     * @return String
     */
    public String getSharedDirectory() { return sharedDirectory; }
    
    /**
     * Get the External Host name of the Object Store
     *
     * @return String
     */
    public String getHostName() { return hostName; }
    
    /**
     * Get the External Host Port Number of the Object Store
     *
     * @return String
     */
    public String getPortNumber() { return portNumber; }
    
    /**
     * Get the External Host Library Name of the Object Store
     *
     * @return String
     */
    public String getLibraryName() { return libraryName; }
    
    /**
     * Get the External Host Library Connection Name of the Object Store
     *
     * @return String
     */
    public String getLibraryConnectionName() { return libraryConnectionName; }
    
    /**
     * Get the External Host Schema Name of the Object Store
     *
     * @return String
     */
    public String getSchemaName() { return schemaName; }
    
    /**
     * Get the External Host User Name 1 of the Object Store
     *
     * @return String
     */
    public String getUserName1() { return userName1; }
    
    /**
     * Get the External Host User Password 1 of the Object Store
     *
     * @return String
     */
    public String getUserPassword1() { return userPassword1; }
    
    /**
     * Get the External Host User Password Date Time 1 of the Object Store
     *
     * @return String
     */
    public String getUserPasswordDateTime1() { return userPasswordDateTime1; }
    
    /**
     * Get the External Host User Password X 1 of the Object Store
     *
     * @return byte[]
     */
    public byte[] getUserX1() { return ExternalHostHelper.deASCIIKeyString(userX1); }
    
    /**
     * Get the External Host User Name 2 of the Object Store
     *
     * @return String
     */
    public String getUserName2() { return userName2; }
    
    /**
     * Get the External Host User Password 2 of the Object Store
     *
     * @return String
     */
    public String getUserPassword2() { return userPassword2; }
    
    /**
     * Get the External Host User Password Date Time 2 of the Object Store
     *
     * @return String
     */
    public String getUserPasswordDateTime2() { return userPasswordDateTime2; }
    
    /**
     * Get the External Host User Password X 2 of the Object Store
     *
     * @return byte[]
     */
    public byte[] getUserX2() { return ExternalHostHelper.deASCIIKeyString(userX2); }
    
    
    /**
     * Get the External Host IBM BPM name of the Object Store
     *
     * @return String
     */
    public String getIBMBPMHostName() { return ibmbpmHostName; }
    
    /**
     * Get the External Host IBM BPM Port Number of the Object Store
     *
     * @return String
     */
    public String getIBMBPMPortNumber() { return ibmbpmPortNumber; }
    
    /**
     * Get the External Host IBM BPM Callback Host Name of the Object Store
     *
     * @return String
     */
    public String getIBMBPMCallbackHostName() { return ibmbpmCallbackHostName; }
    
    /**
     * Get the External Host IBM BPM Callback Port Number of the Object Store
     *
     * @return String
     */
    public String getIBMBPMCallbackPortNumber() { return ibmbpmCallbackPortNumber; }

    /**
     * Get the External Host IBM BPM User Name 1 of the Object Store
     *
     * @return String
     */
    public String getIBMBPMUserName1() { return ibmbpmUserName1; }
    
    /**
     * Get the External Host IBM BPM User Password 1 of the Object Store
     *
     * @return String
     */
    public String getIBMBPMUserPassword1() { return ibmbpmUserPassword1; }
    
    /**
     * Get the External Host IBM BPM User Password Date Time 1 of the Object Store
     *
     * @return String
     */
    public String getIBMBPMUserPasswordDateTime1() { return ibmbpmUserPasswordDateTime1; }
    
    /**
     * Get the External Host IBM BPM User Password X 1 of the Object Store
     *
     * @return byte[]
     */
    public byte[] getIBMBPMUserX1() { return ExternalHostHelper.deASCIIKeyString(ibmbpmUserX1); }
    
    /**
     * Get the External Host IBM BPM User Name 2 of the Object Store
     *
     * @return String
     */
    public String getIBMBPMUserName2() { return ibmbpmUserName2; }
    
    /**
     * Get the External Host IBM BPM User Password 2 of the Object Store
     *
     * @return String
     */
    public String getIBMBPMUserPassword2() { return ibmbpmUserPassword2; }
    
    /**
     * Get the External Host IBM BPM User Password Date Time 2 of the Object Store
     *
     * @return String
     */
    public String getIBMBPMUserPasswordDateTime2() { return ibmbpmUserPasswordDateTime2; }
    
    /**
     * Get the External Host IBM BPM User Password X 2 of the Object Store
     *
     * @return byte[]
     */
    public byte[] getIBMBPMUserX2() { return ExternalHostHelper.deASCIIKeyString(ibmbpmUserX2); }
    
    /**
     * Get the External Host IBM BPM User Secured Protocol boolean
     * T = Use SSL
     * F = Do NOT use SSL
     *
     * @return boolean
     */
    public boolean getIBMBPMUseSecuredProtocol() { return ibmbpmUseSecuredProtocol; }
    
    /**
     * Get the External Host DB Connection Type of the Object Store
     *
     * @return String
     */
    public String getDBConnType() { return dbConnType; }
    
    /**
     * Get the External Host JDBC driver of the Object Store
     *
     * @return String
     */
    public String getJDBCDriver() { return jdbcDriver; }
    
    /**
     * Get the External Host JDBC URL of the Object Store
     *
     * @return String
     */
    public String getJDBCURL() { return jdbcURL; }

    /**
     * Get the External Host DB User Name 1 of the Object Store
     *
     * @return String
     */
    public String getDBUserName1() { return dbUserName1; }

    /**
     * Get the External Host DB User Password 1 of the Object Store
     *
     * @return String
     */
    public String getDBUserPassword1() { return dbUserPassword1; }
    
    /**
     * Get the External Host DB User Name 2 of the Object Store
     *
     * @return String
     */
    public String getDBUserName2() { return dbUserName2; }

    /**
     * Get the External Host DB User Password 2 of the Object Store
     *
     * @return String
     */
    public String getDBUserPassword2() { return dbUserPassword2; }

    /*
     * Get the Deployed file version of CmEventHandler codeModule
     * 
     * @return String - version
     */
    public String getCmEventHandlerCodeModuleVersion() {
    	return cmEventHandlerCodeModuleVersion;
    }
    
    /*
     * Get the Deployed file version of CmAcmCaseOperations codeModule
     * 
     * @return String - version
     */
    public String getCaseOperationsCodeModuleVersion() {
    	return caseOperationsCodeModuleVersion;
    }
    
    /*
     * Get the Deployed file version of CmAcmCaseOperationsComponentDefinition.xml
     * 
     * @return String - version
     */
    public String getCaseOperationsComponentXMLVersion() {
    	return caseOperationsComponentXMLVersion;
    }
    
    /*
     * Get the Deployed file version of CmAcmRuleDeploymentAndOperations codeModule
     * 
     * @return String - version
     */
    public String getILogOperationsCodeModuleVersion() {
    	return iLogOperationsCodeModuleVersion;
    }
    
    /*
     * Get the Deployed file version of CmAcmRuleOperationsComponentDefinition.xml
     * 
     * @return String - version
     */
    public String getILogOperationsComponentXMLVersion() {
    	return iLogOperationsComponentXMLVersion;
    }
    
    /*
     * Get the ForceCaseInsensitiveSearch property
     * 
     * @return Boolean - null if the property is not available
     */
    public Boolean getForceCaseInsensitiveSearch() {
    	return forceCaseInsensitiveSearch;
    }
    
    /**
     * Get the list of Isolated Regions
     *
     * @return List
     */
    public List<IsolatedRegionInfo> getIsolatedRegions() { return listIsolatedRegions; }

    /**
     * Get the list of PE Connection Points
     *
     * @return List
     */
    public List<PEConnectionPointInfo> getPEConnPoints() { return listPEConnPoints; }
    
    /**
     * Get the list of Event Export Object Stores
     *
     * @return List
     */
    public List<EventExportObjectStoreInfo> getEventExportObjectStores() { return listEEOSs; }
    
    /**
     * Have complete manifest
     *
     * @return boolean
     */
    public boolean haveCompleteManifest() {
        // On the file path getPermissionsFromDOM puts "" into admins when no Admin grantee was
        // listed, so this check passes. On the store path admins can be empty, and then it fails.
        // listAddOns may be empty but must not be null.
        boolean status =
            (admins != null && admins.length > 0) &&
            (listAddOns != null) &&
            (symbolicName != null && symbolicName.length() > 0) &&
            (osID != null && osID.length() > 0) &&
            (siteID != null && siteID.length() > 0);

        return status;
    }

    /**
     * ObjectStoreManifest constructor
     * 
     * @param tos ObjectStore - instance of source object store being resolved
     * @param setManifestFromFile boolean (true/false) - is the manifest built from
     *        a source physical file and does NOT require a DELETE - INSTALL
     * @param status ObjectStoreReinitStatus - instance of tracking status for reinitialization
     * @exception Exception
     */
    public ObjectStoreManifest(
        ObjectStore tos,
        boolean setManifestFromFile,
        ObjectStoreReinitStatus status,
        ObjectStore dos,
        String ceURI,
        String connDefinition)
        throws Exception
    {
        CM8HostConfigurationCallCache cm8HostConfigCache = null;
        IBMBPMHostHelper bpmHelper = null;
        osriStatus = status;
        
        // setManifestFromFile -- not much more to do
        if (setManifestFromFile) {
            // With setManifestFromFile only the status is kept. Every other field stays null until
            // readManifest fills it, and getManifest returns null until then.
            return;
        }

        ObjectStoreReference devOSRef = new ObjectStoreReference(tos);
        TargetObjectStoreCallCache targetOSCache = TargetObjectStoreCallCache.getInstance(devOSRef);
        IntegrationType intgType = targetOSCache.getIntegrationType();
        integrationType = intgType.stringValue();

        if (intgType == IntegrationType.CM8) {
            cm8HostConfigCache = targetOSCache.getCM8HostConfigurationCallCache();
            // The CM8 host configuration is verified before item types are read.
            // cm8HostConfigCache stays null for other integration types, and createManifest uses
            // that to skip the ExternalHost section.
            cm8HostConfigCache.verify();

            CM8ReInitialization cm8reinit = new CM8ReInitialization(logger, osriStatus);

            cm8ItemTypes = cm8reinit.getCM8ItemTypesFromProxyClass(tos);
        }
        
        // IBM BPM integration
        IBMBPMenabled = IBMBPMHostHelper.isIBMBPMCustomObjectExist(tos);
        // bpmHelper stays null unless the IBM BPM custom object exists. createManifest writes the
        // IBMBPMHost section only when it is set.
        if( IBMBPMenabled ) {
            bpmHelper = IBMBPMHostHelper.createExternalHostHelper();
            bpmHelper.getSubscriptionProps(tos);
        }

        // Now do the PEAttributes setting
        ConnectionDefinitionCallCache cdCallCache = ConnectionDefinitionCallCache.getInstance(
                new ObjectStoreReference(dos), connDefinition);

        
        // PEAttributes -- note we are using a VW connection point for this
        VWSession vwSession = CaseMgmtContext.get().getVWSessionCache().getVWSession(ceURI, cdCallCache.getConnectionPoint());
        // The connection definition is resolved against dos, not tos. Its connection point selects
        // the VW session whose system attributes are captured here for the PE values.
        VWSystemConfiguration sysConfig = vwSession.fetchSystemConfiguration();        
        VWAttributeInfo savePEAttributes = sysConfig.getAttributeInfo();

        // ceURI is kept for addPEInfo, which opens one VW session per named connection point.
        this.ceURI = ceURI;
        symbolicName                  = tos.get_SymbolicName();
        displayName                   = tos.get_DisplayName();
        descriptiveText               = tos.get_DescriptiveText();
        osID                          = tos.get_Id().toString();
        databaseConnectionName        = tos.get_DatabaseConnection().get_DisplayName();
        databaseSchemaName            = tos.get_DatabaseSchemaName();
        databaseIndexStorageLocation  = tos.get_DatabaseIndexStorageLocation();
        databaseTableStorageLocation  = tos.get_DatabaseTableStorageLocation();
        databaseLOBStorageLocation    = tos.get_DatabaseLOBStorageLocation();
        siteID                        = tos.get_Site().get_Id().toString();
        siteDisplayName               = tos.get_Site().get_Name().toString();
        // check if the force case insensitive search property is included
        try {
        	// Any Throwable, not just Exception, is caught. An object store that does not offer
        	// this property leaves the value null.
        	forceCaseInsensitiveSearch    = tos.get_ForceCaseInsensitiveSearch();
        }
        catch ( Throwable t ) {
        	// property is not included
        	forceCaseInsensitiveSearch    = null;
        }
        
        // The fields above must be set first, because createManifest writes them into the DOM.
        createManifest(tos, dos, status, savePEAttributes, cm8HostConfigCache, bpmHelper);
    }


    /**
     * Get the manifest contents of the Object Store
     *
     * @return StringBuffer
     * @exception Exception
     */
    public StringBuffer getManifest()
        throws Exception
    {
        StringBuffer sb = getManifestAsStringBuffer();

        return sb;
    }
    
    /**
     * Return the list of CM8 ItemTypes.  If there are no ItemTypes
     * then return null.
     * @return String array of item types (if none, then null)
     */
    public String[] getCM8ItemTypes() {
        // A copy is returned. The result is null only when no item types were read or built.
        if (cm8ItemTypes != null)
            return cm8ItemTypes.clone();
        else
            return null;
    }
    
    /**
     * Has a Case Operations Code module been found?
     * 
     * @return boolean true if found
     */
    public boolean caseOperationsCodeModuleFound() {
    	// This reflects only what createManifest found. readManifest never sets these DOM nodes,
    	// so after reading a file it reports false.
    	if (this.domNodeCaseOperationsCodeModules == null)
    		return false;
    	return true;
    }
    
    /**
     * Has a Case Operations Component definition been found?
     * 
     * @return boolean true if found
     */
    public boolean caseOperationsComponentDefinitionFound() {
    	if (this.domNodeCaseOperationsComponent == null)
    		return false;
    	return true;
    }
    
    /**
     * Has an ILog operations code module been found
     * 
     * @return boolean true if found
     */
    public boolean iLogOperationsCodeModuleFound() {
    	if (this.domNodeiLogOperationsCodeModules == null)
    		return false;
    	return true;
    }
    
    /**
     * Has an ILog operations component definition been found
     * 
     * @return boolean true if found
     */
    public boolean iLogOperationsComponentDefinitionFound() {
    	if (this.domNodeiLogOperationsComponent == null)
    		return false;
    	return true;
    }

    /**
     * Append an AddOn to the DOM
     * 
     * @param name String
     * @param id String
     */
    private void domAddAddOn(String name, String id)
    {
        // This may only be called after createManifest has created domNodeAddOns.
        Element domElAddOn = domManifest.createElement(elAddOn);
        domElAddOn.setAttribute("dname", name);
        domElAddOn.setAttribute(elID, id);
        domNodeAddOns.appendChild(domElAddOn);
    }

    /**
     * Done - append content to AddOns Node to the DOM
     */
    private void domEndAddOns()
    {
        // appendChild on a node already in the tree moves it rather than duplicating it. A second
        // call would only reposition the section.
        rootElement.appendChild(domNodeAddOns);
    }


    /**
     * Append an Grantee to the DOM
     *
     * @param grantee name String
     * @param accessMask Integer
     * @param type String
     */
    private void domAddGrantee(String grantee, Integer accessMask, String type)
    {
        // This may only be called after createManifest has created domNodeGrantees. The type
        // attribute is what getPermissionsFromDOM later compares against "Admin".
        Element nodeGrantee = domManifest.createElement(elGrantee);
        nodeGrantee.setAttribute("pname", grantee);
        nodeGrantee.setAttribute("accessmask", accessMask.toString());
        nodeGrantee.setAttribute("type", type);
        domNodeGrantees.appendChild(nodeGrantee);
    }

    /**
     * Done - append content to Permissions Node to the DOM
     */
    private void domEndPermissions()
    {
        rootElement.appendChild(domNodeGrantees);
    }


    /*--------------------- Begin Code Modules -----------------------------*/

    /**
     * Append a Code Module to the DOM
     * 
     * @param name String
     */
    private void domAddCmEventHandlerCodeModule(String name)
    {
        // This may only be called after createManifest has created
        // domNodeCmEventHandlerCodeModules.
        Element elModuleName = domManifest.createElement(elCName);
        elModuleName.appendChild(domManifest.createTextNode(name));
        domNodeCmEventHandlerCodeModules.appendChild(elModuleName);
    }
    
    /**
     * Append a Code Module Version to the DOM
     * 
     * @param codeModuleVersion String
     */
    private void domAddCmEventHandlerCodeModuleVersion(String codeModuleVersion)
    {
    	this.cmEventHandlerCodeModuleVersion = codeModuleVersion;
        Element elVersion = domManifest.createElement(elFileVersion);
        elVersion.appendChild((domManifest.createTextNode(codeModuleVersion)));
        domNodeCmEventHandlerCodeModules.appendChild(elVersion);
    }

    /**
     * Done - append content to Code Node to the DOM
     */
    private void domEndCmEventHandlerCodeModules()
    {
        rootElement.appendChild(domNodeCmEventHandlerCodeModules);
    }
    
    /**
     * Append a Case Operations Code Module to the DOM
     * 
     * @param name String
     */
    private void domAddCaseOperationsCodeModule(String name)
    {
        Element elModuleName = domManifest.createElement(elCName);
        elModuleName.appendChild(domManifest.createTextNode(name));
        // The container is created on demand, so CaseOperationsCodeModules exists only when a
        // matching document or version was added. caseOperationsCodeModuleFound depends on this.
        if (this.domNodeCaseOperationsCodeModules == null) {
        	this.domNodeCaseOperationsCodeModules = domManifest.createElement(nodeCaseOperationsCodeModules);
        }
        this.domNodeCaseOperationsCodeModules.appendChild(elModuleName);
    }
    
    /**
     * Append a Case Operations Code Module Version to the DOM
     * 
     * @param version String
     */
    private void domAddCaseOperationsCodeModuleVersion(String version)
    {
    	this.caseOperationsCodeModuleVersion = version;
        Element elVersion = domManifest.createElement(elFileVersion);
        elVersion.appendChild((domManifest.createTextNode(this.caseOperationsCodeModuleVersion)));
        if (this.domNodeCaseOperationsCodeModules == null) {
        	this.domNodeCaseOperationsCodeModules = domManifest.createElement(nodeCaseOperationsCodeModules);
        }
        domNodeCaseOperationsCodeModules.appendChild(elVersion);
    }

    /**
     * Done - append content to Code Node to the DOM
     */
    private void domEndCaseOperationsCodeModules()
    {
    	// Nothing is appended when no module was found. The element is then absent rather than
    	// empty.
    	if (this.domNodeCaseOperationsCodeModules != null) {
    		rootElement.appendChild(this.domNodeCaseOperationsCodeModules);
    	}
    }
    
    /**
     * Append a Case Operations Component definition to the DOM
     * 
     * @param name String
     */
    private void domAddCaseOperationsComponent(String name)
    {
        Element elModuleName = domManifest.createElement("Name");
        elModuleName.appendChild(domManifest.createTextNode(name));
        if (this.domNodeCaseOperationsComponent == null) {
        	this.domNodeCaseOperationsComponent = domManifest.createElement(nodeCaseOperationsComponent);
        }
        this.domNodeCaseOperationsComponent.appendChild(elModuleName);
    }
    
    /**
     * Append a Case Operations Component definition Version to the DOM
     * 
     * @param version String
     */
    private void domAddCaseOperationsComponentVersion(String version)
    {
    	this.caseOperationsComponentXMLVersion = version;
        Element elVersion = domManifest.createElement(elFileVersion);
        elVersion.appendChild((domManifest.createTextNode(this.caseOperationsComponentXMLVersion)));
        if (this.domNodeCaseOperationsComponent == null) {
        	this.domNodeCaseOperationsComponent = domManifest.createElement(nodeCaseOperationsComponent);
        }
        domNodeCaseOperationsComponent.appendChild(elVersion);
    }

    /**
     * Done - append content to Code Node to the DOM
     */
    private void domEndCaseOperationsComponent()
    {
    	// The component element is absent from the manifest when no definition was found.
    	if (this.domNodeCaseOperationsComponent != null) {
    		rootElement.appendChild(this.domNodeCaseOperationsComponent);
    	}
    }
    
    /**
     * Append an iLog Operations Code Module to the DOM
     * 
     * @param name String
     */
    private void domAddiLogOperationsCodeModule(String name)
    {
        Element elModuleName = domManifest.createElement(elCName);
        elModuleName.appendChild(domManifest.createTextNode(name));
        if (this.domNodeiLogOperationsCodeModules == null) {
        	this.domNodeiLogOperationsCodeModules = domManifest.createElement(nodeiLogOperationsCodeModules);
        }
        this.domNodeiLogOperationsCodeModules.appendChild(elModuleName);
    }
    
    /**
     * Append an iLog Operations Code Module Version to the DOM
     * 
     * @param version String
     */
    private void domAddiLogOperationsCodeModuleVersion(String version)
    {
    	this.iLogOperationsCodeModuleVersion = version;
        Element elVersion = domManifest.createElement(elFileVersion);
        elVersion.appendChild((domManifest.createTextNode(this.iLogOperationsCodeModuleVersion)));
        if (this.domNodeiLogOperationsCodeModules == null) {
        	this.domNodeiLogOperationsCodeModules = domManifest.createElement(nodeiLogOperationsCodeModules);
        }
        this.domNodeiLogOperationsCodeModules.appendChild(elVersion);
    }

    /**
     * Done - append content to Code Node to the DOM
     */
    private void domEndiLogOperationsCodeModules()
    {
    	// The iLog code modules element is appended only if the module was found.
    	if (this.domNodeiLogOperationsCodeModules != null) {
    		rootElement.appendChild(this.domNodeiLogOperationsCodeModules);
    	}
    }
    
    /**
     * Append an iLog Operations Component definition to the DOM
     * 
     * @param name String
     */
    private void domAddiLogOperationsComponent(String name)
    {
        Element elModuleName = domManifest.createElement("Name");
        elModuleName.appendChild(domManifest.createTextNode(name));
        if (this.domNodeiLogOperationsComponent == null) {
        	this.domNodeiLogOperationsComponent = domManifest.createElement(nodeiLogOperationsComponent);
        }
        this.domNodeiLogOperationsComponent.appendChild(elModuleName);
    }
    
    /**
     * Append an iLog Operations Component definition Version to the DOM
     * 
     * @param version String
     */
    private void domAddiLogOperationsComponentVersion(String version)
    {
    	this.iLogOperationsComponentXMLVersion = version;
        Element elVersion = domManifest.createElement(elFileVersion);
        elVersion.appendChild((domManifest.createTextNode(this.iLogOperationsComponentXMLVersion)));
        if (this.domNodeiLogOperationsComponent == null) {
        	this.domNodeiLogOperationsComponent = domManifest.createElement(nodeiLogOperationsComponent);
        }
        this.domNodeiLogOperationsComponent.appendChild(elVersion);
    }

    /**
     * Done - append content to Code Node to the DOM
     */
    private void domEndiLogOperationsComponent()
    {
    	if (this.domNodeiLogOperationsComponent != null) {
    		rootElement.appendChild(this.domNodeiLogOperationsComponent);
    	}
    }

    /*---------------------- end Code Modules ------------------------------*/


    /*----------------------- Begin Manifest read from file --------------*/

    /**
     * Read source manifest file into DOM and save target Object Store information
     * 
     * @param manifest InputStream (an FileInputStream)
     * @exception Exception
     */
    public void readManifest(InputStream manifest)
        throws Exception
    {
        Node node;
        String nodeName;

        try {
            // External general and parameter entities and external DTD loading are turned off. The
            // parser then fetches nothing named inside the manifest.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs from the manifest
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            domManifest = db.parse(manifest);


            // Only direct children of the root are examined. Unknown names, whitespace and comment
            // nodes fall through every branch and are ignored. A repeated single-value element
            // overwrites the earlier value.
            for (node = domManifest.getDocumentElement().getFirstChild();
                  node != null;
                  node = node.getNextSibling()) {
                nodeName = node.getNodeName();
                if (nodeName.compareTo(elSymbolicName) == 0) {
                    symbolicName = node.getTextContent();
                }
                else if (nodeName.compareTo(elID) == 0) {
                    osID = node.getTextContent();
                }
                else if (nodeName.compareTo("DatabaseConnectionName") == 0) {
                    databaseConnectionName = node.getTextContent();
                }
                else if (nodeName.compareTo("DatabaseSchemaName") == 0) {
                    databaseSchemaName = node.getTextContent();
                }
                else if (nodeName.compareTo("DatabaseIndexStorageLocation") == 0) {
                    databaseIndexStorageLocation = node.getTextContent();
                }
                else if (nodeName.compareTo("DatabaseTableStorageLocation") == 0) {
                    databaseTableStorageLocation = node.getTextContent();
                }
                else if (nodeName.compareTo("DatabaseLOBStorageLocation") == 0) {
                    databaseLOBStorageLocation = node.getTextContent();
                }
                else if (nodeName.compareTo(elPELMMWEBSVR) == 0) {
                    peLMMWebSvr = node.getTextContent();
                }
                else if (nodeName.compareTo(elPELMMWEBAPP) == 0) {
                    peLMMWebApp = node.getTextContent();
                }
                else if (nodeName.compareTo(elDisplayName) == 0) {
                    displayName = node.getTextContent();
                }
                else if (nodeName.compareTo(elDescriptiveText) == 0) {
                    descriptiveText = node.getTextContent();
                }
                else if (nodeName.compareTo(elSite) == 0) {
                    getSiteFromDOM(node);
                }
                else if (nodeName.compareTo(nodeAddOns) == 0) {
                    getAddOnsFromDOM(node);
                }
                else if (nodeName.compareTo(nodePermissions) == 0) {
                    getPermissionsFromDOM(node);
                }
                else if (nodeName.compareTo(elIntegrationType) == 0) {
                	integrationType = node.getTextContent();
                }
                else if (nodeName.compareTo(elDeployedSolutions) == 0) {
                	deployedSolutions = node.getTextContent();
                }
                else if (nodeName.compareTo(elSharedDirectory) == 0) {
                    sharedDirectory = node.getTextContent();
                }
                else if (nodeName.compareTo(nodeExternalHost) == 0) {
                    getExternalHostFromDOM(node);
                }
                else if (nodeName.compareTo(nodeIBMBPMHost) == 0) {
                    // The presence of the IBMBPMHost element alone marks BPM as enabled, whatever
                    // it contains.
                    IBMBPMenabled = true;
                    getIBMBPMHostFromDOM(node);
                }
                else if (nodeName.compareTo(nodeIsolatedRegions) == 0) {
                	getIsolatedRegionsFromDOM(node);
                }
                else if (nodeName.compareTo(nodePEConnPoints) == 0) {
                	getPEConnectionPointsFromDOM(node);
                }
                else if (nodeName.compareTo("EventExportObjectStores") == 0) {
                	getEventExportObjectStoresFromDOM(node);
                }
                else if (nodeName.compareTo(nodeCodeModules) == 0) {
                	// Each of these fields holds the text of the last Version child, or null when
                	// the section has none.
                	this.cmEventHandlerCodeModuleVersion = getFileVersionFromDOM(node);
                }
                else if (nodeName.compareTo(nodeCaseOperationsCodeModules) == 0) {
                	this.caseOperationsCodeModuleVersion = getFileVersionFromDOM(node);
                }
                else if (nodeName.compareTo(nodeCaseOperationsComponent) == 0) {
                	this.caseOperationsComponentXMLVersion = getFileVersionFromDOM(node);
                }
                else if (nodeName.compareTo(nodeiLogOperationsCodeModules) == 0) {
                	this.iLogOperationsCodeModuleVersion = getFileVersionFromDOM(node);
                }
                else if (nodeName.compareTo(nodeiLogOperationsComponent) == 0) {
                	this.iLogOperationsComponentXMLVersion = getFileVersionFromDOM(node);
                }
                
            }

            // This is set only when parsing and the whole loop succeed. Any exception leaves it
            // false.
            this.haveManifest = true;
        }
        catch(Exception e) {
            // The exception is rethrown unchanged.
            throw e;
        }
    }

    /**
     * Retrieve Site information from DOM
     * 
     * @param nodeSite Node
     */
    private void getSiteFromDOM(Node nodeSite)
    {
        Node node;
        String nodeName;

        for (node = nodeSite.getFirstChild();
                     node != null;
                     node = node.getNextSibling()) {
            nodeName = node.getNodeName();
            // The scan stops at the first ID child. The site's DisplayName is not read, so
            // siteDisplayName stays null on this path.
            if (nodeName.compareTo(elID) == 0) {
                siteID = node.getTextContent();
                break;
            }
        }
    }

    /**
     * Retrieve AddOn information from DOM
     * 
     * @param nodeAddOns Node
     */
    private void getAddOnsFromDOM(Node nodeAddOns)
    {
        Node node;
        String id;

        // This replaces any list read from an earlier AddOns element.
        listAddOns = new ArrayList<Id>();

        node = nodeAddOns.getFirstChild();
        while (node != null) {
            // Text nodes between elements have no attributes and are skipped.
            if (node.hasAttributes()) {
                NamedNodeMap attribs = node.getAttributes();
                Node attrName = attribs.getNamedItem("dname");
                Node attrId = attribs.getNamedItem(elID);

                if (attrName != null) {
                    CaseMgmtLogger.trace(logger, "AddOn Name: " + attrName.getNodeValue());
                }
                // An entry without an ID attribute is traced by name but not added.
                if (attrId != null) {
                    id = attrId.getNodeValue();
                    CaseMgmtLogger.trace(logger, "AddOn ID: " + id);
                    Id addOnId = new Id(id);
                    listAddOns.add(addOnId);
                }
            }

            node = node.getNextSibling();
        }
    }

    /**
     * Retrieve Permission information from DOM
     * 
     * @param nodePerms Node
     */
    private void getPermissionsFromDOM(Node nodePerms)
    {
        Node node, attrName, attrType;
        List<String> listAdmins = new ArrayList<String>();
        List<String> listUsers = new ArrayList<String>();

        node = nodePerms.getFirstChild();
        while (node != null) {
            if (node.hasAttributes()) {
                NamedNodeMap attribs = node.getAttributes();
        	    attrType = attribs.getNamedItem("type");
        	    if (attrType != null) {
        		attrName = attribs.getNamedItem("pname");
        		if (attrName != null) {
        		    CaseMgmtLogger.trace(logger, "Grantee name: " + attrName.getNodeValue());
        		    String userType = attrType.getNodeValue();
        		    CaseMgmtLogger.trace(logger, "Grantee type: " + userType);
                            // Only a type of exactly "Admin", case-sensitive, counts as an admin.
                            // Any other type value goes to users. Children missing the type or
                            // pname attribute are skipped.
                            if (userType.compareTo("Admin") == 0) {
        		        listAdmins.add(attrName.getNodeValue());
        		    }
        		    else {
        		        listUsers.add(attrName.getNodeValue());
        		    }
        		}
        	    }
            }

            node = node.getNextSibling();
        }

        // leave ourselves a way out
        if (listAdmins.size() == 0)
            listAdmins.add("");

        if (listUsers.size() == 0)
            listUsers.add("");

        // When no admins or no users were found, that array holds a single "" and is never empty.
        // haveCompleteManifest relies on admins having at least one entry.
        admins = listAdmins.toArray(new String[0]);
        users = listUsers.toArray(new String[0]);
    }
    
    /**
     * Retrieve External Host information from DOM
     * 
     * @param nodeExternalHost Node
     */
    private void getExternalHostFromDOM(Node nodeExternalHost)
    {
        Node node;
        String nodeName;

        for (node = nodeExternalHost.getFirstChild();
                     node != null;
                     node = node.getNextSibling()) {
            nodeName = node.getNodeName();
             
            if (nodeName.compareTo(elHostName) == 0) {
            	hostName = node.getTextContent();
            }
             else if (nodeName.compareTo(elPortNumber) == 0) {
            	portNumber = node.getTextContent();
            }
            else if (nodeName.compareTo(elLibraryName) == 0) {
            	libraryName = node.getTextContent();
            }
            else if (nodeName.compareTo(elLibraryConnectionName) == 0) {
            	libraryConnectionName = node.getTextContent();
            }
            else if (nodeName.compareTo(elSchemaName) == 0) {
            	schemaName = node.getTextContent();
            }
            else if (nodeName.compareTo(elUserName1) == 0) {
            	userName1 = node.getTextContent();
            }
            else if (nodeName.compareTo(elUserPassword1) == 0) {
            	userPassword1 = node.getTextContent();
            }
            else if (nodeName.compareTo(elUserPasswordDateTime1) == 0) {
            	userPasswordDateTime1 = node.getTextContent();
            }
            else if (nodeName.compareTo(elUserName2) == 0) {
            	userName2 = node.getTextContent();
            }
            else if (nodeName.compareTo(elUserPassword2) == 0) {
            	userPassword2 = node.getTextContent();
            }
            else if (nodeName.compareTo(elUserPasswordDateTime2) == 0) {
            	userPasswordDateTime2 = node.getTextContent();
            }
            else if (nodeName.compareTo(elUserX1) == 0) {
            	userX1 = node.getTextContent();
            }
            else if (nodeName.compareTo(elUserX2) == 0) {
            	userX2 = node.getTextContent();
            }
            else if (nodeName.compareTo(elDBConnType) == 0) {
            	dbConnType = node.getTextContent();
            }
            else if (nodeName.compareTo(elJDBCDriver) == 0) {
            	jdbcDriver = node.getTextContent();
            }
            else if (nodeName.compareTo(elJDBCURL) == 0) {
            	jdbcURL = node.getTextContent();
            }
            else if (nodeName.compareTo(elDBUserName1) == 0) {
            	dbUserName1 = node.getTextContent();
            }
            else if (nodeName.compareTo(elDBUserPassword1) == 0) {
            	dbUserPassword1 = node.getTextContent();
            }
            else if (nodeName.compareTo(elDBUserName2) == 0) {
            	dbUserName2 = node.getTextContent();
            }
            else if (nodeName.compareTo(elDBUserPassword2) == 0) {
            	dbUserPassword2 = node.getTextContent();
            }
            else if (nodeName.compareTo(elCM8ItemTypes) == 0) {
                List<String> itemTypeList = new ArrayList<String>();
                Node itemTypeNode;
                String itemTypeName;

                for (itemTypeNode = node.getFirstChild();
                        itemTypeNode != null;
                        itemTypeNode = itemTypeNode.getNextSibling()) {
                    itemTypeName = itemTypeNode.getNodeName();

                    // Any child whose name starts with ItemType is taken, in document order. The
                    // number suffix is not checked. An empty CM8ItemTypes element gives an empty
                    // array, not null.
                    if (itemTypeName.startsWith("ItemType"))
                        itemTypeList.add(itemTypeNode.getTextContent());
                }
                cm8ItemTypes = itemTypeList.toArray(new String[0]);
                }
            }
    }
    
    /**
     * Retrieve IBM BPM Host information from DOM
     * 
     * @param nodeIBMBPMHost Node
     */
    private void getIBMBPMHostFromDOM(Node nodeIBMBPMHost)
    {
        Node node;
        String nodeName;

        for (node = nodeIBMBPMHost.getFirstChild();
                     node != null;
                     node = node.getNextSibling()) {
            nodeName = node.getNodeName();
             
            if (nodeName.compareTo(bpmHostName) == 0) {
                    ibmbpmHostName = node.getTextContent();
            }
             else if (nodeName.compareTo( bpmPortNumber) == 0) {
                    ibmbpmPortNumber = node.getTextContent();
            }
            else if (nodeName.compareTo(bpmCallbackHostName) == 0) {
                    ibmbpmCallbackHostName = node.getTextContent();
            }
            else if (nodeName.compareTo(bpmCallbackPortNumber) == 0) {
                    ibmbpmCallbackPortNumber = node.getTextContent();
            }
            else if (nodeName.compareTo(bpmUserName1) == 0) {
                    ibmbpmUserName1 = node.getTextContent();
            }
            else if (nodeName.compareTo(bpmUserPassword1) == 0) {
                    ibmbpmUserPassword1 = node.getTextContent();
            }
            else if (nodeName.compareTo(bpmUserPasswordDateTime1) == 0) {
                    ibmbpmUserPasswordDateTime1 = node.getTextContent();
            }
            else if (nodeName.compareTo(bpmUserName2) == 0) {
                    ibmbpmUserName2 = node.getTextContent();
            }
            else if (nodeName.compareTo(bpmUserPassword2) == 0) {
                    ibmbpmUserPassword2 = node.getTextContent();
            }
            else if (nodeName.compareTo(bpmUserPasswordDateTime2) == 0) {
                    ibmbpmUserPasswordDateTime2 = node.getTextContent();
            }
            else if (nodeName.compareTo(bpmUserX1) == 0) {
                    ibmbpmUserX1 = node.getTextContent();
            }
            else if (nodeName.compareTo(bpmUserX2) == 0) {
                    ibmbpmUserX2 = node.getTextContent();
            }
            else if (nodeName.compareTo(bpmUseSecuredProtocol) == 0 ||
                        nodeName.compareTo(bpmUseSecuredProtocolOld) == 0 ) {
                    ibmbpmUseSecuredProtocol = "1".equals(node.getTextContent().trim()) || Boolean.valueOf(node.getTextContent().trim());
            }
        }
    }
    
  
    
    /**
     * Retrieve Isolated Regions information from DOM
     * 
     * @param nodeIsolatedRegions Node
     */
    private void getIsolatedRegionsFromDOM(Node nodeIsolatedRegions)
    {
        Node node;
        Integer count = 0;
        String nodeName, curIR;

        node = nodeIsolatedRegions.getFirstChild();
        
        curIR = "Region" + count.toString();
        while (node != null) {
            nodeName = node.getNodeName();            
            // A child is taken only when its name equals the next expected index, counting up from
            // Region0. All other children, including whitespace text nodes, are skipped. For
            // children Region0, Region2, Region1 the result is Region0 then Region1. Region2 is
            // passed over because it arrives while Region1 is still expected.
            if (nodeName.compareTo(curIR) == 0 ) {
            	String IRdisplayName = null;
            	String IRregionNumber = null;
            	String IRid = null;
            	String IRDatabaseConnection = null;
            	String IRDatabaseSchemaName = null;
            	String IRObjectStore = null;
            	Boolean IRForceCaseInsensitiveSearch = null;
            	Node regionAttribute = node.getFirstChild();
            	
            	while ( regionAttribute != null ) {
            		nodeName = regionAttribute.getNodeName();
            		if (nodeName.compareTo("DisplayName") == 0) {
            			IRdisplayName = regionAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("IsolatedRegionNumber") == 0) {
            			IRregionNumber = regionAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("ID") == 0) {
            			IRid = regionAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("DatabaseConnection") == 0) {
            			IRDatabaseConnection = regionAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("DatabaseSchemaName") == 0) {
            			IRDatabaseSchemaName = regionAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("ObjectStore") == 0) {
            			IRObjectStore = regionAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("ForceCaseInsensitiveSearch") == 0) {
            			// Boolean.valueOf gives true only for "true" in any letter case. The
            			// writer emits Boolean.toString, which is "true" or "false".
            			IRForceCaseInsensitiveSearch = Boolean.valueOf(regionAttribute.getTextContent());
            		}
            		regionAttribute = regionAttribute.getNextSibling();
            	}
            	// The list is created on the first match and never reset, so every call appends to
            	// it. If both createManifest and readManifest run on one instance, the list holds
            	// both sets of regions.
            	if (listIsolatedRegions == null) {
            		listIsolatedRegions = new ArrayList<IsolatedRegionInfo>();
            	}
            	listIsolatedRegions.add(new IsolatedRegionInfo(
            			IRdisplayName, 
            			IRregionNumber,
            			IRid,
            			IRDatabaseConnection,
            			IRDatabaseSchemaName,
            			IRObjectStore,
            			IRForceCaseInsensitiveSearch));
            	
                count += 1;
                curIR = "Region" + count.toString();
            }
            node = node.getNextSibling();
        }
    }
    
    /**
     * Retrieve PE Connection Points information from DOM
     * 
     * @param nodePEConnPoints Node
     */
    private void getPEConnectionPointsFromDOM(Node nodePEConnPoints)
    {
        Node node;
        Integer count = 0;
        String nodeName, curCP;

        node = nodePEConnPoints.getFirstChild();
        
        curCP = "Point" + count.toString();
        while (node != null) {
            nodeName = node.getNodeName();
            // The same numbering rule as for regions applies here. Only Point0, Point1 and so on,
            // in that order, are read.
            if (nodeName.compareTo(curCP) == 0 ) {
            	String CP_id = null;
            	String CP_IR = null;
            	String CP_name = null;
            	String CP_desc = null;
            	PEConnectionPointInfo.RDBObjectDefinitionInfo[] CP_RDBObjectDefinitions = null;
            	Node connPtAttribute = node.getFirstChild();
            	
            	while ( connPtAttribute != null ) {
            		nodeName = connPtAttribute.getNodeName();
            		if (nodeName.compareTo("ID") == 0) {
            			CP_id = connPtAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("IsolatedRegion") == 0) {
            			CP_IR = connPtAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("Name") == 0) {
            			CP_name = connPtAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("DescriptiveText") == 0) {
            			CP_desc = connPtAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("RDBObjectDefinitions") == 0) {
            			// Points without this element keep a null definitions array.
            			CP_RDBObjectDefinitions = getRDBObjectDefinitionsFromDOM(connPtAttribute);
            		}
            		connPtAttribute = connPtAttribute.getNextSibling();
            	}
            	if (listPEConnPoints == null) {
            		listPEConnPoints = new ArrayList<PEConnectionPointInfo>();
            	}
            	listPEConnPoints.add(new PEConnectionPointInfo(CP_id, CP_IR, CP_name, CP_desc, CP_RDBObjectDefinitions));
            	
                count += 1;
                curCP = "Point" + count.toString() ;
            }
            node = node.getNextSibling();
        }
    }
    
    
    /**
     * Retrieve RDB Object Definitions information from DOM
     * 
     * @param nodeRDBObjectDefinitions Node
     */
    private PEConnectionPointInfo.RDBObjectDefinitionInfo[] getRDBObjectDefinitionsFromDOM(Node nodeRDBObjectDefinitions)
    {
        Node  node, objDefAttribute;
        Integer count = 0;
        String nodeName, curObjDef;
        List<PEConnectionPointInfo.RDBObjectDefinitionInfo> listRDBObjectDefs = new ArrayList<PEConnectionPointInfo.RDBObjectDefinitionInfo>() ;
        
        
        node = nodeRDBObjectDefinitions.getFirstChild();
        
        while (node != null) {
            // The expected name is rebuilt on every pass from count. Only ObjDef0, ObjDef1 and so
            // on, in that order, are read.
            curObjDef = "ObjDef" + count.toString() ;
            nodeName = node.getNodeName();
            if (nodeName.compareTo(curObjDef) == 0 ) {
            	String CP_ObjectRoot = null;
            	String CP_Type = null;
            	String CP_LogicalTableName = null;
            	String CP_LogicalIndexName = null;
            	String CP_Location = null;
            	
            	objDefAttribute = node.getFirstChild();
            	while ( objDefAttribute != null ) {
            		nodeName = objDefAttribute.getNodeName();
            		if (nodeName.compareTo("ObjectRoot") == 0) {
            			CP_ObjectRoot = objDefAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("Type") == 0) {
            			CP_Type = objDefAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("LogicalTableName") == 0) {
            			CP_LogicalTableName = objDefAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("LogicalIndexName") == 0) {
            			CP_LogicalIndexName = objDefAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("Location") == 0) {
            			CP_Location = objDefAttribute.getTextContent();
            		}
            		objDefAttribute = objDefAttribute.getNextSibling();
            	}
            	listRDBObjectDefs.add(new PEConnectionPointInfo.RDBObjectDefinitionInfo(CP_ObjectRoot, CP_Type, CP_LogicalTableName, CP_LogicalIndexName, CP_Location));
            	
                count += 1;
            }
            node = node.getNextSibling();
        }
        
        // This returns an empty array rather than null when no ObjDef children match. A point with
        // no RDBObjectDefinitions element at all keeps a null array instead.
        return listRDBObjectDefs.toArray(new PEConnectionPointInfo.RDBObjectDefinitionInfo[listRDBObjectDefs.size()]);
    }
    
    /**
     * Retrieve Event Export Object Stores information from DOM
     * 
     * @param nodeEEOSs Node
     */
    private void getEventExportObjectStoresFromDOM(Node nodeEEOSs)
    {
        Node node;
        Integer count = 0;
        String nodeName, curEEOS;

        node = nodeEEOSs.getFirstChild();
        
        curEEOS = "EEOS" + count.toString();
        while (node != null) {
            nodeName = node.getNodeName();            
            // Only EEOS0, EEOS1 and so on, in order, are read, using the same numbering rule as
            // regions.
            if (nodeName.compareTo(curEEOS) == 0 ) {
                Id EE_id = null;
                String EE_schemaName = null;
                String EE_displayName = null;
                String EE_descriptiveText = null;
                String EE_dbConnName = null;
                String EE_JNDIDA = null;
                String EE_JNDIXADA = null;
                // These defaults apply when an element is absent. The exporter type is HISTORY,
                // and the source schema and connection names are empty strings rather than null.
                EventExporterType EE_exporterType = EventExporterType.HISTORY;
                String EE_pedbSchemaName = "";
                String EE_pedbConnName = "";
                
            	Node EEOSAttribute = node.getFirstChild();
            	
            	while ( EEOSAttribute != null ) {
            		nodeName = EEOSAttribute.getNodeName();
            		if (nodeName.compareTo("EventExportStoreId") == 0) {
            		    String eeIdVal = EEOSAttribute.getTextContent();
            		    // The stored text is turned back into an Id here.
            		    EE_id = new Id(eeIdVal);
            		}
            		else if (nodeName.compareTo("SchemaName") == 0) {
            		    EE_schemaName = EEOSAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("DisplayName") == 0) {
            		    EE_displayName = EEOSAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("DescriptiveText") == 0) {
            		    EE_descriptiveText = EEOSAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("DBConnectionName") == 0) {
            		    EE_dbConnName = EEOSAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("JNDIDA") == 0) {
            		    EE_JNDIDA = EEOSAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("JNDIXADA") == 0) {
            		    EE_JNDIXADA = EEOSAttribute.getTextContent();
            		}
            		else if (nodeName.compareTo("exporterType") == 0) {
            		    String exporterTypeVal = EEOSAttribute.getTextContent();
            		    // Integer.valueOf throws NumberFormatException on non-numeric text. That
            		    // exception escapes through readManifest to its caller.
            		    int exporterTypeInt = Integer.valueOf(exporterTypeVal);
            		    EE_exporterType = EventExporterType.getInstanceFromInt(exporterTypeInt);
            		}
                        else if (nodeName.compareTo("PEDBSchemaName") == 0) {
                                EE_pedbSchemaName = EEOSAttribute.getTextContent();
                        }
                        else if (nodeName.compareTo("PEDBConnectionName") == 0) {
                            EE_pedbConnName = EEOSAttribute.getTextContent();
                        }
            		EEOSAttribute = EEOSAttribute.getNextSibling();
            		
            	}
            	
            	// The list is created lazily and appended to, never cleared.
            	if (listEEOSs == null) {
            		listEEOSs = new ArrayList<EventExportObjectStoreInfo>();
            	}
            	
            	listEEOSs.add( new EventExportObjectStoreInfo(
            	                    EE_id,
            	                    EE_schemaName,
            	                    EE_displayName,
            	                    EE_descriptiveText,
            	                    EE_dbConnName,
            	                    EE_JNDIDA,
            	                    EE_JNDIXADA,
            	                    EE_exporterType,
                                            EE_pedbSchemaName,
                                            EE_pedbConnName));
            	
                count += 1;
                curEEOS = "EEOS" + count.toString();
            }
            node = node.getNextSibling();
        }
    }
    
    /**
     * Retrieve the Deployed version of a file i.e. CmEventHandler codemodule, CmAcmCaseOperations, CmAcmRuleOperations
     * 
     * @param nodeCodeModules Node
     * @return String version
     */
    private String getFileVersionFromDOM( Node nodeCodeModules )
    {
    	Node node;
    	String nodeName;
    	String version = null;
    	
    	node = nodeCodeModules.getFirstChild();
    	while ( node != null ) {
    		nodeName = node.getNodeName();
    		// If several Version children exist, the last one wins.
    		if ( nodeName.compareTo( elFileVersion ) == 0 ) {
    			version = node.getTextContent();
    		}
    		node = node.getNextSibling();
    	}
    	
    	return version;
    }

    /**
     * Check target OS for TOS 50 Add Ons
     * 
     * @return true if this is a TOS 5.0 object store
     */
    public boolean isManifest50Version() {

		// This returns false when no add-on list was read or built.
		if (listAddOns != null) {
			for( Iterator<Id> iter = listAddOns.iterator(); iter.hasNext(); ) {
				Id id = iter.next();
				// The id text is upper-cased before comparing, because both constants are upper
				// case in braces. Either one of the two add-ons is enough.
				if( id.toString().toUpperCase().compareTo(tos50ExtensionsAddOnId) == 0 ||
		        		id.toString().toUpperCase().compareTo(tos50HistoryAnalyticsAddOnId) == 0) {
		            return true;
		        }
	        }
		}

        return false;
    }

    /*---------- end source manifest file is provided ---------*/




    /*----------- Begin gather data to build Manifest Document from target Object Store ---------*/

    /**
     * Record the installed AddOns in the manifest
     * 
     * @param os ObjectStore
     * @return true is successful
     */
    private boolean getAddOns(ObjectStore os)
    {
        boolean success = false;
        // The list is replaced on each call.
        listAddOns = new ArrayList<Id>();

        try {
            AddOnInstallationRecordList addOnList = os.get_AddOnInstallationRecords();
            AddOnInstallationRecord aoir;
            for (Iterator<?> iter = addOnList.listIterator(); iter.hasNext();) {
                aoir = (AddOnInstallationRecord) iter.next();
                // Only records with status INSTALLED are kept. Others are traced and left out of
                // both the list and the DOM.
                if (aoir.get_InstallationStatus() == InstallationStatus.INSTALLED) {
                    AddOn addOn = aoir.get_AddOn();
                    listAddOns.add(addOn.get_Id());
                    domAddAddOn(addOn.get_DisplayName(), addOn.get_Id().toString());
                    CaseMgmtLogger.trace(logger, "\nIncluding AddOn: " + addOn.get_DisplayName() + ", ID = " + addOn.get_Id().toString());
                }
                else {
                    CaseMgmtLogger.trace(logger, "\nExcluding AddOn: " + aoir.get_AddOnName() + " status != INSTALLED");
                }
            }
            // AddOns is appended to the root even when it is empty.
            domEndAddOns();
            success = true;
        }
        catch (Exception e) {
            // Any failure is rethrown as the add-on read error. The method never returns false.
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0213E.REINIT_READ_ADDONS_OS_ERROR", e);
        }

        return success;
    }

    /**
     * Record the object store permissions in the manifest
     *
     * Grantees holding every right of the admin mask are listed as Admins,
     * all others as Users.
     *
     * @param os ObjectStore
     * @return true if successful
     */
    private boolean getPermissions(ObjectStore os)
    {
        List<String> listAdmins = new ArrayList<String>();
        List<String> listUsers = new ArrayList<String>();
        boolean success = false;

        try {
            AccessPermissionList apl = os.get_Permissions();
            // A null permission list gives an empty Permissions element and empty admin and user
            // arrays. Unlike getPermissionsFromDOM, no "" placeholder is added here. So
            // haveCompleteManifest returns false when no grantee qualifies as Admin.
            if (apl != null) {
                AccessPermission perm;
                Iterator<?> it = apl.iterator();
                while (it.hasNext()) {
                    perm = (AccessPermission) it.next();
                    SecurityPrincipalType type = perm.get_GranteeType();
                    String grantee = perm.get_GranteeName();
                    Integer mask = perm.get_AccessMask();

                    CaseMgmtLogger.trace(logger, "Grantee: name = " + grantee + ", type = " + type.toString() + ", mask = " + mask.toString() + "\n");
                    
                    // The admin test needs every bit of 0x1F60000 to be set in the grantee's mask.
                    // That value is 32899072 in decimal, or seven bits. Bits outside it do not
                    // matter. For example, 0x1F70000 ANDs to 0x1F60000 and is listed as Admin.
                    // 0x1E60000 ANDs to 0x1E60000, misses one bit and is listed as User.
                    int perms = mask.intValue() & 0x1F60000;
                    if (perms == CEConstants.ACCESS_RIGHTS_DEVELOPMENT_ENVIRONMENT_FULL_CONTROL_OBJECT_STORE) { // all bits of the 0x1F60000 mask are set
                        listAdmins.add(grantee);
                        domAddGrantee(grantee, mask, "Admin");
                    }
                    else {
                        listUsers.add(grantee);
                        domAddGrantee(grantee, mask, "User");
                    }
                }
            }

            // populate the DOM
            domEndPermissions();

            // for internal use
            admins = listAdmins.toArray(new String[0]);
            users = listUsers.toArray(new String[0]);

            success = true;
        }
        catch (Exception e) {
            // Any failure is rethrown as the permissions read error. The method never returns
            // false.
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0212E.REINIT_READ_PERMISSIONS_ERROR", e);
        }

        return success;
    }

    /**
     * Create the suggested codeModules file
     *
     * List contents for a user or backup and restore output.
     *
     * @param os ObjectStore
     * @return true if successful
     */
    private boolean getCmEventHandlerCodeModules(ObjectStore os)
    {
        boolean success = false;
        CaseMgmtLogger.info(logger, "backupCodeModules: begin");
        
        try {
            Folder codeModulesFolder = null;
            try {
                codeModulesFolder = (Folder) os.fetchObject("Folder", "/CodeModules", null);
            }
            catch(Exception e){
            	
            	// The exception thrown below is caught by this method's own outer handler. A
            	// missing or unreadable folder therefore records the status code and makes the
            	// method return false; createManifest carries on.
            	String cause = e.getLocalizedMessage() + "\n" + e.toString();
            	
            	
            	String code = "A0437E.REINIT_UNABLE_TO_RETRIEVE_CODEMODULES_FOLDER";
            	if (e instanceof EngineRuntimeException) {
					EngineRuntimeException ere = (EngineRuntimeException)e;
					ExceptionCode ec = ere.getExceptionCode();
					// A folder that does not exist gets the informational code. Any other failure
					// keeps the error code.
					if (ec == ExceptionCode.E_OBJECT_NOT_FOUND) {
						code = "A0436I.REINIT_CODEMODULES_FOLDER_DOESNT_EXIST";
					}
				}
            	
            	
				osriStatus.logStatusCode(2, code, cause);
            	throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(code, e, cause);
            }
            DocumentSet modules = codeModulesFolder.get_ContainedDocuments();

            for (Iterator<?> iter = modules.iterator(); iter.hasNext();) {
                com.filenet.api.core.Document codeDocAtos = (com.filenet.api.core.Document) iter.next();
                // Only the first document named CmAcmEventHandler, ignoring case, is recorded. The
                // outer break stops the scan after it.
                if (codeDocAtos.get_Name().compareToIgnoreCase("CmAcmEventHandler") != 0)
                    continue;
                Properties cmProps = codeDocAtos.getProperties();
                if( cmProps.isPropertyPresent( "CmAcmDeploymentVersionNumber" ) ) {
                	try {
                		cmEventHandlerCodeModuleVersion = 
                				codeDocAtos.getProperties().getStringValue( "CmAcmDeploymentVersionNumber" );
                		if( cmEventHandlerCodeModuleVersion != null && cmEventHandlerCodeModuleVersion.compareTo( "" ) != 0 ) {
                			// The Version element is appended before the ContainmentName element,
                			// so the version precedes the module name in the manifest. A null or
                			// empty version writes no element, though the field still keeps what
                			// was read.
                			domAddCmEventHandlerCodeModuleVersion( cmEventHandlerCodeModuleVersion );
                		}
                	}
                	catch( Exception ex ) {
                		// the property is present but we couldn't retrieve it
                	}
                }
                ContentElementList cel = codeDocAtos.get_ContentElements();
                for (Iterator<?> iterContent = cel.iterator(); iterContent.hasNext();) {
                    // Only the retrieval name of the first content element is recorded.
                    ContentTransfer ct = (ContentTransfer) iterContent.next();
                    String retrievalName = ct.get_RetrievalName();
                    domAddCmEventHandlerCodeModule(retrievalName);
                    CaseMgmtLogger.info(logger, "backupCodeModules: saving CodeModule " + retrievalName);
                    break;
                }
                break;
            }

            // CodeModules is appended even when no matching document was found, provided the
            // folder could be fetched. An exception after the fetch leaves it out of the DOM.
            domEndCmEventHandlerCodeModules();
            success = true;
        }
        catch (Exception e) {
        }

        return success;
    }

    /**
     * Create the suggested codeModules file
     *
     * List contents for a user or backup and restore output.
     *
     * @param os ObjectStore
     * @return true if successful
     */
    private boolean getCaseOperationsCodeModules(ObjectStore os)
    {
        boolean success = false;
        CaseMgmtLogger.info(logger, "backupCodeModules: begin");
        
        try {
            Folder codeModulesFolder = null;
            try {
                codeModulesFolder = (Folder) os.fetchObject("Folder", "/CodeModules", null);
            }
            catch(Exception e){
            	
            	String cause = e.getLocalizedMessage() + "\n" + e.toString();
            	
            	
            	String code = "A0437E.REINIT_UNABLE_TO_RETRIEVE_CODEMODULES_FOLDER";
            	if (e instanceof EngineRuntimeException) {
					EngineRuntimeException ere = (EngineRuntimeException)e;
					ExceptionCode ec = ere.getExceptionCode();
					if (ec == ExceptionCode.E_OBJECT_NOT_FOUND) {
						code = "A0436I.REINIT_CODEMODULES_FOLDER_DOESNT_EXIST";
					}
				}
            	
            	
				osriStatus.logStatusCode(2, code, cause);
            	throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(code, e, cause);
            }
            DocumentSet modules = codeModulesFolder.get_ContainedDocuments();

            for (Iterator<?> iter = modules.iterator(); iter.hasNext();) {
                com.filenet.api.core.Document codeDocAtos = (com.filenet.api.core.Document) iter.next();
                // The same pattern applies here: first match by name ignoring case, first content
                // element only, and the version written before the name.
                if (codeDocAtos.get_Name().compareToIgnoreCase("CmAcmCaseOperations") != 0) {
                    continue;
                }
                Properties cmProps = codeDocAtos.getProperties();
                if( cmProps.isPropertyPresent( "CmAcmDeploymentVersionNumber" ) ) {
                	try {
                		caseOperationsCodeModuleVersion = 
                				codeDocAtos.getProperties().getStringValue( "CmAcmDeploymentVersionNumber" );
                		if( caseOperationsCodeModuleVersion != null && caseOperationsCodeModuleVersion.compareTo( "" ) != 0 ) {
                			domAddCaseOperationsCodeModuleVersion( caseOperationsCodeModuleVersion );
                		}
                	}
                	catch( Exception ex ) {
                		// the property is present but we couldn't retrieve it
                	}
                }
                ContentElementList cel = codeDocAtos.get_ContentElements();
                for (Iterator<?> iterContent = cel.iterator(); iterContent.hasNext();) {
                    ContentTransfer ct = (ContentTransfer) iterContent.next();
                    String retrievalName = ct.get_RetrievalName();
                    domAddCaseOperationsCodeModule(retrievalName);
                    CaseMgmtLogger.info(logger, "backupCodeModules: saving CodeModule " + retrievalName);
                    break;
                }
                break;
            }

            domEndCaseOperationsCodeModules();
            success = true;
        }
        catch (Exception e) {
        }

        return success;
    }
    
    /**
     * Record the Case Operations component definition in the manifest
     *
     * @param os ObjectStore
     * @return true if successful
     */
    private boolean getCaseOperationsQueueDefinition(ObjectStore os)
    {
        boolean success = false;
        CaseMgmtLogger.info(logger, "backupCodeModules: begin");
        
        try {
            Folder codeModulesFolder = null;
            try {
                // The component definition is looked up in the "/IBM Case Manager" folder. The
                // status codes used when it cannot be fetched are the same ones the CodeModules
                // lookup uses.
                codeModulesFolder = (Folder) os.fetchObject("Folder", "/IBM Case Manager", null);
            }
            catch(Exception e){
            	
            	String cause = e.getLocalizedMessage() + "\n" + e.toString();
            	
            	
            	String code = "A0437E.REINIT_UNABLE_TO_RETRIEVE_CODEMODULES_FOLDER";
            	if (e instanceof EngineRuntimeException) {
					EngineRuntimeException ere = (EngineRuntimeException)e;
					ExceptionCode ec = ere.getExceptionCode();
					if (ec == ExceptionCode.E_OBJECT_NOT_FOUND) {
						code = "A0436I.REINIT_CODEMODULES_FOLDER_DOESNT_EXIST";
					}
				}
            	
            	
				osriStatus.logStatusCode(2, code, cause);
            	throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(code, e, cause);
            }
            DocumentSet modules = codeModulesFolder.get_ContainedDocuments();

            for (Iterator<?> iter = modules.iterator(); iter.hasNext();) {
                com.filenet.api.core.Document codeDocAtos = (com.filenet.api.core.Document) iter.next();
                codeDocAtos.get_Name();
                if (codeDocAtos.get_Name().compareToIgnoreCase("CmAcmCaseOperationsComponentDefinition") != 0) {
                    continue;
                }
                Properties cmProps = codeDocAtos.getProperties();
                if( cmProps.isPropertyPresent( "CmAcmDeploymentVersionNumber" ) ) {
                	try {
                		caseOperationsComponentXMLVersion = 
                				codeDocAtos.getProperties().getStringValue( "CmAcmDeploymentVersionNumber" );
                		if( caseOperationsComponentXMLVersion != null && caseOperationsComponentXMLVersion.compareTo( "" ) != 0 ) {
                			domAddCaseOperationsComponentVersion( caseOperationsComponentXMLVersion );
                		}
                	}
                	catch( Exception ex ) {
                		// the property is present but we couldn't retrieve it
                	}
                }
                ContentElementList cel = codeDocAtos.get_ContentElements();
                for (Iterator<?> iterContent = cel.iterator(); iterContent.hasNext();) {
                    ContentTransfer ct = (ContentTransfer) iterContent.next();
                    String retrievalName = ct.get_RetrievalName();
                    domAddCaseOperationsComponent(retrievalName);
                    CaseMgmtLogger.info(logger, "backupCodeModules: saving CodeModule " + retrievalName);
                    break;
                }
                break;
            }

            domEndCaseOperationsComponent();
            success = true;
        }
        catch (Exception e) {
        }

        return success;
    }
    
    /**
     * Create the suggested codeModules file
     *
     * List contents for a user or backup and restore output.
     *
     * @param os ObjectStore
     * @return boolean  true if successful
     */
    private boolean getiLogOperationsCodeModules(ObjectStore os)
    {
        boolean success = false;
        CaseMgmtLogger.info(logger, "backupCodeModules: begin");
        
        try {
            Folder codeModulesFolder = null;
            try {
                codeModulesFolder = (Folder) os.fetchObject("Folder", "/CodeModules", null);
            }
            catch(Exception e){
            	
            	String cause = e.getLocalizedMessage() + "\n" + e.toString();
            	
            	
            	String code = "A0437E.REINIT_UNABLE_TO_RETRIEVE_CODEMODULES_FOLDER";
            	if (e instanceof EngineRuntimeException) {
					EngineRuntimeException ere = (EngineRuntimeException)e;
					ExceptionCode ec = ere.getExceptionCode();
					if (ec == ExceptionCode.E_OBJECT_NOT_FOUND) {
						code = "A0436I.REINIT_CODEMODULES_FOLDER_DOESNT_EXIST";
					}
				}
            	
            	
				osriStatus.logStatusCode(2, code, cause);
            	throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(code, e, cause);
            }
            DocumentSet modules = codeModulesFolder.get_ContainedDocuments();

            for (Iterator<?> iter = modules.iterator(); iter.hasNext();) {
                com.filenet.api.core.Document codeDocAtos = (com.filenet.api.core.Document) iter.next();
                if (codeDocAtos.get_Name().compareToIgnoreCase("CmAcmRuleDeploymentAndOperations") != 0) {
                    continue;
                }
                Properties cmProps = codeDocAtos.getProperties();
                if( cmProps.isPropertyPresent( "CmAcmDeploymentVersionNumber" ) ) {
                	try {
                		iLogOperationsCodeModuleVersion = 
                				codeDocAtos.getProperties().getStringValue( "CmAcmDeploymentVersionNumber" );
                		if( iLogOperationsCodeModuleVersion != null && iLogOperationsCodeModuleVersion.compareTo( "" ) != 0 ) {
                			domAddiLogOperationsCodeModuleVersion( iLogOperationsCodeModuleVersion );
                		}
                	}
                	catch( Exception ex ) {
                		// the property is present but we couldn't retrieve it
                	}
                }
                ContentElementList cel = codeDocAtos.get_ContentElements();
                for (Iterator<?> iterContent = cel.iterator(); iterContent.hasNext();) {
                    ContentTransfer ct = (ContentTransfer) iterContent.next();
                    String retrievalName = ct.get_RetrievalName();
                    domAddiLogOperationsCodeModule(retrievalName);
                    CaseMgmtLogger.info(logger, "backupCodeModules: saving CodeModule " + retrievalName);
                    break;
                }
                break;
            }

            domEndiLogOperationsCodeModules();
            success = true;
        }
        catch (Exception e) {
        }

        return success;
    }
    
    /**
     * Record the iLog Operations component definition in the manifest
     *
     * @param os ObjectStore
     * @return true if successful
     */
    private boolean getiLogOperationsQueueDefinition(ObjectStore os)
    {
        boolean success = false;
        CaseMgmtLogger.info(logger, "backupCodeModules: begin");
        
        try {
            Folder codeModulesFolder = null;
            try {
                codeModulesFolder = (Folder) os.fetchObject("Folder", "/IBM Case Manager", null);
            }
            catch(Exception e){
            	
            	String cause = e.getLocalizedMessage() + "\n" + e.toString();
            	
            	
            	String code = "A0437E.REINIT_UNABLE_TO_RETRIEVE_CODEMODULES_FOLDER";
            	if (e instanceof EngineRuntimeException) {
					EngineRuntimeException ere = (EngineRuntimeException)e;
					ExceptionCode ec = ere.getExceptionCode();
					if (ec == ExceptionCode.E_OBJECT_NOT_FOUND) {
						code = "A0436I.REINIT_CODEMODULES_FOLDER_DOESNT_EXIST";
					}
				}
            	
            	
				osriStatus.logStatusCode(2, code, cause);
            	throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(code, e, cause);
            }
            DocumentSet modules = codeModulesFolder.get_ContainedDocuments();

            for (Iterator<?> iter = modules.iterator(); iter.hasNext();) {
                com.filenet.api.core.Document codeDocAtos = (com.filenet.api.core.Document) iter.next();
                codeDocAtos.get_Name();
                // The iLog component definition is found in "/IBM Case Manager" by its name,
                // ignoring case. Only the first match is recorded.
                if (codeDocAtos.get_Name().compareToIgnoreCase("CmAcmRuleOperationsComponentDefinition") != 0) {
                    continue;
                }
                Properties cmProps = codeDocAtos.getProperties();
                if( cmProps.isPropertyPresent( "CmAcmDeploymentVersionNumber" ) ) {
                	try {
                		iLogOperationsComponentXMLVersion = 
                				codeDocAtos.getProperties().getStringValue( "CmAcmDeploymentVersionNumber" );
                		if( iLogOperationsComponentXMLVersion != null && iLogOperationsComponentXMLVersion.compareTo( "" ) != 0 ) {
                			domAddiLogOperationsComponentVersion( iLogOperationsComponentXMLVersion );
                		}
                	}
                	catch( Exception ex ) {
                		// the property is present but we couldn't retrieve it
                	}
                }
                ContentElementList cel = codeDocAtos.get_ContentElements();
                for (Iterator<?> iterContent = cel.iterator(); iterContent.hasNext();) {
                    ContentTransfer ct = (ContentTransfer) iterContent.next();
                    String retrievalName = ct.get_RetrievalName();
                    domAddiLogOperationsComponent(retrievalName);
                    CaseMgmtLogger.info(logger, "backupCodeModules: saving CodeModule " + retrievalName);
                    break;
                }
                break;
            }

            domEndiLogOperationsComponent();
            success = true;
        }
        catch (Exception e) {
        }

        return success;
    }
    
    /**
     * Read the default value of the shared directory property of the deployed solution class
     *
     * @param os ObjectStore
     * @return String shared directory, or null if not found
     */
    private String getiLogSharedDirectory(ObjectStore os)
    {
		String sharedDirectory = null;
		// Failures of this fetch are not caught here. They propagate out of createManifest.
		ClassDefinition classDef = Factory.ClassDefinition.fetchInstance(os, "CmAcmDeployedSolution", null);
		PropertyDefinitionList pdl = classDef.get_PropertyDefinitions();
		boolean found = false;
		// The loop stops at the first CmAcmSharedDirectory definition whose default could be read.
		// If reading fails it keeps looking, and it returns null when no read succeeds.
		for( Iterator<PropertyDefinition> iter = pdl.iterator(); iter.hasNext() && !found; ) {
			PropertyDefinition pd = iter.next();
			String symName = pd.get_SymbolicName();
			if(symName.compareTo( "CmAcmSharedDirectory" ) == 0) {
				try {
					sharedDirectory = pd.getProperties().get( "PropertyDefaultString" ).getStringValue();
					found = true;
				}
				catch( Exception ex ) {
					// unable to retrieve property for some reason
				}
			}
		}
	    return sharedDirectory;
    }

    /*--------------------------------------------------------------*/


    /**
     * Build the manifest DOM.
     *
     * ObjectStore information as well as related "Additional Information"
     * is collected into the manifest document.
     *
     * @param tos ObjectStore
     * @param dos ObjectStore
     * @param status ObjectStoreReinitStatus
     * @param peAttributes VWAttribute info from ObjectStore
     * @param cm8HostConfigCache Cache Host configuration helper class instance (if CM8)
     * @param bpmHelper IBM BPM host helper (if IBM BPM is enabled)
     * @exception Exception
     */
    private void createManifest(ObjectStore tos, ObjectStore dos, ObjectStoreReinitStatus status, VWAttributeInfo peAttributes, CM8HostConfigurationCallCache cm8HostConfigCache, IBMBPMHostHelper bpmHelper)
        throws Exception
    {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

             DocumentBuilder db = dbf.newDocumentBuilder();
             // A fresh document is built, replacing any DOM that readManifest parsed earlier.
             domManifest = db.newDocument();

             // Define the container nodes up front; they are filled as the
             // information is read and appended to the root later.
             domNodeGrantees = domManifest.createElement(nodePermissions);
             // These three containers must exist before getAddOns, getPermissions and
             // getCmEventHandlerCodeModules run, because their helpers append without null checks.
             // The case and iLog containers are created lazily instead.
             domNodeAddOns = domManifest.createElement(nodeAddOns);
             domNodeCmEventHandlerCodeModules = domManifest.createElement(nodeCodeModules);
             
             // Now start on the DOM Document -- adding nodes as we go adding Attributes
             rootElement = domManifest.createElement(nodeObjectStore);
             // The root is attached first, and every later section is appended beneath it in call
             // order.
             domManifest.appendChild(rootElement);
             
             Date now = new Date();
             Locale userLocale = UserContext.get().getLocale();
             DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, userLocale);
             String dateTime = dateFormat.format(now);
             // The timestamp uses a short date and a long time in the caller's locale.
             // readManifest does not read it back.
             addNodeElement(domManifest, rootElement, elTimestamp, dateTime);
             addNodeElement(domManifest, rootElement, elSymbolicName, symbolicName);
             addNodeElement(domManifest, rootElement, elDisplayName, displayName);
             addNodeElement(domManifest, rootElement, elDescriptiveText, descriptiveText);
             addNodeElement(domManifest, rootElement, elID, osID);
             addNodeElement(domManifest, rootElement, "DatabaseConnectionName", databaseConnectionName);
             addNodeElement(domManifest, rootElement, "DatabaseSchemaName", databaseSchemaName);
             // Storage locations are written only when non-empty. readManifest then leaves the
             // matching field null.
             if (databaseIndexStorageLocation != null && !databaseIndexStorageLocation.isEmpty() )
                 addNodeElement(domManifest, rootElement, "DatabaseIndexStorageLocation", databaseIndexStorageLocation);
             if (databaseTableStorageLocation != null && !databaseTableStorageLocation.isEmpty() )	
                 addNodeElement(domManifest, rootElement, "DatabaseTableStorageLocation", databaseTableStorageLocation);
             if (databaseLOBStorageLocation != null && !databaseLOBStorageLocation.isEmpty() )
                 addNodeElement(domManifest, rootElement, "DatabaseLOBStorageLocation", databaseLOBStorageLocation);

             // PE Attribute WEBSVR
             Object lmmVal = peAttributes.getFieldValue("F_WebServer.8");
             if (lmmVal != null) {
                 addNodeElement(domManifest, rootElement, elPELMMWEBSVR, lmmVal.toString());
                 peLMMWebSvr = lmmVal.toString();
             }

             // PE Attribute WEBAPP
             Object defWebApp = peAttributes.getFieldValue("F_WebApp");
             if (defWebApp != null) {
                 addNodeElement(domManifest, rootElement, elPELMMWEBAPP, defWebApp.toString());
                 peLMMWebApp = defWebApp.toString();
             }

             // The site carries both DisplayName and ID, but getSiteFromDOM reads back only the
             // ID.
             Element elementSite = domManifest.createElement(elSite);
             Element elementSiteName = domManifest.createElement(elDisplayName);
             Element elementSiteID = domManifest.createElement(elID);
             elementSiteName.appendChild(domManifest.createTextNode(siteDisplayName));
             elementSiteID.appendChild(domManifest.createTextNode(siteID));
             elementSite.appendChild(elementSiteName);
             elementSite.appendChild(elementSiteID);
             rootElement.appendChild(elementSite);
             addNodeElement(domManifest, rootElement, elIntegrationType, integrationType);
             // getAddOns and getPermissions append the AddOns and Permissions containers to the
             // root as they finish. This places them after IntegrationType and before
             // DeployedSolutions.
             getAddOns(tos);
             getPermissions(tos);
             // For example, subfolders Sol1 and Sol2 give "Sol1,Sol2". A null result means none
             // were found or the folder could not be read, and is recorded as "No solutions
             // deployed".
             String solutionPrefixes = getDeployedSolutions(symbolicName, tos);
             // Either there are no deployed solutions or instead there are one or more solution prefixes
             if (solutionPrefixes == null) {
            	 addNodeElement(domManifest, rootElement, elDeployedSolutions, "No solutions deployed");
            	 deployedSolutions = "No solutions deployed";
             }
             else {
            	 addNodeElement(domManifest, rootElement, elDeployedSolutions, solutionPrefixes);
            	 deployedSolutions = solutionPrefixes;
             }
             getCmEventHandlerCodeModules(tos);
             // Case operations modules and the definition are gathered only for the P8 integration
             // type, compared ignoring case. The iLog ones are gathered for every type.
             if( IntegrationType.P8.stringValue().equalsIgnoreCase(this.integrationType) ) {
            	 // Add Case Operations Code Modules for P8
            	 this.getCaseOperationsCodeModules(tos);
            	 // Add Case Operations Component Definition for P8
            	 this.getCaseOperationsQueueDefinition(tos);
             }
             // Add iLog Operations Code Modules
             this.getiLogOperationsCodeModules(tos);
             // Add iLog Operations Queue Definition
             this.getiLogOperationsQueueDefinition(tos);
             // Now that the iLog codemodules have been collected find iLog Shared Directory from TOS if it is configured
             if( this.iLogOperationsCodeModuleFound() ) {
                 // The shared directory is looked up only when an iLog code module document was
                 // found. It is written only when a default value could be read.
                 sharedDirectory = getiLogSharedDirectory( tos );
                 if( sharedDirectory != null ) {
                     addNodeElement( domManifest, rootElement, elSharedDirectory, sharedDirectory );
                 }
             }
             // The ExternalHost section is written only for CM8, where the constructor set the
             // cache.
             if (cm8HostConfigCache != null) {
                 addCM8ExternalHost(domManifest, rootElement, cm8HostConfigCache);
             }
             
             if( bpmHelper != null ) {
                 addBPMExternalHost(domManifest, rootElement, bpmHelper);
             }
             
             // Isolated regions and PE connection points
             addPEInfo(domManifest, rootElement, tos);
             
             // Event export object stores
             addExportEventObjectStore(domManifest, rootElement, tos);

        }
        catch(ParserConfigurationException e) {
            // A ParserConfigurationException is wrapped in Exception. Anything else is logged and
            // rethrown unchanged.
            CaseMgmtLogger.error(logger, e.getLocalizedMessage(), e);

            throw new Exception(e);
        }
        catch(Exception ex) {
            CaseMgmtLogger.error(logger, ex.getLocalizedMessage(), ex);

            throw ex;
        }
    }
    
    /**
     * Add a new child element with the specified name and content to the given element
     * 
     * @param xmlDoc Document
     * @param parent Element
     * @param elementName String
     * @param elementText String
     */
    private void addNodeElement( Document xmlDoc, Element parent, String elementName, String elementText )
    {
    	// A null value still produces the element, with empty text. Reading the manifest back then
    	// yields "" rather than null for that field.
    	if( elementText == null) {
    		elementText = "";
    	}
    	Element element = xmlDoc.createElement( elementName );
    	element.appendChild( xmlDoc.createTextNode( elementText ) );
    	parent.appendChild( element );
    }
    
    /**
     * Add an External Host section for CM8
     * 
     * @param xmlDoc Document
     * @param parentElement Element
     * @param cm8HostConfigCache CM8HostConfigCache
     */
    private void addCM8ExternalHost( Document xmlDoc, Element parentElement, CM8HostConfigurationCallCache cm8HostConfigCache )
    {
    	Element elExternalHost = xmlDoc.createElement( nodeExternalHost );  // add new ExternalHost
    	
    	// Each value is kept in its field as well as written, so the getters work on this path
    	// without parsing the DOM back.
    	this.hostName = cm8HostConfigCache.getHostName();
    	addNodeElement(xmlDoc, elExternalHost, elHostName, this.hostName );
    	
    	this.portNumber = Integer.toString( cm8HostConfigCache.getPortNumber() );
    	addNodeElement(xmlDoc, elExternalHost, elPortNumber, this.portNumber);

        this.libraryName = cm8HostConfigCache.getLibraryName();
        addNodeElement(xmlDoc, elExternalHost, elLibraryName, this.libraryName);

        this.libraryConnectionName = cm8HostConfigCache.getLibraryConnectionName();
        addNodeElement(xmlDoc, elExternalHost, elLibraryConnectionName, this.libraryConnectionName);

        this.schemaName = cm8HostConfigCache.getSchemaName();
        addNodeElement(xmlDoc, elExternalHost, elSchemaName, this.schemaName);

        this.userName1 = cm8HostConfigCache.getUserName1();
        addNodeElement(xmlDoc, elExternalHost, elUserName1, this.userName1);

        this.userPassword1 = cm8HostConfigCache.getUserAuth1();
        addNodeElement(xmlDoc, elExternalHost, elUserPassword1, this.userPassword1);

        this.userPasswordDateTime1 = cm8HostConfigCache.getUserDate1();
        addNodeElement(xmlDoc, elExternalHost, elUserPasswordDateTime1, this.userPasswordDateTime1);
        
        // The key bytes are stored as the text produced by asciiKeyByteArray. getUserX1 turns that
        // text back into bytes with deASCIIKeyString.
        this.userX1 = ExternalHostHelper.asciiKeyByteArray(cm8HostConfigCache.getUserX1());
        addNodeElement(xmlDoc, elExternalHost, elUserX1, this.userX1);


        this.userName2 = cm8HostConfigCache.getUserName2();
        addNodeElement(xmlDoc, elExternalHost, elUserName2, this.userName2);

        this.userPassword2 = cm8HostConfigCache.getUserAuth2();
        addNodeElement(xmlDoc, elExternalHost, elUserPassword2, this.userPassword2);

        this.userPasswordDateTime2 = cm8HostConfigCache.getUserDate2();
        addNodeElement(xmlDoc, elExternalHost, elUserPasswordDateTime2, this.userPasswordDateTime2);

        this.userX2 = ExternalHostHelper.asciiKeyByteArray(cm8HostConfigCache.getUserX2());
        addNodeElement(xmlDoc, elExternalHost, elUserX2, this.userX2);


        this.dbConnType = cm8HostConfigCache.getDBConnType();
        addNodeElement(xmlDoc, elExternalHost, elDBConnType, this.dbConnType);

        this.jdbcDriver = cm8HostConfigCache.getJDBCDriver();
        addNodeElement(xmlDoc, elExternalHost, elJDBCDriver, this.jdbcDriver);

        this.jdbcURL = cm8HostConfigCache.getJDBCUrl();
        addNodeElement(xmlDoc, elExternalHost, elJDBCURL, this.jdbcURL);

        this.dbUserName1 = cm8HostConfigCache.getDBUserName1();
        addNodeElement(xmlDoc, elExternalHost, elDBUserName1, this.dbUserName1);

        this.dbUserPassword1 = cm8HostConfigCache.getDBUserAuth1();
        addNodeElement(xmlDoc, elExternalHost, elDBUserPassword1, this.dbUserPassword1);


        this.dbUserName2 = cm8HostConfigCache.getDBUserName2();
        addNodeElement(xmlDoc, elExternalHost, elDBUserName2, this.dbUserName2);

        this.dbUserPassword2 = cm8HostConfigCache.getDBUserAuth2();
        addNodeElement(xmlDoc, elExternalHost, elDBUserPassword2, this.dbUserPassword2);

        // Add the CM8 Item Types
        if (this.cm8ItemTypes != null) {
        	// One element is written per entry, named ItemType0, ItemType1 and so on. The section
        	// is omitted when cm8ItemTypes is null.
        	Element elItemTypes = xmlDoc.createElement(elCM8ItemTypes);
        	Integer i = 0;
        	while (i < this.cm8ItemTypes.length) {
        		String nodeName = "ItemType" + i.toString();
            	addNodeElement(xmlDoc,elItemTypes, nodeName, cm8ItemTypes[i.intValue()]);
        		i += 1;
        	}
        	elExternalHost.appendChild(elItemTypes);
        }
        
        parentElement.appendChild(elExternalHost);

    }
    
    /**
     * Add PEConnectionPoints and IsolatedRegions
     * 
     * @param xmlDoc Document
     * @param parentElement Element
     * @param tos ObjectStore
     */
    private void addPEInfo(Document xmlDoc, Element parentElement, ObjectStore tos)
    {        	
    	Element elIsolatedRegions = xmlDoc.createElement( nodeIsolatedRegions);
    	Element elPEConnPoints = xmlDoc.createElement( nodePEConnPoints );
    	
    	String nodeName;
    	Integer i = 0, j = 0;
    	
    	IsolatedRegionSet irSet = tos.get_IsolatedRegions();
    	Iterator<IsolatedRegion> it = irSet.iterator();
    	while (it.hasNext()) {
    		IsolatedRegion ir = it.next();
    		nodeName = "Region" + i.toString();
    		i++;
    		
    		Element elIR = xmlDoc.createElement(nodeName);
    		// The display name is written only when set. The other region fields are always
    		// written.
    		if (ir.get_DisplayName() != null)
    			addNodeElement(xmlDoc, elIR, elDisplayName, ir.get_DisplayName());
    		addNodeElement(xmlDoc, elIR, "IsolatedRegionNumber", ir.get_IsolatedRegionNumber().toString());
    		addNodeElement(xmlDoc, elIR, elID, ir.get_Id().toString());
    		addNodeElement(xmlDoc, elIR, "DatabaseConnection", ir.get_DatabaseConnection().get_DisplayName());
    		addNodeElement(xmlDoc, elIR, "DatabaseSchemaName", ir.get_DatabaseSchemaName());
    		addNodeElement(xmlDoc, elIR, "ObjectStore", ir.get_ObjectStore().get_DisplayName());
    		
    		try {
            	// As for the object store, any Throwable while reading the flag leaves it out. A
            	// null flag is also left out.
            	Boolean forceCaseInsensitiveSearch = ir.get_ForceCaseInsensitiveSearch();
            	if (forceCaseInsensitiveSearch != null) {
            		addNodeElement(xmlDoc, elIR, "ForceCaseInsensitiveSearch", 
        				Boolean.toString(forceCaseInsensitiveSearch.booleanValue()) );
            	}
            }
            catch ( Throwable t ) {}
    		
    		elIsolatedRegions.appendChild( elIR );
    		
    		
       		// Add the PE Connection points which belong to the current IR
    		PEConnectionPointSet cpSet = ir.get_PEConnectionPoints();
    		Iterator<PEConnectionPoint> it2 = cpSet.iterator();
    		while (it2.hasNext()) {
    			PEConnectionPoint cp = it2.next();
    			// j is not reset for each region. Connection points are numbered Point0, Point1
    			// and so on in one sequence across all regions. This matches the single counter in
    			// getPEConnectionPointsFromDOM.
    			nodeName = "Point" + j.toString();
    			j++;
    			
    			Element elCP = xmlDoc.createElement(nodeName);
    			VWRDBObjectDefinition[] rdbObjDefs = null;
    			
    			addNodeElement(xmlDoc, elCP, elID, cp.get_Id().toString());
    			addNodeElement(xmlDoc, elCP, "IsolatedRegion", cp.get_IsolatedRegion().get_IsolatedRegionNumber().toString());
    			
    			// RDB object definitions are fetched only for a named point. They come through a
    			// VW session opened by that name with the ceURI saved in the constructor.
    			if (cp.get_Name() != null) {
					addNodeElement(xmlDoc, elCP, "Name", cp.get_Name());

					VWSession vwSession = CaseMgmtContext.get().getVWSessionCache().getVWSession(this.ceURI, cp.get_Name());
					VWRegionAdministration vwRAdmin = vwSession.fetchRegionAdministration();
					// Get the RDB Object Definitions for the PE Connection Point
					rdbObjDefs = vwRAdmin.getRDBObjectDefinitions();
				}			
				if (cp.get_DescriptiveText() != null)
					addNodeElement(xmlDoc, elCP, elDescriptiveText, cp.get_DescriptiveText());
    				
    			// Add the RDB Object Definitions
    			if (rdbObjDefs != null && rdbObjDefs.length > 0) {
    				// The RDBObjectDefinitions element is written only when definitions exist, so
    				// the reader leaves the point's array null otherwise. ObjDef numbering
    				// restarts at 0 for each connection point.
    				Integer k = 0;
    				Element elRDBObjDefs = xmlDoc.createElement("RDBObjectDefinitions");
    				for(VWRDBObjectDefinition objDef : rdbObjDefs ) {
    					String objDefName = "ObjDef" + k.toString();
    					k++;
    					Element elObjDef = xmlDoc.createElement(objDefName);
    					addNodeElement(xmlDoc, elObjDef, "ObjectRoot", objDef.getObjectRoot());
    					if (objDef.getType() != null)
    						addNodeElement(xmlDoc, elObjDef, "Type", objDef.getType());
    					if (objDef.getLogicalTableName() != null)
    						addNodeElement(xmlDoc, elObjDef, "LogicalTableName", objDef.getLogicalTableName());
    					if (objDef.getLogicalIndexName() != null)
    						addNodeElement(xmlDoc, elObjDef, "LogicalIndexName", objDef.getLogicalIndexName());
    					addNodeElement(xmlDoc, elObjDef, "Location", objDef.getLocation());						    							    					
    					elRDBObjDefs.appendChild(elObjDef);
    				}
    				elCP.appendChild(elRDBObjDefs);
    			}
    				
    			elPEConnPoints.appendChild(elCP);
    		}
    	}
    	
    	// Both containers are appended even when there are no regions or points.
    	parentElement.appendChild(elIsolatedRegions);
    	parentElement.appendChild(elPEConnPoints);

    	// The lists are filled by parsing back the elements just built. The in-memory region and
    	// connection point lists then hold exactly what the manifest text holds, with the same
    	// Region0 and Point0 naming the parsers expect. These parsers append to the lists without
    	// clearing them first.
    	getIsolatedRegionsFromDOM(elIsolatedRegions);
    	getPEConnectionPointsFromDOM(elPEConnPoints);
    	
    }
    
    
    /**
     * Add Event Export Object Store info
     * 
     * @param xmlDoc Document
     * @param parentElement Element
     * @param tos ObjectStore
     */
    private void addExportEventObjectStore(Document xmlDoc, Element parentElement, ObjectStore tos)
    {        	
    	Element elEEOSs = null;
    	Integer i = 0;
    	
    	Domain domain = tos.get_Domain();
    	CmDatabaseConnectionSet cdcs = domain.get_DatabaseConnections();
    	Iterator<CmDatabaseConnection> it = cdcs.iterator();
    	while( it.hasNext() ) {
    	    CmDatabaseConnection dc = it.next();
    	    CmEventExportStoreSet ess = dc.get_EventExportStores();
    	    Iterator<CmEventExportStore> it2 = ess.iterator();
    	    while(it2.hasNext()) {
    	        CmEventExportStore es = it2.next();
    	        ObjectStore ob = es.get_SourceObjectStore();
    	        
    	        // Export stores are matched to this object store by exact, case-sensitive symbolic
    	        // name. Every database connection of the domain is searched.
    	        if (ob.get_SymbolicName().equals(tos.get_SymbolicName())) {
    	            // The wrapper element is created only on the first match. With no matching
    	            // stores there is no EventExportObjectStores element, and listEEOSs stays
    	            // null.
    	            if (elEEOSs == null)
    	                elEEOSs = xmlDoc.createElement("EventExportObjectStores");
        	        String nodeName = "EEOS" + i.toString();
        	        i++;
        	        
        	        Element elEEOS = xmlDoc.createElement(nodeName);
        	        addNodeElement(xmlDoc, elEEOS, "EventExportStoreId", es.get_Id().toString());
        	        addNodeElement(xmlDoc, elEEOS, "SchemaName", es.get_DatabaseSchemaName());
        	        addNodeElement(xmlDoc, elEEOS, "DisplayName", es.get_DisplayName());
        	        String eesDescText = es.get_DescriptiveText();
        	        if( eesDescText == null ) {
        	        	eesDescText = "";
        	        }
        	        addNodeElement(xmlDoc, elEEOS, "DescriptiveText", eesDescText);
        	        addNodeElement(xmlDoc, elEEOS, "DBConnectionName", es.get_DatabaseConnection().get_DisplayName());
        	        addNodeElement(xmlDoc, elEEOS, "JNDIDA", es.get_DatabaseConnection().get_JNDIDataSource());
        	        addNodeElement(xmlDoc, elEEOS, "JNDIXADA", es.get_DatabaseConnection().get_JNDIXADataSource());
				// The exporter type is written as its integer value.
				// getEventExportObjectStoresFromDOM turns it back into a type with
				// getInstanceFromInt.
				addNodeElement(xmlDoc, elEEOS, "exporterType", Integer.toString(es.get_ExporterType().getValue()));
				addNodeElement(xmlDoc, elEEOS, "PEDBSchemaName", es.get_SourceDatabaseSchemaName());
				addNodeElement(xmlDoc, elEEOS, "PEDBConnectionName", es.get_SourceDatabaseConnection().get_DisplayName());
        	        
        	        elEEOSs.appendChild(elEEOS);
    	        } 
    	    }
    	}
    	
    	if (elEEOSs != null) {
			parentElement.appendChild(elEEOSs);
	    	// Parsing back the written element makes listEEOSs match the manifest text, using the
	    	// same EEOS0, EEOS1 numbering.
	    	getEventExportObjectStoresFromDOM(elEEOSs);
    	}
    	
    }
    
    /**
     * Add an External Host section for IBM BPM
     * 
     * @param xmlDoc Document
     * @param parentElement Element
     * @param bpmHelper IBMBPMHostHelper
     */
    private void addBPMExternalHost(Document xmlDoc, Element parentElement, IBMBPMHostHelper bpmHelper)
    {
        Element elBPMExternalHost = xmlDoc.createElement(nodeIBMBPMHost);  // add new ExternalHost
        
        // The BPM values are kept in their fields as well as written, so the getters work on the
        // store path.
        ibmbpmHostName = bpmHelper.hostName;
        addNodeElement(xmlDoc, elBPMExternalHost, bpmHostName, ibmbpmHostName );
        
        ibmbpmPortNumber = bpmHelper.portNum;
        addNodeElement(xmlDoc, elBPMExternalHost, bpmPortNumber, ibmbpmPortNumber);

        ibmbpmCallbackHostName = bpmHelper.callbackHostName;
        addNodeElement(xmlDoc, elBPMExternalHost, bpmCallbackHostName, ibmbpmCallbackHostName);

        ibmbpmCallbackPortNumber = bpmHelper.callbackPortNum;
        addNodeElement(xmlDoc, elBPMExternalHost, bpmCallbackPortNumber, ibmbpmCallbackPortNumber);

        ibmbpmUserName1 = bpmHelper.userName1;
        addNodeElement(xmlDoc, elBPMExternalHost, bpmUserName1, ibmbpmUserName1);

        ibmbpmUserPassword1 = bpmHelper.userAuth1;
        addNodeElement(xmlDoc, elBPMExternalHost, bpmUserPassword1, ibmbpmUserPassword1);

        ibmbpmUserPasswordDateTime1 = bpmHelper.userDate1;
        addNodeElement(xmlDoc, elBPMExternalHost, bpmUserPasswordDateTime1, ibmbpmUserPasswordDateTime1);

        ibmbpmUserX1 = bpmHelper.getUserX1();
        addNodeElement(xmlDoc, elBPMExternalHost, bpmUserX1, ibmbpmUserX1);


        ibmbpmUserName2 = bpmHelper.userName2;
        addNodeElement(xmlDoc, elBPMExternalHost, bpmUserName2, ibmbpmUserName2);

        ibmbpmUserPassword2 = bpmHelper.userAuth2;
        addNodeElement(xmlDoc, elBPMExternalHost, bpmUserPassword2, ibmbpmUserPassword2);

        ibmbpmUserPasswordDateTime2 = bpmHelper.userDate2;
        addNodeElement(xmlDoc, elBPMExternalHost, bpmUserPasswordDateTime2, ibmbpmUserPasswordDateTime2);

        ibmbpmUserX2 = bpmHelper.getUserX2();
        addNodeElement(xmlDoc, elBPMExternalHost, bpmUserX2, ibmbpmUserX2);

        ibmbpmUseSecuredProtocol = bpmHelper.useSecuredProtocol;
        addNodeElement(xmlDoc, elBPMExternalHost, bpmUseSecuredProtocol, (ibmbpmUseSecuredProtocol ? "1" : "0") );

        parentElement.appendChild(elBPMExternalHost);

    }

    /**
     * Returns XML Manifest file as a String Buffer. Used to display the output to 
     * a user or to write to a file.
     *
     * @return manifest StringBuffer
     * @exception Exception
     */
    public StringBuffer getManifestAsStringBuffer() throws Exception {
    	StringBuffer manifest = null;
    	
        // This returns null when no DOM exists, such as after the file constructor when
        // readManifest has not been called.
        if (domManifest != null) {
            Transformer transformer;
            try {
            	try {
					// Some TransformerFactory implementations reject the indent-number attribute
					// with IllegalArgumentException. The catch then repeats the whole transform,
					// using the indent-amount output property instead.
					TransformerFactory transformerFactory =
							TransformerFactory.newInstance();

					// not supported by every implementation; fall back below if rejected
					transformerFactory.setAttribute("indent-number", 2);

					// Set up the transformer to do the identity transformation
					transformer = transformerFactory.newTransformer();
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");

					DOMSource source = new DOMSource(domManifest);

					ByteArrayOutputStream os = new ByteArrayOutputStream();
					StreamResult result = new StreamResult(os);

					transformer.transform(source, result);

					manifest = new StringBuffer(os.toString());

				} catch (IllegalArgumentException iae) {
					// indent through the output property instead
					TransformerFactory transformerFactory =
					TransformerFactory.newInstance();
					transformer = transformerFactory.newTransformer();
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");
					transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(2));
					DOMSource source = new DOMSource(domManifest);
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					StreamResult result = new StreamResult(os);
					transformer.transform(source, result);
					manifest = new StringBuffer(os.toString());
				}
            }
            catch(TransformerConfigurationException e) {
                // The checked configuration exception is wrapped in a plain Exception. Other
                // exceptions are rethrown unchanged.
                throw new Exception(e);
            }
            catch(Exception ex) {
                throw ex;
            }
       }

        return manifest;
    }
    
    /**
     * Returns the names of all deployed solution folders, if any
     * 
     * @return String - comma separated folder names, or null if none
     */
    private String  getDeployedSolutions(String tosName, ObjectStore os) {
    	String solutions = null;
    	
		
		// Any failure, including a missing Solution Deployments folder, is swallowed. It is
		// treated as no deployed solutions.
		try {
			// Find all the deployment folders currently having been filed
			// No sense in continuing from here if the deployment folder doesn't exist
			Folder deploymentFolder = (Folder) os.fetchObject("Folder", "/IBM Case Manager/Solution Deployments", null);
			// If there are no deployed solutions then return -- no use continuing from here
			FolderSet fset = deploymentFolder.get_SubFolders();
			// An empty folder set also ends with solutions still null.
			if(fset == null ) {
				return null;
			}
			Iterator<Folder> it = fset.iterator();
			Folder subFolder = null;
			while(it.hasNext())	 {
				subFolder = it.next();
				// append the name of each deployment sub folder
				try {
					if(solutions == null) {
						solutions = subFolder.get_FolderName();
					}
					else {
						solutions = solutions + "," + subFolder.get_FolderName();
					}
	            }
					
	            catch (Exception e) {
	            	// A subfolder whose name cannot be read is left out of the list.
	            	continue;
	            }
			}
		}
		catch (Exception e){
		}
		
		return solutions;
    }
}
