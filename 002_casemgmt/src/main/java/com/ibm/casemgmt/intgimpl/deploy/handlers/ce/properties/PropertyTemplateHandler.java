/*
 * Deploys one content-engine property template for a property definition of the solution
 * definition. preProcessSDFPropertyDefinition runs first and rejects HTML and URI types and
 * definitions for which validateGUID gives null, with errors that let deployment go on to the next
 * property. deployToObjectStore fetches the template by that Id, or creates one of the matching
 * kind, updates its display name when it differs, and adds it to the caller's UpdatingBatch.
 * processBatchItem must be called after the caller runs that batch, because only then does the
 * batch item carry its exception. The template and batch handle fields are the state these steps
 * share, and getPropertyTemplate reads the template afterwards.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties;

import com.filenet.api.admin.PropertyTemplate;
import com.filenet.api.collection.LocalizedStringList;
import com.filenet.api.constants.Cardinality;
import com.filenet.api.core.BatchItemHandle;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.UpdatingBatch;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.intgimpl.deploy.DepLog;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ContinuableStepException;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentContinuationLevel;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.CEDeploymentHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.EnumCardinality;
import org.oasis_open.docs.ns.cmis.core._200908.EnumPropertyType;

/**
 * Deploys the property template of a top-level property of the solution definition: the template
 * with the property's Id is made (or reused) in the target object store.
 */
public class PropertyTemplateHandler extends CEDeploymentHandler
{
	/**
	 * Logs under a shared category name rather than this class's name.
	 */
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

	private final CmisPropertyDefinitionType cmisPropDef;
	/**
	 * Set by deployToObjectStore or lazily by getPropertyTemplate; null until one of them runs.
	 */
	private PropertyTemplate template;
	/**
	 * Stays null until deployToObjectStore runs, so processBatchItem does nothing for a handler
	 * that never queued a template.
	 */
	private BatchItemHandle batchItemHandle;

	PropertyTemplateHandler(DeploymentHandlerContext handlerCtx, CmisPropertyDefinitionType cmisPropDef)
	{
		super(handlerCtx);
		this.cmisPropDef = cmisPropDef;
	}

	CmisPropertyDefinitionType getCmisPropertyDefinition()
	{
		return cmisPropDef;
	}

	/** Checks the definition: a supported type and an Id. */
	public void preProcessSDFPropertyDefinition()
	{
		DepLog.detail(logger, handlerCtx, "A0124I.DEPLOY_CHK_SINGLE_CE_PROP_DEF", cmisPropDef.getLocalName());
		EnumPropertyType type = cmisPropDef.getPropertyType();
		// Both types stop only this property: NEXT_PROPERTY lets the deployment continue with the
		// next one.
		if (type == EnumPropertyType.HTML || type == EnumPropertyType.URI)
			throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_PROPERTY, "A0049E.UNSUPPORTED_PROPERTY_TYPE", type.toString());
		if (validateGUID(cmisPropDef.getId()) == null)
			throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_PROPERTY, "A0046E.NULL_PROPERTY_TEMPLATE");
	}

	/** Queues the template (new, or the existing one when its display name changed) on the batch. */
	@Override
	public void deployToObjectStore(UpdatingBatch ub)
	{
		ObjectStore os = handlerCtx.getTargetObjectStore().getFetchlessCEObject();
		Id id = new Id(validateGUID(cmisPropDef.getId()));
		try
		{
			// Only a not-found error leads to creating the template; any other engine error leaves
			// this method unchanged.
			template = Factory.PropertyTemplate.fetchInstance(os, id, null);
		}
		catch (EngineRuntimeException e)
		{
			if (e.getExceptionCode() != ExceptionCode.E_OBJECT_NOT_FOUND)
				throw e;
			template = createTemplate(os, cmisPropDef.getPropertyType(), id);
			// Symbolic name and cardinality are set only on a new template; an existing template
			// keeps its own. MULTI maps to LIST, and every other cardinality to SINGLE.
			template.set_SymbolicName(cmisPropDef.getLocalName());
			template.set_Cardinality(cmisPropDef.getCardinality() == EnumCardinality.MULTI ? Cardinality.LIST : Cardinality.SINGLE);
		}
		String displayName = nullOutEmptyString(cmisPropDef.getDisplayName());
		LocalizedStringList names = template.get_DisplayNames();
		// Only the first display name is compared; an empty or missing list counts as no name.
		String current = names == null || names.isEmpty() ? null : ((com.filenet.api.admin.LocalizedString) names.get(0)).get_LocalizedText();
		// If the solution gives "Amount" and the first name is already "Amount", the names are
		// left alone. When nullOutEmptyString gives null, the existing names are also kept.
		if (displayName != null && !displayName.equals(current))
		{
			@SuppressWarnings("unchecked")
			java.util.List<Object> list = Factory.LocalizedString.createList();
			// The new list holds only this one entry, so it replaces every display name the
			// template had.
			list.add(buildLocalizedStringEntry(displayName));
			template.set_DisplayNames((LocalizedStringList) list);
		}
		// The template is queued even when nothing changed; it is saved only when the caller runs
		// the batch.
		batchItemHandle = ub.add(template, null);
	}

	/**
	 * INTEGER becomes a 32-bit integer template and DECIMAL a 64-bit float template. STRING and
	 * every unlisted type fall to the string template.
	 */
	private static PropertyTemplate createTemplate(ObjectStore os, EnumPropertyType type, Id id)
	{
		switch (type)
		{
		case BOOLEAN:
			return Factory.PropertyTemplateBoolean.createInstance(os, id);
		case INTEGER:
			return Factory.PropertyTemplateInteger32.createInstance(os, id);
		case DATETIME:
			return Factory.PropertyTemplateDateTime.createInstance(os, id);
		case DECIMAL:
			return Factory.PropertyTemplateFloat64.createInstance(os, id);
		case ID:
			return Factory.PropertyTemplateId.createInstance(os, id);
		default:
			return Factory.PropertyTemplateString.createInstance(os, id);
		}
	}

	@Override
	public void processBatchItem()
	{
		// Failures are reported per property, so one failed template does not stop the other batch
		// items from being examined.
		if (batchItemHandle != null && batchItemHandle.hasException())
		{
			EngineRuntimeException e = batchItemHandle.getException();
			throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_PROPERTY,
				"A0241E.SAVE_CLASS_DEFINITION_EXCEPTION", e, new Object[] { cmisPropDef.getLocalName(), e.getLocalizedMessage() });
		}
	}

	/** The deployed template (after the batch); the one of the Id fetched when this handler has not deployed it. */
	PropertyTemplate getPropertyTemplate()
	{
		// Unlike deployToObjectStore, this fetch does not catch a not-found error.
		if (template == null)
			template = Factory.PropertyTemplate.fetchInstance(handlerCtx.getTargetObjectStore().getFetchlessCEObject(), new Id(validateGUID(cmisPropDef.getId())), null);
		return template;
	}

	/** Whether the solution definition gives the property a default value. */
	public boolean hasDefaultValue()
	{
		// True when PropertyDefinitionHandler.firstDefaultValue finds a non-null first default.
		return PropertyDefinitionHandler.firstDefaultValue(cmisPropDef) != null;
	}
}
