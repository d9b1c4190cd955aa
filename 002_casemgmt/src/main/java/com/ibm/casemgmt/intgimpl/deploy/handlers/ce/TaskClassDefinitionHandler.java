package com.ibm.casemgmt.intgimpl.deploy.handlers.ce;

import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.PropertyDefinitionBoolean;
import com.filenet.api.admin.PropertyDefinitionInteger32;
import com.filenet.api.admin.PropertyDefinitionObject;
import com.filenet.api.admin.PropertyDefinitionString;
import com.filenet.api.collection.IndependentObjectSet;
import com.filenet.api.collection.PropertyDefinitionList;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.CustomObject;
import com.filenet.api.core.Factory;
import com.filenet.api.core.IndependentObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.UpdatingBatch;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.deploy.DepLog;
import com.ibm.casemgmt.intgimpl.deploy.DeploymentStep;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ContinuableStepException;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentContinuationLevel;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties.PropertyTemplateHandler;
import com.ibm.casemgmt.intgimpl.logging.ICMPerformanceLogger;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;
import com.ibm.xmlns.prod.ecm.acm.sdf.TaskType;

import java.util.Date;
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
 * Handles deployment of a SDF task type to the Content Engine as a task class
 * definition. This class works directly with Content Engine API objects such as
 * PropertyDefinitionList and ClassDefinition.
 * 
 */

public final class TaskClassDefinitionHandler extends CEClassDefinitionHandler {

	private SDFTaskTypeHelper sdfTaskTypeHelper;

	/**
	 * Null until preProcessSDF loads the existing class or creates a new one.
	 */
	private ClassDefinition taskClassDef;

	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api"); //$NON-NLS-1$

	// Used to construct the PreCondition property default string from a SDF TaskType's PptyPrecondition
	private static final String PROPERTY_PRECONDITION_PREAMBLE = "Coordinator SATISFIES ("; //$NON-NLS-1$
	
	private static final String PROPERTY_PRECONDITION_POSTAMBLE = ")"; //$NON-NLS-1$
	
	// Used to construct the PreCondition property default string for any task types that have any Filing Trigger Types defined
	private static final String FILING_DOCUMENT_TYPE_PRECONDITION = "CmAcmTriggerDocument IS NOT NULL"; //$NON-NLS-1$
	
	/**
	 * Context interface for this handler. This interface provides the handler with access to various
	 * structural elements of the deployment application framework at runtime.
	 */
	public interface Context extends CEClassDefinitionHandler.CEClassDefinitionHandlerContext {
		
		/**
		 * Gets the list of filing trigger document types for a SDF {@link TaskType}.

		 * @param abTaskType The SDF {@link TaskType} for which the list of filing trigger document types will be returned.
		 */
		public List<String> getEffectiveFilingDocumentTypes(TaskType abTaskType);

	}

	/**
	 * Gets the fully cast context object for this handler.
	 * 
	 * @return the task class definition handler context.
	 */
	protected Context getTaskClassDefinitionHandlerContext() {
		// The constructor only accepts a Context, so this cast holds for contexts passed through
		// it.
		return (Context) this.handlerCtx;
	}

	/**
	 * Constructor
	 * 
	 * @param taskClassHandlerCtx
	 *            The application/environment context for this handler.
	 * 
	 * @param ttHelper
	 *            A helper for a SDF task type definition.
	 */
	public TaskClassDefinitionHandler(Context taskClassHandlerCtx, SDFTaskTypeHelper ttHelper) {
		super(taskClassHandlerCtx);

		this.sdfTaskTypeHelper = ttHelper;
	}

	@Override
	/**
	 * {@inheritDoc}
	 * <p>
	 * Additionally, this implementation populates an instance of {@link ClassDefinition} for the given class definition
	 * metadata.
	 */
	public void preProcessSDF() {
		CaseMgmtLogger.trace(logger, "Task type name: " + this.sdfTaskTypeHelper.getSymbolicName());
		DepLog.detail(logger, this.handlerCtx, "A0205I.DEPLOY_TASK_CLASS", this.sdfTaskTypeHelper //$NON-NLS-1$
				.getSymbolicName(), this.sdfTaskTypeHelper.getDisplayName());
		
		// Create the steps to be carried out
		// 1. reuse of the task type
		// 2. if the task type isn't user creatable, ensure that all required task properties have specified default values
		// 3. preprocess the task property definitions
		// 4. validate redeployment
		
		DeploymentStep step = new DeploymentStep(this.handlerCtx) {

			/**
			 * {@inheritDoc}
			 */
			@Override
			protected void doStepWork() {

				// See if the class already exists; if it does, this is a redeployment.
				loadOrCreateClassDefinition();
				
				// Only case task types with user creatable set to false require the required task properties to have default values.
				if ( !sdfTaskTypeHelper.isUserCreatable() )
				{
					// Task types that users cannot create manually need a default for every
					// required property. Other task types skip this check.
					validateRequiredProperties(sdfTaskTypeHelper.getTaskProperties());
				}
				
				preProcessSDFPropertyDefinitions(sdfTaskTypeHelper.getTaskProperties());
				// This runs during preprocessing, before deployToObjectStore replaces the
				// PreCondition default, so the check compares against the precondition that is
				// currently deployed. Moving it after configureTaskClassPrecondition would compare
				// the new value with itself.
				validateRedeploymentPreconditionChanges();
			}

		};

		step.carryOutStep();
	}

	/* (non-Javadoc)
	 * @see com.ibm.casemgmt.intgimpl.deploy.handlers.ce.CEClassDefinitionHandler#getClassDefinition(java.lang.String, java.lang.String)
	 */
	@Override
	protected ClassDefinition getClassDefinition(String guid, String symName) {
		if (guid == null) {
			// A null guid means the task class cannot be reused. Otherwise the class loaded or
			// created in preProcessSDF is returned, whatever guid and symName hold.
			throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_ANY_STEP,
					"A0151E.CANNOT_REUSE_TASK_CLASS", symName); //$NON-NLS-1$
		}

		return this.taskClassDef;
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public void deployToObjectStore(UpdatingBatch ub) {

		ICMPerformanceLogger perfLogger = ICMPerformanceLogger.getInstance();
		
		DepLog.detail(logger, this.handlerCtx, "A0205I.DEPLOY_TASK_CLASS", this.sdfTaskTypeHelper //$NON-NLS-1$
				.getSymbolicName(), this.sdfTaskTypeHelper.getDisplayName());

		// Each configure method dereferences taskClassDef, so preProcessSDF must have completed
		// before this method is called.
		configureTaskClassVisibility();
		configureContainerTask();
		configureTaskRequired();
		configureIsToDo();
		configureTaskExcludedForCaseCompletion();
		configureTaskClassPrecondition();

		String taskClassSymbolicName = this.sdfTaskTypeHelper.getSymbolicName();
		String taskClassId = this.sdfTaskTypeHelper.getId().toString();
		
		String dispName = getTaskDisplayName();
		String description = getTaskDescription();

		try {
			deployToObjectStore(taskClassId, taskClassSymbolicName, dispName, description, ub);
		} catch (EngineRuntimeException ceEx) {
			// Content Engine save errors are rethrown as A0161E with the task class symbolic name.
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
					"A0161E.SAVE_TASK_CLASS_FAILURE", ceEx, //$NON-NLS-1$
					new Object[] { taskClassSymbolicName });

		}
		
		String usageType = "TaskClassDefinitionHandler.deployToObjectStore()"; //$NON-NLS-1$
		perfLogger.log(50, usageType);
		perfLogger.logCPU(usageType);
		
	}
	
	@Override
	public void processBatchItem() {
		// update status, send events, etc.
		processBatchItem(this.sdfTaskTypeHelper.getSymbolicName());

	}

	@Override
	protected DeploymentContinuationLevel getDeploymentContinuationLevel() {
		// A failure in this handler lets the deployment continue with the next step of any kind.
		return DeploymentContinuationLevel.NEXT_ANY_STEP;
	}

	/**
	 * Task class definitions need no extra processing before they are saved.
	 */
	@Override
	protected void preSaveProcessing(ClassDefinition cd) {}

	/**
	 * Returns the class definition domain object.
	 * 
	 * @return class definition
	 */
	protected ClassDefinition getTaskClassDefinition() {
		return this.taskClassDef;
	}

	private void loadOrCreateClassDefinition() {
		
		ICMPerformanceLogger perfLogger = ICMPerformanceLogger.getInstance();
		
		Id taskId = this.sdfTaskTypeHelper.getId();
		
		// short circuit task type ID check.
		if (taskId == null) {
			// A missing Id or symbolic name skips to the next task rather than just the next step.
			throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_TASK, "A0148E.NO_TASK_ID"); //$NON-NLS-1$
		}

		// An empty symbolic name is treated the same as a missing one.
		String taskSymName = nullOutEmptyString(this.sdfTaskTypeHelper.getSymbolicName());
		
		// short circuit task type symbolic name check.
		if ( taskSymName == null ){
			throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_TASK, "A0147E.NO_TASK_SYMBOLIC_NAME"); //$NON-NLS-1$
		}

		// Attempt to load the class definition from the target object store.
		ClassDefinition localTaskClassDef = null;
		ObjectStore targetOs = this.handlerCtx.getTargetObjectStore().getFetchlessCEObject();
		try {
			localTaskClassDef = Factory.ClassDefinition.fetchInstance(targetOs, taskId, null);
		} catch (EngineRuntimeException e) {
			// A bad class ID or object not found means the class does not exist yet. The code then
			// falls through with null and creates the class. Any other error aborts with A0087E.
			if ((e.getExceptionCode() != ExceptionCode.E_BAD_CLASSID) && (e.getExceptionCode() != ExceptionCode.E_OBJECT_NOT_FOUND)){
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
						"A0087E.UNEXPECTED_ERROR", e, new Object[] {}); //$NON-NLS-1$
			}
		}

		// If the class definition could be loaded...
		if (localTaskClassDef != null) {
			String classDefSymName = localTaskClassDef.get_SymbolicName();
			// A class with this Id but a different symbolic name is not reused. The comparison
			// ignores case.
			if ( ! classDefSymName.equalsIgnoreCase(taskSymName) ) {
				throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_TASK, 
					"A0149E.TASK_SYMBOLIC_NAME_MISMATCH_CLASS"); //$NON-NLS-1$
			}
			// The class already exists, so this is a redeployment.
			this.setRedeploying(true);
		} else {
			String superSymName = "CmAcmCaseTask"; //$NON-NLS-1$
			ClassDefinition superClassDef;
			try {
				superClassDef = Factory.ClassDefinition.fetchInstance(targetOs, superSymName, null);
			} catch (EngineRuntimeException e) {
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
						"A0087E.UNEXPECTED_ERROR", e, new Object[] {}); //$NON-NLS-1$
			}
			// The new subclass gets the SDF task Id, so the fetch by Id above finds it on the next
			// deployment and treats that run as a redeployment.
			localTaskClassDef = superClassDef.createSubclass(taskId);
			localTaskClassDef.set_SymbolicName(this.sdfTaskTypeHelper.getSymbolicName());
		}

		// assign the class definition (from the repository or from create subclass)
		// to our domain object variable for use later.
		this.taskClassDef = localTaskClassDef;
		
		String usageType = "TaskClassDefinitionHandler.loadOrCreateClassDefinition()"; //$NON-NLS-1$
		perfLogger.log(50, usageType);
		perfLogger.logCPU(usageType);
		
	}

	private void configureTaskClassVisibility() {
		this.taskClassDef.set_IsHidden(this.sdfTaskTypeHelper.isHidden());
	}

	private void configureIsToDo() {
		PropertyDefinitionList propDefList = this.taskClassDef.get_PropertyDefinitions();
		PropertyDefinitionBoolean isToDoPD = (PropertyDefinitionBoolean) findRequiredPropertyDefinition(propDefList,
				"CmAcmIsToDo"); //$NON-NLS-1$
		isToDoPD.set_PropertyDefaultBoolean(this.sdfTaskTypeHelper.isToDo());
	}

	private void configureContainerTask() {
		PropertyDefinitionList propDefList = this.taskClassDef.get_PropertyDefinitions();
		PropertyDefinitionBoolean isContainerPD = (PropertyDefinitionBoolean) findRequiredPropertyDefinition(propDefList,
				"CmAcmIsContainer"); //$NON-NLS-1$

		if (this.sdfTaskTypeHelper.isContainer()) {
			isContainerPD.set_PropertyDefaultBoolean(Boolean.TRUE);
		} else {
			isContainerPD.set_PropertyDefaultBoolean(Boolean.FALSE);
		}
	}
	
	private int getCETaskRequired(){
		boolean taskRequired = this.sdfTaskTypeHelper.isRequired();
		int requiredVal;
		// ICM value constants
		if (taskRequired){
			// CmAcmRequiredState is an Integer32, where 1 means required and 0 means not required.
			requiredVal = 1;
		}
		else {
			requiredVal = 0;
		}
		
		return requiredVal;
		
	}

	private void configureTaskRequired() {
		PropertyDefinitionList propDefList = this.taskClassDef.get_PropertyDefinitions();
		PropertyDefinitionInteger32 requiredPD = (PropertyDefinitionInteger32) findRequiredPropertyDefinition(propDefList,
				"CmAcmRequiredState"); //$NON-NLS-1$
		int requiredVal = getCETaskRequired();
		
		requiredPD.set_PropertyDefaultInteger32(requiredVal);
	}

	private void configureTaskExcludedForCaseCompletion() {
		
		PropertyDefinitionList propDefList = this.taskClassDef.get_PropertyDefinitions();
		// This property is optional. If the class does not define it, nothing is set.
		PropertyDefinitionBoolean excludedForCaseCompletionPD = (PropertyDefinitionBoolean) findOptionalPropertyDefinition(propDefList, 
				"CmAcmExcludedForCaseCompletion"); //$NON-NLS-1$
		if (excludedForCaseCompletionPD != null){
			boolean isExcludedforCaseCompletion = this.sdfTaskTypeHelper.isExcludedForCaseCompletion();
			excludedForCaseCompletionPD.set_PropertyDefaultBoolean(isExcludedforCaseCompletion);
		}
	}

	/**
	 * Falls back to the symbolic name when the display name is null or empty.
	 */
	protected String getTaskDisplayName() {
		
		String taskDisplayName = this.sdfTaskTypeHelper.getDisplayName();
		taskDisplayName = nullOutEmptyString(taskDisplayName);
		if (taskDisplayName == null) {
			taskDisplayName = this.sdfTaskTypeHelper.getSymbolicName();
		}
		return taskDisplayName;
	}
	
	/**
	 * Falls back to the display name, and through it to the symbolic name, when the description is
	 * null or empty.
	 */
	protected String getTaskDescription(){
		String taskDesc = this.sdfTaskTypeHelper.getDescription();
		taskDesc = nullOutEmptyString(taskDesc);
		if ( taskDesc == null ){
			taskDesc = getTaskDisplayName();
		}
		return taskDesc;
	}
	

	private void validateRedeploymentPreconditionChanges() {
		if(isRedeploying()){
			if(triggerHasBeenRemoved() ||  noTriggerAndPreconditionHasChanged() ){
				// Workitem has changed from having a trigger to not having a trigger,
				// or workitem trigger has not changed but the property precondition has changed
				// --> Notify solution developer to run the CmAcmPreconditionChecker tool.
				createPreconditionCheckerParametersObject();
				// The warning is only logged, and deployment continues.
				handlerCtx.getDeploymentLogger().warn(logger, ApiBridge.getCaseMgmtExceptionClassBridge().createException(
						"A0476W.PRECONDITION_CHECKER_TOOL_NEED_TO_BE_RUN", getTaskDisplayName()).getMessage()); //$NON-NLS-1$
				
			}
		}
	}
	
	private boolean noTriggerAndPreconditionHasChanged() {
		
		List<String> filingDocTypes = getTaskClassDefinitionHandlerContext().getEffectiveFilingDocumentTypes(this.sdfTaskTypeHelper.getRawSdfTaskType());
		List<String> propertyUpdateTriggers = this.sdfTaskTypeHelper.getPropertyUpdateTrigger();
		
		// "No trigger" means the filing document types are null and the property update triggers
		// are null or empty. An empty filing document list still counts as a trigger here.
		if((filingDocTypes==null) && ((propertyUpdateTriggers==null) || (propertyUpdateTriggers.isEmpty()))){
			
			final PropertyDefinitionList propDefList = taskClassDef.get_PropertyDefinitions();
			PropertyDefinitionString preconditionPD = (PropertyDefinitionString) findRequiredPropertyDefinition(propDefList,
					"PreCondition"); //$NON-NLS-1$
			String curPropPrecondition = preconditionPD.get_PropertyDefaultString();
			
			if((curPropPrecondition != null) && curPropPrecondition.length() > 0){
				// The existing task type was deployed with a precondition; check whether it is gone or different now.
				String propPrecondition = nullOutEmptyString(this.sdfTaskTypeHelper.getPropertyPrecondition());
				// The SDF value is wrapped before the comparison, and the comparison ignores case.
				// For example, "A = 1" becomes "Coordinator SATISFIES (A = 1)". Removing the SDF
				// precondition also counts as a change.
				if(propPrecondition==null || !(effectivePropertyPrecondition(propPrecondition).equalsIgnoreCase(curPropPrecondition))){
					// The workitem's precondition has changed
					return true;
				}
			}
			else if( (curPropPrecondition == null) || (curPropPrecondition.length() == 0) ){
				// The existing task type was deployed without a precondition, but now has one.
				String propPrecondition = this.sdfTaskTypeHelper.getPropertyPrecondition();
				if(propPrecondition != null){
						// The task's precondition has changed.
						return true;
				}

			}
		}
		
		return false;
	}

	private boolean triggerHasBeenRemoved() {
		
		List<String> filingDocTypes = getTaskClassDefinitionHandlerContext().getEffectiveFilingDocumentTypes(this.sdfTaskTypeHelper.getRawSdfTaskType());
		List<String> propertyUpdateTriggers = this.sdfTaskTypeHelper.getPropertyUpdateTrigger();
		
		// This uses the same no-trigger test as noTriggerAndPreconditionHasChanged, so the two
		// warnings apply to the same task types.
		if((filingDocTypes==null) && ((propertyUpdateTriggers==null) || (propertyUpdateTriggers.isEmpty()))){
			// No filing document triggers or update triggers.
			
			PropertyDefinitionList propDefList = this.taskClassDef.get_PropertyDefinitions();
			PropertyDefinitionObject taskTypeInfoPD = (PropertyDefinitionObject) findRequiredPropertyDefinition(propDefList,
					"CmAcmTaskTypeInfo"); //$NON-NLS-1$
			IndependentObject deployedTaskInfoObject = taskTypeInfoPD.get_PropertyDefaultObject();
			
			
			if (deployedTaskInfoObject != null) {
				// A task type info object was deployed for the current workitem.
				
				Integer triggerType = deployedTaskInfoObject.getProperties().getInteger32Value("CmAcmTriggerType"); //$NON-NLS-1$
				if(triggerType != null){
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Wraps the SDF text in the same form that configureTaskClassPrecondition stores, so that
	 * deployed and new values can be compared.
	 */
	private static String effectivePropertyPrecondition(String sdfPropertyPrecondition){
		// Mimics the method used in deployment to conjure up the precondition to set
		// on the work item property.
		return PROPERTY_PRECONDITION_PREAMBLE + sdfPropertyPrecondition + PROPERTY_PRECONDITION_POSTAMBLE;
	}

	private void createPreconditionCheckerParametersObject(){
		// Create a new or reset an existing CmAcmPreconditionCheckerParameters object.

		CustomObject preconditionCheckerParametersObject = searchPreconditionCheckerParametersObject();
		// 5 * 60 * 1000 = 300,000 ms ahead of now. Both branches below use this date.
		Date lastmodifiedDate = new Date((System.currentTimeMillis() + (5 * 60 * 1000)));  // Current Date + 5 minutes to accommodate clock skews. 

		if(preconditionCheckerParametersObject == null){
			preconditionCheckerParametersObject = Factory.CustomObject.createInstance(this.handlerCtx.getTargetObjectStore().getFetchlessCEObject(),
					"CmAcmPreconditionCheckerParameters"); //$NON-NLS-1$

			preconditionCheckerParametersObject.getProperties().putValue("CmAcmAssociatedTaskTypeId", this.sdfTaskTypeHelper.getId()); //$NON-NLS-1$
			preconditionCheckerParametersObject.getProperties().putObjectValue(
					"CmAcmAssociatedSolution", //$NON-NLS-1$
					this.handlerCtx.getSolutionFolderReference().getFetchlessCEObject());

			// Object hasn't run yet
			preconditionCheckerParametersObject.getProperties().putValue("CmAcmPreconditionState", CEConstants.PRECONDITION_STATE_MODIFIED); //$NON-NLS-1$
			// Set the target lastmodified date to the current date + 5 minutes to accommodate clock skews.
			preconditionCheckerParametersObject.getProperties().putValue("CmAcmPreconditionLastModifiedDate", lastmodifiedDate); //$NON-NLS-1$
		}
		else{
			preconditionCheckerParametersObject.getProperties().putValue("CmAcmPreconditionLastModifiedDate", lastmodifiedDate); //$NON-NLS-1$
			// On reuse, only the date is refreshed and the continuation token is cleared. The
			// associations and the state 0 are kept as found.
			preconditionCheckerParametersObject.getProperties().putObjectValue("CmAcmContinuationToken", null); //$NON-NLS-1$
		}

		// This saves the object directly, outside the UpdatingBatch passed to deployToObjectStore.
		// It is therefore stored even if the class definition save fails later.
		preconditionCheckerParametersObject.save(RefreshMode.NO_REFRESH);

	}

	private CustomObject searchPreconditionCheckerParametersObject() {

		CustomObject preconditionCheckerParameter = null;

		// The task type Id is embedded in the query as a quoted string literal. The state filter 0
		// is the same value that a new object gets below.
		String query = "SELECT [This]," + "[" + "CmAcmPreconditionLastModifiedDate" + "], " + "[" //$NON-NLS-1$
				+ "CmAcmAssociatedTaskTypeId" + "], " + "[" //$NON-NLS-1$
				+ "CmAcmContinuationToken" + "], " //$NON-NLS-1$
				+ "[" + "CmAcmPreconditionState" + "]" + " " + "FROM [" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "CustomObject" + "]" + " " + "WHERE [" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "CmAcmAssociatedTaskTypeId" + "] = " + "'" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ this.sdfTaskTypeHelper.getId() + "'" + " " + "AND" + " " + "[" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ "CmAcmPreconditionState" + "]" + " " + "=" + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ 0;

		SearchSQL searchSql = new SearchSQL();
		searchSql.setQueryString(query);
		SearchScope search = new SearchScope(this.handlerCtx.getTargetObjectStore().getFetchlessCEObject());

		IndependentObjectSet objSet = search.fetchObjects(searchSql, null, null, false);
		Iterator<IndependentObject> it = objSet.iterator();
		// Only the last matching object is kept. Because the query only matches state 0, an object
		// in any other state is not found, and a new one is created instead.
		while (it.hasNext()) {
			preconditionCheckerParameter = (CustomObject) it.next();
		}

		return preconditionCheckerParameter;
	}

	private void configureTaskClassPrecondition(){
		
		String propPrecondition = nullOutEmptyString(this.sdfTaskTypeHelper.getPropertyPrecondition());
		
		List<String> filingDocType = getTaskClassDefinitionHandlerContext().getEffectiveFilingDocumentTypes(this.sdfTaskTypeHelper.getRawSdfTaskType());

		String cePrecondition = null;
		
		// A property precondition takes precedence. In that case the filing document condition is
		// not added.
		if (propPrecondition != null) {
			cePrecondition = effectivePropertyPrecondition(propPrecondition);
		}
		else if (filingDocType != null) {
			// Make sure that the pending workitem will be created only when there is a filing document in FileNet P8.
			if (cePrecondition != null)
				cePrecondition = cePrecondition + " AND " + FILING_DOCUMENT_TYPE_PRECONDITION; //$NON-NLS-1$
			else
				cePrecondition = FILING_DOCUMENT_TYPE_PRECONDITION;
		}
		
		final PropertyDefinitionList propDefList = taskClassDef.get_PropertyDefinitions();
		PropertyDefinitionString preconditionPD = (PropertyDefinitionString) findRequiredPropertyDefinition(propDefList,
				"PreCondition"); //$NON-NLS-1$
		String curPrecondition = preconditionPD.get_PropertyDefaultString();
		// The default is written only when it differs, so an unchanged precondition leaves the
		// property definition untouched.
		if(cePrecondition != null){
			if(curPrecondition == null || !(cePrecondition.equals(curPrecondition))){
				preconditionPD.set_PropertyDefaultString(cePrecondition);
			}
		}
		else{
			// With no precondition, the default is cleared to "" rather than null. The
			// redeployment check treats null and "" the same.
			if(curPrecondition != null && !(curPrecondition.equals(""))){ //$NON-NLS-1$
				preconditionPD.set_PropertyDefaultString("");  //$NON-NLS-1$
			}
		}

	}
	
	private void validateRequiredProperties(List<CmisPropertyDefinitionType> propDefTypeList) {
		for ( CmisPropertyDefinitionType propDefType : propDefTypeList )
		{
			if ( propDefType.isRequired() )
			{
				if( getDefaultValue(propDefType) == null )
				{
					// A required property with no SDF default may still pass when its property
					// template supplies one. If both are missing, the step fails with
					// NEXT_ANY_STEP.
					PropertyTemplateHandler pth = getTaskClassDefinitionHandlerContext().findPropertyTemplateHandler(propDefType);

					if ( pth == null || ! pth.hasDefaultValue())
					{
						// If can't find the property template or its default is null, the step fails.
						ContinuableStepException cstEx = ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_ANY_STEP, 
											"A0776E.REQUIRED_TASK_PROPERTY_NO_DEFAULT_VALUE_ERROR", //$NON-NLS-1$
											   propDefType.getLocalName());
						throw cstEx;
					}
					
				}
			}
		}
	}

	private Object getDefaultValue(CmisPropertyDefinitionType propDefType) {
		if (propDefType.getPropertyType() == EnumPropertyType.BOOLEAN) {
			return ((CmisPropertyBooleanDefinitionType)propDefType).getDefaultValue();
		} else if (propDefType.getPropertyType() == EnumPropertyType.DATETIME) {
			return ((CmisPropertyDateTimeDefinitionType)propDefType).getDefaultValue();
		} else if (propDefType.getPropertyType() == EnumPropertyType.DECIMAL) {
			return ((CmisPropertyDecimalDefinitionType)propDefType).getDefaultValue();
		} else if (propDefType.getPropertyType() == EnumPropertyType.ID) {
			return ((CmisPropertyIdDefinitionType)propDefType).getDefaultValue();
		} else if (propDefType.getPropertyType() == EnumPropertyType.INTEGER) {
			return ((CmisPropertyIntegerDefinitionType)propDefType).getDefaultValue(); 
		} else if (propDefType.getPropertyType() == EnumPropertyType.STRING) {
			return ((CmisPropertyStringDefinitionType)propDefType).getDefaultValue(); 
		}

		// Property types not listed above, such as CMIS HTML and URI, always yield null here. For
		// a required property of those types, a default on the property template is the only way
		// to pass.
		return null;
	}
	
}
