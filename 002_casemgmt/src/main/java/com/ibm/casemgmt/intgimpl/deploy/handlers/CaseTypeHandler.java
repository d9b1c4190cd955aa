package com.ibm.casemgmt.intgimpl.deploy.handlers;

import com.filenet.api.admin.PropertyDefinitionObject;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.BatchItemHandle;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.UpdatingBatch;
import com.filenet.api.exception.EngineRuntimeException;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.CEObject;
import com.ibm.casemgmt.intgimpl.deploy.DeploymentStep;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.CEClassDefinitionHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.CaseClassDefinitionHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.InitiatingDocTypeHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.SDFTaskTypeHelper;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.TaskClassDefinitionHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties.PropertyTemplateHandler;
import com.ibm.casemgmt.intgimpl.deploy.handlers.pe.WorkflowCollector;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.OrderedJSONObject;
import com.ibm.xmlns.prod.ecm.acm.sdf.CaseTypeType;
import com.ibm.xmlns.prod.ecm.acm.sdf.TaskType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDefinitionType;

/**
 * Deploys a case type: its case class, its task classes, the subscription that starts a case
 * when a document of its initiating type is created, and its case type folder in the solution's
 * deployment folder ("Case Types/<name>"), which the case class points at.
 */
public class CaseTypeHandler
{
	/** What a case type handler needs besides the deployment context: the solution prefix and property templates. */
	public interface Context extends CEClassDefinitionHandler.CEClassDefinitionHandlerContext
	{
		String getSolutionPrefix();
	}

	private final Context handlerCtx;
	private final CaseTypeType caseType;
	private CaseClassDefinitionHandler caseHandler;
	private InitiatingDocTypeHandler initDocHandler;
	private final Map<String, TaskClassDefinitionHandler> taskHandlers = new LinkedHashMap<String, TaskClassDefinitionHandler>();
	private Folder caseTypeFolder;
	private BatchItemHandle folderItem;

	public CaseTypeHandler(Context handlerCtx, CaseTypeType caseType)
	{
		this.handlerCtx = handlerCtx;
		this.caseType = caseType;
	}

	private final class CaseContext extends DelegatingContext implements CaseClassDefinitionHandler.Context, TaskClassDefinitionHandler.Context
	{
		public String getSolutionPrefix()
		{
			return handlerCtx.getSolutionPrefix();
		}

		public void associateWithCaseClass(PropertyDefinitionObject caseTypePropDef)
		{
			caseTypePropDef.set_PropertyDefaultObject(caseTypeFolder);
		}

		/** The classes of the task type's filing-trigger document types; null when it has none. */
		public List<String> getEffectiveFilingDocumentTypes(TaskType taskType)
		{
			if (taskType.getFilingTriggerDocumentType().isEmpty())
				return null;
			List<String> names = new ArrayList<String>();
			for (String sdfName : taskType.getFilingTriggerDocumentType())
			{
				String effective = handlerCtx.lookupEffectiveDocumentTypeSymbolicName(sdfName);
				names.add(effective != null ? effective : sdfName);
			}
			return names;
		}
	}

	/** Hands everything on to the case type handler's context. */
	private class DelegatingContext implements CEClassDefinitionHandler.CEClassDefinitionHandlerContext, DeploymentHandlerContext.Delegating
	{
		public DeploymentHandlerContext delegate()
		{
			return handlerCtx;
		}

		public PropertyTemplateHandler findPropertyTemplateHandler(CmisPropertyDefinitionType cmisPdef)
		{
			return handlerCtx.findPropertyTemplateHandler(cmisPdef);
		}
	}

	/** A case type has no versions of its own to label (its workflows are labelled with the solution's). */
	public void labelVersions()
	{
	}

	/** Checks the case type, each task type (a failing one is skipped) and the initiating document type. */
	public void preProcessSDFCaseType()
	{
		CaseContext ctx = new CaseContext();
		caseHandler = new CaseClassDefinitionHandler(ctx, caseType);
		caseHandler.preProcessSDFCaseType();
		for (final TaskType taskType : caseType.getTasks())
		{
			new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_TASK) {
				protected void doStepWork()
				{
					TaskClassDefinitionHandler hdlr = new TaskClassDefinitionHandler(ctx, new SDFTaskTypeHelper(taskType));
					hdlr.preProcessSDF();
					taskHandlers.put(taskType.getName(), hdlr);
				}
			}.carryOutStep();
		}
		initDocHandler = new InitiatingDocTypeHandler(ctx, caseType);
		initDocHandler.preProcessSDFCaseType();
	}

	/**
	 * Makes the case type folder (saved at once: the case class points at it), then queues the case
	 * class, the task classes and the initiating subscription, the case class first.
	 */
	public void prePEDeploy(final UpdatingBatch ub)
	{
		caseTypeFolder = fetchOrCreateCaseTypeFolder();
		caseHandler.deployToObjectStore(ub);
		for (final TaskClassDefinitionHandler hdlr : taskHandlers.values())
		{
			new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_TASK) {
				protected void doStepWork()
				{
					hdlr.deployToObjectStore(ub);
				}
			}.carryOutStep();
		}
		initDocHandler.deployToObjectStore(ub);
	}

	public void processBatchItemPrePEDeploy()
	{
		caseHandler.processBatchItem();
		for (final TaskClassDefinitionHandler hdlr : taskHandlers.values())
		{
			new DeploymentStep(handlerCtx, DeploymentContinuationLevel.NEXT_TASK) {
				protected void doStepWork()
				{
					hdlr.processBatchItem();
				}
			}.carryOutStep();
		}
	}

	/** Queues the case type folder with its configuration: the case type and its task types. */
	@SuppressWarnings("unchecked")
	public void postPEDeploy(UpdatingBatch ub)
	{
		OrderedJSONObject config = new OrderedJSONObject();
		config.put("CaseType", caseType.getName());
		config.put("DisplayName", caseType.getDisplayName());
		JSONArray tasks = new JSONArray();
		tasks.addAll(taskHandlers.keySet());
		config.put("TaskTypes", tasks);
		caseTypeFolder.getProperties().putValue(CEConstants.CASE_CONFIGURATION_PROPERTY_NAME, config.toString());
		folderItem = ub.add(caseTypeFolder, null);
	}

	public void processBatchItemPostPEDeploy()
	{
		if (folderItem != null && folderItem.hasException())
		{
			EngineRuntimeException e = folderItem.getException();
			throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_CASE_TYPE, "A0633E.CASE_TYPE_DEPLOY_FAILED", e, caseType.getName());
		}
	}

	/** Adds the case type's task types to the workflows to deploy. */
	public void collectWorkflows(WorkflowCollector collector)
	{
		for (String taskName : taskHandlers.keySet())
			collector.addTaskWorkflow(caseType.getName(), taskName);
	}

	private Folder fetchOrCreateCaseTypeFolder()
	{
		ObjectStoreReference tos = handlerCtx.getTargetObjectStore();
		String caseTypesPath = handlerCtx.getSolutionFolderReference().fetchCEObject().get_PathName() + "/" + CEConstants.CASE_TYPES_FOLDER_NAME;
		Folder folder = CEObject.findExistingFolder(tos, caseTypesPath + "/" + caseType.getName());
		if (folder != null)
			return folder;
		folder = Factory.Folder.createInstance(tos.getFetchlessCEObject(), "CmAcmCaseTypeFolder");
		folder.set_Parent(Factory.Folder.fetchInstance(tos.getFetchlessCEObject(), caseTypesPath, null));
		folder.set_FolderName(caseType.getName());
		folder.save(RefreshMode.REFRESH);
		return folder;
	}
}
