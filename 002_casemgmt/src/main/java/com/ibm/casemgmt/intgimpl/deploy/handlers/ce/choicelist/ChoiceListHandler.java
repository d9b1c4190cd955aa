/*
 * Deploys one solution definition choice list in three phases. preProcessSDFChoiceListDefinition
 * checks it and fails at NEXT_CHOICELIST level, deployToObjectStore fetches the list by its Id or
 * creates it and queues it with all of its choices replaced, and processBatchItem reports a failed
 * save after the batch has run.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.ce.choicelist;

import com.filenet.api.admin.Choice;
import com.filenet.api.admin.ChoiceList;
import com.filenet.api.constants.TypeID;
import com.filenet.api.core.BatchItemHandle;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.UpdatingBatch;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ContinuableStepException;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentContinuationLevel;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.CEDeploymentHandler;
import com.ibm.xmlns.prod.ecm.acm.sdf.ChoiceListDefinitionType;

/**
 * Deploys a choice list of the solution definition: the choice list with its Id is made, or its
 * choices replaced, in the target object store.
 */
public class ChoiceListHandler extends CEDeploymentHandler
{
	private final ChoiceListDefinitionType choiceListDef;
	/**
	 * Null until deployToObjectStore queues the list.
	 */
	private BatchItemHandle batchItemHandle;

	ChoiceListHandler(DeploymentHandlerContext handlerCtx, ChoiceListDefinitionType choiceListDef)
	{
		super(handlerCtx);
		this.choiceListDef = choiceListDef;
	}

	/** Checks the definition (an Id and a display name) and gives the display name. */
	public String preProcessSDFChoiceListDefinition()
	{
		String displayName = nullOutEmptyString(choiceListDef.getDisplayName());
		// A missing or empty display name, or a missing or empty Id, is rejected; a missing name
		// appears in the message as "null".
		if (displayName == null || validateGUID(choiceListDef.getId()) == null)
			throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_CHOICELIST, "A0174E.INVALID_SYMBOLIC_NAME",
				String.valueOf(displayName), handlerCtx.getTargetObjectStore().getObjectStoreIdentity());
		return displayName;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void deployToObjectStore(UpdatingBatch ub)
	{
		ObjectStore os = handlerCtx.getTargetObjectStore().getFetchlessCEObject();
		Id id = new Id(validateGUID(choiceListDef.getId()));
		// Any data type other than "integer", in any letter case, is deployed as a string list.
		boolean integer = "integer".equalsIgnoreCase(choiceListDef.getDataType());
		ChoiceList list;
		try
		{
			// Fetching by Id means an existing list is updated in place; only E_OBJECT_NOT_FOUND
			// leads to creating one, and every other engine error is thrown again.
			list = Factory.ChoiceList.fetchInstance(os, id, null);
		}
		catch (EngineRuntimeException e)
		{
			if (e.getExceptionCode() != ExceptionCode.E_OBJECT_NOT_FOUND)
				throw e;
			list = Factory.ChoiceList.createInstance(os, id);
			// The data type is set only on a new list; an existing list keeps its type even when
			// the definition now says otherwise.
			list.set_DataType(integer ? TypeID.LONG : TypeID.STRING);
		}
		list.set_DisplayName(choiceListDef.getDisplayName());
		com.filenet.api.collection.ChoiceList choices = Factory.Choice.createList();
		for (ChoiceListDefinitionType.Choice each : choiceListDef.getChoice())
		{
			Choice choice = Factory.Choice.createInstance();
			choice.set_DisplayName(each.getDisplayName());
			if (integer)
				choice.set_ChoiceIntegerValue(Integer.valueOf(each.getValue().trim()));
			else
				choice.set_ChoiceStringValue(each.getValue());
			choices.add(choice);
		}
		// Replaces the whole choice set; choices not in the definition are dropped.
		list.set_ChoiceValues(choices);
		// Only queued; nothing is saved until the caller runs the batch.
		batchItemHandle = ub.add(list, null);
	}

	@Override
	public void processBatchItem()
	{
		// A null handle means deployToObjectStore did not queue the list, so there is nothing to
		// check.
		if (batchItemHandle != null && batchItemHandle.hasException())
		{
			EngineRuntimeException e = batchItemHandle.getException();
			throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_CHOICELIST,
				"A0241E.SAVE_CLASS_DEFINITION_EXCEPTION", e, new Object[] { choiceListDef.getDisplayName(), e.getLocalizedMessage() });
		}
	}
}
