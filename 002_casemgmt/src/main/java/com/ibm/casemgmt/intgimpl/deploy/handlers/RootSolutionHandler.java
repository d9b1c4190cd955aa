/*
 * Deploys a whole solution definition (SolutionType) to a target object store, to the process
 * engine and, for CM8 integration, to a CM8 server. labelVersions must run first, because it
 * builds the global XPDL handler, one handler per case type and the PE config handler.
 * preProcessSDFSolutionType then builds and registers the choice list, property template and
 * document type handlers and preprocesses every handler; validate and deploy reuse those same
 * handlers. Handlers live in four name-keyed registries and share one inner context object that
 * reads this class's fields. deploy commits each category through its own UpdatingBatch in a fixed
 * order, runs per-handler follow-up work after each commit, then deploys workflows and CM8 item
 * type subscriptions.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers;

import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Domain;
import com.filenet.api.core.UpdatingBatch;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.util.Id;
import com.filenet.api.util.UserContext;
import com.ibm.casemgmt.api.constants.IntegrationType;
import com.ibm.casemgmt.api.context.CaseMgmtContext;
import com.ibm.casemgmt.cm8.api.CM8Datastore;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.apibridge.context.CaseMgmtContextInstanceBridge;
import com.ibm.casemgmt.intgimpl.callcache.CM8HostConfigurationCallCache;
import com.ibm.casemgmt.intgimpl.callcache.TargetObjectStoreCallCache;
import com.ibm.casemgmt.intgimpl.deploy.DeploymentStep;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.CEClassDefinitionHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.DocumentClassDefinitionHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.choicelist.ChoiceListHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.choicelist.ChoiceListHandlerFactory;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties.PropertyTemplateHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties.PropertyTemplateHandlerFactory;
import com.ibm.casemgmt.intgimpl.deploy.handlers.pe.GlobalXPDLHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.pe.PEConfigHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.pe.WorkflowCollector;
import com.ibm.casemgmt.intgimpl.designos.ConnectionDefinitionDocument;
import com.ibm.casemgmt.intgimpl.logging.ICMPerformanceLogger;
import com.ibm.casemgmt.intgimpl.logging.PCH;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;
import com.ibm.casemgmt.intgimpl.messages.Message;
import com.ibm.casemgmt.intgimpl.targetos.SolutionConfiguration;
import com.ibm.casemgmt.onebpm.ProcessServer;
import com.ibm.xmlns.prod.ecm.acm.sdf.CaseTypeType;
import com.ibm.xmlns.prod.ecm.acm.sdf.CaseTypesType;
import com.ibm.xmlns.prod.ecm.acm.sdf.ChoiceListDefinitionType;
import com.ibm.xmlns.prod.ecm.acm.sdf.ChoiceListDefinitionsType;
import com.ibm.xmlns.prod.ecm.acm.sdf.PropertyDefinitionsType;
import com.ibm.xmlns.prod.ecm.acm.sdf.SolutionType;
import com.ibm.xmlns.prod.ecm.acm.sdf.TypeDefinitionsType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisTypeDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisTypeDocumentDefinitionType;

/**
 * All per-run state lives in the fields below, and solutionType is final, so one instance serves
 * one solution through labelVersions, preProcessSDFSolutionType, validate and deploy.
 */
public final class RootSolutionHandler extends SolutionDeploymentHandler {

    /**
     * Logs under the fixed "com.ibm.casemgmt.api" category rather than this class's name, so trace
     * output here is switched on and off together with that category.
     */
    private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

    /**
     * Adds the SDF version id to the common handler context; deploySolutionConfigurationSettings
     * stores it as the solution definition version. The constructor accepts only this type, and
     * getRootSolutionContext casts handlerCtx back to it.
     */
    public interface Context extends DeploymentHandlerContext {
        public Id getSDFVersionId();
    }

    /**
     * One context object is handed to every sub handler: the choice list and property template
     * factories, case type, document class and PE config handlers. Because it is a non-static
     * inner class, each getter reads the enclosing handler's fields at call time, so all sub
     * handlers see the same prefix, locale, SolutionType and property template registry as the
     * root.
     */
    private class RootSubHandlerContextImpl extends SolutionDeploymentHandler.SubHandlerContextImpl 
        implements CEClassDefinitionHandler.CEClassDefinitionHandlerContext, CaseTypeHandler.Context, PEConfigHandler.Context {

        /**
         * Only the enclosing handler creates it, once, when initialising the rootSubHandlerContext
         * field.
         */
        private RootSubHandlerContextImpl() {}

        @Override
        public PropertyTemplateHandler findPropertyTemplateHandler(CmisPropertyDefinitionType cmisPropDefType) {
            // Delegates to the root lookup, so a sub handler referring to a property by local name
            // gets the single top-level template handler registered under that name, or a
            // continuable NEXT_PROPERTY exception when there is none.
            return RootSolutionHandler.this.findPropertyTemplateHandler(cmisPropDefType);
        }

        @Override
        public String getSolutionPrefix() {
            // The SDF prefix; recordTestSolutionURI also uses it as the solution parameter of the
            // test URL.
            return solutionType.getPrefix();
        }

        @Override
        public String getRulesPersistanceLocale() {
            return rulesPersistanceLocale;
        }

        @Override
        public SolutionType getSolutionType() {
            return solutionType;
        }
    }

    /**
     * Holds no state of its own; every call goes through to this handler's fields, so the single
     * instance is shared by all sub handlers.
     */
    private final RootSubHandlerContextImpl rootSubHandlerContext = new RootSubHandlerContextImpl();
    
    private final SolutionType solutionType;
    private final String rulesPersistanceLocale;

    /**
     * Four registries, each keyed by name: choice lists by the display name their preprocessing
     * returns, property templates and document types by CMIS local name, and case types by SDF
     * case type name. The process*SDFElement methods reject a key that is already present before
     * registering, and deploy walks each registry in its key order.
     */
    private final DeploymentHandlerRegistry choiceListHandlerRegistry = new DeploymentHandlerRegistry();
    private final DeploymentHandlerRegistry propTemplHandlerRegistry = new DeploymentHandlerRegistry();
    private final DeploymentHandlerRegistry caseTypeHandlerRegistry = new DeploymentHandlerRegistry();
    private final DeploymentHandlerRegistry docTypeHandlerRegistry = new DeploymentHandlerRegistry();
    /**
     * Both handlers are created in labelVersions; preProcessSDFSolutionType, validate, deploy and
     * collectAndDeployWorkflowCollections dereference them, so labelVersions has to run first.
     */
    private PEConfigHandler peConfigHandler;
    private GlobalXPDLHandler globalXPDLHandler;
    /**
     * Filled during deploy with each document class handler's external type;
     * activateExternalSubscriptions then passes them to CM8 as item type names.
     */
    private final List<String> listExternalTypes = new java.util.ArrayList<String>();
    
    /**
     * Null and empty names are dropped, so a document type without an external type adds nothing;
     * a repeated name is added again.
     */
    private void addExternalType(String externalType) {
        if (externalType != null && externalType.length()>0) {
            listExternalTypes.add(externalType);
        }
    }

    /**
     * Only stores the inputs; no handler exists until labelVersions runs.
     */
    public RootSolutionHandler(Context handlerCtx, SolutionType solutionType, String rulesPersistanceLocale) {
        super(handlerCtx);
        this.solutionType = solutionType;
        this.rulesPersistanceLocale = rulesPersistanceLocale;
    }

    /**
     * First phase. It creates and labels the global XPDL handler, registers and labels one
     * CaseTypeHandler per SDF case type, and finally creates and labels the PE config handler.
     * Each unit runs in its own DeploymentStep tagged with a continuation level.
     */
    public void labelVersions() {
        globalXPDLHandler = new GlobalXPDLHandler(handlerCtx, solutionType);
        DeploymentStep globalXPDLStep = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_ANY_STEP) {
            protected void doStepWork()
            {
                globalXPDLHandler.labelVersions();
            }
        };
        globalXPDLStep.carryOutStep();

        // The case type registry's keys are reset before registering, because
        // processCaseTypeSDFElement rejects any name already present in the registry.
        caseTypeHandlerRegistry.resetHandlerKeys();
        CaseTypesType ctst = solutionType.getCaseTypes();
        // A solution with no case types element registers no case type handlers; the PE config
        // handler is still created after this block.
        if (ctst != null) {
            final List<CaseTypeType> cttList = ctst.getCaseType();
            CaseMgmtLogger.trace(logger, "Number of case types: " + cttList.size());
            // Each case type runs in its own NEXT_CASE_TYPE step. A second case type with an
            // already used name makes processCaseTypeSDFElement throw A0027E, and the first one
            // stays registered.
            for (Iterator<CaseTypeType> cttIt = cttList.iterator(); cttIt.hasNext(); ) {
                final CaseTypeType ctt = cttIt.next();

                DeploymentStep step = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_CASE_TYPE) {
                    protected void doStepWork()
                    {
                        processCaseTypeSDFElement(ctt);
                    }
                };
                step.carryOutStep();
            }
        }
        // Created only after every case type step has run. It receives the shared sub handler
        // context rather than handlerCtx.
        peConfigHandler = new PEConfigHandler(rootSubHandlerContext, solutionType);
        DeploymentStep step = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_ANY_STEP) {
            protected void doStepWork()
            {
                peConfigHandler.labelVersions();
            }
        };
        step.carryOutStep();
    }

    /**
     * Second phase, after labelVersions. It builds and preprocesses handlers for top-level choice
     * lists, top-level properties and document types, and preprocesses the global XPDL, case type
     * and PE config handlers created earlier. Property templates are registered before the case
     * type and document type handlers preprocess; those handlers hold the shared context, whose
     * findPropertyTemplateHandler reads that registry.
     */
    public void preProcessSDFSolutionType() {
        PropertyDefinitionsType propDefsType = solutionType.getProperties();
        ChoiceListDefinitionsType choiceListDefsType = solutionType.getChoiceLists();
        
        // With no choice lists element, none are registered; otherwise each definition runs in its
        // own NEXT_CHOICELIST step.
        if (choiceListDefsType != null) {
            final List choiceListDefTypeList = choiceListDefsType.getChoiceListDefinition();
            CaseMgmtLogger.trace(logger, "Number of top-level choice lists: " + choiceListDefTypeList.size());
            for (Iterator<ChoiceListDefinitionType> choiceListDefTypeIt = choiceListDefTypeList.iterator(); choiceListDefTypeIt.hasNext(); ) {
                final ChoiceListDefinitionType choiceListDefType = choiceListDefTypeIt.next();

                DeploymentStep step = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_CHOICELIST) {
                    protected void doStepWork()
                    {
                        processChoiceListSDFElement(choiceListDefType);
                    }
                };
                step.carryOutStep();
            }
        }

        // Each top-level property becomes a property template handler keyed by its local name, in
        // its own NEXT_PROPERTY step.
        if (propDefsType != null) {
            final List<CmisPropertyDefinitionType> cmisPropDefTypeList = propDefsType.getPropertyDefinition();
            CaseMgmtLogger.trace(logger, "Number of top-level properties: " + cmisPropDefTypeList.size());
            for (Iterator<CmisPropertyDefinitionType> cmisPropDefTypeIt = cmisPropDefTypeList.iterator(); cmisPropDefTypeIt.hasNext(); ) {
                final CmisPropertyDefinitionType cmisPropDefType = cmisPropDefTypeIt.next();

                DeploymentStep step = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_PROPERTY) {
                    protected void doStepWork()
                    {
                        processPropTemplSDFElement(cmisPropDefType);
                    }
                };
                step.carryOutStep();
            }
        }

        // Uses the globalXPDLHandler built in labelVersions; if this method runs first, the field
        // is still null inside the step.
        DeploymentStep globalXPDLStep = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_ANY_STEP) {
            protected void doStepWork()
            {
                globalXPDLHandler.preProcessSDF();
            }
        };
        globalXPDLStep.carryOutStep();

        // Preprocesses the case type handlers registered in labelVersions, in registry key order,
        // one NEXT_CASE_TYPE step each.
        List<String> caseTypeKeys = caseTypeHandlerRegistry.getHandlerKeys();
        for (int i=0; i<caseTypeKeys.size(); i++) {
            final CaseTypeHandler hdlr = (CaseTypeHandler)caseTypeHandlerRegistry.lookupHandler(caseTypeKeys.get(i));
            DeploymentStep step = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_CASE_TYPE) {
                protected void doStepWork()
                {
                    hdlr.preProcessSDFCaseType();
                }
            };
            step.carryOutStep();
        }

        TypeDefinitionsType typeDefsType = solutionType.getTypes();
        if (typeDefsType != null) {
            List<CmisTypeDefinitionType> cmisTypeDefTypes = typeDefsType.getTypeDefinition();
            for (Iterator<CmisTypeDefinitionType> cmisTypeDefTypesIt = cmisTypeDefTypes.iterator(); cmisTypeDefTypesIt.hasNext(); ) {
                CmisTypeDefinitionType cmisTypeDef = cmisTypeDefTypesIt.next();
                // Only CMIS document type definitions are handled. Any other type definition is
                // logged as A0031E with its Java class name and skipped without throwing, so the
                // remaining type definitions are still processed.
                if (cmisTypeDef instanceof CmisTypeDocumentDefinitionType) {
                    final CmisTypeDocumentDefinitionType cmisDocDefType = (CmisTypeDocumentDefinitionType)cmisTypeDef;
                    DeploymentStep step = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_DOC_TYPE) {
                        protected void doStepWork() {
                            processDocDefSDFElement(cmisDocDefType);
                        }
                    };
                    step.carryOutStep();
                }
                else {
                    Message msg = new Message("A0031E.UNSUPPORTED_SDF_ELEMENT", cmisTypeDef.getClass().getName());
                    handlerCtx.getDeploymentLogger().error(logger, msg.getFormattedTextWithDisplayKey(UserContext.get().getLocale()));
                }
            }
        }

        // The PE configuration is preprocessed last, after every case type and document type.
        DeploymentStep step = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_ANY_STEP) {
            protected void doStepWork()
            {
                peConfigHandler.preProcessSDF();
            }
        };
        step.carryOutStep();
    }

    /**
     * Maps an SDF document type name to the symbolic name its handler resolved. Returns null when
     * no handler is registered under that name, for example before preProcessSDFSolutionType has
     * run.
     */
    public String lookupEffectiveDocumentTypeSymbolicName(String sdfSymbolicName) {
        String effectiveSymName = null;
        DocumentClassDefinitionHandler hdlr = (DocumentClassDefinitionHandler)this.docTypeHandlerRegistry.lookupHandler(sdfSymbolicName);
        if (hdlr != null) {
            effectiveSymName = hdlr.getEffectiveSymbolicName();
        }
        
        return effectiveSymName;
    }

    /**
     * The factory chooses a handler for the definition. The registry key is the display name
     * returned by preprocessing, so the duplicate check can only run after preprocessing. On a
     * duplicate display name the exception carries NEXT_PROPERTY and message A0028E with that
     * name, and the first handler stays registered.
     */
    private void processChoiceListSDFElement(ChoiceListDefinitionType choiceListDefType) {
        ChoiceListHandler choiceHandler = ChoiceListHandlerFactory.gethandler(this.rootSubHandlerContext, choiceListDefType);
        String displayName = choiceHandler.preProcessSDFChoiceListDefinition();
        if (choiceListHandlerRegistry.lookupHandler(displayName) != null) {
            throw ContinuableStepException.createContinuableStepException(
                  DeploymentContinuationLevel.NEXT_PROPERTY, "A0028E.DUP_PROPTYPE_ENTRY", displayName
                 );
        }
        choiceListHandlerRegistry.registerHandler(displayName, choiceHandler);
    }

    /**
     * A second top-level property with a local name already registered is rejected before any
     * handler is created. For example, two definitions both named X leave only the first X's
     * handler, and the second raises A0028E.
     */
    private void processPropTemplSDFElement(CmisPropertyDefinitionType cmisPropDefType) {
        String propKey = cmisPropDefType.getLocalName();
        if (propTemplHandlerRegistry.lookupHandler(propKey) != null) {
            throw ContinuableStepException.createContinuableStepException(
                  DeploymentContinuationLevel.NEXT_PROPERTY, "A0028E.DUP_PROPTYPE_ENTRY", propKey
                 );
        }
        createAndRegisterPropertyTemplateHandler(cmisPropDefType);
    }

    /**
     * Unlike property templates, the handler is registered before its labelVersions call. A case
     * type whose labelling throws therefore stays in the registry, and later phases still visit
     * it.
     */
    private void processCaseTypeSDFElement(CaseTypeType ctt) {
        String cttName = ctt.getName();
        CaseMgmtLogger.trace(logger, "Case Type name: " +  cttName);
        if (caseTypeHandlerRegistry.lookupHandler(cttName) != null) {
    	    throw ContinuableStepException.createContinuableStepException(
    	          DeploymentContinuationLevel.NEXT_CASE_TYPE, "A0027E.DUP_CASETYPE_ENTRY", cttName 
    	         );
        }
        CaseTypeHandler hdlr = new CaseTypeHandler(rootSubHandlerContext, ctt);
        caseTypeHandlerRegistry.registerHandler(cttName, hdlr);
        hdlr.labelVersions();
    }

    /**
     * Duplicate local names raise A0029E at NEXT_DOC_TYPE. The handler is registered before
     * preProcessSDFDocumentType, so it stays registered even if that preprocessing throws.
     */
    private void processDocDefSDFElement(CmisTypeDocumentDefinitionType cmisDocDefType) {
        String docTypeName = cmisDocDefType.getLocalName();
        CaseMgmtLogger.trace(logger, "Document type: " + docTypeName);
        if (docTypeHandlerRegistry.lookupHandler(docTypeName) != null) {
            throw ContinuableStepException.createContinuableStepException(
                  DeploymentContinuationLevel.NEXT_DOC_TYPE, "A0029E.DUP_DOCTYPE_ENTRY", docTypeName
                 );
        }
        DocumentClassDefinitionHandler hdlr = new DocumentClassDefinitionHandler(rootSubHandlerContext, cmisDocDefType);
        docTypeHandlerRegistry.registerHandler(docTypeName, hdlr);
        hdlr.preProcessSDFDocumentType();
    }

    /**
     * Runs the PE config checks first, then the process application checks only when the context
     * carries OneBPM information. Each check runs in its own step created without a continuation
     * level.
     */
    public void validate() {
        DeploymentStep step = new DeploymentStep(handlerCtx) {
            protected void doStepWork()
            {
                peConfigHandler.validate();
            }
        };
        step.carryOutStep();
        
        // validate app and snapshot identified in config and ensure ready to be deployed.
        if (handlerCtx.hasOneBPMContext()) {
            step = new DeploymentStep(handlerCtx) {
                protected void doStepWork()
                {
                    validateOneBPMConfiguration();
                }
            };
            step.carryOutStep();
        }
    }
    
    /**
     * perform snapshot-specific validations 
     */
    private void validateOneBPMConfiguration() {
        // Looks up the process application by the configured acronym. Its name must then equal the
        // configured application name exactly; otherwise A0501E is thrown naming both values.
        ProcessServer processServer = ProcessServer.getFetchlessProcessServer(handlerCtx.getTargetObjectStore());
        com.ibm.casemgmt.onebpm.ProcessServer.ProcessApp processApp = 
            processServer.fetchProcessAppByAcronym(handlerCtx.getRequiredOneBPMContext().getApplicationAcronym());
        
        if (!processApp.getName().equals(handlerCtx.getRequiredOneBPMContext().getApplicationName())) {
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0501E.IBM_BPM_APP_NAME_NOT_MATCH_ACRONYM", 
                    handlerCtx.getRequiredOneBPMContext().getApplicationName(), handlerCtx.getRequiredOneBPMContext().getApplicationAcronym());
        }
        
        // The configured snapshot must be the application's default snapshot, with ids compared
        // ignoring case, so "ID1" matches "id1". If there is no default snapshot or its id
        // differs, A0503E is thrown; a matching default snapshot that is inactive raises A0505E.
        if (processApp.getDefaultSnapshot() != null 
                && processApp.getDefaultSnapshot().getId().equalsIgnoreCase(handlerCtx.getRequiredOneBPMContext().getSnapshotId())) {
            if (!processApp.getDefaultSnapshot().isActive()) {
                throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0505E.IBM_BPM_SNAPSHOT_NOT_ACTIVE", 
                        handlerCtx.getRequiredOneBPMContext().getSnapshotId());
            }
        } else {
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0503E.IBM_BPM_SNAPSHOT_NOT_DEFAULT", 
                    handlerCtx.getRequiredOneBPMContext().getSnapshotId());
        }
    }

    /**
     * Third phase. It writes the solution configuration, then deploys in a fixed order: choice
     * lists, property templates, document classes, case classes before PE deployment, the PE
     * configuration, workflows, case types after PE deployment, and CM8 subscriptions. For each
     * batch category the handlers queue changes into one UpdatingBatch, the batch is committed in
     * a separate step, and each handler's follow-up method runs only after that commit step.
     */
    public void deploy() {
        ICMPerformanceLogger perfLogger = ICMPerformanceLogger.getInstance();

        // The target store's symbolic name and the solution name key every performance meter
        // below. All six meters are reset and a duration recorder is started at the beginning of
        // this run.
        final String osSymbolicName = TargetObjectStoreCallCache.getInstance(handlerCtx.getTargetObjectStore()).getSymbolicName();
        final String solutionName = handlerCtx.getSolutionName();
        PCH.resetRPCMeter(osSymbolicName, "Deployment", solutionName, "Deployed Document Types");
        PCH.resetRPCMeter(osSymbolicName, "Deployment", solutionName, "Deployed Case Types");
        PCH.resetRPCMeter(osSymbolicName, "Deployment", solutionName, "Deployed Task Types");
        PCH.resetRPCMeter(osSymbolicName, "Deployment", solutionName, "Deployed Property Definitions");
        PCH.resetRPCMeter(osSymbolicName, "Deployment", solutionName, "Deployed Property Templates");
        PCH.resetRPCMeter(osSymbolicName, "Deployment", solutionName, "Deployed Choice Lists");
        final PCH.DurationRecorder recorder = PCH.startRecordUserDuration(osSymbolicName, "Deployment", solutionName);
        
        // Runs before any batch. Its document type list is read from the document type registry,
        // so preprocessing must already have filled it.
        deploySolutionConfigurationSettings();

        // Every batch is created on the domain that owns the target object store.
        // RefreshMode.REFRESH asks the engine to refresh the updated objects when the batch is
        // committed.
        Domain d = handlerCtx.getTargetObjectStore().getParentObjectReference().fetchCEObject();
    
        // Each choice list handler queues its changes into this batch in its own NEXT_CHOICELIST
        // step; nothing is saved until the commit step below.
        final UpdatingBatch choiceListClassesUb = UpdatingBatch.createUpdatingBatchInstance(d, RefreshMode.REFRESH);
        List<String> choiceListKeys = choiceListHandlerRegistry.getHandlerKeys();
        for (int i=0; i<choiceListKeys.size(); i++) {
            final ChoiceListHandler hdlr = (ChoiceListHandler)choiceListHandlerRegistry.lookupHandler(choiceListKeys.get(i));

            DeploymentStep step = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_CHOICELIST) {
                protected void doStepWork()
                {
                    hdlr.deployToObjectStore(choiceListClassesUb);
                }
            };
            step.carryOutStep();
        }

        // Commits the choice list batch. API_EMPTY_BATCH, which the engine raises when nothing was
        // queued, is ignored, so a solution without choice lists passes. A transaction failure
        // becomes A0545E and any other engine error becomes A0540E; both are continuable at
        // NEXT_ANY_STEP and keep the cause. Timing is logged in finally, whether or not the commit
        // succeeds.
        DeploymentStep step = new DeploymentStep(handlerCtx) {
            protected void doStepWork()
            {
                ICMPerformanceLogger choiceListClassesBatchLogger = ICMPerformanceLogger.getInstance();
                try {
                    choiceListClassesUb.updateBatch();
                }
                catch (EngineRuntimeException e) {
                    if (e.getExceptionCode() != ExceptionCode.API_EMPTY_BATCH) {
                        if (e.getExceptionCode() == ExceptionCode.E_TRANSACTION_FAILURE) {
                            throw ContinuableStepException.createContinuableStepException(
                                  DeploymentContinuationLevel.NEXT_ANY_STEP, "A0545E.BATCH_UPDATE_TRANSACTION_FAILURE", e, e.getLocalizedMessage()
                                 );
                        }
                        else {
                            throw ContinuableStepException.createContinuableStepException(
                                    DeploymentContinuationLevel.NEXT_ANY_STEP, "A0540E.CHOICELIST_BATCH_UPDATE_ERROR", e, e.getLocalizedMessage()
                                    );
                        }
                    }
                }
                finally {
                    String usageType = "propertyClassesUb.updateBatch()";
                    choiceListClassesBatchLogger.log(50, usageType);
                    choiceListClassesBatchLogger.logCPU(usageType);
                }
            }
        };
        step.carryOutStep();

        // Per-choice-list follow-up runs only after the commit step, one NEXT_CHOICELIST step
        // each.
        choiceListKeys = choiceListHandlerRegistry.getHandlerKeys();
        for (int i=0; i<choiceListKeys.size(); i++) {
            final ChoiceListHandler hdlr = (ChoiceListHandler)choiceListHandlerRegistry.lookupHandler(choiceListKeys.get(i));
            step = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_CHOICELIST) {
                protected void doStepWork()
                {
                    hdlr.processBatchItem();
                }
            };
            step.carryOutStep();
        }

        // Property templates queue into a new batch, which is created only after the choice list
        // batch and its follow-ups have run.
        final UpdatingBatch propertyClassesUb = UpdatingBatch.createUpdatingBatchInstance(d, RefreshMode.REFRESH);
        List<String> propTemplKeys = propTemplHandlerRegistry.getHandlerKeys();
        for (int i=0; i<propTemplKeys.size(); i++) {
            final PropertyTemplateHandler hdlr = (PropertyTemplateHandler)propTemplHandlerRegistry.lookupHandler(propTemplKeys.get(i));

            step = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_PROPERTY) {
                protected void doStepWork()
                {
                    hdlr.deployToObjectStore(propertyClassesUb);
                }
            };
            step.carryOutStep();
        }

        // Same error mapping as the choice list commit, except that non-transaction engine errors
        // become A0541E.
        step = new DeploymentStep(handlerCtx) {
            protected void doStepWork()
            {
                ICMPerformanceLogger propertyClassesBatchLogger = ICMPerformanceLogger.getInstance();
                try {
                    propertyClassesUb.updateBatch();
                }
                catch (EngineRuntimeException e) {
                    if (e.getExceptionCode() != ExceptionCode.API_EMPTY_BATCH) {
                        if (e.getExceptionCode() == ExceptionCode.E_TRANSACTION_FAILURE) {
                            throw ContinuableStepException.createContinuableStepException(
                                  DeploymentContinuationLevel.NEXT_ANY_STEP, "A0545E.BATCH_UPDATE_TRANSACTION_FAILURE", e, e.getLocalizedMessage()
                                 );
                        }
                        else {
                            throw ContinuableStepException.createContinuableStepException(
                                    DeploymentContinuationLevel.NEXT_ANY_STEP, "A0541E.PROPERTY_TEMPLATES_BATCH_UPDATE_ERROR", e, e.getLocalizedMessage()
                                    );
                        }
                    }
                }
                finally {
                    String usageType = "propertyClassesUb.updateBatch()";
                    propertyClassesBatchLogger.log(50, usageType);
                    propertyClassesBatchLogger.logCPU(usageType);
                }
            }
        };
        step.carryOutStep();

        propTemplKeys = propTemplHandlerRegistry.getHandlerKeys();
        for (int i=0; i<propTemplKeys.size(); i++) {
            final PropertyTemplateHandler hdlr = (PropertyTemplateHandler)propTemplHandlerRegistry.lookupHandler(propTemplKeys.get(i));
            step = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_PROPERTY) {
                protected void doStepWork()
                {
                    hdlr.processBatchItem();
                }
            };
            step.carryOutStep();
        }

        // Document classes queue into their own batch. While each one is queued, its external type
        // is collected for activateExternalSubscriptions.
        final UpdatingBatch docClassesUb = UpdatingBatch.createUpdatingBatchInstance(d, RefreshMode.REFRESH);
        List<String> docTypeKeys = docTypeHandlerRegistry.getHandlerKeys();
        for (int i=0; i<docTypeKeys.size(); i++) {
            final DocumentClassDefinitionHandler hdlr = (DocumentClassDefinitionHandler)docTypeHandlerRegistry.lookupHandler(docTypeKeys.get(i));
            step = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_DOC_TYPE) {
                protected void doStepWork()
                {
                    hdlr.deployToObjectStore(docClassesUb);
                    // Added inside the step after deployToObjectStore returns, so a document type
                    // whose queueing throws contributes no external type.
                    addExternalType(hdlr.getExternalType());
                }
            };
            step.carryOutStep();
        }

        // Same error mapping as the earlier commits, with A0542E for non-transaction engine
        // errors.
        step = new DeploymentStep(handlerCtx) {
            protected void doStepWork()
            {
                ICMPerformanceLogger docClassesBatchLogger = ICMPerformanceLogger.getInstance();
                try {
                    docClassesUb.updateBatch();
                }
                catch (EngineRuntimeException e) {
                    if (e.getExceptionCode() != ExceptionCode.API_EMPTY_BATCH) {
                        if (e.getExceptionCode() == ExceptionCode.E_TRANSACTION_FAILURE) {
                            throw ContinuableStepException.createContinuableStepException(
                                  DeploymentContinuationLevel.NEXT_ANY_STEP, "A0545E.BATCH_UPDATE_TRANSACTION_FAILURE", e, e.getLocalizedMessage()
                                 );
                        }
                        else {
                            throw ContinuableStepException.createContinuableStepException(
                                    DeploymentContinuationLevel.NEXT_ANY_STEP, "A0542E.DOCUMENT_TYPES_BATCH_UPDATE_ERROR", e, e.getLocalizedMessage()
                                    );
                        }
                    }
                }
                finally {
                    String usageType = "docClassesUb.updateBatch()";
                    docClassesBatchLogger.log(50, usageType);
                    docClassesBatchLogger.logCPU(usageType);
                }
            }
        };
        step.carryOutStep();

        docTypeKeys = docTypeHandlerRegistry.getHandlerKeys();
        for (int i=0; i<docTypeKeys.size(); i++) {
            final DocumentClassDefinitionHandler hdlr = (DocumentClassDefinitionHandler)docTypeHandlerRegistry.lookupHandler(docTypeKeys.get(i));
            step = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_DOC_TYPE) {
                protected void doStepWork() {
                    hdlr.processBatchItem();
                }
            };
            step.carryOutStep();
        }

        // Case classes are queued by prePEDeploy and committed before the PE configuration is
        // deployed.
        final UpdatingBatch caseClassesUb = UpdatingBatch.createUpdatingBatchInstance(d, RefreshMode.REFRESH);
        List<String> caseTypeKeys = caseTypeHandlerRegistry.getHandlerKeys();
        for (int i=0; i<caseTypeKeys.size(); i++) {
            final CaseTypeHandler hdlr = (CaseTypeHandler)caseTypeHandlerRegistry.lookupHandler(caseTypeKeys.get(i));
            step = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_CASE_TYPE) {
                protected void doStepWork() {
                    hdlr.prePEDeploy(caseClassesUb);
                }
            };
            step.carryOutStep();
        }

        // Same error mapping, with A0543E for non-transaction engine errors.
        step = new DeploymentStep(handlerCtx) {
            protected void doStepWork()
            {
                ICMPerformanceLogger caseClassesBatchLogger = ICMPerformanceLogger.getInstance();
                try {
                    caseClassesUb.updateBatch();
                }
                catch (EngineRuntimeException e) {
                    if (e.getExceptionCode() != ExceptionCode.API_EMPTY_BATCH) {
                        if (e.getExceptionCode() == ExceptionCode.E_TRANSACTION_FAILURE) {
                            throw ContinuableStepException.createContinuableStepException(
                                  DeploymentContinuationLevel.NEXT_ANY_STEP, "A0545E.BATCH_UPDATE_TRANSACTION_FAILURE", e, e.getLocalizedMessage()
                                 );
                        }
                        else {
                            throw ContinuableStepException.createContinuableStepException(
                                    DeploymentContinuationLevel.NEXT_ANY_STEP, "A0543E.CASES_AND_TASKS_CREATION_BATCH_UPDATE_ERROR", e, e.getLocalizedMessage()
                                    );
                        }
                    }
                }
                finally {
                    String usageType = "caseClassesUb.updateBatch()";
                    caseClassesBatchLogger.log(50, usageType);
                    caseClassesBatchLogger.logCPU(usageType);
                }
            }
        };
        step.carryOutStep();

        caseTypeKeys = caseTypeHandlerRegistry.getHandlerKeys();
        for (int i=0; i<caseTypeKeys.size(); i++) {
            final CaseTypeHandler hdlr = (CaseTypeHandler)caseTypeHandlerRegistry.lookupHandler(caseTypeKeys.get(i));
            step = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_CASE_TYPE) {
                protected void doStepWork() {
                    hdlr.processBatchItemPrePEDeploy();
                }
            };
            step.carryOutStep();
        }
        
        // The PE configuration is deployed only after the case class batch is committed and each
        // case type's prePEDeploy follow-up has run.
        step = new DeploymentStep(handlerCtx) {
            protected void doStepWork()
            {
                peConfigHandler.deployToPE();
            }
        };
        step.carryOutStep();

        // All workflows are deployed in one step; see collectAndDeployWorkflowCollections.
        step = new DeploymentStep(handlerCtx) {
            protected void doStepWork()
            {
                collectAndDeployWorkflowCollections();
            }
        };
        step.carryOutStep();

        // After the PE and workflow deployment, each case type queues its post-deployment updates
        // into a fresh batch.
        final UpdatingBatch caseTypesUb = UpdatingBatch.createUpdatingBatchInstance(d, RefreshMode.REFRESH);
        caseTypeKeys = caseTypeHandlerRegistry.getHandlerKeys();
        for (int i=0; i<caseTypeKeys.size(); i++) {
            final CaseTypeHandler hdlr = (CaseTypeHandler)caseTypeHandlerRegistry.lookupHandler(caseTypeKeys.get(i));
            step = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_CASE_TYPE) {
                protected void doStepWork() {
                    hdlr.postPEDeploy(caseTypesUb);
                }
            };
            step.carryOutStep();
        }

        // Any error other than an empty batch or a transaction failure becomes A0544E; a
        // transaction failure becomes A0545E.
        step = new DeploymentStep(handlerCtx) {
            protected void doStepWork()
            {
                ICMPerformanceLogger caseTypesBatchLogger = ICMPerformanceLogger.getInstance();
                try {
                    caseTypesUb.updateBatch();
                }
                catch (EngineRuntimeException e) {
                    if (e.getExceptionCode() != ExceptionCode.API_EMPTY_BATCH) {
                        if (e.getExceptionCode() == ExceptionCode.E_TRANSACTION_FAILURE) {
                            throw ContinuableStepException.createContinuableStepException(
                                  DeploymentContinuationLevel.NEXT_ANY_STEP, "A0545E.BATCH_UPDATE_TRANSACTION_FAILURE", e, e.getLocalizedMessage()
                                 );
                        }
                        else if (e.getExceptionCode() != ExceptionCode.API_EMPTY_BATCH) {
                            throw ContinuableStepException.createContinuableStepException(
                                    DeploymentContinuationLevel.NEXT_ANY_STEP, "A0544E.CASES_AND_TASKS_UPDATE_BATCH_UPDATE_ERROR", e, e.getLocalizedMessage()
                                    );
                        }
                    }
                }
                finally {
                    String usageType = "caseTypesUb.updateBatch()";
                    caseTypesBatchLogger.log(50, usageType);
                    caseTypesBatchLogger.logCPU(usageType);
                }
            }
        };
        step.carryOutStep();

        caseTypeKeys = caseTypeHandlerRegistry.getHandlerKeys();
        for (int i=0; i<caseTypeKeys.size(); i++) {
            final CaseTypeHandler hdlr = (CaseTypeHandler)caseTypeHandlerRegistry.lookupHandler(caseTypeKeys.get(i));
            step = new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_CASE_TYPE) {
                protected void doStepWork() {
                    hdlr.processBatchItemPostPEDeploy();
                }
            };
            step.carryOutStep();
        }

        // Called directly rather than inside a DeploymentStep, so an exception from it propagates
        // out of deploy and the meter updates below do not run.
        activateExternalSubscriptions();

        PCH.recordRPCEvent(osSymbolicName, "Deployment", solutionName);
        // Only document type and case type counts are added, taken from the registry sizes. These
        // count registered handlers, including any whose deploy steps threw.
        PCH.increaseRPCMeterValue(osSymbolicName, "Deployment", solutionName,
                "Deployed Document Types", docTypeHandlerRegistry.getHandlerKeys().size());
        PCH.increaseRPCMeterValue(osSymbolicName, "Deployment", solutionName,
                "Deployed Case Types", caseTypeHandlerRegistry.getHandlerKeys().size());
        PCH.stopRecordDuration(recorder);
        
        String usageType = "RootSolutionHandler.deploy()";
        perfLogger.log(50, usageType);
        perfLogger.logCPU(usageType);
    }

    /**
     * Starts a collector from the global XPDL handler, lets every case type add its workflows in
     * registry order, and deploys them all in one call. The loop is not split into steps, so an
     * exception from one case type ends the whole collection.
     */
    private void collectAndDeployWorkflowCollections() {
        ICMPerformanceLogger perfLogger = ICMPerformanceLogger.getInstance();

        WorkflowCollector collector = globalXPDLHandler.beginDeployingWorkflows();
        List<String> caseTypeKeys = caseTypeHandlerRegistry.getHandlerKeys();
        for (int i=0; i<caseTypeKeys.size(); i++) {
            final CaseTypeHandler hdlr = (CaseTypeHandler)caseTypeHandlerRegistry.lookupHandler(caseTypeKeys.get(i));
            hdlr.collectWorkflows(collector);
        }

        globalXPDLHandler.deployWorkflows(collector);
        
        String usageType = "RootSolutionHandler.collectAndDeployWorkflowCollections()";
        perfLogger.log(50, usageType);
        perfLogger.logCPU(usageType);
    }

    /**
     * Adds CM8 item type subscriptions for the collected external types. This happens only when
     * the target store uses CM8 integration and deploy collected at least one external type;
     * otherwise the method only logs its timing.
     */
    private void activateExternalSubscriptions() {
        ICMPerformanceLogger perfLogger = ICMPerformanceLogger.getInstance();
        
        TargetObjectStoreCallCache targOSCallCache = TargetObjectStoreCallCache.getInstance(handlerCtx.getTargetObjectStore());
        final IntegrationType integrationType = targOSCallCache.getIntegrationType();

        if (integrationType == IntegrationType.CM8 && listExternalTypes.size() > 0)
        {
            // The collected names become an array, which is used both for the log message and for
            // addSubscriptionsToItemTypes.
            String [] types = listExternalTypes.toArray(new String[0]);
            CM8HostConfigurationCallCache cm8HostConfigCache;
            // Fetches and verifies the CM8 host configuration; any failure is rethrown as A0006E
            // with the cause's localized message.
            try {
                cm8HostConfigCache = TargetObjectStoreCallCache.getInstance(handlerCtx.getTargetObjectStore()).getCM8HostConfigurationCallCache();
                cm8HostConfigCache.verify();
            }
            catch (Exception e) {
                throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
                        "A0006E.EXTERNAL_ERROR_MESSAGE", e, e.getLocalizedMessage());
            }

            CaseMgmtContextInstanceBridge ctxBridge = ApiBridge.getCaseMgmtContextInstanceBridge(CaseMgmtContext.get());
            // Takes the LTPA token from the authentication context when one is specified;
            // otherwise the token is null.
            String ltpa = ctxBridge.isAuthenticationContextSpecified() ? ctxBridge.getAuthenticationContext().getAuthentication().getLtpaToken2() : null;
            CM8Datastore cm8 = CM8Datastore.createDatastoreWithToken(
                    cm8HostConfigCache.getLibraryConnectionName(), cm8HostConfigCache.getLibraryName(), 
                    cm8HostConfigCache.getHostName(), Integer.toString(cm8HostConfigCache.getPortNumber()), 
                    cm8HostConfigCache.getSchemaName(), ltpa, 
                    cm8HostConfigCache.getUserName1(), cm8HostConfigCache.getUserAuth1(), cm8HostConfigCache.getUserDate1(), 
                    cm8HostConfigCache.getUserName2(), cm8HostConfigCache.getUserAuth2(), cm8HostConfigCache.getUserDate2(), 
                    "", "", "", "", cm8HostConfigCache.getUserX1(), cm8HostConfigCache.getUserX2(),
                    cm8HostConfigCache.getDBConnType(), cm8HostConfigCache.getJDBCDriver(),
                    cm8HostConfigCache.getDBUserName1(), cm8HostConfigCache.getDBUserAuth1(),
                    cm8HostConfigCache.getDBUserName2(), cm8HostConfigCache.getDBUserAuth2(),
                    cm8HostConfigCache.getJDBCUrl());

        	try {
	            boolean connected = false;
	            // A non-empty token selects connectToken(); a null or empty token falls back to
	            // connect().
	            if (ltpa != null && ltpa.length() > 0 ) {
	                connected = cm8.connectToken();
	            }
	            else {
	                connected = cm8.connect();
	            }
	            
	            // When connected, all collected types are subscribed in a single call.
	            if (connected) {
	                CaseMgmtLogger.info(logger, "Adding CM8 Item Type subscriptions: " + Arrays.toString(types));
	                cm8.addSubscriptionsToItemTypes(types);
	            }
	            else {
	                // If the connection failed but no exception was recorded, nothing is thrown
	                // and the method goes on to log its timing.
	                Exception e = cm8.getLastException();
	                if (e != null) {
	                    CaseMgmtLogger.error(logger, "Deploy failed to connect to the CM8 server " 
	                            + cm8HostConfigCache.getHostName() + ": " + e.getLocalizedMessage(), e);
	                    throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
	                            "A0006E.EXTERNAL_ERROR_MESSAGE", e, e.getLocalizedMessage());
	                }
	            }
        	}
        	catch (Exception e) {
        		// Any exception raised while connecting or subscribing is logged and rethrown as
        		// A0006E with its localized message.
        		CaseMgmtLogger.error(logger, "Deploy failed to create CM8 subscriptions: " + e.getLocalizedMessage(), e);
        		throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
        				"A0006E.EXTERNAL_ERROR_MESSAGE", e, e.getLocalizedMessage());
        	}
        }

        String usageType = "RootSolutionHandler.activateExternalSubscriptions()";
        perfLogger.log(50, usageType);
        perfLogger.logCPU(usageType);
    }

    /**
     * Fills the SolutionConfiguration from several sources: the description from the SDF; the
     * mashup URI, connection point, connection profile version and web app id from the connection
     * definition; the source object store's id; and the SDF version id from the root context.
     */
    private void deploySolutionConfigurationSettings() {
        Context rootSolCtxt = getRootSolutionContext();
        SolutionConfiguration solConfig = rootSolCtxt.getSolutionConfiguration();
        ConnectionDefinitionDocument.Unmodifiable unmodConnDef = rootSolCtxt.getUnmodifiableConnectionDefinition();

        solConfig.setSolutionDescription(solutionType.getDescription());

        solConfig.setMashupServerURI(unmodConnDef.getMashupServerURI());
        solConfig.setConnectionPoint(unmodConnDef.getConnectionPoint());


        //
        // Solution Definition Object Store ID and version
        //

        solConfig.setSolutionDefinitionObjectStoreId(rootSolCtxt.getSourceObjectStore().fetchCEObject().get_Id().toString());
        solConfig.setConnectionProfileVersionID(unmodConnDef.getVersionId().toString());
        // This SDF version id comes from the Context interface, which is the reason the root
        // context must be a Context.
        solConfig.setSolutionDefinitionVersionID(rootSolCtxt.getSDFVersionId().toString());

        // Both type lists are rebuilt here on every deploy. The document type list needs the
        // document type registry filled during preprocessing.
        setSolutionConfigurationDocumentTypeList();
        setSolutionConfigurationCaseTypeList();

        // The OneBPM application and snapshot fields are set only when the SDF carries integration
        // info; otherwise this method leaves them as they are.
        if( solutionType.getOneBPMIntegrationInfo() != null ) {
            solConfig.setOneBPMAppName( solutionType.getOneBPMIntegrationInfo().getProcessApplicationName() );
            solConfig.setOneBPMAppAcronym( solutionType.getOneBPMIntegrationInfo().getProcessApplicationAcronym() );
            solConfig.setOneBPMAppDescription( solutionType.getOneBPMIntegrationInfo().getProcessApplicationDescription() );
            solConfig.setOneBPMSnapshotId( solutionType.getOneBPMIntegrationInfo().getSnapshotId() );
            solConfig.setOneBPMSnapshotAcronym( solutionType.getOneBPMIntegrationInfo().getSnapshotAcronym() );
        }

        recordTestSolutionURI();

        solConfig.setWebAppId(unmodConnDef.getWebAppId());
    }

    /**
     * Builds the document type list from the registry in key order, using each handler's effective
     * symbolic name. Under CM8 integration it also builds a parallel list of effective ids, so
     * index i in both lists refers to the same document type. For other integrations the item type
     * id list is not set.
     */
    private void setSolutionConfigurationDocumentTypeList() {
        Context rootSolCtxt = getRootSolutionContext();
        SolutionConfiguration solConfig = rootSolCtxt.getSolutionConfiguration();
        
        TargetObjectStoreCallCache targetOSCache = TargetObjectStoreCallCache.getInstance(handlerCtx.getTargetObjectStore());
        IntegrationType integrationType = targetOSCache.getIntegrationType();
        
        List<String> keys = docTypeHandlerRegistry.getHandlerKeys();
        Iterator<String> it = keys.iterator();
        List<String> effectiveList = new ArrayList<String>();
        List<String> idList = new ArrayList<String>();
        while (it.hasNext()) {
            String key = it.next();
            DocumentClassDefinitionHandler hdlr = (DocumentClassDefinitionHandler)docTypeHandlerRegistry.lookupHandler(key);
            effectiveList.add(hdlr.getEffectiveSymbolicName());
            if (integrationType == IntegrationType.CM8) {
                idList.add(hdlr.getEffectiveId());
            }
        }
        solConfig.setDocumentTypeList(effectiveList);
        if (integrationType == IntegrationType.CM8) {
            solConfig.setItemTypeIdList(idList);
        }
    }
    
    /**
     * Lists case type names directly from the SDF, in SDF order, not from the registry. With no
     * case types element an empty list is stored.
     */
    private void setSolutionConfigurationCaseTypeList() {
        Context rootSolCtxt = getRootSolutionContext();
        SolutionConfiguration solConfig = rootSolCtxt.getSolutionConfiguration();
        CaseTypesType ctst = solutionType.getCaseTypes();
        List<String> effectiveList = new ArrayList<String>();
        if (ctst != null)
        {
            final List<CaseTypeType> cttList = ctst.getCaseType();
            for (Iterator<CaseTypeType> cttIt = cttList.iterator(); cttIt.hasNext(); ) 
            {
                final CaseTypeType ctt = cttIt.next();

                effectiveList.add(ctt.getName());
            }
        }
        solConfig.setCaseTypeList(effectiveList);
    }
    
    /**
     * Stores the test URL, built from the mashup server URI plus the target store's symbolic name
     * and the solution prefix.
     */
    private void recordTestSolutionURI() {

        Context rootSolCtxt = getRootSolutionContext();
        SolutionConfiguration solConfig = rootSolCtxt.getSolutionConfiguration();
        ConnectionDefinitionDocument.Unmodifiable unmodConnDef = rootSolCtxt.getUnmodifiableConnectionDefinition();
        String osSymbolicName = TargetObjectStoreCallCache.getInstance(handlerCtx.getTargetObjectStore()).getSymbolicName();
        String solPrefix = solutionType.getPrefix();
        String testSolutionURL = unmodConnDef.getMashupServerURI();
        // A null or empty mashup URI is stored unchanged. Example: with mashup URI M, store name
        // TOS1 and prefix ABC, the result is M&feature=Cases&tos=TOS1&solution=ABC; no '?' is
        // added and the values are not encoded.
        if (testSolutionURL != null && !testSolutionURL.isEmpty()) {
            testSolutionURL = testSolutionURL + "&feature=Cases&tos="+osSymbolicName+"&solution="+solPrefix;
        }
        solConfig.setTestSolutionURL( testSolutionURL );

    }
    
    
    /**
     * The constructor accepts only a Context and hands it to the superclass, which is what this
     * cast relies on.
     */
    private Context getRootSolutionContext() {
        return (Context)handlerCtx;
    }

    /**
     * Used by sub handlers through the shared context. It returns the template handler registered
     * under the property's local name. If none is registered, because the property is not a
     * top-level one or its registration never happened, it throws A0046E, continuable at
     * NEXT_PROPERTY.
     */
    private PropertyTemplateHandler findPropertyTemplateHandler(CmisPropertyDefinitionType cmisPropDefType) {
        String propKey = cmisPropDefType.getLocalName();
        PropertyTemplateHandler propTemplHdlr = (PropertyTemplateHandler)this.propTemplHandlerRegistry.lookupHandler(propKey);
        if (propTemplHdlr != null) {
            CaseMgmtLogger.trace(logger, "Property template key [" + propKey + "] was referenced previously.");

            return propTemplHdlr;
        }
        else {
            throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_PROPERTY,
                  "A0046E.NULL_PROPERTY_TEMPLATE"
                 );
        }
    }

    /**
     * Registered only after preprocessing succeeds, so a template whose preprocessing throws is
     * not deployed.
     */
    private PropertyTemplateHandler createAndRegisterPropertyTemplateHandler(CmisPropertyDefinitionType cmisPropDefType) {
        String propKey = cmisPropDefType.getLocalName();
        // The factory chooses the template handler for this CMIS property definition and gives it
        // the shared sub handler context.
        PropertyTemplateHandler propTemplHdlr = PropertyTemplateHandlerFactory.createHandler(this.rootSubHandlerContext, cmisPropDefType);
        propTemplHdlr.preProcessSDFPropertyDefinition();
        this.propTemplHandlerRegistry.registerHandler(propKey, propTemplHdlr);

        return propTemplHdlr;
    }
}
