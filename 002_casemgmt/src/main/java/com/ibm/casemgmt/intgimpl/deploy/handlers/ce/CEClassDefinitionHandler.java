/*
 * Deploys a content engine class definition from solution data in two phases.
 * preProcessSDFPropertyDefinitions turns each CMIS property definition into a type-specific
 * PropertyDefinitionHandler and registers it under its local name. deployToObjectStore then gets
 * the ClassDefinition from the subclass, merges its display name and description, deploys every
 * registered property handler to it, and may add it to an UpdatingBatch. The registry, the
 * redeploying flag and the batch item handle are per-instance state shared by these calls, so
 * pre-processing must come before deployment, and processBatchItem only reports results once the
 * batch has been executed. Subclasses supply the class lookup, the presave hook and the
 * continuation level for save failures.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.ce;

import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.LocalizedString;
import com.filenet.api.collection.LocalizedStringList;
import com.filenet.api.core.BatchItemHandle;
import com.filenet.api.core.Factory;
import com.filenet.api.core.UpdatingBatch;
import com.filenet.api.exception.EngineRuntimeException;
import com.ibm.casemgmt.api.constants.IntegrationType;
import com.ibm.casemgmt.intgimpl.callcache.TargetObjectStoreCallCache;
import com.ibm.casemgmt.intgimpl.deploy.DepLog;
import com.ibm.casemgmt.intgimpl.deploy.DeploymentStep;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ContinuableStepException;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentContinuationLevel;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerRegistry;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties.BooleanPropertyDefinitionHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties.DateTimePropertyDefinitionHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties.DecimalPropertyDefinitionHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties.IDPropertyDefinitionHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties.IntegerPropertyDefinitionHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties.PropertyDefinitionHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties.PropertyTemplateHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties.StringPropertyDefinitionHandler;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyBooleanDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDateTimeDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDecimalDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyIdDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyIntegerDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyStringDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.EnumPropertyType;

/**
 * Base class for class definition handlers. Shares code for deploying
 * class definitions and their properties.
 */
public abstract  class CEClassDefinitionHandler extends CEDeploymentHandler {
	
	private static final Log logger = LogFactory
	.getLog("com.ibm.casemgmt.api");
	
	/**
	 * Maps a property's CMIS local name to its handler. createAndRegisterPropertyDefinitionHandler
	 * fills it and deployPropertyDefinitions reads it; a key already present here is also how
	 * duplicates are detected.
	 */
	private final DeploymentHandlerRegistry propDefHandlersRegistry = new DeploymentHandlerRegistry();
	
	/**
	 * Changed only through setRedeploying and never reset in this class, so once set it stays set
	 * for this instance. When true, deployToObjectStore skips preSaveProcessing.
	 */
	private boolean redeploying = false;
	
	/**
	 * Handle of this class's entry in the batch it was last added to. It stays null if
	 * deployToObjectStore never added the class, and then processBatchItem reports nothing.
	 */
	private BatchItemHandle batchItemHandle;
	
	protected CEClassDefinitionHandler(CEClassDefinitionHandlerContext handlerCtx) {
		super(handlerCtx);
	}
	
	/**
	 * The constructor accepts only a CEClassDefinitionHandlerContext, so this cast holds as long
	 * as handlerCtx is the object passed there.
	 */
	protected final CEClassDefinitionHandlerContext getCEClassDefinitionHandlerContext() {
		return (CEClassDefinitionHandlerContext) handlerCtx;
	}
	
	/**
	 * Adds to the generic deployment context the one lookup this handler needs: the property
	 * template handler that backs a given CMIS property definition.
	 */
	public interface CEClassDefinitionHandlerContext extends DeploymentHandlerContext {
		abstract PropertyTemplateHandler findPropertyTemplateHandler(CmisPropertyDefinitionType cmisPdef);
	}
	
	
	/**
	 * Each definition runs in its own DeploymentStep tagged NEXT_PROPERTY. That is the same level
	 * carried by every exception thrown directly in processPropDefSDFElement and
	 * createAndRegisterPropertyDefinitionHandler, so a failure is tied to that one property's
	 * step.
	 */
	protected final void preProcessSDFPropertyDefinitions(
			List<CmisPropertyDefinitionType> cmisPdefTypeList) {
		DepLog.detail(logger, handlerCtx, "A0123I.DEPLOY_CHK_CE_PROP_DEF");
		CaseMgmtLogger.trace(logger, "Number of property definition types: " + cmisPdefTypeList.size());
		Iterator <CmisPropertyDefinitionType> cmisPdefTypeIt =cmisPdefTypeList.iterator();
		while (cmisPdefTypeIt.hasNext()) {
			// Declared final so the anonymous DeploymentStep can capture it.
			final CmisPropertyDefinitionType cmisPdefType = cmisPdefTypeIt.next();
			new DeploymentStep(handlerCtx, new DeploymentContinuationLevel[] { DeploymentContinuationLevel.NEXT_PROPERTY }) {
				
				@Override
				protected void doStepWork() {
					processPropDefSDFElement(cmisPdefType);
					
				}
			}.carryOutStep();
			
		}
	}
	
	private void processPropDefSDFElement (CmisPropertyDefinitionType cmisPdefType) {
		String propKey = cmisPdefType.getLocalName();
		DepLog.detail(logger,handlerCtx, "A0124I.DEPLOY_CHK_SINGLE_CE_PROP_DEF", propKey);
		
		// Example: if two definitions are both named "Amount", the first one registers and the
		// lookup for the second finds it, so A0023E is thrown for the second.
		PropertyDefinitionHandler propDefHdlr = (PropertyDefinitionHandler)propDefHandlersRegistry.lookupHandler(propKey);
		
		if (propDefHdlr != null) {
			// A property definition with this key was already registered.
			throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_PROPERTY,
					"A0023E.DUPLICATE_PROPERTY_FOR_CASETYPE",
					propKey, cmisPdefType.getDisplayName());
		}
		
		// The template handler comes from the context and is passed unchanged into whichever
		// property definition handler is built below.
		PropertyTemplateHandler propTmplHdlr = ((CEClassDefinitionHandlerContext) handlerCtx).findPropertyTemplateHandler(cmisPdefType);
		
		// The handler is registered only after preProcessSDFPropertyDefinition succeeds. If that
		// call fails, the key is not registered and is not deployed by deployPropertyDefinitions.
		propDefHdlr = createAndRegisterPropertyDefinitionHandler(propTmplHdlr, cmisPdefType);
		
		
	}
	



	/**
	 * Picks the handler class from the declared EnumPropertyType, then checks that the element
	 * object really is the matching Cmis definition class. For example, type STRING on an integer
	 * definition object fails with A0048E before the cast below could throw a ClassCastException.
	 * Any type other than the six handled here fails with A0049E.
	 */
	private PropertyDefinitionHandler createAndRegisterPropertyDefinitionHandler (PropertyTemplateHandler propTemplHandler,
			CmisPropertyDefinitionType cmisPdefType) {
		PropertyDefinitionHandler hdlr;
		final String key = cmisPdefType.getLocalName();
		EnumPropertyType propType = cmisPdefType.getPropertyType();
		CaseMgmtLogger.trace(logger, "Creating specific PropertyDefinitionHandler for type [" + propType + "] key [" + key + "]");
		if (propType == EnumPropertyType.BOOLEAN) {
			if (!(cmisPdefType instanceof CmisPropertyBooleanDefinitionType)) {
				throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_PROPERTY,
						"A0048E.INVALID_PROPERTY_TEMPLATE_TYPE",
						key);	
			}
			CmisPropertyBooleanDefinitionType cmisBoolPdefType = (CmisPropertyBooleanDefinitionType) cmisPdefType;
			hdlr = new BooleanPropertyDefinitionHandler(handlerCtx, propTemplHandler, cmisBoolPdefType);
		}
		else if (propType == EnumPropertyType.DATETIME) {
			if (!(cmisPdefType  instanceof CmisPropertyDateTimeDefinitionType)) {
				throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_PROPERTY,
						"A0048E.INVALID_PROPERTY_TEMPLATE_TYPE",
						key);	
			}
			CmisPropertyDateTimeDefinitionType cmisDTPdefType = (CmisPropertyDateTimeDefinitionType) cmisPdefType;
			hdlr = new DateTimePropertyDefinitionHandler(handlerCtx, propTemplHandler, cmisDTPdefType);
		}
		else if (propType == EnumPropertyType.ID) {
			if (!(cmisPdefType  instanceof CmisPropertyIdDefinitionType)) {
				throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_PROPERTY,
						"A0048E.INVALID_PROPERTY_TEMPLATE_TYPE",
						key);	
			}
			CmisPropertyIdDefinitionType cmisIdPdefType = (CmisPropertyIdDefinitionType) cmisPdefType;
			hdlr = new IDPropertyDefinitionHandler(handlerCtx, propTemplHandler, cmisIdPdefType);
		}
		else if (propType == EnumPropertyType.INTEGER) {
			if (!(cmisPdefType  instanceof CmisPropertyIntegerDefinitionType)) {
				throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_PROPERTY,
						"A0048E.INVALID_PROPERTY_TEMPLATE_TYPE",
						key);	
			}
			CmisPropertyIntegerDefinitionType cmisIntPdefType = (CmisPropertyIntegerDefinitionType) cmisPdefType;
			hdlr = new IntegerPropertyDefinitionHandler(handlerCtx, propTemplHandler, cmisIntPdefType);
		}
		else if (propType == EnumPropertyType.STRING) {
			if (!(cmisPdefType  instanceof CmisPropertyStringDefinitionType)) {
				throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_PROPERTY,
						"A0048E.INVALID_PROPERTY_TEMPLATE_TYPE",
						key);	
			}
			CmisPropertyStringDefinitionType cmisStrPdefType=(CmisPropertyStringDefinitionType)cmisPdefType;
			hdlr = new StringPropertyDefinitionHandler(handlerCtx,propTemplHandler, cmisStrPdefType);
		}
		else if (propType == EnumPropertyType.DECIMAL) {
			if (!(cmisPdefType  instanceof CmisPropertyDecimalDefinitionType)) {
				throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_PROPERTY,
						"A0048E.INVALID_PROPERTY_TEMPLATE_TYPE",
						key);	
			}
			CmisPropertyDecimalDefinitionType cmisStrPdefType=(CmisPropertyDecimalDefinitionType)cmisPdefType;
			hdlr = new DecimalPropertyDefinitionHandler(handlerCtx,propTemplHandler, cmisStrPdefType);
		}
		else {
			throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_PROPERTY,
					"A0049E.UNSUPPORTED_PROPERTY_TYPE",
					propType.toString());		
		}
		// Registration happens only after pre-processing returns. A handler whose pre-processing
		// throws is therefore never registered and never deployed.
		hdlr.preProcessSDFPropertyDefinition();
		propDefHandlersRegistry.registerHandler(key, hdlr);
		return hdlr;
	}
	
	
	


	/**
	 * Called from deployToObjectStore after the class display name and description are merged and
	 * before the class is added to the batch. Each registered handler is deployed against classDef
	 * in its own NEXT_PROPERTY step.
	 */
	protected final void deployPropertyDefinitions(final ClassDefinition classDef) {
		
		List<String> propKeys=propDefHandlersRegistry.getHandlerKeys();
		
		for (int iProp=0; iProp < propKeys.size(); iProp++) {
			// Declared final so the anonymous step can capture it.
			final PropertyDefinitionHandler hdlr = (PropertyDefinitionHandler)propDefHandlersRegistry.lookupHandler(propKeys.get(iProp));
			
			new DeploymentStep(handlerCtx, new DeploymentContinuationLevel[] { DeploymentContinuationLevel.NEXT_PROPERTY }) {
				@Override
				protected void doStepWork() {
							hdlr.deployToObjectStore(classDef);							
				}
			}.carryOutStep();
		}
	}
	
	
	/**
	 * A null dispName falls back to symName. For example, symName "XY_Claim" with no display name
	 * gets the display name "XY_Claim". A null guid is not rejected here; the subclass's
	 * getClassDefinition decides whether it is allowed.
	 */
	public void deployToObjectStore(String guid, String symName, String dispName, String description, UpdatingBatch ub) {
		

		if (dispName == null) {
			dispName = symName;
		}

		CaseMgmtLogger.info(logger, "Content engine class definition name: " + symName);
		
		CaseMgmtLogger.info(logger, "ClassDefinition ID: "+guid);
		
		// Must run before the redeploying check further down, because a subclass can call
		// setRedeploying from inside getClassDefinition.
		ClassDefinition cd = getClassDefinition(guid, symName);
				
		// The target object store's integration type decides below whether the class is added to
		// the batch unconditionally.
		TargetObjectStoreCallCache targetOSCache = TargetObjectStoreCallCache.getInstance(handlerCtx.getTargetObjectStore());
		
		IntegrationType integrationType = targetOSCache.getIntegrationType();
		
		// Class may have pre-exising display name.   If it is same as one we want to -add-,
		// then just set it.   If it exists, and is different, then we have to remove it first.
		LocalizedStringList lsl = null;
		try {
			// If reading the display names throws, lsl stays null, and the branch that builds a
			// fresh one-entry list is taken instead.
			lsl = cd.get_DisplayNames();
		} catch (RuntimeException e) {
			/*
			 * Ignore the exception and proceed.
			 */
		}
		
		// An empty display name leaves existing display names untouched.
		if (dispName != null && dispName.length() > 0) {
			if (lsl != null) {
			// Assume that when re-deploying
			// that the localization choice does not change. The displayname can
			// change.
			LocalizedString lStr = buildLocalizedStringEntry(dispName);
			String ln;
			String lt;
			boolean foundExistingLocalizedString = false;
			for (Iterator<LocalizedString> it = lsl.iterator(); it.hasNext();) {
				LocalizedString ls = it.next();
				ln = ls.get_LocaleName();
				String lnFromSolution = lStr.get_LocaleName();
				// Locale names are compared case-insensitively, and only the first matching entry
				// is considered. Example: an existing entry in the same locale with text "Claim"
				// and dispName "Insurance Claim" is removed and replaced. If the text is already
				// "Insurance Claim", nothing is set.
				if (lnFromSolution.equalsIgnoreCase(ln)) {
					foundExistingLocalizedString = true;
					lt = ls.get_LocalizedText();
					String ltFromSolution = lStr.get_LocalizedText();
					if (!ltFromSolution.equals(lt)) {
						lsl.remove(ls);
						lsl.add(buildLocalizedStringEntry(dispName));
						cd.set_DisplayNames(lsl);
					}
					break;
				}
			}
			// No entry exists for this locale, so one is appended and entries for other locales
			// are kept.
			if (!foundExistingLocalizedString) {
				lsl.add(buildLocalizedStringEntry(dispName));
				cd.set_DisplayNames(lsl);
			}
		} else { // lsl == null
			lsl = Factory.LocalizedString.createList();
			LocalizedString lStr = buildLocalizedStringEntry(dispName);
			lsl.add(lStr);
			cd.set_DisplayNames(lsl);
		}
		}

		// Description.
		lsl = null;
		// The description is merged by the same rules as the display name, but with no fallback. A
		// null or empty description leaves the existing descriptive texts as they are.
		try {
			lsl = cd.get_DescriptiveTexts();
		} catch (RuntimeException e) {
			/*
			 * Ignore the exception and proceed.
			 */
		}
		if (description != null && description.length() > 0) {
			if (lsl != null) {
			LocalizedString lStr = buildLocalizedStringEntry(description);
			String ln;
			String lt;
			boolean foundExistingLocalizedString = false;
			for (Iterator<LocalizedString> it = lsl.iterator(); it.hasNext();) {
				LocalizedString ls = it.next();
				ln = ls.get_LocaleName();
				String lnFromSolution = lStr.get_LocaleName();
				if (lnFromSolution.equalsIgnoreCase(ln)) {
					foundExistingLocalizedString = true;
					lt = ls.get_LocalizedText();
					String ltFromSolution = lStr.get_LocalizedText();
					if (!ltFromSolution.equals(lt)) {
						lsl.remove(ls);
						lsl.add(buildLocalizedStringEntry(description));
						cd.set_DescriptiveTexts(lsl);
					}
					break;
				}
			}
			if (!foundExistingLocalizedString) {
				lsl.add(buildLocalizedStringEntry(description));
				cd.set_DescriptiveTexts(lsl);
			}
			}
			else { //lsl == null
				lsl = Factory.LocalizedString.createList();
				LocalizedString lStr = buildLocalizedStringEntry(description);
				lsl.add(lStr);
				cd.set_DescriptiveTexts(lsl);
			}
		}


		// Properties are deployed to cd after its class-level texts are set and before cd is added
		// to the batch.
		deployPropertyDefinitions (cd);
		
		// Skipped once setRedeploying(true) has been called, so the hook runs only while the flag
		// is still false.
		if (!redeploying) {
			preSaveProcessing(cd);
		}
		
		// cd is added when the target is CM8, or when cd is not current and guid is non-null.
		// Otherwise batchItemHandle is not assigned and keeps its earlier value.
		boolean isCurrent = cd.isCurrent();
		boolean isCM8 = integrationType == IntegrationType.CM8;
		if (isCM8 ||
			(!isCurrent && guid != null)) {
			batchItemHandle = ub.add(cd, null);	
		}
		

		CaseMgmtLogger.trace(logger, "Successfully created class: " + symName);
	}
	
	/**
	 * Call this after the UpdatingBatch holding this class has been executed. A per-item failure
	 * becomes a ContinuableStepException at the subclass's continuation level, carrying symName
	 * and the engine message. It does nothing when there is no handle or the item has no
	 * exception.
	 */
	public void processBatchItem(String symName)
	{
		if ((batchItemHandle != null) && batchItemHandle.hasException()) {
			EngineRuntimeException e = batchItemHandle.getException();
			throw ContinuableStepException.createContinuableStepException(
					getDeploymentContinuationLevel(), "A0241E.SAVE_CLASS_DEFINITION_EXCEPTION",
					e, new Object[] { symName, e.getLocalizedMessage() });
		}
	}
	
	/**
	 * Called once per deployToObjectStore, before the redeploying check, so an implementation can
	 * set that flag here. The returned object receives the merged texts and the deployed
	 * properties.
	 */
	protected abstract ClassDefinition getClassDefinition (String guid, String symName);
	protected abstract DeploymentContinuationLevel getDeploymentContinuationLevel();
	protected abstract void preSaveProcessing (ClassDefinition cd);
	
	public void setRedeploying (boolean flag) {
		redeploying = flag;
	}
	
	public boolean isRedeploying () {
		return redeploying;
	}

}
