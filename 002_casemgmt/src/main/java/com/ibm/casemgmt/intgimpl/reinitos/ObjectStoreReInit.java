/*
 * Rebuilds a development target object store from scratch and records each step in a status
 * document kept in the design object store. execute is the entry point: it starts a keep-alive
 * worker that keeps touching the reinit folder, runs reinitObjectStore, then restores region data,
 * transfers component definition files and, for CM8, runs the solution reset. reinitObjectStore
 * chooses between recreating from the live target store, which first backs up its code modules and
 * writes a fresh manifest, and restoring from a manifest saved by an earlier run; it then calls
 * recreateObjectStore. recreateObjectStore deletes the old store and builds a new one with the
 * same id, regions, connection points, event export stores, add-ons, folders, code modules and
 * subscriptions. The instance fields carry manifests, design-store documents and flags between
 * these stages, so the methods rely on being called in that order on one instance.
 */
package com.ibm.casemgmt.intgimpl.reinitos;

import com.filenet.api.admin.AddOn;
import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.CmDatabaseConnection;
import com.filenet.api.admin.CmEventExportStore;
import com.filenet.api.admin.CodeModule;
import com.filenet.api.admin.ColumnDefinition;
import com.filenet.api.admin.IsolatedRegion;
import com.filenet.api.admin.PEConnectionPoint;
import com.filenet.api.admin.PropertyDefinition;
import com.filenet.api.admin.Site;
import com.filenet.api.admin.TableDefinition;
import com.filenet.api.collection.CmDatabaseConnectionSet;
import com.filenet.api.collection.CmEventExportStoreSet;
import com.filenet.api.collection.ColumnDefinitionList;
import com.filenet.api.collection.ContentElementList;
import com.filenet.api.collection.DocumentSet;
import com.filenet.api.collection.IdList;
import com.filenet.api.collection.IsolatedRegionSet;
import com.filenet.api.collection.PEConnectionPointSet;
import com.filenet.api.collection.PropertyDefinitionList;
import com.filenet.api.constants.AuditLevel;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.EventExporterType;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.constants.ReservationType;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.VersionSeries;
import com.filenet.api.events.CmChangePreprocessorAction;
import com.filenet.api.events.CustomEvent;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.property.Properties;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.util.Id;
import com.filenet.api.util.UserContext;
import com.ibm.casemgmt.api.admin.ConnectionDefinition;
import com.ibm.casemgmt.api.constants.IntegrationType;
import com.ibm.casemgmt.api.constants.TargetEnvironmentType;
import com.ibm.casemgmt.api.context.CaseMgmtContext;
import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.BackgroundWorkDispatcher;
import com.ibm.casemgmt.intgimpl.BackgroundWorker;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.CEObject;
import com.ibm.casemgmt.intgimpl.ContentElementHelper;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.callcache.ConnectionDefinitionCallCache;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;
import com.ibm.casemgmt.intgimpl.targetos.SolutionDeploymentFolder;
import com.ibm.casemgmt.intgimpl.targetos.TargetOSConfig;

import filenet.vw.api.VWRegionAdministration;
import filenet.vw.api.VWSession;
import filenet.vw.server.rpc.carpc.CASession;
import filenet.vw.server.rpc.chrpc.CHSession;
import filenet.vw.server.rpc.chrpc.CHStoreInitStruct;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.security.auth.Subject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ObjectStoreReInit {
	
	/**
	 * Domain used to create the new store, its isolated regions and connection points, to fetch
	 * add-ons and sites, and to match database connections by display name.
	 */
	private Domain domain = null;
	private final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");
	/**
	 * The design store holds the reinit folder and every status, manifest and backup document;
	 * devObjectStore is the target, may be null, and is replaced by the newly created store once
	 * recreateObjectStore returns one.
	 */
	private ObjectStore designObjectStore = null;
	private ObjectStore devObjectStore = null;
	/**
	 * Folder in the design store where documents are looked up by name; keepAlive also re-saves it
	 * so that canReinit can tell from its DateLastModified that a run is active.
	 */
	private Folder reinitFolder = null;
	/**
	 * Holds the checked-out reservation of the DevEnvReinitStatus document, not the document
	 * itself; the status logger writes to it and it is passed to the backup and restore steps.
	 */
	private Document statusDoc = null;  

	/**
	 * Documents in the reinit folder, set by getManifestAndCodeModuleDocs and replaced by released
	 * versions in the backup methods; whether each is null later decides which restore, rule-reset
	 * and transfer steps run, e.g. a null codeModulesiLogOperationsDoc skips the rule reset, the
	 * iLog restore and the iLog file transfer.
	 */
	private Document manifestDoc = null;  
	private Document codeModulesCmEventHandlerDoc = null;
	private Document codeModulesCaseOperationsDoc = null;
	private Document caseOperationsComponentQueueDoc = null;
	private Document codeModulesiLogOperationsDoc = null;
	private Document iLogOperationsComponentQueueDoc = null;

	/**
	 * Starts true and is cleared only by getManifestAndCodeModuleDocs when a saved document exists
	 * but its first content element has no content stream; the restore-from-manifest checks in
	 * reinitObjectStore need it to stay true.
	 */
	private boolean savedCodeModulesFound = true;
	/**
	 * Decided in reinitObjectStore from the previous status document and read again by execute to
	 * pick savedManifest over inMemoryManifest.
	 */
	private boolean restoreFromManifest = false;
	/**
	 * Stays P8 unless the manifest reports CM8; P8 enables the case operations documents and
	 * transfers, CM8 enables the custom object creation and the solution reset.
	 */
	private IntegrationType integrationType = IntegrationType.P8;
	private boolean isIBMBPMEnabled = false;
	/**
	 * execute always creates a new status logger before calling reinitObjectStore, which adopts
	 * its own argument only when this field is still null.
	 */
	private ObjectStoreReinitStatus osriStatus = null;
	/**
	 * Assigned in recreateObjectStore for the newly created store;
	 * createAtosEventActionsAndSubscriptions and the component file updates in execute use it, so
	 * it is null before a store was recreated.
	 */
	private TargetOSConfig TOSConfig = null;
	/**
	 * Both helpers are created lazily on first use and then reused.
	 */
	private CM8ReInitialization cm8reinit = null;
	private OneBPMReInitialization OneBPMreinit = null;
	/**
	 * Only one of these is filled per run: inMemoryManifest when recreating from the live store,
	 * savedManifest when restoring from the design store.
	 */
	private ObjectStoreManifest inMemoryManifest = null;
	private ObjectStoreManifest savedManifest = null;
	/**
	 * When this code appears in the text of an exception caught by reinitObjectStore, the run is
	 * still marked as succeeded.
	 */
	private final String ERROR_NO_FDM_DATAFILES = "FNRPA0142E"; 
	private final String magicProp = "{a375b12e-27cb-4279-86a6-e59f63b3f27f}"; 
	/**
	 * Set only at the end of the try block in reinitObjectStore or by the error-code case in its
	 * catch; execute runs the region and component steps only when it is true.
	 */
	private boolean reinitSucceeded = false;
	/**
	 * Set by startKeepAliveWorker once the worker has been dispatched; null before that, which the
	 * checks and the stop calls test for.
	 */
	private KeepAliveWorker keepAliveWorker;
	
	/**
	 * Returns the current target store, which after a successful recreation is the new store, not
	 * the one passed to the constructor.
	 */
	public ObjectStore getDevEnvObjectStore() {
		return devObjectStore;
	}
	
	  /**
	   * No argument is checked here; a null devObjectStore is allowed and makes reinitObjectStore
	   * restore from the saved manifest whenever a status document already exists.
	   */
	  public ObjectStoreReInit(Domain p8domain, ObjectStore designObjStore, ObjectStore devObjectStore, Folder reinitFolder) {
		  this.domain = p8domain;
		  this.designObjectStore = designObjStore;
		  this.devObjectStore = devObjectStore;
		  this.reinitFolder = reinitFolder;
	  }
	  
	  /**
	   * Returns true as soon as one initiated deployment on the target store reports an active
	   * activity, false for an empty list.
	   */
	  public static boolean isSolutionDeploymentActive(ObjectStoreReference targetOS) {
		  boolean active = false;
		  List<SolutionDeploymentFolder> list = SolutionDeploymentFolder.findInitiatedDeployments(targetOS); 
		  Iterator<SolutionDeploymentFolder> it = list.iterator(); 
		  // The loop stops after the first active deployment, but a warning is logged for every
		  // deployment visited; for [A inactive, B active, C] it logs A and B, returns true and
		  // never checks C.
		  while (it.hasNext()&&active!=true)
		  {
			  SolutionDeploymentFolder f = it.next(); 
			  active = f.checkActiveActivity();
			  CaseMgmtLogger.warn(LogFactory.getLog("com.ibm.casemgmt.api"),"Active solution deployment: " + f.getSolutionName());
		  }
		  return active;
	  }

		/**
		 * Does the object store part of a run and reports failure only through the status log and
		 * reinitSucceeded, never by throwing; returns the status reservation, or null when the
		 * connection definition is empty or the run failed before the status document was checked
		 * out.
		 */
		public Document reinitObjectStore(String connectionDefinition, ObjectStoreReinitStatus status, String ceURI) {
			
			//If no connection definition was given then get out.
			if (connectionDefinition.length()==0) {
				// An empty connection definition ends the call before any status entry is written.
				return null;
			}
			
			//if necessary create the status logger
			if (osriStatus == null) {
				// When called from execute, status is the same logger that execute just stored in
				// osriStatus.
				osriStatus = status;
			}		
			
			try {
				
				//retrieve (create, if necessary) the reinit status document
				osriStatus.getReinitObjectStoreStatus(true);
				// A null status document means no earlier run left one, so a new one is created
				// and the only possible path is recreating from the live target store.
				Document doc = osriStatus.getStatusDoc();
				if (doc == null) {
					doc = createDocObject(new ObjectStoreReference(designObjectStore), reinitFolder, "DevEnvReinitStatus", "Document");
					restoreFromManifest = false;
				} else {
					// Restores from the saved manifest when the last run did not succeed or no
					// target store exists, since the live store cannot then be trusted or read.
					if (osriStatus.reinitSucceeded() == false || devObjectStore == null) {
						restoreFromManifest = true;
						osriStatus.logStatusCode(0, "TOS not found. Restore from manifest", null);
						}
					else {
						restoreFromManifest = false;
					}
					
				}	
				
				
				// From here on, a stopped keep-alive worker aborts the run with an exception that
				// the catch below turns into a status entry.
				checkKeepAliveWorkerEarlyTermination();

				// All later status entries go into an exclusive reservation of the status
				// document; if a previous run left it reserved, that reservation is checked in as
				// a major version first and the document is fetched again, so that checking out
				// does not fail on an existing reservation.
				if (doc.get_IsReserved() == false) {
					doc.checkout(ReservationType.EXCLUSIVE, null, null, null);
					doc.save(RefreshMode.REFRESH);
					statusDoc = (Document)doc.get_Reservation();
				} else {
					Document docRes = (Document)doc.get_Reservation();
					docRes.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
					docRes.save(RefreshMode.REFRESH);
					doc = CEObject.getDocument(new ObjectStoreReference(designObjectStore), reinitFolder, "DevEnvReinitStatus");
					doc.checkout(ReservationType.EXCLUSIVE, null, null, null);
					doc.save(RefreshMode.REFRESH);
					statusDoc = (Document)doc.get_Reservation();
				}
				// From this point the status logger writes into the reservation, so the started
				// entry is the first one that is persisted in it.
				osriStatus.setStatusDoc(statusDoc);
				osriStatus.logStatusCode(0, "A0400I.REINIT_STARTED", null);
				
				//Check for in memory manifest, otherwise if it exists, retrieve the manifest and code modules documents out of storage
				//Get the saved copy, if any, from DOS
				if (restoreFromManifest) {
					CaseMgmtLogger.info(logger, "Restoring from DOS manifest");
					// An empty manifest not bound to a store, to be filled from the XML saved in
					// the design store.
					savedManifest = new ObjectStoreManifest(null, true, osriStatus,null,null,null);
					checkKeepAliveWorkerEarlyTermination();
					// getManifestAndCodeModuleDocs must run first because getSavedManifest reads
					// the manifestDoc field that it sets; integrationType still has its previous
					// value during this call, since it is only taken from the saved manifest
					// afterwards.
					getManifestAndCodeModuleDocs(new ObjectStoreReference(designObjectStore), reinitFolder, savedManifest);
					getSavedManifest(new ObjectStoreReference(designObjectStore), reinitFolder,savedManifest);
					// The type string is compared ignoring case; a value matching neither P8 nor
					// CM8 leaves integrationType as it was.
					if (savedManifest.getIntegrationType().compareToIgnoreCase(IntegrationType.P8.stringValue()) ==0) {
						integrationType = IntegrationType.P8;
					}
					else if (savedManifest.getIntegrationType().compareToIgnoreCase(IntegrationType.CM8.stringValue()) ==0) {
						integrationType = IntegrationType.CM8;
					}
					isIBMBPMEnabled = savedManifest.isIBMBPMenabled();
					
				} else {
					CaseMgmtLogger.info(logger, "Recreate from current TOS");
					// Built from the live target store; unlike the saved one, it must be complete
					// or the run fails with a missing-properties error.
					inMemoryManifest = new ObjectStoreManifest(devObjectStore, false, osriStatus,designObjectStore,ceURI,connectionDefinition);
					if (inMemoryManifest.getIntegrationType().compareToIgnoreCase(IntegrationType.P8.stringValue()) ==0) {
						integrationType = IntegrationType.P8;
					}
					else if (inMemoryManifest.getIntegrationType().compareToIgnoreCase(IntegrationType.CM8.stringValue()) ==0) {
						integrationType = IntegrationType.CM8;
					}
					checkKeepAliveWorkerEarlyTermination();
					// integrationType is already set from the live manifest here, so P8 stores
					// have their case operations documents looked up.
					getManifestAndCodeModuleDocs(new ObjectStoreReference(designObjectStore), reinitFolder, inMemoryManifest);
					isIBMBPMEnabled = inMemoryManifest.isIBMBPMenabled();
					
					//if manifest does not contain all the necessary properties - fail the re-init
					if (inMemoryManifest.haveCompleteManifest() == false) {
						String code = "A0402E.REINIT_MANIFEST_MISSING_PROPERTIES";
						osriStatus.logStatusCode(2, code, null);
						throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(code);
					}
				}
				
				osriStatus.logStatusCode(0, "A0401I.REINIT_RETRIEVE_MANIFEST", null);
			
				//If we have the saved manifest and associated code modules/component file then we are doing a restore from manifest
				if (restoreFromManifest == true && savedManifest != null && savedManifest.haveManifest() && savedCodeModulesFound) {
					
					// These checks run only when restoring with a manifest that exists and whose
					// saved code modules were found; otherwise they are skipped and the flag keeps
					// its value.
					if (savedManifest.haveCompleteManifest() == false) {
						String code = "A0402E.REINIT_MANIFEST_MISSING_PROPERTIES";
						osriStatus.logStatusCode(2, code, null);
						throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(code);
					}
					
					// verify the manifest id matches the target object store id
					String manifestId = savedManifest.getOSID().toUpperCase(); 
					if (devObjectStore !=  null) {
						String tosId = devObjectStore.get_Id().toString().toUpperCase();
						if (manifestId.compareTo(tosId) != 0) {
							String code = "A0453E.REINIT_INVALID_MANIFEST_GUID";
							osriStatus.logStatusCode(2, code, "Manifest ID: " + manifestId + ", Target Object Store ID: " + tosId);
							throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(code, manifestId, tosId);
						}
					}
					
					// A manifest reported as the 5.0 version clears the restore flag before
					// recreateObjectStore is called.
					if (savedManifest.isManifest50Version() == true) {
						restoreFromManifest = false;
					} 
				}
				
				checkKeepAliveWorkerEarlyTermination();
			
				//attempt to recreate the object store
				ObjectStore objStore = recreateObjectStore( designObjectStore,devObjectStore, reinitFolder, restoreFromManifest, integrationType, isIBMBPMEnabled, ceURI);
				
				// recreateObjectStore throws on failure, so a null result is only logged and
				// devObjectStore is left unchanged.
				if (objStore == null) {
					CaseMgmtException e = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0428E.REINIT_FAILED");
					CaseMgmtLogger.error(logger, e.getLocalizedMessage());
				} else {
					devObjectStore = objStore;
				}

				checkKeepAliveWorkerEarlyTermination();
				
				//Import the dataset into the re-initialized object store
				Document dataSetDoc = CEObject.getDocument(new ObjectStoreReference(designObjectStore), reinitFolder, "DeployDataset");
				if (dataSetDoc != null) {
					ImportDataset ids = new ImportDataset(devObjectStore, osriStatus);
					ids.importDataset(new ObjectStoreReference(designObjectStore), dataSetDoc, statusDoc);
					if (ids.isDataSetPresent()==false) {
						osriStatus.logStatusCode(0, "A0403I.REINIT_IMPORT_NO_DATASET", null);
					}
				}
				
				// Reached only when every step above completed; any exception leaves the flag
				// false.
				reinitSucceeded = true;
			}
			catch (Exception e) {
				// Every exception ends here and is written to the status log with its message and
				// type instead of being rethrown.
				String cause = e.getLocalizedMessage() + "\n" + e.toString();
				osriStatus.logStatusCode(2, "A0434E.REINIT_EXCEPTION_MESSAGE", cause);
				// The data-files error code counts as success, so execute still goes on to the
				// region and component steps.
				if (cause.contains(ERROR_NO_FDM_DATAFILES)) {
					reinitSucceeded = true; 
				}
			}
			
			// The reservation stays checked out; execute checks the final outcome into it through
			// osriStatus.saveStatusDoc.
			return statusDoc;
		}

		/**
		 * Reads the saved manifest XML into manifest; it tests that DevEnvReinitManifest exists
		 * but reads the content of the manifestDoc field, so getManifestAndCodeModuleDocs must
		 * have set that field first.
		 */
		private void getSavedManifest(ObjectStoreReference dos, Folder reinitFolder, ObjectStoreManifest manifest) throws Exception 
		{
			 Document doc = CEObject.getDocument(dos, reinitFolder, "DevEnvReinitManifest");
			 if (doc != null){
			
				 //Get the manifest for reinitializing the target object store..
				 ContentElementList cel = manifestDoc.get_ContentElements();
				 Iterator<ContentTransfer> iter = cel.iterator();
					
				 //Extract complete manifest as XML from manifest document	
				 if (iter.hasNext()) {
					 // Only the first content element is read; a document without content elements
					 // leaves the manifest unfilled, and any read error propagates to
					 // reinitObjectStore.
					 ContentTransfer ctm = iter.next();
					 InputStream istream = ctm.accessContentStream();
						
					 if (istream != null) {
						try 
						{
							manifest.readManifest(istream);
						} 
						catch (Exception e) 
						{
							throw e;
						}
					 }
				 }

			 }
		}
		
		/**
		 * Finds the manifest and the saved code module and component documents in the reinit
		 * folder, failing when a required one is missing or empty, and creates any that are still
		 * needed so the backup step has documents to check out into.
		 */
		private void		 getManifestAndCodeModuleDocs(ObjectStoreReference designObjectStore, Folder reinitFolder, ObjectStoreManifest manifest) throws Exception 
		{
			
			boolean createDocs = false;
			
			// With no manifest document at all, the else branch below asks for the manifest and
			// CodeModules documents to be created.
			manifestDoc = CEObject.getDocument(designObjectStore, reinitFolder, "DevEnvReinitManifest");
			if (manifestDoc != null) {
					 
				//Get the manifest for reinitializing the target object store..
				ContentElementList cel = manifestDoc.get_ContentElements();
				Iterator<ContentTransfer> iter = cel.iterator();
				
				//Extract complete manifest as XML from manifest document	
				if (iter.hasNext()) {
					// Only the first content element of the manifest is looked at; a manifest
					// document without content elements skips every companion lookup and leaves
					// createDocs false.
					ContentTransfer ctm = iter.next();
					InputStream istream = ctm.accessContentStream();
					
					// The event handler and case operations documents are checked only when the
					// manifest content has a stream, while the iLog documents below are checked
					// whenever the manifest has a content element.
					if (istream != null) {
						
						//Get the code modules document
						codeModulesCmEventHandlerDoc = CEObject.getDocument(designObjectStore, reinitFolder, "CodeModules");
						// The CodeModules document is required once a manifest exists, unlike the
						// case operations and iLog documents, which may be absent.
						if (codeModulesCmEventHandlerDoc == null) {
							osriStatus.logStatusCode(2, "A0404E.REINIT_MISSING_CODEMODULE", null);
							CaseMgmtException acm = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0404E.REINIT_MISSING_CODEMODULE");
							throw acm;
						}
						
						cel = codeModulesCmEventHandlerDoc.get_ContentElements();
						iter = cel.iterator();
						if (!iter.hasNext()) {
							osriStatus.logStatusCode(2, "A0404E.REINIT_MISSING_CODEMODULE", null);
							CaseMgmtException acm = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0404E.REINIT_MISSING_CODEMODULE");
							throw acm;
						}
						ContentTransfer ctc = iter.next();
						// A document that exists but whose content has no stream counts as not
						// saved, so restoring from it is ruled out and the base documents are
						// created.
						if (ctc.accessContentStream() == null) {
							savedCodeModulesFound = false; //expected saved code modules not found
							createDocs = true;
						}
						
						//if this is a P8 ICM environment look for CaseOperation code module
						if (integrationType == IntegrationType.P8) {
							//Get the code modules document
							codeModulesCaseOperationsDoc = CEObject.getDocument(designObjectStore, reinitFolder, "CmAcmCaseOperations");
							if (codeModulesCaseOperationsDoc != null) {
							
								cel = codeModulesCaseOperationsDoc.get_ContentElements();
								iter = cel.iterator();
								if (!iter.hasNext()) {
									osriStatus.logStatusCode(2, "A0602E.CASE_OPERATIONS_CODE_MODULE_NOT_FOUND", null);
									CaseMgmtException acm = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0602E.CASE_OPERATIONS_CODE_MODULE_NOT_FOUND");
									throw acm;
								}
								ContentTransfer ctc1 = iter.next();
								if (ctc1.accessContentStream() == null) {
									savedCodeModulesFound = false; //expected saved code modules not found
									createDocs = true;
								}
							}
						
							//Get the caseOperations component queue file
							caseOperationsComponentQueueDoc = CEObject.getDocument(designObjectStore, reinitFolder, "CmAcmCaseOperationsComponentDefinition");
							if (caseOperationsComponentQueueDoc != null) {
							
								cel = caseOperationsComponentQueueDoc.get_ContentElements();
								iter = cel.iterator();
								if (!iter.hasNext()) {
									osriStatus.logStatusCode(2, "A0600E.CASE_OPERATIONS_QUEUE_DEFINITION_FILE_NOT_FOUND", null);
									CaseMgmtException acm = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0600E.CASE_OPERATIONS_QUEUE_DEFINITION_FILE_NOT_FOUND");
									throw acm;
								}
								ContentTransfer ctc1 = iter.next();
								if (ctc1.accessContentStream() == null) {
									savedCodeModulesFound = false; //expected saved code modules not found
									createDocs = true;
								}
							}
						}
					}
					
					//Get the code modules document for the iLogOperations		
					codeModulesiLogOperationsDoc = CEObject.getDocument(designObjectStore, reinitFolder, "CmAcmRuleDeploymentAndOperations");
					if (codeModulesiLogOperationsDoc != null) {
					
						cel = codeModulesiLogOperationsDoc.get_ContentElements();
						iter = cel.iterator();
						if (!iter.hasNext()) {
							osriStatus.logStatusCode(2, "A0638E.ILOG_OPERATIONS_CODE_MODULE_NOT_FOUND", null);
							CaseMgmtException acm = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0638E.ILOG_OPERATIONS_CODE_MODULE_NOT_FOUND");
							throw acm;
						}
						ContentTransfer ctc = iter.next();
						if (ctc.accessContentStream() == null) {
							savedCodeModulesFound = false; //expected saved code modules not found
							createDocs = true;
						}
					}
					
					//Get the iLogOperations Component Queue file
					iLogOperationsComponentQueueDoc = CEObject.getDocument(designObjectStore, reinitFolder, "CmAcmRuleOperationsComponentDefinition");
					if (iLogOperationsComponentQueueDoc != null) {
					
						cel = iLogOperationsComponentQueueDoc.get_ContentElements();
						iter = cel.iterator();
						if (!iter.hasNext()) {
							osriStatus.logStatusCode(2, "A0639E.ILOG_OPERATIONS_QUEUE_DEFINITION_FILE_NOT_FOUND", null);
							CaseMgmtException acm = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0639E.ILOG_OPERATIONS_QUEUE_DEFINITION_FILE_NOT_FOUND");
							throw acm;
						}
						ContentTransfer ctc = iter.next();
						if (ctc.accessContentStream() == null) {
							savedCodeModulesFound = false; //expected saved code modules not found
							createDocs = true;
						}
					}
					
				}					 
			}
			else {
				createDocs = true;
			}
			
			// createDocObject returns existing documents unchanged, so this only adds documents
			// that are missing.
			if (createDocs) {
				//create the manifest document
				manifestDoc = createDocObject(designObjectStore, reinitFolder, "DevEnvReinitManifest", "Document");
				//create the code modules document
				codeModulesCmEventHandlerDoc = createDocObject(designObjectStore, reinitFolder, "CodeModules", "Document");
			}	
			
			//If the manifest says the caseOperations code module needs to be saved, but we don't have it
			//Create a document for it.
			if (codeModulesCaseOperationsDoc == null && 
			    manifest.caseOperationsCodeModuleFound() && 
			    integrationType == IntegrationType.P8) {
				// A missing document is created only when the manifest reports that the target
				// store has the component; e.g. a manifest reporting the iLog code module with no
				// matching document yields an empty document for backupCodeModules to check out
				// into.
				codeModulesCaseOperationsDoc = createDocObject(designObjectStore, reinitFolder, "CmAcmCaseOperations", "Document");
			}
			
			//If the manifest says the caseOperations component definition needs to be saved, but we don't have it
			//Create a document for it.
			if (caseOperationsComponentQueueDoc == null && 
					manifest.caseOperationsComponentDefinitionFound() && 
					integrationType == IntegrationType.P8) {
				caseOperationsComponentQueueDoc = createDocObject(designObjectStore, reinitFolder, "CmAcmCaseOperationsComponentDefinition", "Document");
			}
			
			//If the manifest says the ilogOperations code module needs to be saved, but we don't have it
			//Create a document for it.
			if (codeModulesiLogOperationsDoc == null && 
			    manifest.iLogOperationsCodeModuleFound()) { 
				codeModulesiLogOperationsDoc = createDocObject(designObjectStore, reinitFolder, "CmAcmRuleDeploymentAndOperations", "Document");
			}
			
			//If the manifest says the iLogOperations component definition needs to be saved, but we don't have it
			//Create a document for it.
			if (iLogOperationsComponentQueueDoc == null && manifest.iLogOperationsComponentDefinitionFound()) {
				iLogOperationsComponentQueueDoc = createDocObject(designObjectStore, reinitFolder, "CmAcmRuleOperationsComponentDefinition", "Document");
			}
		}
		

		/**
		 * Returns the named document from the folder, creating one of className only when none
		 * exists; an existing document is returned whatever its class.
		 */
		private Document createDocObject(ObjectStoreReference objStore, Folder folder, String docName, String className) {
			Document doc = CEObject.getDocument(objStore, folder, docName);
			if (doc == null) { //if it does not exist
				doc = CEObject.createDocumentInheritPerms(objStore, folder, className, docName);
			}
			return doc;
		}

		/**
		 * Resolves the target store through the cached connection definition; an
		 * EngineRuntimeException while fetching, such as a deleted store, yields null, while other
		 * exceptions propagate.
		 */
		public static ObjectStore getDevEnvObjectStore(ObjectStoreReference designObjStore, String connectionDefinition) {
			//Get interim/target object store
			ObjectStore objStore = null;
			ConnectionDefinitionCallCache cdCallCache = ConnectionDefinitionCallCache.getInstance(designObjStore, connectionDefinition);
			ObjectStoreReference objStoreRef = cdCallCache.getTargetObjectStoreReference();
			try {
				objStore = objStoreRef.fetchCEObject();
			} catch (EngineRuntimeException e) {
			}
			return objStore;
		}

	  /**
	   * Deletes the existing target store, if any, and builds a new one from the working manifest,
	   * returning the new store; any failure is logged to the status document and rethrown as a
	   * CaseMgmtException.
	   */
	  @SuppressWarnings("unchecked")
		public ObjectStore recreateObjectStore( ObjectStore designObjectStore,ObjectStore objStore, Folder reinitFolder, boolean restoreFromManifest, IntegrationType integrationType, boolean isIBMBPMEnabled, String ceURI) {
	    
		    osriStatus.logStatusCode(0, "A0405I.REINIT_RECREATED_STARTED", null);
		  
		    // These start empty so the catch block can name the store even when the failure
		    // happens before the manifest is read.
		    String symbolicName = "";
		    String displayName = "";
		    Id siteId = null;
		    Id osId = null;
		    String descripText = "";
		    String[] admins = null; 
		    String[] users = null;
		    List<Id> addOnIdList = new ArrayList<Id>();
		    ObjectStoreManifest workingManifest = null; 
		    
		    try {
		    	//If we are restoring from manifest we will get everything we need from the manifest doc for the new object store
		    	if (restoreFromManifest) {
		    		// Restoring reads everything from the saved manifest; no backup is taken
		    		// because the live store is not used.
		    		workingManifest = savedManifest;
		    	} 
		    	
		    	else {
		    		osriStatus.logStatusCode(0, "A0406I.REINIT_RETRIEVE_PROPERTIES", null);
			
		    		// save code modules
		    		osriStatus.logStatusCode(0, "A0411I.REINIT_BACKUP_CODEMODULES", null);
		    			checkKeepAliveWorkerEarlyTermination();
		    			// Backups run before the old store is deleted further down, because they
		    			// copy code modules out of it; each call returns the released version of
		    			// the design-store document, or null when the module is absent, which
		    			// later skips its restore.
		    			codeModulesCmEventHandlerDoc = backupCodeModules(designObjectStore, objStore, codeModulesCmEventHandlerDoc, statusDoc, "CmAcmEventHandler");
		    			//if this is a P8 ICM environment backup CaseOperation code module
		    			if (integrationType == IntegrationType.P8) {
		    				codeModulesCaseOperationsDoc = backupCodeModules(designObjectStore, objStore, codeModulesCaseOperationsDoc, statusDoc, "CmAcmCaseOperations");
		    				//If this is a P8 environment, backup the component queue file
		    				caseOperationsComponentQueueDoc = backupComponentQueueFile(designObjectStore, objStore, caseOperationsComponentQueueDoc, statusDoc, "CmAcmCaseOperationsComponentDefinition");
		    			}
		    			codeModulesiLogOperationsDoc = backupCodeModules(designObjectStore, objStore, codeModulesiLogOperationsDoc, statusDoc, "CmAcmRuleDeploymentAndOperations");
		    		// save component queue file
		    			iLogOperationsComponentQueueDoc = backupComponentQueueFile(designObjectStore, objStore, iLogOperationsComponentQueueDoc, statusDoc, "CmAcmRuleOperationsComponentDefinition");

		    		osriStatus.logStatusCode(0, "A0412I.REINIT_SAVE_MANIFEST", null);
		    		// The fresh manifest is checked into the design store before anything is
		    		// deleted, so a failed run can be restored from it on the next attempt.
		    		StringBuffer manifest = inMemoryManifest.getManifest();					
					CEObject.checkInContentElement(manifestDoc, manifest, "Manifest", "text/xml");
	          
		    		workingManifest = inMemoryManifest;
	        
		    	}

		    	// The display name and descriptive text fall back to the symbolic name, e.g. a
		    	// manifest with only "DEVOS" gives "DEVOS" for all three.
		    	symbolicName = workingManifest.getSymbolicName();
		    	// The new store is given the old store's id, which keeps the manifest id check in
		    	// later runs matching.
		    	osId = new Id(workingManifest.getOSID()); 
		    	siteId = new Id(workingManifest.getSiteID());
		    	displayName = workingManifest.getDisplayName();
		    	if (displayName == null) {
		    		displayName = symbolicName;
		    	} 
		    	descripText = workingManifest.getDescriptiveText();
		    	if (descripText == null) {
		    		descripText = symbolicName;
		    	}
		    	admins = workingManifest.getAdmins();
		    	users = workingManifest.getUsers();
	        
	        
		    	//Authenticate grantees listed on the manifest, if user or group has been deleted - allow to continue with warning on status link
		    	checkKeepAliveWorkerEarlyTermination();
		    	// authenticateGrantees replaces grantees that no longer exist with null and throws
		    	// on other lookup errors; the nulls are removed before the arrays are handed to
		    	// the store factory.
		    	osriStatus.logStatusCode(0, "A0533I.REINIT_AUTHENTICATE_GRANTEES", null);
		    	authenticateGrantees(admins);
		    	authenticateGrantees(users);

		    	admins = removeNullValue(admins);
		    	users = removeNullValue(users);

		    	//get Add On Id list from manifest
		    	addOnIdList = workingManifest.getListAddOns();

	        
		    	//Delete object store if it exists
		    	if (objStore != null)  //if the object store exists, cleanup by remove PE connection points and isolated regions
		    	{
		    		// Cleanup of the old store runs only when one exists; connection points are
		    		// deleted before their isolated region, and both before the store itself.
		    		checkKeepAliveWorkerEarlyTermination();
		    		osriStatus.logStatusCode(0, "A0604I.REINIT_REMOVE_PE_CONN_POINTS_AND_ISOLATED_REGIONS", null);
		    		IsolatedRegionSet irs = objStore.get_IsolatedRegions();
		    		Iterator<IsolatedRegion> it = irs.iterator();
		    		while (it.hasNext()) {
		    			IsolatedRegion ir = it.next();
		    			PEConnectionPointSet cpSet = ir.get_PEConnectionPoints();
		    			Iterator<PEConnectionPoint> it2 = cpSet.iterator();
		    			while (it2.hasNext()) {
		    				PEConnectionPoint cp = it2.next();
		    				cp.delete();
		    				cp.save(RefreshMode.REFRESH);
		    			}

		    			ir.delete();
		    			ir.save(RefreshMode.REFRESH);
		    		}

		    		
		    		
		    		//remove the event export stores of this object store
				CmDatabaseConnectionSet cdcs = domain.get_DatabaseConnections();
				// Event export stores hang off the domain's database connections, so every
				// connection is scanned and only stores whose source store's symbolic name equals
				// the manifest's are removed.
				it = cdcs.iterator();
				Boolean logged = false;
		    		while (it.hasNext()) {
		    			CmDatabaseConnection dc = (CmDatabaseConnection)it.next();
		    			CmEventExportStoreSet ess = dc.get_EventExportStores();
					if (ess !=null){
						Iterator it2 = ess.iterator();
						while(it2.hasNext()) {
							CmEventExportStore es = (CmEventExportStore)it2.next();
						ObjectStore ob = es.get_SourceObjectStore();
						// The removal status entry is written once, on the first matching store.
						if (ob.get_SymbolicName().equals(workingManifest.getSymbolicName())) {
				            		if (!logged) {
				            			osriStatus.logStatusCode(0, "A0605I.REINIT_REMOVE_EVENT_EXPORT_OBJECT_STORE", null);
				            			logged = true;
				            		}
				    				// History stores are removed through a CHSession, analysis and
				    				// simulation stores by deleting their domain object; other
				    				// exporter types are left alone.
				    				if (es.get_ExporterType() == EventExporterType.HISTORY){
				    					CHSession ses = CHSession.getInstance(null, null, ceURI, null);
				    					CHStoreInitStruct initStruct = new CHStoreInitStruct();
				    					initStruct.setEventExportStoreName(es.get_DisplayName());
				    				ses.removeEventExportStore(initStruct);
				    				}

						             else if (es.get_ExporterType() == EventExporterType.ANALYSIS ||
			    							  es.get_ExporterType() == EventExporterType.SIMULATION)
				            		{
	            							CaseMgmtLogger.trace(logger,"Removing Case Analyzer Store GCD Object:" + es.get_DisplayName());
	            							es.delete();
	            							es.save(RefreshMode.NO_REFRESH);
	                            					CaseMgmtLogger.trace(logger,"Case Analyzer Store deleted.");
			    				}
				    			
							}//matching object store name
		    				}//event stores
		    			}//not null
		    			}//db connections 
		    		 
				//If there is an iLog code module doc then raise the rule reset event on the deployed solution folder.
				if (codeModulesiLogOperationsDoc != null) {
					// The rule reset event is raised on the old store's top-level case folder
					// while that store still exists, before it is deleted below.
					osriStatus.logStatusCode(0, "A0649I.REINIT_REMOVE_ILOG_SHARED_DRIVE_DATA", null);
	    		CustomEvent deployRuleEvent = Factory.CustomEvent.createInstance(objStore, "CmAcmRuleResetEvent"); 
	    		Folder deployedSolutionFolder = Factory.Folder.fetchInstance(objStore, "/IBM Case Manager", null);
	    		deployedSolutionFolder.raiseEvent(deployRuleEvent);
	    		deployedSolutionFolder.save(RefreshMode.NO_REFRESH);
				}
				
				//Obtain the shared directory location so we can remove any deployed views,pages
				String sharedFolderPath = System.getProperty("icm.shared.folder");
				if (sharedFolderPath != null) {
					
					//Delete the views artifacts
					osriStatus.logStatusCode(0, "A0650I.REINIT_REMOVE_VIEWS_AND_PAGES_ON_SHARED_FOLDER", null);
					String viewsDeploymentFolderPath = sharedFolderPath + File.separator + "views" + File.separator + objStore.get_SymbolicName();
					File viewsDeploymentFolder = new File(viewsDeploymentFolderPath);
					removeDirectory(viewsDeploymentFolder);
					
					//Delete the pages artifacts
					String pagesDeploymentFolderPath = sharedFolderPath + File.separator + "pages" + File.separator + objStore.get_SymbolicName();
					File pagesDeploymentFolder = new File(pagesDeploymentFolderPath);
					removeDirectory(pagesDeploymentFolder);
				}
		    
		    		// delete only marks the store for deletion; the following save carries it out.
		    		osriStatus.logStatusCode(0, "A0413I.REINIT_DELETE_OBJECTSTORE", null);
		    		objStore.delete();
		    
		    		osriStatus.logStatusCode(0, "A0414I.REINIT_OBJECTSTORE_SAVE", null);
		    		objStore.save(RefreshMode.REFRESH);
		    	}
		    	
		    	//create the object store
		    	osriStatus.logStatusCode(0, "A0415I.REINIT_OBJECTSTORE_CREATE", null);
		    	// The grantee arrays here have already had unknown principals removed.
		    	ObjectStore osNew = Factory.ObjectStore.createInstance(domain, admins, users);
		    
		    	//set the object store properties based on the Dev Env object store properties
		    	osriStatus.logStatusCode(0, "A0416I.REINIT_OBJECTSTORE_SET_PROPERTIES", null);
		    	osNew.getProperties().putValue("{a375b12e-27cb-4279-86a6-e59f63b3f27f}".toUpperCase(),  new Id("{a375b12e-27cb-4279-86a6-e59f63b3f27f}") ); 
		    	// A copy of the manifest id is set as the new store's Id.
		    	osNew.getProperties().putValue("Id", new Id(osId.toString()));
		    	@SuppressWarnings("rawtypes")
				CmDatabaseConnectionSet cdcs = domain.get_DatabaseConnections();
		    	@SuppressWarnings("rawtypes")
				Iterator it = cdcs.iterator();	  
		    	// Connections are matched by exact display name without stopping, so the last
		    	// match wins, and with no match no connection is set.
		    	while (it.hasNext()) {
		    		CmDatabaseConnection dc = (CmDatabaseConnection)it.next();
		    		if (dc.get_DisplayName().compareTo(workingManifest.getDatabaseConnectionName()) == 0) {
		    			osNew.set_DatabaseConnection(dc);
		    		}
		    	}
		    	String databaseIndexStorageLocation = workingManifest.getDatabaseIndexStorageLocation();
		    	String databaseTableStorageLocation = workingManifest.getDatabaseTableStorageLocation();
		    	String databaseLOBStorageLocation = workingManifest.getDatabaseLOBStorageLocation();
		    	osNew.set_DatabaseSchemaName(workingManifest.getdatabaseSchemaName());
		    	// Each storage location is set only when the manifest has a non-empty value.
		    	if (databaseIndexStorageLocation !=null && databaseIndexStorageLocation.length() > 0) {		
		    		osNew.set_DatabaseIndexStorageLocation(databaseIndexStorageLocation);
		    	}	
		    	if (databaseTableStorageLocation !=null && databaseTableStorageLocation.length() > 0) {			
		    		osNew.set_DatabaseTableStorageLocation(databaseTableStorageLocation);
		    	}	
		    	if (databaseLOBStorageLocation !=null && databaseLOBStorageLocation.length() > 0) {			
		    		osNew.set_DatabaseLOBStorageLocation(databaseLOBStorageLocation);
		    	}
		    
		    	osNew.set_SymbolicName(symbolicName);
		    	osNew.set_DisplayName(displayName);
		    	osNew.set_DescriptiveText(descripText);
		    	// The site comes from the id saved in the manifest and is logged with its name and
		    	// id when found.
		    	Site site = Factory.Site.fetchInstance(domain, siteId, null);
		    	if (site != null) {
		    		osriStatus.logStatusCode(0, "A0417I.REINIT_SET_SITE", site.get_DisplayName() + ", " + site.get_Id().toString());
		    		osNew.set_Site(site);
		    	}

		    	// Any Throwable is ignored here, so the force case-insensitive setting is applied
		    	// only when the manifest has it and setting it does not fail.
		    	try { 
		    		Boolean forceCaseInsensitiveSearch = workingManifest.getForceCaseInsensitiveSearch(); 
		    		if (forceCaseInsensitiveSearch != null) {
		    			osNew.set_ForceCaseInsensitiveSearch(forceCaseInsensitiveSearch);
		    		}
		    	}
		    	catch( Throwable e ) {
		    		//swallow AddOn support
		    	}
		    
		    	//save the object store
		    	osriStatus.logStatusCode(0, "A0418I.REINIT_OBJECTSTORE_SAVE", null);
		    	// The store must be saved before the regions and connection points below refer to
		    	// it.
		    	osNew.save(RefreshMode.REFRESH);
		    
		    	// Refreshes the domain so that the newly saved store is part of its current state
		    	// for the following steps.
		    	domain.refresh();
		    	
		    	//create the isolated regions
		    	List<IsolatedRegionInfo> IRList = workingManifest.getIsolatedRegions();
		    	Iterator<IsolatedRegionInfo> iter = IRList.iterator();
		    	osriStatus.logStatusCode(0, "A0606I.REINIT_CREATE_PE_ISOLATED_REGIONS", null);
		    	IsolatedRegion ir = null;
		    	Integer regionNumber = null;
		    	// Regions are keyed by their number so that connection points, which record only a
		    	// region number, can find their new region; a connection point with number 2 gets
		    	// the region created with number 2, and an unknown number yields null.
		    	Map<Integer,IsolatedRegion> regionMap = new TreeMap<Integer,IsolatedRegion>();
		    	while (iter.hasNext()) {
		    		IsolatedRegionInfo iri = iter.next();
		    		Id id  = new Id(iri.getID());
		    		ir = Factory.IsolatedRegion.createInstance(domain, id);
		    		regionNumber = Integer.valueOf(iri.getRegionNumber());
		    		ir.set_IsolatedRegionNumber(regionNumber);

		    		ir.set_ObjectStore(osNew);
		    		// The region's database connection and schema as the manifest records them, so
		    		// that the next manifest finds them again (connections matched as for the store).
		    		it = domain.get_DatabaseConnections().iterator();
		    		while (it.hasNext()) {
		    			CmDatabaseConnection dc = (CmDatabaseConnection)it.next();
		    			if (dc.get_DisplayName().equals(iri.getDatabaseConnection())) {
		    				ir.set_DatabaseConnection(dc);
		    			}
		    		}
		    		ir.set_DatabaseSchemaName(iri.getDatabaseSchemaName());

		    		try {
		    			Boolean forceCaseInsensitiveSearch = iri.getForceCaseInsensitiveSearch();
		    			if (forceCaseInsensitiveSearch != null) {
		    				ir.set_ForceCaseInsensitiveSearch(forceCaseInsensitiveSearch);
		    			}
		    		}
		    		catch( Throwable e ) {
		    			//swallow AddOn support
		    		}

		    		ir.set_DisplayName(iri.getDisplayName());

		    		ir.save(RefreshMode.REFRESH);	
		    		regionMap.put(regionNumber, ir);
		    	}

		    	//create PE connection points (this includes creating a table of RDBObjectDefinition elements if they were saved in the manifest
		    	osriStatus.logStatusCode(0, "A0607I.REINIT_CREATE_PE_CONNECTION_POINTS", null);
		    	// Connection points keep their saved ids and names and are tied to the region from
		    	// regionMap.
		    	List<PEConnectionPointInfo> CPList = workingManifest.getPEConnPoints();
		    	Iterator<PEConnectionPointInfo> cpIter = CPList.iterator();
		    	while (cpIter.hasNext()) {
		    		PEConnectionPointInfo cpInfo = cpIter.next();
		    		regionNumber = Integer.valueOf(cpInfo.getIsolatedRegion());
		    		ir = regionMap.get(regionNumber);
		    		Id id = new Id(cpInfo.getID());
		    		PEConnectionPoint cp = Factory.PEConnectionPoint.createInstance(domain, id);
		    		cp. set_Name(cpInfo.getName());
		    		cp.set_DescriptiveText(cpInfo.getDesc());
		    		cp.set_IsolatedRegion(ir);
		    		cp.save(RefreshMode.REFRESH);

				//Recreate the RDB Object Definition table for this PE Region
				PEConnectionPointInfo.RDBObjectDefinitionInfo [] rdbObjDefs = cpInfo.getRDBObjectDefinitions();
				// RDB object definitions need a session opened on the new connection point's name;
				// all definitions of one point are committed together after the loop.
				if (rdbObjDefs!=null && rdbObjDefs.length > 0) {
					VWSession vwSession = CaseMgmtContext.get().getVWSessionCache().getVWSession(ceURI, cp.get_Name());
					VWRegionAdministration vwRAdmin = vwSession.fetchRegionAdministration();
					for (PEConnectionPointInfo.RDBObjectDefinitionInfo objDefInfo : rdbObjDefs) {
					vwRAdmin.createRDBObjectDefinition(objDefInfo.getObjectRoot(), objDefInfo.getType(), objDefInfo.getLogicalTableName(), objDefInfo.getLogicalIndexName(), objDefInfo.getLocation());
					}
					vwRAdmin.commit();
				} 

			}

			//Recreate Event Export Object Stores
		    	List<EventExportObjectStoreInfo>  EEOSList = workingManifest.getEventExportObjectStores();
			// A null list skips this step; the status entry is written once, before the first
			// store is recreated.
			if (EEOSList != null) {
				Iterator<EventExportObjectStoreInfo> EEOSIter = EEOSList.iterator();
				Boolean logged = false;
		    		while (EEOSIter.hasNext()) {
		    			if (!logged) {
		    				osriStatus.logStatusCode(0, "A0608I.REINIT_CREATE_EVENT_EXPORT_OBJECT_STORES", null);
		    				logged = true;
		    			}
		    			EventExportObjectStoreInfo EEOSInfo = EEOSIter.next();	
		    			// History stores are set up through a CHSession: the domain configuration
		    			// is updated first, then the store is initialized.
		    			if (EEOSInfo.getExporterType() == EventExporterType.HISTORY){
		    				CHSession ses = CHSession.getInstance(null, null, ceURI, null);
	    				CHStoreInitStruct initStruct = new CHStoreInitStruct();
	    				initStruct = new CHStoreInitStruct();
	                initStruct.setEventExportStoreName(EEOSInfo.getDisplayName());
	                	initStruct.setDBConnectionName(EEOSInfo.getDBConnName());
	                initStruct.setDBSchemaName(EEOSInfo.getSchemaName());
				initStruct.setObjectStoreName(workingManifest.getSymbolicName());
	                initStruct.setDataSourceName(EEOSInfo.getJNDIDA());
	                initStruct.setXADataSourceName(EEOSInfo.getJNDIXADA());
	                     
	                ses.updateGCDConfiguration(initStruct);
	                ses.initEventExportStore(initStruct, true);
		    			}
		    			else if (EEOSInfo.getExporterType() == EventExporterType.ANALYSIS ||
		    			     EEOSInfo.getExporterType() == EventExporterType.SIMULATION)
		    			{
		    				// An analysis or simulation store needs a database connection; the
		    				// last one whose display name matches is used, otherwise a new
		    				// connection is created from the saved JNDI names.
		    				CmDatabaseConnection caStoreDBConn = null;
		    				cdcs = domain.get_DatabaseConnections();
	    				it = cdcs.iterator();	  
	    				while (it.hasNext()) {
	    					CmDatabaseConnection dc = (CmDatabaseConnection)it.next();
	    					if (dc.get_DisplayName().compareTo(EEOSInfo.getDBConnName()) == 0) {
	    						caStoreDBConn = dc;
	    					}
	    				}
	            			//If the connection was not found then create a new connection and populate its connection info from the saved manifest.
	            			if (caStoreDBConn == null) {
	            				// The new connection is saved before the event export store that
	            				// refers to it.
	            				caStoreDBConn = Factory.CmDatabaseConnection.createInstance(domain, null);
	            				caStoreDBConn.set_DisplayName(EEOSInfo.getDBConnName());
	            				caStoreDBConn.set_JNDIDataSource(EEOSInfo.getJNDIDA());
	            				caStoreDBConn.set_JNDIXADataSource(EEOSInfo.getJNDIXADA());
	            				caStoreDBConn.save(RefreshMode.REFRESH);
	            			}

	            			//If the EventExportStore Id was not saved in the manifest, generate one.
	            			Id caEEStoreId = EEOSInfo.getEventExportStoreId();
	            			if (caEEStoreId == null) {
	            				caEEStoreId = Id.createId();
	            			}
	            			
	            			//Create the EventExportStore using the saved id
	            			CmEventExportStore es = Factory.CmEventExportStore.createInstance(domain, EEOSInfo.getEventExportStoreId());
	            			es.set_DisplayName(EEOSInfo.getDisplayName());
	            			es.set_DescriptiveText(EEOSInfo.getDescriptiveText());
	            			es.set_DatabaseConnection(caStoreDBConn);
	            			es.set_DatabaseSchemaName(EEOSInfo.getSchemaName());            		
	            			es.set_SourceObjectStore(osNew);
	            			es.set_ExporterType(EEOSInfo.getExporterType());
	            			es.save(RefreshMode.REFRESH);
	            			//Create and initialize the CA History Store for this event export
	            			CASession ses = CASession.getInstance(null, null, ceURI, null, EEOSInfo.getDisplayName());
	            			ses.initializeRepository();
		    			}
			
		    		}
			}

			// TOSConfig is set right after this check for the new store;
			// createAtosEventActionsAndSubscriptions and the component file steps in execute rely
			// on it.
			checkKeepAliveWorkerEarlyTermination();

		    	//initialize the TOSConfig object for this new object store
			TOSConfig =  new TargetOSConfig(new ObjectStoreReference(osNew));

			// install addons, if any
		    	osriStatus.logStatusCode(0, "A0419I.REINIT_INSTALLING_ADDONS", null);
		    
		      //get instances of the AddOns from the domain
		      List<AddOn> listAddOns = new ArrayList<AddOn>();
		      // Add-on ids from the manifest are fetched from the domain; ids with no domain
		      // object are skipped.
		      getDomainAddOnsFromIdList(addOnIdList, listAddOns);
              
		      //Order the AddOn list
		      checkKeepAliveWorkerEarlyTermination();
		      // orderAddOns empties listAddOns while filling olistAddOns in prerequisite order.
		      List<AddOn> olistAddOns = new ArrayList<AddOn>();
		      orderAddOns(listAddOns, olistAddOns);
		        
		      //Install the addons (in order)
    		  Iterator iterOList = olistAddOns.listIterator();
		      // Each add-on is installed and saved before the next, so prerequisites are present
		      // when a dependent add-on is installed.
		      while(iterOList.hasNext()) {
		      AddOn ao = (AddOn) iterOList.next();
		    	  osriStatus.logStatusCode(0, "A0421I.REINIT_INSTALL_ADDON", ao.get_DisplayName() + ", ID = " + ao.get_Id().toString());
		    	  osNew.installAddOn(ao);
              osNew.save(RefreshMode.REFRESH);
		      }

		      //create the Case Manager and code modules folders
		      osriStatus.logStatusCode(0, "A0422I.REINIT_SETUP_OBJECTSTORE", null);
		      // setupAtos creates the top-level case folder with its deployments subfolder and the
		      // CodeModules folder, and returns the latter.
		      Folder codeModulesFolder = setupAtos(osNew);

		      //set the Integration Type property on the object store
		      setIntegrationType(osNew, integrationType);
		      
		      //set the Target Environment Type property on the object store
		      setTargetEnvironmentType(osNew, TargetEnvironmentType.DEVELOPMENT);
		      
		      //set the Last Configured Date property on the object store
		      setLastConfiguredDate(osNew, new Date ());
		      
		      //Disable External Document Versioning
		      disableExternalDocumentVersioning(osNew);
		      // Refreshes the store after the class definitions were changed through separate
		      // objects.
		      osNew.refresh();
		      
		      //restore code modules 
		      osriStatus.logStatusCode(0, "A0423I.REINIT_RESTORE_CODEMODULES", null);
		      // The event handler module restore below needs the folder; a missing one fails the
		      // whole recreation.
		      if (codeModulesFolder == null) {
		    	  osriStatus.logStatusCode(2, "A0424E.REINIT_MISSING_CODEMODULE_FOLDER", null);
		    	  throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0424E.REINIT_MISSING_CODEMODULE_FOLDER");
		      }
		      // The event handler code module is restored unconditionally, with the version
		      // recorded in the manifest.
		      restoreCodeModules(osNew, codeModulesFolder, codeModulesCmEventHandlerDoc, statusDoc, "CmAcmEventHandler", workingManifest.getCmEventHandlerCodeModuleVersion());	
		      
		      //If the caseOperations code module was saved then restore it.
		      if (codeModulesCaseOperationsDoc != null && integrationType == IntegrationType.P8) {
		    	  osriStatus.logStatusCode(0, "A0609I.REINIT_RESTORE_CASE_OPERATION_MODULES", null);
		    	  restoreCodeModules(osNew, codeModulesFolder, codeModulesCaseOperationsDoc, statusDoc, "CmAcmCaseOperations", workingManifest.getCaseOperationsCodeModuleVersion());
		      }

		      
		      //restore iLogOperations Code Module

		      if (codeModulesiLogOperationsDoc != null) {
		    	  osriStatus.logStatusCode(0, "A0640I.REINIT_RESTORE_ILOG_OPERATION_MODULES", null);
		    	  restoreiLogCodeModules(osNew, codeModulesFolder, codeModulesiLogOperationsDoc, statusDoc, workingManifest.getILogOperationsCodeModuleVersion());
		      }
		      // Component definition files are restored into the top-level case folder rather than
		      // into CodeModules.
		      String caseManagerFolder = "/IBM Case Manager"; 
		        Folder f = Factory.Folder.fetchInstance(osNew, caseManagerFolder, null);
		      
		      //restore caseOperations component queue file
		      if (caseOperationsComponentQueueDoc != null && integrationType == IntegrationType.P8) {
		    	  // restoreCodeModules is reused for component definition files, so they are
		    	  // created through the same code module path.
		    	  restoreCodeModules(osNew, f, caseOperationsComponentQueueDoc, statusDoc, "CmAcmCaseOperationsComponentDefinition", workingManifest.getCaseOperationsComponentXMLVersion());
		      }
		      
		      osNew.refresh();

		      //restore iLogOperations component queue file
		      if (iLogOperationsComponentQueueDoc != null)
		      {
			      restoreCodeModules(osNew, f, iLogOperationsComponentQueueDoc, statusDoc, "CmAcmRuleOperationsComponentDefinition", workingManifest.getILogOperationsComponentXMLVersion());

			      //Add the saved ilog shared directory to the new object store
			      String sharedDirectory = workingManifest.getSharedDirectory();
			      setSharedDirectory(osNew,sharedDirectory);
			      osNew.refresh();
			  }
	        
		      //create/re-create the custom events, subscriptions, and item types for CM8, IBM BPM
		      osriStatus.logStatusCode(0, "A0425I.REINIT_CREATING_EVENTACTIONS", null);
		      checkKeepAliveWorkerEarlyTermination();
		      // Subscriptions and preprocessors come after the code modules they refer to have
		      // been restored.
		      createAtosEventActionsAndSubscriptions( osNew, integrationType, isIBMBPMEnabled, workingManifest );
		      
		      //create/re-create database indexes on Case Identifier and Associated Case columns
		      osriStatus.logStatusCode(0, "A0426I.REINIT_CREATING_CASE_INDEX", null);
		      // Both indexes are created last, on the class tables of the new store.
		      indexCaseFolderCaseIdentifierColumn(osNew);
		      indexDocumentAssociatedCaseColumn(osNew);
		      
		      osriStatus.logStatusCode(0, "A0427I.REINIT_OBJECTSTORE_COMPLETE", null);
		      return osNew;
		 
		 } 
		 catch (Exception e) {
	     
			 // The failure is logged with its cause before being rethrown, and two error entries
			 // are added to the status document.
			 CaseMgmtException ex = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0428E.REINIT_FAILED", e);
			 CaseMgmtLogger.error(logger, ex.getLocalizedMessage(), e);
		     osriStatus.logStatusCode(2, "A0096E.FAILED_OS_REINITIALIZE", symbolicName);
		     
		     osriStatus.logStatusCode(2, "A0428E.REINIT_FAILED", null);
		     // A CaseMgmtException is rethrown as it is; any other exception is replaced by one
		     // naming the store's symbolic name, which is still empty if the failure came before
		     // the manifest was read.
		     if (e instanceof CaseMgmtException) {
		    	 CaseMgmtLogger.throwing(logger, e.getLocalizedMessage(), e);
		    	 throw (CaseMgmtException) e;		//no need to wrap the exception - it should already be logged correctly
		     }
		     
		     CaseMgmtException acm = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0096E.FAILED_OS_REINITIALIZE", symbolicName);
		     CaseMgmtLogger.throwing(logger, "An error occurred during re-initialization: " + acm.getLocalizedMessage(), acm);
		     throw acm;
		 } 
	  }
		  
	  /**
	   * Fetches the top-level case folder; it never returns null: a not-found error becomes an
	   * informational code, any other error the unable-to-retrieve code, and both are logged and
	   * thrown.
	   */
	  private Folder getIBMCaseManagerFolder(ObjectStore objStore) throws Exception { 
			
		  Folder codeModulesFolder = null;
		  try {
		  	codeModulesFolder = (Folder)objStore.fetchObject("Folder", "/IBM Case Manager", null);
		  }
		  catch(Exception e) {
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
			return codeModulesFolder;
		}
	  
		/**
		 * Same as getIBMCaseManagerFolder, for the /CodeModules folder.
		 */
		private Folder getCodeModulesFolder(ObjectStore objStore) throws Exception { 
				
			  Folder codeModulesFolder = null;
			  try {
			  	codeModulesFolder = (Folder)objStore.fetchObject("Folder", "/CodeModules", null);
			  }
			  catch(Exception e) {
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
				return codeModulesFolder;
			}
  
	  //get instances of the AddOns from the domain
	  private boolean getDomainAddOnsFromIdList(List<Id>addOnIdList, List<AddOn> listAddOns){

			// Returns true or throws; any fetch error is logged as a status entry and rethrown
			// with the add-ons read error code.
			try {
			    Iterator iter = addOnIdList.listIterator();
			    while(iter.hasNext()) {
			        Id addOnId = (Id) iter.next();
			        AddOn ao = (AddOn) domain.fetchObject("AddOn", addOnId, null);
			        if (ao != null) {
						CaseMgmtLogger.trace(logger, "\nAddOn name: " + ao.get_DisplayName() + ", ID = " + ao.get_Id().toString());
						listAddOns.add(ao);
					}
			      }
			    return true;
			}
			catch (Exception e) {
				osriStatus.logStatusCode(2, "A0420I.REINIT_ADDONS_DOMAIN_FAIL_RETRIEVE", null);
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0214E.REINIT_READ_ADDONS_DOMAIN_ERROR", e);
			}			
	  }
	  
	  //Order add ons in listAddOns into olistAddOns based on prereqs and superseded add on ids, return false if failed 
	  private boolean orderAddOns(List<AddOn> listAddOns, List<AddOn> olistAddOns) {
		  
		  // Repeatedly picks the first add-on whose prerequisites are all placed, either directly
		  // or through a placed add-on that supersedes them. E.g. [B needs A, A, C needs X], where
		  // A supersedes X: pass one places A, pass two B, pass three C, giving A, B, C. Errors
		  // are logged and give false.
		  boolean success = false;
		  
		  try {
			  //Map superseded addons
			  Map<String, String> mapPreReqs = mapPreReqsToSupercededAddOns(listAddOns);
	          
			  // while list not empty
		       // iterate thru list
		            //get prereqs
		             //  for all preqs
		             //     lookup if preq added to ordered list then   if (contained) count++
		             //  if number of preqs == count
		             //      add addon to olistAddOns;
		             //      add to map
		             //      remove from listAddOns
		             //      break out of for loop 
                          
			  int mapIdx = 0;
			  Map<String, Integer> mapAddOns = new HashMap<String, Integer>();
			  // Each pass places at most one add-on and restarts the scan, so the list shrinks by
			  // one per pass.
			  while (listAddOns.isEmpty() == false) {
                for (int i = 0; i < listAddOns.size(); i++) {

              	  AddOn ao = listAddOns.get(i);
              	  List<Id> preqs = ao.get_Prerequisites();
              	  int numPrereqs = preqs.size();
              	  int numFound = 0;
              	 Iterator iter = preqs.listIterator();
         		  
              	 while(iter.hasNext()) {
                     Id preqId = (Id) iter.next();
                     // A prerequisite counts as met when it has been placed, or when mapPreReqs
                     // names a superseding add-on that has been placed.
                     Integer i1 = mapAddOns.get(preqId.toString());
                     if (i1 != null)
                  	   numFound++;
                     else {
                  	   String addOnId = mapPreReqs.get(preqId.toString()); 
                  	   if (addOnId != null) 
                  		   if (mapAddOns.get(addOnId)!= null) 
                  			   numFound++;
                     }
                  }
                
                   if (numFound == numPrereqs) {
                	   // mapIdx equals the current size of olistAddOns, so add(mapIdx, ao) appends
                	   // and the map records each add-on's position.
                	   olistAddOns.add(mapIdx, ao);
                  	mapAddOns.put(ao.get_Id().toString(), Integer.valueOf(mapIdx++));
                  	listAddOns.remove(i);
                  	break;
                	   }
                   
                }
              
              }

			  success = true;
		  }
  	  
  	  catch (Exception e) {
		  CaseMgmtException ex = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0428E.REINIT_FAILED", e);
		  CaseMgmtLogger.error(logger, ex.getLocalizedMessage(), e);
        }
		  return success;
	  }
	  
	  
	  //Search for the prereqs on Superseded list for the addons and create a map from them.
	  private Map<String, String> mapPreReqsToSupercededAddOns(List<AddOn> listAddOns) {
		  //Create an array of Superceded ids for search comparisons
		  Map<String, String> mapIds = new HashMap<String, String>();  
		  // Maps each prerequisite id, upper-cased, to the id of the first add-on in the list
		  // whose superseded ids contain it; prerequisites not superseded by any listed add-on get
		  // no entry.
		  Iterator iter = listAddOns.iterator();
	      while(iter.hasNext()) {
	    	  AddOn ao = (AddOn) iter.next();
	    	  IdList idPreqs = ao.get_Prerequisites();
	    	  Iterator iterPreq = idPreqs.iterator();
	    	  while (iterPreq.hasNext())
	    	  {
	    		  Id preReqId = (Id) iterPreq.next();
	    		  String strPreReqId = preReqId.toString().toUpperCase();
	    		  Boolean foundAddOn = false;
	    		  Iterator iterAO = listAddOns.iterator();
	    		  while (iterAO.hasNext() && foundAddOn == false) {
	    			  AddOn ao2 = (AddOn) iterAO.next();
	    			  Id aoId = ao2.get_Id();
	    			  IdList supIds = ao2.get_SupersededAddOnIds();
	    			  Iterator iterSup = supIds.iterator();
	    			  while (iterSup.hasNext() && foundAddOn == false) {
	    				  Id supId = (Id)iterSup.next();
	    				  String strSupId = supId.toString().toUpperCase();
	    				  if (strPreReqId.compareTo(strSupId) == 0) {
	    					  mapIds.put(strPreReqId, aoId.toString());
	    					  foundAddOn = true;
	    				  }
	    			  }
	    		  }
	    	  }
	      }
		 
		  return mapIds;
	  }
	  
	  //Copy the target object store code module content into the design object store document
	  private Document backupCodeModules(ObjectStore ados, ObjectStore atos,  Document codeModulesDoc, Document statusDoc, String searchName) throws Exception {
		  
		  // Copies the named code module from the target store's CodeModules folder into the
		  // design-store document and returns that document's released version, or null when the
		  // module is not found.
		  CaseMgmtLogger.info(logger, "backupCodeModules: begin"); 
		  try {
			  Boolean found = false;
			  Document docReleased = null;
			  Folder folderCode = getCodeModulesFolder(atos);
			  if (folderCode == null) {
				  return codeModulesDoc;
			  }
			  
	    	  DocumentSet modules = folderCode.get_ContainedDocuments();
	    	  Iterator iter = modules.iterator();
	    	  // Names are compared ignoring case, and only the first match is used because of the
	    	  // break below.
	    	  while (iter.hasNext()) { // target i/o store current code module
	    		  Document codeDocAtos =(Document)iter.next();
	    		  if (codeDocAtos.get_Name().compareToIgnoreCase(searchName) == 0) {
		    		  codeModulesDoc.checkout(ReservationType.EXCLUSIVE, null, null, null);
		    		  codeModulesDoc.save(RefreshMode.REFRESH);
		    		  Document codeDocAdos = (Document)codeModulesDoc.get_Reservation();
	    			  
		    		  ContentElementList cel = codeDocAtos.get_ContentElements(); //get content elements of target cod mod document
		    		  Iterator iterContent = cel.iterator();
		    		  // Every content element of the target module is copied into the reservation,
		    		  // keeping its retrieval name and content type.
		    		  while (iterContent.hasNext()) {
		    		  	ContentTransfer ct = (ContentTransfer)iterContent.next(); 
		    		  	String retrievalName = ct.get_RetrievalName();
		    	    	  CaseMgmtLogger.info(logger, "backupCodeModules: saving CodeModule " + retrievalName); 
		    	    	  ContentElementList celBackup = codeDocAdos.get_ContentElements(); //get ref to content elements of the new document
		    	    	  cel = ContentElementHelper.createContentElement2(celBackup, retrievalName, ct.get_ContentType(), ct);
		
		    	    	found = true;
		    		  }
		
		    		  // The reservation is checked in as a major version only when at least one
		    		  // element was copied.
		    		  if (found)  {
		    			  codeDocAdos.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
		    			  codeDocAdos.save(RefreshMode.REFRESH);
		    		  }
		    		  
		    		  break; // have the data now, break out of while
		    	  }
	    	  }
			  
			  if (!found)  {
				  return null;
			  }
	    	  
	    	  //get the released version of the code modules document
	    	  VersionSeries verSeries = codeModulesDoc.get_VersionSeries();
	    	  docReleased = (Document)verSeries.get_ReleasedVersion();
	    	  
	    	  CaseMgmtLogger.info(logger, "backupCodeModules: end");
	    	  return docReleased;
		  } 
		  catch (Exception e) {
			  throw e;
		  }
	  }

	//Copy the target object store component queue file into the design object store document
		private Document backupComponentQueueFile(ObjectStore ados, ObjectStore atos,  Document codeModulesDoc, Document statusDoc, String searchName) throws Exception {
			  
			  // Same as backupCodeModules, but searches the top-level case folder and copies only
			  // the first content element, checking in as soon as it is copied.
			  CaseMgmtLogger.info(logger, "backupCodeModules: begin"); 
			  try {
				  Boolean found = false;
				  Document docReleased = null;
				  Folder folderCode = getIBMCaseManagerFolder(atos);
				  if (folderCode == null) {
					  return codeModulesDoc;
				  }
				  
	      	  DocumentSet modules = folderCode.get_ContainedDocuments();
	      	  Iterator iter = modules.iterator();
	      	  while (iter.hasNext()) { // target i/o store current code module
	      		  Document codeDocAtos =(Document)iter.next();
	      		  if (codeDocAtos.get_Name().compareToIgnoreCase(searchName) == 0) {
			    		  codeModulesDoc.checkout(ReservationType.EXCLUSIVE, null, null, null);
			    		  codeModulesDoc.save(RefreshMode.REFRESH);
			    		  Document codeDocAdos = (Document)codeModulesDoc.get_Reservation();
		      			  
			    		  ContentElementList cel = codeDocAtos.get_ContentElements(); //get content elements of target cod mod document
			    		  Iterator iterContent = cel.iterator();
			    		  if (iterContent.hasNext()) {
			    		  	ContentTransfer ct = (ContentTransfer)iterContent.next(); 
			    		  	String retrievalName = ct.get_RetrievalName();
			    	    	  CaseMgmtLogger.info(logger, "backupCodeModules: saving CodeModule " + retrievalName); 
			    	    	  ContentElementList celBackup = codeDocAdos.get_ContentElements(); //get ref to content elements of the new document
			    	    	  cel = ContentElementHelper.createContentElement2(celBackup, retrievalName, ct.get_ContentType(), ct);
			    	    	  codeDocAdos.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
			    			  codeDocAdos.save(RefreshMode.REFRESH);
			    	    	  found = true;
			    		  }
		  				  
			    		  break; // have the data now, break out of while
			    	  }
			  	  }
				  
				  if (!found)  {
					  return null;
				  }
		    	  
		    	  //get the released version of the component queue document
		    	  VersionSeries verSeries = codeModulesDoc.get_VersionSeries();
		    	  docReleased = (Document)verSeries.get_ReleasedVersion();
		    	  
		    	  CaseMgmtLogger.info(logger, "backupCodeModules: end");
		    	  return docReleased;
			  } 
			  catch (Exception e) {
				  throw e;
			  }
		  }

		  //Create the code module in the target object store from the saved design object store document
		  private void restoreCodeModules(ObjectStore atos, Folder codeModulesFolder,  Document codeModulesDoc, Document statusDoc, String codeModulesName, String codeModuleVersion) throws Exception {
			  // Creates a code module named codeModulesName in the given folder from the saved
			  // document's content; a document without content elements creates nothing and raises
			  // no error.
			  try {
				  CaseMgmtLogger.info(logger, "restoreCodeModules: get content element");
		    	  
		    	  ContentElementList cel = codeModulesDoc.get_ContentElements(); //get content elements of the cod mod
		    	  Iterator<ContentTransfer> iter = cel.iterator();
		    	  if (iter.hasNext()) {
		    	  	ContentTransfer ct = iter.next(); 
		    	    CaseMgmtLogger.info(logger, "restoreCodeModules: checkin code module"); 
		    		  CodeModule cm = (CodeModule)ContentElementHelper.createDocFromContentElementList(atos, codeModulesFolder, codeModulesName, CodeModule.class.getSimpleName(), cel);
		    		  
		    		  Properties cmProps = cm.getProperties();
		    		  // The saved version number is applied only when the new object has the
		    		  // version property and the version is non-empty.
		    		  if (cmProps.isPropertyPresent("CmAcmDeploymentVersionNumber") && codeModuleVersion != null && codeModuleVersion.compareTo("") != 0) {
		    			  cm.getProperties().putValue("CmAcmDeploymentVersionNumber", codeModuleVersion);	    //get and restore the code module version
		    		  }

		    		  cm.save(RefreshMode.REFRESH);
			      }
			  } 
			  catch (Exception e) {
				  throw e;
			  }
		  }
		  //Check the saved iLog code module content into the target object store code module
		  private void restoreiLogCodeModules(ObjectStore atos, Folder codeModulesFolder,  Document codeModulesDos, Document statusDoc, String codeModuleVersion) throws Exception {
			  // Puts the saved iLog content into the target store's
			  // CmAcmRuleDeploymentAndOperations code module, creating it when missing, through
			  // checkout and a major-version check-in.
			  try {
				  Document codeModulesTos = CEObject.getDocument(new ObjectStoreReference(atos), codeModulesFolder, "CmAcmRuleDeploymentAndOperations");
				  if (codeModulesTos == null) {
			    	  codeModulesTos = createDocObject(new ObjectStoreReference(atos), codeModulesFolder, "CmAcmRuleDeploymentAndOperations", "CodeModule");
				  }
		    	  codeModulesTos.checkout(ReservationType.EXCLUSIVE, null, null, null);
		    	  codeModulesTos.save(RefreshMode.REFRESH);
		    	  Document codeDocTos = (Document)codeModulesTos.get_Reservation();
		    	  
		    	  
		    	  ContentElementList cel = codeModulesDos.get_ContentElements(); //get content elements of the cod mod
		    	
		    	Iterator<ContentTransfer> iter = cel.iterator();
		    	// Every saved content element is copied, not only the first as in
		    	// restoreCodeModules.
		    	while (iter.hasNext()) {
		    		ContentTransfer ct = iter.next(); 
			    	String retrievalName = ct.get_RetrievalName();
			    	ContentElementList celBackup = codeDocTos.get_ContentElements(); //get ref to content elements of the new document
			    	cel = ContentElementHelper.createContentElement2(celBackup, retrievalName, ct.get_ContentType(), ct);
	   	    	}
			    
				Properties cmProps = codeDocTos.getProperties();
		    	// The version is set on the reservation before check-in, so it becomes part of the
		    	// new version.
		    	if (cmProps.isPropertyPresent("CmAcmDeploymentVersionNumber") && codeModuleVersion != null && codeModuleVersion.compareTo("") != 0) {
		    		codeDocTos.getProperties().putValue("CmAcmDeploymentVersionNumber", codeModuleVersion);	    //get and restore the code module version
		    	}
		    
			    codeDocTos.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
		    	codeDocTos.save(RefreshMode.REFRESH);
		      
			  } 
			  catch (Exception e) {
				  throw e;
			  }
		  }
		  
		  private Folder setupAtos( ObjectStore atos ) {
			  Folder codeModules = null;
		      try {
		        // Auditing is enabled and saved first, before any folder is created.
		        osriStatus.logStatusCode(0, "A0429I.REINIT_ENABLE_AUDITING", null);
		    	atos.set_AuditLevel(AuditLevel.ENABLED);	//enable auditing
		    	atos.save(RefreshMode.REFRESH);
		        	
		    	//Get CE root folder
		        osriStatus.logStatusCode(0, "A0430I.REINIT_GET_CE_ROOT_FOLDER", null);
		    	Folder root = atos.get_RootFolder();
		    		
		    	//create IBM Case Manager root folder, code modules folder
		    	osriStatus.logStatusCode(0, "A0431I.REINIT_CREATE_CM_ROOT_FOLDER", null);
	 	    	// The top-level case folder and the CodeModules folder are marked as hidden
	 	    	// containers.
	 	    	Folder acmFolder = CEObject.createFolder(root, "IBM Case Manager");
	 	    	acmFolder.getProperties().putValue("IsHiddenContainer", true);
	 	    	acmFolder.save(RefreshMode.REFRESH);
	 	    	
	 	    	osriStatus.logStatusCode(0, "A0432I.REINIT_CREATE_SOLUTION_DEPLOYMENTS_FOLDER", null);
	 	    	CEObject.createFolder(acmFolder, "Solution Deployments");
	    	
	 	    	osriStatus.logStatusCode(0, "A0433I.REINIT_CREATE_CODEMODULES_FOLDER", null);
	 	    	// An existing CodeModules folder is tolerated: a not-unique error fetches it
	 	    	// instead, any other engine error is rethrown.
	 	    	try {
		 	    	codeModules = CEObject.createFolder(root, "CodeModules");
	 	    	}
	 	    	catch (EngineRuntimeException ceEx) {
	 	    		if (ceEx.getExceptionCode() != ExceptionCode.E_NOT_UNIQUE) {
	 	    			throw ceEx;
	 	    		}
	 	    		
	 	    		osriStatus.logStatusCode(1, "A0435I.REINIT_CODEMODULES_FOLDER_EXISTS", null);
	 	    		codeModules = (Folder) atos.fetchObject("Folder", "/CodeModules", null);
	 	    	}
	 	    	codeModules.getProperties().putValue("IsHiddenContainer", true);
	 	    	codeModules.save(RefreshMode.REFRESH);
	 	    	
		    } 
		    
		    catch (Exception e) {
				// Any failure in this setup is wrapped with the target store's symbolic name.
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
						"A0215E.REINIT_CONFIG_TARGET_OS_ERROR", e, atos.get_SymbolicName());
			}
		    
		    return codeModules;
	      }
		  
		  private void setIntegrationType(ObjectStore objStore, IntegrationType integrationType) {
		    // Sets the default of CmAcmIntegrationType on the deployed solution class to the
		    // type's integer value; the search stops after the first successful set, errors are
		    // ignored, and the class definition is saved either way.
		    ClassDefinition classDef = Factory.ClassDefinition.fetchInstance(objStore,"CmAcmDeployedSolution", null);
		    PropertyDefinitionList pdl = classDef.get_PropertyDefinitions();
		    Iterator<PropertyDefinition>iter = pdl.iterator();
		    boolean found = false;
		    while( iter.hasNext() && found == false) {
		    	PropertyDefinition pd = iter.next();
		    	
		    	String symName = pd.get_SymbolicName();
		    	if (symName.compareTo("CmAcmIntegrationType") == 0) {
		    		
		    		try {
		    			pd.getProperties().get("PropertyDefaultInteger32").setObjectValue(integrationType.intValue());
		    			found = true;
		    		}
		    		catch (Exception e) {
		    			//ignore errors setting the default value
		    		}
		    	}
		    }
		    classDef.save(RefreshMode.REFRESH);
		  }
		  
		  private void setSharedDirectory(ObjectStore objStore, String input) {
			    // Same pattern as setIntegrationType, setting the string default of
			    // CmAcmSharedDirectory.
			    ClassDefinition classDef = Factory.ClassDefinition.fetchInstance(objStore,"CmAcmDeployedSolution", null);
			    PropertyDefinitionList pdl = classDef.get_PropertyDefinitions();
			    Iterator<PropertyDefinition>iter = pdl.iterator();
			    boolean found = false;
			    while( iter.hasNext() && found == false) {
			    	PropertyDefinition pd = iter.next();
			    	
			    	String symName = pd.get_SymbolicName();
			    	if (symName.compareTo("CmAcmSharedDirectory") == 0) {
			    		
			    		try {
			    			pd.getProperties().get("PropertyDefaultString").setObjectValue(input);
			    			found = true;
			    		}
			    		catch (Exception e) {
			    			//ignore errors setting the default value
			    		}
			    	}
			    }
			    classDef.save(RefreshMode.REFRESH);
			  }
		  private void setTargetEnvironmentType(ObjectStore objStore, TargetEnvironmentType targetEnvType) {
			    // Same pattern as setIntegrationType, setting the integer default of
			    // CmAcmTargetEnvironmentType.
			    ClassDefinition classDef = Factory.ClassDefinition.fetchInstance(objStore,"CmAcmDeployedSolution", null);
			    PropertyDefinitionList pdl = classDef.get_PropertyDefinitions();
			    Iterator<PropertyDefinition>iter = pdl.iterator();
			    boolean found = false;
			    while( iter.hasNext() && found == false) {
			    	PropertyDefinition pd = iter.next();
			    	
			    	String symName = pd.get_SymbolicName();
			    	if (symName.compareTo("CmAcmTargetEnvironmentType") == 0) {
			    		
			    		try {
			    			pd.getProperties().get("PropertyDefaultInteger32").setObjectValue(targetEnvType.intValue());
			    			found = true;
			    		}
			    		catch (Exception e) {
			    			//ignore errors setting the default value
			    		}
			    	}
			    }
			    classDef.save(RefreshMode.REFRESH);
			  }
		  private void setLastConfiguredDate(ObjectStore objStore, Date date) {
			    // Same pattern as setIntegrationType, setting the date default of
			    // CmAcmLastConfiguredDate.
			    ClassDefinition classDef = Factory.ClassDefinition.fetchInstance(objStore,"CmAcmDeployedSolution", null);
			    PropertyDefinitionList pdl = classDef.get_PropertyDefinitions();
			    Iterator<PropertyDefinition>iter = pdl.iterator();
			    boolean found = false;
			    while( iter.hasNext() && found == false) {
			    	PropertyDefinition pd = iter.next();
			    	
			    	String symName = pd.get_SymbolicName();
			    	if (symName.compareTo("CmAcmLastConfiguredDate") == 0) {
			    		
			    		try {
			    			pd.getProperties().get("PropertyDefaultDateTime").setObjectValue(date);
			    			found = true;
			    		}
			    		catch (Exception e) {
			    			//ignore errors setting the default value
			    		}
			    	}
			    }
			    classDef.save(RefreshMode.REFRESH);
			  }
		  
		  private void disableExternalDocumentVersioning(ObjectStore objStore) {
			    // Same pattern as setIntegrationType, setting the IsVersioningEnabled default to
			    // false on the external document class.
			    ClassDefinition classDef = Factory.ClassDefinition.fetchInstance(objStore,CEConstants.EXTERNAL_DOCUMENT_CLASS_ID, null);
			    PropertyDefinitionList pdl = classDef.get_PropertyDefinitions();
			    Iterator<PropertyDefinition>iter = pdl.iterator();
			    boolean found = false;
			    while( iter.hasNext() && found == false) {
			    	PropertyDefinition pd = iter.next();
			    	
			    	String symName = pd.get_SymbolicName();
			    	if (symName.compareTo("IsVersioningEnabled") == 0) {
			    		
			    		try {
			    			pd.getProperties().get("PropertyDefaultBoolean").setObjectValue(false);
			    			found = true;
			    		}
			    		catch (Exception e) {
			    			//ignore errors setting the default value
			    		}
			    	}
			    }
			    classDef.save(RefreshMode.REFRESH);
			  }
		  
	  	  private void createAtosEventActionsAndSubscriptions(ObjectStore atos, IntegrationType integrationType, boolean isIBMBPMEnabled, ObjectStoreManifest manifest) {
	  		  
	  		  
	  		 // Relies on TOSConfig having been set for atos in recreateObjectStore; the base event
	  		 // action and subscriptions are created for every integration type.
	  		 TOSConfig.createEventAction("CmAcmDocumentCreateCaseEventAction", "com.ibm.casemgmt.intgimpl.eventhandler.DocumentCreateCaseEventHandler");
	  		 TOSConfig.createDocumentFileUnfileCustomEventClassSubscription("Document", "ClassSubscription");
	  		 TOSConfig.createCaseSubfolderSubscription("CmAcmCaseSubfolder");
	  		 TOSConfig.createCaseCreateSubfoldersSubscription("CmAcmCaseFolder");
			 TOSConfig.createCaseClassSubscription("CmAcmCaseFolder", integrationType);
		     TOSConfig.createTaskClassSubscription("CmAcmCaseTask");
		     
		     TOSConfig.createTaskWorkflowLaunchEventAction("CmAcmCaseTask");
		  	
		     // CM8 stores also get the custom object built from the manifest and the case folder
		     // state change subscription.
		     if (integrationType == IntegrationType.CM8) {
		    	 osriStatus.logStatusCode(0, "A0515I.REINIT_CREATE_CUSTOMOBJECT", null);
		    	 if (cm8reinit == null) {
		    		 cm8reinit = new CM8ReInitialization(logger,osriStatus);
		    	 }
		    	 cm8reinit.createCM8CustomObject(atos, manifest );
		    	 
		    	 osriStatus.logStatusCode(0, "A0522I.REINIT_CREATE_CM8_EVENTACTIONS", null);
		    	 TOSConfig.createCM8CaseFolderStateChangeSubscription();
		     }
		     // With isIBMBPMEnabled, the custom object and the workflow launch event action are
		     // added, using a helper bound to the design store.
		     if (isIBMBPMEnabled) {
		    	 if (OneBPMreinit == null) {
		    		 OneBPMreinit = new OneBPMReInitialization(designObjectStore, logger,osriStatus);
		    	 }

		    	 OneBPMreinit.createIBMBPMCustomObject(atos, manifest );
		    	 TOSConfig.createIBMBPMWorkflowLaunchEventAction("CmAcmCaseTask");
		     }
		   
		      // Create Case Create Change Preprocessor to prevent users from updating the case id property
	        CmChangePreprocessorAction cpa = TOSConfig.createChangePreprocessorAction("ACM Case Create Change Preprocessor Action"
	        		, "com.ibm.casemgmt.intgimpl.eventhandler.CaseCreateChangePreprocessor");
	        // Each change preprocessor action is created first and then attached, through a
	        // definition, to its class.
	        TOSConfig.createChangePreprocessorDefinitions("CmAcmCaseFolder",
	        		cpa, "ACM Case Create Change Preprocessor Definition");
	        
	        // Create Case SubFolder Create Change Preprocessor to prevent users from updating the AssociatedCase property
	        CmChangePreprocessorAction caseSubfolderCpa = TOSConfig.createChangePreprocessorAction("ACM Case Subfolder Create Change Preprocessor Action"
	        		, "com.ibm.casemgmt.intgimpl.eventhandler.CaseSubfolderCreateChangePreprocessor");
	        TOSConfig.createChangePreprocessorDefinitions("CmAcmCaseSubfolder",
	        		caseSubfolderCpa, "ACM Case Subfolder Create Change Preprocessor Definition");
	        
	        // Create Task Change State Change Preprocessor to prevent users from updating the task state
	        CmChangePreprocessorAction taskCpa = TOSConfig.createChangePreprocessorAction("ACM Task Change State Change Preprocessor Action"
	        		, "com.ibm.casemgmt.intgimpl.eventhandler.TaskChangePreprocessor");
	        TOSConfig.createChangePreprocessorDefinitions("CmAcmCaseTask",
	        		taskCpa, "ACM Task Change State Change Preprocessor Definition");


	        // Create Document Delete Change Preprocessor to prevent document deletion.
	          CmChangePreprocessorAction docDelCpa = TOSConfig.createChangePreprocessorAction("ACM Document Delete Change Preprocessor Action"
	          		, "com.ibm.casemgmt.intgimpl.eventhandler.DocumentDeleteChangePreprocessor");
	          TOSConfig.createChangePreprocessorDefinitions("Document",
	                  docDelCpa, "ACM Document Delete Change Preprocessor Definition");

	          //Create a subscription for the CmAcmDeployedCaseType rule set if it exists
				if (iLogOperationsComponentQueueDoc != null)
				{
					// A rule subscription on the deployed case type is created only when the iLog
					// component definition file was saved, using a second config object bound to
					// the same store.
					TargetOSConfig TOSConfig2 =  new TargetOSConfig(new ObjectStoreReference(atos));
					String caseManagerFolder = "/IBM Case Manager"; 
	
					Folder fdr = Factory.Folder.fetchInstance(atos,caseManagerFolder, null);
					TOSConfig2.createRuleSubscription("CmAcmDeployedCaseType", fdr);
				}
	    
		  }//createAtosEventActionsAndSubscriptions
	  	  

		  //Verifies that the user has the domain, object store and reinit folder rights
		  //needed to re-initialize the target object store.
		  public static boolean verifyReinitPermissions(Domain domain, ObjectStore atos, Folder folderReinit){

		      // Each mask must be present in full: (access & mask) != mask fails as soon as any
		      // single bit of the mask is missing. The domain is checked first, then the store,
		      // then the folder, and the first failure returns false.
		      Log logger = LogFactory.getLog("com.ibm.casemgmt.api");
			  CaseMgmtLogger.trace(logger,"Verifying user rights to re-initialize the target OS.");
			  int accessAllowed = domain.getAccessAllowed();

			  CaseMgmtLogger.trace(logger,"Domain access allowed: " + accessAllowed);
			  if ((accessAllowed & 0x0070203) != 0x0070203){
				  return false;
			  }
			  else	//permissions check for the object store
			  {

				  accessAllowed = atos.getAccessAllowed();

				  CaseMgmtLogger.trace(logger,"Object store access allowed: " + accessAllowed);
				  if ((accessAllowed & 0x01F60000) != 0x01F60000){
					  return false;
				  }
				  else	//permissions for the folder check started
				  {

					  accessAllowed = folderReinit.getAccessAllowed();

					  CaseMgmtLogger.trace(logger,folderReinit.get_FolderName() + " access allowed: " + accessAllowed);
					  // The folder check requires all four single bits; missing any one returns
					  // false.
					  if  ( 
							  ((accessAllowed & 0x00000100) != 0x0000100) ||
	                                                ((accessAllowed & 0x00040000) != 0x0040000 ) ||
							  ((accessAllowed & 0x00000010) != 0x0000010 ) ||
	                                                ((accessAllowed & 0x00000080) != 0x0000080)) return false;
				  }//permissions for the folder

				  return true;
			  }//permissions for object store check end here


		  }//verifyReinitPermissions
		  
		  private void indexCaseFolderCaseIdentifierColumn(ObjectStore objectStore)
		  {
			  PropertyFilter pf = null;
			  // Marks the column behind the case identifier property of the case folder class as
			  // single-indexed and saves the table; if the property or column is not found,
			  // nothing is changed.
			  ClassDefinition cd = Factory.ClassDefinition.fetchInstance(objectStore, CEConstants.CASE_FOLDER_CLASS_ID, pf);
			  PropertyDefinitionList propDefs = cd.get_PropertyDefinitions();
			  Id caseIdentifierId = CEConstants.CASE_IDENTIFER_PROP_ID;
			  for (int i=0; i<propDefs.size(); i++)
			        {
			        	PropertyDefinition propDef = (PropertyDefinition) propDefs.get(i);
			         if (propDef.get_PrimaryId().equals(caseIdentifierId))
			         {
			        	 TableDefinition tblDef = propDef.get_TableDefinition();
			        	 
			        	 ColumnDefinitionList colDefs = tblDef.get_ColumnDefinitions();
				            for (int j=0; j<colDefs.size(); j++)
				            {
				            	ColumnDefinition colDef = (ColumnDefinition) colDefs.get(j);
				               // The property's column id identifies the column; the method
				               // returns after the first match.
				               if (propDef.get_ColumnId().equals(colDef.get_Id()))
				               {
				            	   colDef.set_IsSingleIndexed(Boolean.TRUE);
				            	   tblDef.save(RefreshMode.NO_REFRESH);
				            	   return;
				               }
				            }
			         }
			        }
		   }
		  
		  private void indexDocumentAssociatedCaseColumn(ObjectStore objectStore)
		  {
			  PropertyFilter pf = null;
			  // Same as indexCaseFolderCaseIdentifierColumn, for the associated case property of
			  // the document class.
			  ClassDefinition cd = Factory.ClassDefinition.fetchInstance(objectStore, CEConstants.DOCUMENT_CLASS_ID, pf);
			  PropertyDefinitionList propDefs = cd.get_PropertyDefinitions();
			  Id caseIdentifierId = CEConstants.ASSOCIATED_CASE_PROP_ID;
			  for (int i=0; i<propDefs.size(); i++)
			        {
			        	PropertyDefinition propDef = (PropertyDefinition) propDefs.get(i);
			         if (propDef.get_PrimaryId().equals(caseIdentifierId))
			         {
			        	 TableDefinition tblDef = propDef.get_TableDefinition();
			        	 
			        	 ColumnDefinitionList colDefs = tblDef.get_ColumnDefinitions();
				            for (int j=0; j<colDefs.size(); j++)
				            {
				            	ColumnDefinition colDef = (ColumnDefinition) colDefs.get(j);
				               if (propDef.get_ColumnId().equals(colDef.get_Id()))
				               {
				            	   colDef.set_IsSingleIndexed(Boolean.TRUE);
				            	   tblDef.save(RefreshMode.NO_REFRESH);
				            	   return;
				               }
				            }
			         }
			        }
		  }
		  
		  public static boolean canReinit(ObjectStoreReference designObjectStore, Folder reinitFolder, String connectionDefinition)
		  {
			  Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

		      // Refreshes before reading so the comparison uses the folder's stored modification
		      // time.
		      reinitFolder.refresh();
		      String propValue1 = reinitFolder.getProperties().getDateTimeValue("DateLastModified").toString();
		      
		      
		      //Wait 15 seconds; an active re-initialization keeps touching this folder with keep-alives
		      synchronized(ObjectStoreReInit.class) {
		          try {
		        	  // The wait is inside a lock on the class, so callers in one JVM run one
		        	  // after another; two simultaneous callers return after about 15 and 30
		        	  // seconds. An interrupt only logs a warning and shortens the wait.
		        	  Thread.sleep(15000L);
		          }
		          catch(InterruptedException ex) {
		        	  CaseMgmtLogger.warn(logger, CaseMgmtException.getEffectiveExceptionMessage(ex), ex);
		          }
		      }

		      
		      //if the folder was not modified meanwhile no re-initialization is running
		      reinitFolder.refresh();
		      String propValue2 = reinitFolder.getProperties().getDateTimeValue("DateLastModified").toString();
		      
		      // With keep-alives every 5 seconds, a running re-initialization touches the folder
		      // during the 15-second wait, so unchanged times mean none is running.
		      if(propValue1.equals(propValue2)) return true;
		      else return false;
		  }
		  /**
		   * Runs a whole re-initialization and always ends by writing the outcome and saving the
		   * status document; errors end up in the status log, not as exceptions to the caller.
		   */
		  public void execute(Locale userLocale, String ceUri, ObjectStoreReference objStore, 
				String connectionDefinition) {
			
			boolean peReinitSucceeded = false;
			boolean cm8ResetStatus = false;
			
			// A new status logger is created on every call, bound to the passed store reference
			// and connection definition.
			osriStatus = new ObjectStoreReinitStatus(objStore, connectionDefinition);
			
			try {
				boolean vwSessionFound=false;
				VWSession vwSession=null;
				ConnectionDefinition connDefinition = null;
				
				// The keep-alive worker starts before any work; if the user context lacks a
				// subject or locale it throws, which the outer catch logs without waiting for a
				// worker.
				startKeepAliveWorker();
				
				try {
					// The session is fetched before the store is recreated; a failure only logs a
					// warning, and the lookup is repeated after reinitObjectStore.
					connDefinition = ConnectionDefinition.fetchConnectionDefinition(
													new ObjectStoreReference(designObjectStore), connectionDefinition);
					vwSession = CaseMgmtContext.get().getVWSessionCache().getVWSession(ceUri, connDefinition.getConnectionPoint());
					vwSessionFound = true;
				}
				catch (Exception e) {
					// the session is fetched again after the re-initialization
					CaseMgmtLogger.warn(logger, CaseMgmtException.getEffectiveExceptionMessage(e), e);
				}
		
				ObjectStoreManifest workingManifest = null;
				
				// The returned reservation is not used here; the outcome is read from
				// reinitSucceeded.
				reinitObjectStore(connectionDefinition, osriStatus, ceUri);
				
				if (vwSessionFound == false) {
					connDefinition = ConnectionDefinition.fetchConnectionDefinition(
								new ObjectStoreReference(designObjectStore), connectionDefinition);
					vwSession = CaseMgmtContext.get().getVWSessionCache().getVWSession(
								ceUri, connDefinition.getConnectionPoint());
				}
				
				// Region restoration and the component transfers run only after the object store
				// part succeeded.
				if (reinitSucceeded) {
					
					if (restoreFromManifest) {
						workingManifest = savedManifest;
					} else {
						workingManifest = inMemoryManifest;
					}
				
					// The manifest chosen above is the one the object store was rebuilt from.
					checkKeepAliveWorkerEarlyTermination();
					
					//Restore the current PE Region attributes
					PEReInitialization.execute(ceUri, objStore, connectionDefinition, statusDoc, workingManifest);
					
					// update component queue file version number and transfer to PE Region
					if (codeModulesCaseOperationsDoc != null && integrationType == IntegrationType.P8) {
						
						try {
							osriStatus.logStatusCode(0, "A0610I.REINIT_RESTORE_UPDATE_CASE_OPERATION_DEFINITON_FILE", null);
							// The component definition file version is set to 1 before the file is
							// transferred to the region; each step logs its own error code and
							// throws.
							TOSConfig.updateCaseOperationsComponentDefinitionFile(Long.valueOf("1"));
						} 
						catch (Exception e) {
							osriStatus.logStatusCode(2, "A0612E.CASE_OPERATIONS_COMPONENT_FILE_UPDATE_FAILURE", null);
							throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
									"A0612E.CASE_OPERATIONS_COMPONENT_FILE_UPDATE_FAILURE");
						}
						
						try {
							osriStatus.logStatusCode(0, "A0611I.REINIT_TRANSFER_CASE_OPERATION_QUEUE_DEFINITION_FILE", null);
							TOSConfig.transferCaseOperationsDefinitionFileToPERegion(vwSession, null, null);
						} 
						catch (Exception e) {
							osriStatus.logStatusCode(2, "A0613E.CASE_OPERATIONS_COMPONENT_FILE_TRANSFER_FAILURE", null);
							throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
									"A0613E.CASE_OPERATIONS_COMPONENT_FILE_TRANSFER_FAILURE");
						}
					}

					
					// update iLog component queue file version number and transfer to PE Region


					if (codeModulesiLogOperationsDoc != null) {
						try {
							osriStatus.logStatusCode(0, "A0641I.REINIT_RESTORE_ILOG_OPERATION_DEFINITION_FILE", null);
							TOSConfig.updateILogOperationsComponentDefinitionFile(Long.valueOf("1"));
						} 
						catch (Exception e) {
							osriStatus.logStatusCode(2, "A0642E.ILOG_OPERATIONS_COMPONENT_FILE_UPDATE_FAILURE", null);
							throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
									"A0642E.ILOG_OPERATIONS_COMPONENT_FILE_UPDATE_FAILURE");
						}
						
						try {
							osriStatus.logStatusCode(0, "A0643I.REINIT_TRANSFER_ILOG_OPERATION_QUEUE_DEFINITION_FILE", null);
							TOSConfig.transferILogOperationsDefinitionFileToPERegion(vwSession, null, null);
						} 
						catch (Exception e) {
							osriStatus.logStatusCode(2, "A0644E.ILOG_OPERATIONS_COMPONENT_FILE_TRANSFER_FAILURE", null);
							throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
									"A0644E.ILOG_OPERATIONS_COMPONENT_FILE_TRANSFER_FAILURE");
						}
					}
					// Set only after every enabled update and transfer completed.
					peReinitSucceeded = true;
					
					//if CM8 do solution reset
					if (integrationType == IntegrationType.CM8) {
						checkKeepAliveWorkerEarlyTermination();
						try {
		            		// A failed CM8 reset is logged and not thrown, leaving cm8ResetStatus
		            		// false, which makes the final outcome a failure.
		            		if (cm8reinit == null) {
		            			cm8reinit = new CM8ReInitialization(logger,osriStatus);
		            		}
		            		String[] cm8ItemTypes = workingManifest.getCM8ItemTypes();
		            		cm8ResetStatus = cm8reinit.resetCM8(new ObjectStoreReference(devObjectStore), cm8ItemTypes, objStore, statusDoc);
		            	} catch (Exception e) {
		            		osriStatus.addToStatusLog(ObjectStoreReinitStatus.formatStatusEntry("A0529E.CM8_RESET_ERROR", ""));
		            		CaseMgmtException ex = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0529E.CM8_RESET_ERROR", e);
		     		    	CaseMgmtLogger.error(logger, ex.getLocalizedMessage(), e);
		            	}
					}
				}
				
				// Stops the keep-alive worker with a wait bound of 60*1000 (60000) before the
				// outcome is written.
				keepAliveWorker.requestStopAndWait(60*1000);	
			} 
			catch (Throwable t) {
				// keepAliveWorker is null when startKeepAliveWorker threw, so there is then no
				// worker to stop.
				if (keepAliveWorker != null) {
					keepAliveWorker.requestStopAndWait(60*1000);	
				}
				
				String cause = t.getLocalizedMessage() + "\n" + t.toString();
				  cause = cause + " at " + getCurrentTime();
				osriStatus.addToStatusLog(ObjectStoreReinitStatus.formatStatusEntry("A0434E.REINIT_EXCEPTION_MESSAGE", cause));
				CaseMgmtLogger.error(logger, t.getLocalizedMessage());
				
			} finally {
				try {
					// Success needs all three flags; for a P8 run the CM8 reset flag is not
					// needed, while a CM8 run with reinitSucceeded and peReinitSucceeded true but
					// a failed reset is recorded as failed.
					if (reinitSucceeded && peReinitSucceeded && (integrationType!=IntegrationType.CM8 || cm8ResetStatus==true)) {
						osriStatus.addToStatusLog(ObjectStoreReinitStatus.formatStatusEntry("A0440I.REINIT_SUCCEEDED", null));
					} else {
						osriStatus.addToStatusLog(ObjectStoreReinitStatus.formatStatusEntry("A0441I.REINIT_FAILED", null));
					}
					osriStatus.addToStatusLog(ObjectStoreReinitStatus.formatStatusEntry("A0442I.REINIT_FINISHED", null));
					osriStatus.saveStatusDoc();
				} catch (Throwable t) {
					// A failure while writing or saving the outcome is only logged, so nothing
					// escapes this method.
					String cause = t.getLocalizedMessage() + "\n" + t.toString();
					osriStatus.addToStatusLog(ObjectStoreReinitStatus.formatStatusEntry("A0434E.REINIT_EXCEPTION_MESSAGE", cause));
					CaseMgmtLogger.error(logger, cause);
				}
				CaseMgmtLogger.trace(logger, "Background thread ending that re-initialized [" + connectionDefinition + "].");
			}
		}
		
		//get date and time
		  private String getCurrentTime()
		  { 
		  	 // Short date and long time in the locale of the current user context.
		  	 Date now = new Date(); 
		     Locale userLocale = UserContext.get().getLocale();
		  	 DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, 
		  	                                       DateFormat.LONG, userLocale); 
		  	 String time = dateFormat.format(now);
		  	 return time; 
		  }	
		
		private boolean authenticateGrantees(String[] grantees) throws Exception {
			
			// Checks each grantee against the design store's connection and replaces those that
			// are not found with null in the same array; it returns true unless another lookup
			// error is thrown. E.g. ["#CREATOR-OWNER", "gone"] becomes ["#CREATOR-OWNER", null]
			// with a warning.
			for (int i=0; i<grantees.length; i++) {
		    	//special grantees are not verified
				if (grantees[i].equals("#CREATOR-OWNER") || 
						grantees[i].equals("#AUTHENTICATED-USERS")) {
				}
		        else
			    {
				  try{   

		        //attempt to fetch the grantee using the design object store...if the user or group does not 
		        //exist a "user or group not found" exception is thrown by the IBM Content Engine.
		            Factory.SecurityPrincipal.fetchInstance(designObjectStore.getConnection(), grantees[i], null);

				  } catch(EngineRuntimeException e) {

					  String errorMSG = e.getMessage();
					  ExceptionCode ec = e.getExceptionCode();
					  String ecString = ec.getErrorId();
					  // Only this error id is downgraded to a warning; any other engine error
					  // aborts with the authentication failed code.
					  if (!ecString.contentEquals("FNRCE0051")) {
						  throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0534E.REINIT_GRANTEE_AUTHENTICATION_FAILED", e, "'" + grantees[i] + "'");
					  }
					  else

						  osriStatus.logStatusCode(0, "A0666W.REINIT_GRANTEE_NOT_AUTHENTICATED", "'" + grantees[i] + "'");
					  
					  
						  // Reached only on the warning path, because the other path throws.
						  grantees[i] = null;
				  }

			    }
			}

			return(true);
			
		}
		
		private void startKeepAliveWorker() {

			// check that essential data is present on the thread prior to starting a new worker
			UserContext uc = UserContext.get();
			// The worker runs on another thread and needs the caller's subject and locale, so a
			// missing user context, subject or locale fails before anything is dispatched.
			if (uc == null) {
				CaseMgmtException e = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR");
				CaseMgmtLogger.error(logger, e.getLocalizedMessage());
				throw e;
			}
			Subject subject = uc.getSubject();
			Locale locale = uc.getLocale();
			if (subject == null || locale == null) {
				CaseMgmtException e = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR");
				CaseMgmtLogger.error(logger, e.getLocalizedMessage());
				throw e;
			}
		
			KeepAliveWorker tempWorker = new KeepAliveWorker(subject, locale, this); 
			BackgroundWorkDispatcher.dispatchWork(tempWorker);
			// The field is set only after dispatch succeeded, so the stop calls in execute do not
			// wait for a worker that was never started.
			keepAliveWorker = tempWorker;	// save for later joining
			
		}

		
		//touch the reinit folder so it shows a re-initialization is running
		private synchronized void keepAlive() {
	        // Saving the folder with its own ContainerType value changes no data but updates its
	        // modification time, which canReinit compares; synchronized so calls for one instance
	        // do not overlap.
	        String propValue = reinitFolder.getProperties().getStringValue( "ContainerType" );
	        reinitFolder.getProperties().putValue( "ContainerType", propValue );
	        reinitFolder.save( RefreshMode.REFRESH );
		}
		
		private void checkKeepAliveWorkerEarlyTermination() {
			// Any stop of the worker is treated as a failure: its exception is rethrown, a checked
			// one wrapped, and a stop without exception becomes an unexpected error.
			if (keepAliveWorker != null && keepAliveWorker.isStopped()) {
				Throwable t = keepAliveWorker.getEarlyTerminationException();
				if (t != null) {
					if (t instanceof RuntimeException) {
						throw (RuntimeException) t;
					}
					else {
						throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", t);
					}
				}
				else {
					CaseMgmtException acme = ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR");
					CaseMgmtLogger.throwing(logger, acme.getLocalizedMessage(), acme);
					throw acme;
				}
			}
		}

		/**
		 * Background worker that calls keepAlive on its ObjectStoreReInit every interval until
		 * asked to stop, keeping any error that ends it for the main thread to report.
		 */
		private static class KeepAliveWorker extends BackgroundWorker {

			/**
			 * Five seconds between touches, so the 15-second wait in canReinit spans three
			 * intervals.
			 */
			private static final long KEEP_ALIVE_INTERVAL = 5 * 1000L;
			private final ObjectStoreReInit osri;
			/**
			 * Written by the worker thread when it ends with an error, and read by
			 * checkKeepAliveWorkerEarlyTermination after isStopped reports true.
			 */
			private transient Throwable earlyTerminationException;
			
			KeepAliveWorker(Subject authSubject, Locale userLocale, ObjectStoreReInit  osri) {
				super(authSubject, userLocale);
				this.osri = osri;
			}
			
			Throwable getEarlyTerminationException() {
				return earlyTerminationException;
			}

			@Override
			protected void execute() {
				CaseMgmtLogger.trace(osri.logger, "Background keepalive thread starting ...");
				try {
					while (shouldStop() == false) {
						 // Waits on the worker's own monitor for up to one interval; an interrupt
						 // is logged and the loop goes on.
						 synchronized (this) { // only one thread can have a monitor on this
							try {
							   wait(KEEP_ALIVE_INTERVAL);
							}
							catch (InterruptedException ex) {
								CaseMgmtLogger.warn(osri.logger, CaseMgmtException.getEffectiveExceptionMessage(ex), ex);
							}
						}
						
						// check if stopped after wake up
						if (shouldStop() == false) {
							// The stop flag is checked again after waking, so no touch happens
							// once a stop was requested during the wait.
							osri.keepAlive();
						}
					}
				}
				catch(Throwable t) {
					CaseMgmtLogger.warn(osri.logger, "Keep alive background thread ended with an exception", t);
					// Any error ends the loop for good, and the next check on the main thread
					// aborts the run.
					earlyTerminationException = t;
				}
				finally { 
					CaseMgmtLogger.trace(osri.logger, "Keep alive Background thread ended");
				}
			}
		}
    //remove directory specified for views shared directory
    private void removeDirectory(File file) {
        // Deletes a file, or a directory after its contents, depth first; a path that does not
        // exist is simply not deleted, e.g. views/DEVOS holding a.txt and b/c.txt loses c.txt, b,
        // a.txt, then views/DEVOS.
        if (file.isDirectory()) {
            // The directory is listed again after the recursion and deleted only if it is now
            // empty, so entries that could not be deleted keep it in place.
            if (file.list().length == 0) {
               file.delete();
            }
            else {
                String[] files = file.list();
                for (String temp : files) {
                    // construct the file structure
                    File fileDelete = new File(file, temp);

                    // recursive delete
                    removeDirectory(fileDelete);
                }

                //check the directory again, if empty then delete it
                if (file.list().length == 0) {
                   file.delete();
                }
            }
        }
        else {
            file.delete();
        }
    }//removeDirectory

  	 //remove null value from grantee list
  	 private String[] removeNullValue(String[] inString)
  	 {
  		 // Keeps the non-null entries in their original order, e.g. ["a", null, "b"] gives ["a",
  		 // "b"].
  		 List<String> list = new ArrayList<String>();

  		 for(int i = 0; i < inString.length; i++)
  		 {
 				if(inString[i] != null)
 				{
 					list.add(inString[i]);
 				}

  	 	 }

  		 return list.toArray(new String[list.size()]);
  	 }

}
