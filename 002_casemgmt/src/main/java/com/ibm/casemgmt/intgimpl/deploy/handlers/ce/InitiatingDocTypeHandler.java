/*
 * Deploys, for one case type from a solution definition, the synchronous subscription that creates
 * a case whenever a document of the case type's initiating document class is created.
 * preProcessSDFCaseType must run first: it stores the initiating class name and the
 * copy-properties flag that deployToObjectStore later reads. deployToObjectStore resolves and
 * fetches the class, checks the case type's required properties against the case type class
 * definition already queued in the same UpdatingBatch, and then queues a new or updated
 * subscription. Subscriptions found for this case type that target any other class, or all of them
 * when no initiating class is set, are queued for deletion in that same batch.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.ce;

import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.EventClassDefinition;
import com.filenet.api.admin.PropertyDefinition;
import com.filenet.api.admin.PropertyDefinitionBoolean;
import com.filenet.api.admin.PropertyDefinitionDateTime;
import com.filenet.api.admin.PropertyDefinitionFloat64;
import com.filenet.api.admin.PropertyDefinitionInteger32;
import com.filenet.api.admin.PropertyDefinitionString;
import com.filenet.api.admin.PropertyTemplate;
import com.filenet.api.collection.IndependentObjectSet;
import com.filenet.api.collection.PropertyDefinitionList;
import com.filenet.api.collection.SubscribedEventList;
import com.filenet.api.constants.FilteredPropertyType;
import com.filenet.api.constants.GuidConstants;
import com.filenet.api.constants.TypeID;
import com.filenet.api.core.BatchItemHandle;
import com.filenet.api.core.Factory;
import com.filenet.api.core.IndependentObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.UpdatingBatch;
import com.filenet.api.events.ClassSubscription;
import com.filenet.api.events.EventAction;
import com.filenet.api.events.SubscribedEvent;
import com.filenet.api.property.Properties;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.callcache.TargetObjectStoreCallCache;
import com.ibm.casemgmt.intgimpl.deploy.DepLog;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ContinuableStepException;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentContinuationLevel;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;
import com.ibm.casemgmt.intgimpl.logging.ICMPerformanceLogger;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;
import com.ibm.xmlns.prod.ecm.acm.sdf.CaseTypeType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;






public final class InitiatingDocTypeHandler extends CEDeploymentHandler {

    private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");
    

    /**
     * Query prefix selecting the subscription columns that findSubscription reads;
     * buildSubscriptionQry appends the parenthesised case type condition after WHERE.
     */
    private static final String SUBSCRIPTION_QRY_P1 = 
            "SELECT [Id], [Name], [SubscriptionTarget] " +
            "FROM [CmAcmDocumentCreateCaseSubscription] " +
            "WHERE ";
    /**
     * Ends with an opening quote; buildSubscriptionQry appends the escaped name and the closing
     * quote.
     */
    private static final String SUBSCRIPTION_QRY_CTCOND = " [CmAcmCaseType] = '";

    private final CaseTypeType sdfCaseType;
    /**
     * Stays null until preProcessSDFCaseType finds a non-empty initiating type;
     * deployToObjectStore treats null or empty as "no initiating class".
     */
    private String docClassName;
    /**
     * Defaults to false and keeps that value when the definition leaves the flag unset; it is
     * written onto new and existing subscriptions and also decides whether validatePropDefs may
     * accept required properties without defaults.
     */
    private boolean copyDocumentProperties;
    

    public InitiatingDocTypeHandler(DeploymentHandlerContext handlerCtx, CaseTypeType ctt) {
        super(handlerCtx);
        sdfCaseType = ctt;
    }



    @Override
    public void preProcessSDFCaseType() {
        String sdfDocClassName = sdfCaseType.getInitiatingDocumentType();
        if ((sdfDocClassName != null) && (!sdfDocClassName.isEmpty())) {
            DepLog.detail(logger, handlerCtx, "A0121I.DEPLOY_CHK_INIT_DT", sdfDocClassName);
            this.docClassName = sdfDocClassName;
            CaseMgmtLogger.trace(logger, "Found initiating Doc Type (SDF name): " + this.docClassName);
    	    // The flag is a nullable Boolean, so it is only unboxed when present.
    	    if (sdfCaseType.isCopyDocumentProperties() != null) {
                this.copyDocumentProperties = sdfCaseType.isCopyDocumentProperties();
    	    }
        }
    }


    @Override    
    public void deployToObjectStore(UpdatingBatch ub) {

        ICMPerformanceLogger perfLogger = ICMPerformanceLogger.getInstance();
        String ctName = sdfCaseType.getName();
        String ctDisplayName = sdfCaseType.getDisplayName();
        
        try {                

            ObjectStore targetOS = handlerCtx.getTargetObjectStore().fetchCEObject();

            ArrayList<Id> staleSubsList;

            // With an initiating class, the matching subscription is created or updated and all
            // others are stale; without one, the else branch marks every subscription for the case
            // type as stale.
            if ((this.docClassName != null) && (this.docClassName.length() > 0)) {
            	            	

            	String effectiveDocClassName = docClassName;

                // The lookup may map the definition name to a different symbolic name; a null
                // result keeps the definition name.
                String effectiveSymName = handlerCtx.lookupEffectiveDocumentTypeSymbolicName(docClassName);
            	if(effectiveSymName!=null) {
            		effectiveDocClassName = effectiveSymName;
            	}
                DepLog.detail(logger, handlerCtx, "A0122I.DEPLOY_INIT_DT", effectiveDocClassName);

            	// The base Document class is refused, case-insensitively, before any fetch is
            	// made.
            	if(effectiveDocClassName.equalsIgnoreCase("Document")){
                    throw ContinuableStepException.createContinuableStepException (
                            DeploymentContinuationLevel.NEXT_ANY_STEP,
                            "A0211E.INITIATING_DOC_TYPE_IS_BASE",
                            ctDisplayName, ctName);
            	}

                PropertyFilter pf = new PropertyFilter();
        		// Includes properties of any filtered type so the fetched class definition carries
        		// the data used by the later checks.
        		pf.addIncludeType(0, null, Boolean.TRUE, FilteredPropertyType.ANY, null);   

        		ClassDefinition cd = fetchOptionalClassDefinition(effectiveDocClassName, pf);                    
                
                if (cd == null) {
                    throw ContinuableStepException.createContinuableStepException (
                            DeploymentContinuationLevel.NEXT_ANY_STEP,
                            "A0068E.DOC_CLASS_NOT_FOUND",
                            effectiveDocClassName, ctDisplayName, ctName);
                }

                // A false result means some required case property could be left without a value
                // when a case is created from the document.
                if (!validatePropDefs(ctName, cd, ub)) {
                    throw ContinuableStepException.createContinuableStepException (
                            DeploymentContinuationLevel.NEXT_ANY_STEP,
                            "A0180E.INVALID_USE_OF_INIT_DOCTYPE",
                            effectiveDocClassName, ctDisplayName, ctName);
                }

                staleSubsList = new ArrayList<Id>();
                // Returns only the subscription whose target is this class's Id and fills
                // staleSubsList with the Ids of the rest.
                ClassSubscription subscription = findSubscription(targetOS, cd, ctName, staleSubsList);

                if (subscription == null) {
                    DepLog.detail(logger, handlerCtx, "A0192I.DEPLOY_SUBSCRIPTION", ctName);
                    createSubscription(targetOS, cd, ctName, ub);
                    CaseMgmtLogger.trace(logger, "Subscription successfully created: " + ctName + "_" + effectiveDocClassName);

                }else {
                    // An existing subscription only has its copy flag refreshed; its target,
                    // events and action are left as they are.
                    subscription.getProperties().putValue("CmAcmCopyDocumentProperties", copyDocumentProperties);
                    ub.add(subscription, null);
                    DepLog.detail(logger, handlerCtx, "A0193I.FOUND_SUBSCRIPTION", ctName);
                    CaseMgmtLogger.trace(logger, "Found subscription already deployed for case type: " + ctName);
                }

            } else {
            	staleSubsList = new ArrayList<Id>();
                findSubscription(targetOS, null, ctName, staleSubsList);

            }
            
            // Deletions are queued after the create or update, so everything commits together with
            // the batch.
            if (staleSubsList.size() > 0) {
                Iterator<Id> listIter = staleSubsList.iterator();
                while (listIter.hasNext()) {
                    Id subsId = listIter.next();
                    DepLog.detail(logger, handlerCtx, "A0191I.DELETE_SUBSCRIPTION", subsId.toString());
                    deleteSubscription(targetOS, subsId, ub);
                    CaseMgmtLogger.trace(logger, "Deleted subscription " + subsId.toString() + " previously deployed for case type: " + ctName);
                }
            }
            

            
        } catch (CaseMgmtException acmEx) {
        	
            throw acmEx;

        } catch (Exception ceEx) {
            throw ApiBridge.getCaseMgmtExceptionClassBridge().
                createException("A0067E.SUBSCRIPTION_CREATE_FAILED", ceEx,
                        new Object[] {docClassName});

        } finally {
            // Runs on success and failure alike, so timing and CPU are logged for every call.
            String usageType = "InitiatingDocTypeHandler.deployToObjectStore()";
        	perfLogger.log(50, usageType);
        	perfLogger.logCPU(usageType);
        }

    }


    /**
     * Finds the case type's class definition among the batch's pending items by case-insensitive
     * symbolic name, so the case type class must already be queued in ub; otherwise it throws
     * IllegalStateException. Only required properties are examined. One needs checking when it is
     * neither inherited from the superclass nor given a default. Such a property is accepted only
     * when copying is on and the document class has a required property of the same name. The
     * first unacceptable property ends the loop with false. For example, with a required,
     * non-inherited property X that has no default and copying off, it returns false.
     */
    @SuppressWarnings("unchecked")
	private boolean validatePropDefs(String ctSymName, ClassDefinition docTypeClassDef, UpdatingBatch ub) {
    	
    	
    	ClassDefinition caseTypeClassDef = null;
        
        
        List<BatchItemHandle> batchItemHandles = ub.getBatchItemHandles(null);
		Iterator<BatchItemHandle> it = batchItemHandles.iterator();
		while (it.hasNext()) {
			BatchItemHandle handle = it.next();
			IndependentObject io = handle.getObject();
			if (!(io instanceof ClassDefinition)) continue;
			ClassDefinition cd = (ClassDefinition) io;
			if(cd.get_SymbolicName().equalsIgnoreCase(ctSymName)) {
	               caseTypeClassDef = cd;
	               break;
			}
		}

		if(caseTypeClassDef==null) throw new IllegalStateException();

        ClassDefinition parentCD = caseTypeClassDef.get_SuperclassDefinition();

        PropertyDefinitionList parentPropDefs = parentCD.get_PropertyDefinitions();
        PropertyDefinitionList propDefs = caseTypeClassDef.get_PropertyDefinitions();
        PropertyDefinitionList docTypePropDefs = null;
        // Read only when copying is on; the later lookup in this list happens only under the same
        // flag, so the null list is never searched.
        if (copyDocumentProperties) {
        	docTypePropDefs = docTypeClassDef.get_PropertyDefinitions();
        }

        boolean valid = true;
        Iterator iter = propDefs.iterator();
        while (iter.hasNext()) {
            PropertyDefinition pd = (PropertyDefinition)iter.next();
            if (!pd.get_IsValueRequired()) {
                continue;
            }

            boolean needsValidation = false;
            String symbolicName = null;

            // When IsSystemOwned is not in the property cache, the name and data type come from
            // the PropertyTemplate; a null template leaves needsValidation false, so the property
            // is skipped.
            if (!pd.getProperties().isPropertyPresent("IsSystemOwned")) {
            	
                PropertyTemplate propTemplate = (PropertyTemplate) pd.getProperties().getObjectValue("PropertyTemplate");
                if (propTemplate != null) {
                    symbolicName = propTemplate.get_SymbolicName();
                    if (!inherited(parentPropDefs, symbolicName) && !hasDefValue(pd, propTemplate.get_DataType())) {
                        needsValidation = true;
                    }
                }

            } else {
                symbolicName = pd.get_SymbolicName();
                // System-owned, inherited or defaulted required properties need no check.
                if ((pd.get_IsSystemOwned()) || inherited(parentPropDefs, symbolicName) || hasDefValue(pd)) {
                    needsValidation = false;
                } else {
                    needsValidation = true;
                }
            }

            if (!needsValidation) continue;


            // Reset for each property that needs checking; with copying off, the loop therefore
            // breaks on the first such property.
            valid = false;

            // A required property without default is acceptable only if the copied document property is required too
            if (this.copyDocumentProperties) {                
                PropertyDefinition docTypePropDef = findOptionalPropertyDefinition(docTypePropDefs, symbolicName);
                if (docTypePropDef != null && docTypePropDef.get_IsValueRequired()) {
                    valid = true;
                }                
            }
            if (!valid) {
                break;
            }

        }	

        return valid;
    }




	/**
	 * Linear, case-insensitive comparison of symbolic names against the superclass's definitions;
	 * a null name never matches, because equalsIgnoreCase(null) is false.
	 */
	private boolean inherited(PropertyDefinitionList parentPdList, String propName) {

		Iterator iter = parentPdList.iterator();
		while(iter.hasNext()) {
			PropertyDefinition currPd = (PropertyDefinition)iter.next();
			if(currPd.get_SymbolicName().equalsIgnoreCase(propName)) {
				return true;
			}			
		}
		return false;
	}


	/**
	 * Uses the definition's own data type.
	 */
	private boolean hasDefValue(PropertyDefinition pd) {
		return hasDefValue(pd, null);
	}


	/**
	 * Casts the definition to the subtype that matches the type id and reads its default. Only
	 * LONG, BOOLEAN, DATE, STRING and DOUBLE are examined; any other type counts as having no
	 * default. For example, a BOOLEAN definition whose default is false yields a non-null Boolean
	 * and so returns true.
	 */
	private boolean hasDefValue(PropertyDefinition pd, TypeID typeId) {

		Object potentialDef = null;
		// The template path passes the template's data type; the other overload passes null, so
		// the definition's type is used.
		if(typeId==null) typeId = pd.get_DataType();

		if (typeId==TypeID.LONG) {
            PropertyDefinitionInteger32 pdInt = (PropertyDefinitionInteger32) pd;
            potentialDef = pdInt.get_PropertyDefaultInteger32();
		} else if (typeId==TypeID.BOOLEAN) {
            PropertyDefinitionBoolean pdBool = (PropertyDefinitionBoolean) pd;
            potentialDef = pdBool.get_PropertyDefaultBoolean();
 		} else if (typeId==TypeID.DATE) {
            PropertyDefinitionDateTime pdDate = (PropertyDefinitionDateTime) pd;
            potentialDef = pdDate.get_PropertyDefaultDateTime();
 		} else if (typeId==TypeID.STRING) {
            PropertyDefinitionString pdStr = (PropertyDefinitionString) pd;
            potentialDef = pdStr.get_PropertyDefaultString();
        } else if (typeId==TypeID.DOUBLE) {
            PropertyDefinitionFloat64 pdDouble = (PropertyDefinitionFloat64) pd;
            potentialDef = pdDouble.get_PropertyDefaultFloat64();
        }
		if(potentialDef==null) return false;
		else return true;
	}



    private void createSubscription(ObjectStore targetOS, ClassDefinition cd, String ctName, UpdatingBatch ub) {

    	ClassSubscription subscription = Factory.ClassSubscription.
                createInstance(targetOS, "CmAcmDocumentCreateCaseSubscription");
        
        subscription.set_SubscriptionTarget(cd);
        // Targets the class and its subclasses, so documents of derived classes also start cases.
        subscription.set_IncludeSubclassesRequested(Boolean.TRUE);
        
        EventAction eventAction = getDocCreateEventAction(targetOS);
        subscription.set_EventAction(eventAction);
        
        // The subscription fires on the object creation event class.
        Id subscribedEventId = GuidConstants.Class_CreationEvent;

        EventClassDefinition eventCD = Factory.EventClassDefinition.getInstance(targetOS, subscribedEventId);
        SubscribedEvent subEvent = Factory.SubscribedEvent.createInstance();
        subEvent.set_EventClass(eventCD);
        SubscribedEventList subEventList = Factory.SubscribedEvent.createList();
        subEventList.add(subEvent);

        subscription.set_SubscribedEvents(subEventList);
        // Runs synchronously with the document creation.
        subscription.set_IsSynchronous(Boolean.TRUE);
        
        subscription.getProperties().putValue("CmAcmCaseType", ctName);
        subscription.getProperties().putValue("CmAcmCopyDocumentProperties", copyDocumentProperties);
        
        // Built from the definition's class name rather than the resolved symbolic name; for
        // example, case type "CT" with class "Doc" gives "CT_Doc", cut to MAX_SUBS_DISPLAY_LEN
        // characters when longer.
        String subsName = ctName+"_"+this.docClassName;
        if (subsName.length() > CEConstants.MAX_SUBS_DISPLAY_LEN) {
            subsName = subsName.substring(0, CEConstants.MAX_SUBS_DISPLAY_LEN);
        }
        subscription.set_DisplayName(subsName);

        ub.add(subscription, null);
        
    }
    
    private void deleteSubscription(ObjectStore targetOS, Id subsId, UpdatingBatch ub) {
        // Fetched by Id, then marked for deletion; the delete only takes effect when the batch is
        // committed.
        ClassSubscription subscription = Factory.ClassSubscription.fetchInstance(targetOS, 
        		subsId, null);
        subscription.delete();
        ub.add(subscription, null);
    }
    
    
    private EventAction getDocCreateEventAction(ObjectStore targetOS) {
        
        
    	// The event action is looked up by symbolic name through a cache keyed by a reference to
    	// the target object store.
    	TargetObjectStoreCallCache targetOsCache = TargetObjectStoreCallCache.getInstance(
                new ObjectStoreReference(targetOS));
        return(targetOsCache.getEventAction("CmAcmDocumentCreateCaseEventAction"));

    }

    
    
    /**
     * Queries every document-create subscription for the case type. A result whose
     * SubscriptionTarget equals the class Id is returned; every other result's Id is appended to
     * subsList. With a null targetCD, the class Id stays null, so every result goes to subsList
     * and null is returned. If several results match the class, the last one is returned.
     */
    private ClassSubscription findSubscription(ObjectStore targetOS, ClassDefinition targetCD,
                                               String ctName, ArrayList<Id> subsList) {
    	
        ClassSubscription subscription = null;
        Id clsid = null;
        if (targetCD != null) clsid = targetCD.get_Id();



        String sQry = buildSubscriptionQry(ctName);
        
        SearchSQL sqlObject = new SearchSQL();
        sqlObject.setQueryString(sQry);

        SearchScope search = new SearchScope(targetOS);

        IndependentObjectSet set = search.fetchObjects(sqlObject, null, null, false);

        Iterator resultIter = set.iterator();
        while (resultIter.hasNext()) {
        	IndependentObject io = (IndependentObject)resultIter.next();
        	Properties subsProps = io.getProperties();

        	// Subscriptions not targeting the current document class are stale
        	Id subsId = subsProps.getIdValue("SubscriptionTarget");
        	if ((clsid!=null) && (subsId.equals(clsid))) {
        		subscription = (ClassSubscription) io;

        	} else {
        		subsList.add(subsProps.getIdValue("Id"));
        	}
        }

        return subscription;
    }
    
    
    /**
     * Doubles single quotes so the name stays one SQL string literal; for example, A'B yields a
     * WHERE clause comparing [CmAcmCaseType] with 'A''B'.
     */
    private String buildSubscriptionQry(String caseName) {

        StringBuffer qryBuf = new StringBuffer(SUBSCRIPTION_QRY_P1);

        qryBuf.append("(");
        qryBuf.append(SUBSCRIPTION_QRY_CTCOND);
        qryBuf.append(caseName == null ? null : caseName.replace("'", "''"));
        qryBuf.append("')");
        return qryBuf.toString();
    }
    


}
