/*
 * Deploys one solution case type as a content engine class definition, building on
 * CEClassDefinitionHandler. preProcessSDFCaseType registers the case type's property definitions.
 * deployToObjectStore(UpdatingBatch) fetches or creates the class as a subclass of CmAcmCaseFolder
 * and passes it to the shared deploy logic. processBatchItem reports save errors after the batch
 * runs. Redeploying an existing class requires matching ids, and only when redeploying has not
 * been set does the class's CmAcmCaseTypeFolder property get associated through the Context.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.ce;

import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.PropertyDefinitionObject;
import com.filenet.api.admin.PropertyDefinitionString;
import com.filenet.api.collection.PropertyDefinitionList;
import com.filenet.api.constants.FilteredPropertyType;
import com.filenet.api.core.Factory;
import com.filenet.api.core.UpdatingBatch;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.deploy.DepLog;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ContinuableStepException;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentContinuationLevel;
import com.ibm.casemgmt.intgimpl.logging.ICMPerformanceLogger;
import com.ibm.xmlns.prod.ecm.acm.sdf.CaseTypeType;
import com.ibm.xmlns.prod.ecm.acm.sdf.PropertyDefinitionsType;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDefinitionType;

public final class CaseClassDefinitionHandler extends CEClassDefinitionHandler
{
	/**
	 * The solution's case type element; it supplies the name, id, display name, description and
	 * case properties used throughout this handler.
	 */
	private final CaseTypeType sdfCaseType;

	private static final Log logger = LogFactory
			.getLog("com.ibm.casemgmt.api");

	public CaseClassDefinitionHandler(Context caseHandlerCtx,
			CaseTypeType ctt)
	{
		super(caseHandlerCtx);
		sdfCaseType = ctt;
	}

	/**
	 * A case type with no case properties element registers no property handlers, so no properties
	 * are deployed later.
	 */
	public void preProcessSDFCaseType() {
		DepLog.detail(logger, handlerCtx, "A0126I.DEPLOY_CHK_SDF",
				sdfCaseType.getName(), sdfCaseType.getDisplayName());
		PropertyDefinitionsType pdefsType = sdfCaseType.getCaseProperties();
		if (pdefsType != null) {
			List<CmisPropertyDefinitionType> cmisPdefTypeList = pdefsType
					.getPropertyDefinition();
			preProcessSDFPropertyDefinitions(cmisPdefTypeList);
		}
	}

	@Override
	protected ClassDefinition getClassDefinition(String guid, String symName) {
		if (guid == null) {
			throw ContinuableStepException.createContinuableStepException(
					DeploymentContinuationLevel.NEXT_ANY_STEP,
					"A0137E.REUSE_CASETYPE_NOT_ALLOWED", symName);
		}

		PropertyFilter pf = new PropertyFilter();
		pf.addIncludeType(0, null, Boolean.TRUE, FilteredPropertyType.ANY,
				null);

		ClassDefinition cd = fetchOptionalClassDefinition(symName, pf);
		Id sdfId = null;
		if (guid != null && guid.length() > 0) {
			sdfId = new Id(guid);
		}
		
		// No class has this symbolic name, so a subclass of CmAcmCaseFolder is created with the
		// solution's id. The redeploying flag is not set on this path.
		if (cd == null) {
			// Create a subclass of CmAcmCaseFolder
			ClassDefinition folderCD = Factory.ClassDefinition.fetchInstance(getCaseClassDefinitionHandlerContext()
					.getTargetObjectStore().getFetchlessCEObject(), "CmAcmCaseFolder", pf);
			cd = folderCD.createSubclass(sdfId);
			cd.set_SymbolicName(symName);
		}
		else  {
			// Existing class must have the same id as the solution's case type.
			if (sdfId != null) {
				Id cdId = cd.get_Id();
				// Example: a class with this symbolic name exists but its Id differs from the
				// guid. A0138E is thrown before the class is changed.
				if (!sdfId.equals(cdId)) {
					throw ContinuableStepException.createContinuableStepException(
							DeploymentContinuationLevel.NEXT_ANY_STEP,
							"A0138E.REDEPLOY_CASETYPE_UNMATCH_IDS", symName);	
				}
			}
			// Marks this as a redeploy, so the base class skips preSaveProcessing for the existing
			// class.
			setRedeploying(true);
		}
		setExternalDataURI (cd);
		return cd;
	}

	/**
	 * An EngineRuntimeException from the shared deploy is rethrown as a case management exception
	 * naming the case type. Other exception types pass through unchanged.
	 */
	public void deployToObjectStore(UpdatingBatch ub) {
		ICMPerformanceLogger perfLogger = ICMPerformanceLogger.getInstance();
		DepLog.detail(logger, handlerCtx, "A0114I.DEPLOY_CASE_TYPE",
				sdfCaseType.getName(), sdfCaseType.getDisplayName());

		String ctSymbolicName = sdfCaseType.getName();
		String ctId = validateGUID(sdfCaseType.getId());
		String dispName = sdfCaseType.getDisplayName();
		String description = sdfCaseType.getDescription();
		
		try{
		  deployToObjectStore(ctId, ctSymbolicName, dispName, description, ub);
		}
		catch (EngineRuntimeException ceEx){
			throw ApiBridge.getCaseMgmtExceptionClassBridge()
			.createException(
					"A0633E.CASE_TYPE_DEPLOY_FAILED",
					ceEx, new Object[] { ctSymbolicName });		
		}
		String usageType = "CaseClassDefinitionHandler.deployToObjectStore()";
		perfLogger.log(50, usageType);
		perfLogger.logCPU(usageType);
	}
	
	/**
	 * Must follow execution of the batch given to deployToObjectStore; the case type name is used
	 * in any error it raises.
	 */
	public void processBatchItem() {
		processBatchItem(sdfCaseType.getName());
	}

	private Context getCaseClassDefinitionHandlerContext() {
		return (Context) getCEClassDefinitionHandlerContext();
	}

	public interface Context extends CEClassDefinitionHandlerContext {
		String getSolutionPrefix();

		void associateWithCaseClass(PropertyDefinitionObject caseTypePropDef);
	}

	/**
	 * Requires the CmAcmCaseTypeFolder property definition on the class and hands it to the
	 * context to associate with the case class. It runs only through preSaveProcessing.
	 */
	private void setCaseFolderProp(ClassDefinition ctCD) {
		PropertyDefinitionList pdefList = ctCD.get_PropertyDefinitions();
		PropertyDefinitionObject caseTypePropDef = (PropertyDefinitionObject) findRequiredPropertyDefinition(
				pdefList, "CmAcmCaseTypeFolder");
		getCaseClassDefinitionHandlerContext().associateWithCaseClass(
				caseTypePropDef);
	}

	/**
	 * Only the Id property is requested, which is enough to test whether a class with the case
	 * type's name exists.
	 */
	public boolean caseClassDefinitionAlreadyExist() {
		// This method does not alter object.
		PropertyFilter pf = new PropertyFilter();
		pf.addIncludeProperty(0, null, Boolean.FALSE, "Id", null);
		return (fetchOptionalClassDefinition(sdfCaseType.getName(), pf) != null);
	}

	@Override
	protected DeploymentContinuationLevel getDeploymentContinuationLevel() {
		return DeploymentContinuationLevel.NEXT_ANY_STEP;
	}

	@Override
	protected void preSaveProcessing(ClassDefinition cd) {
		setCaseFolderProp(cd);
	}
	
	/**
	 * Runs on both the create and the redeploy path, so the CmAcmExternalDataURI default is set
	 * from the current connection definition each time. An empty URI is stored as null, which
	 * replaces any earlier default.
	 */
	private void setExternalDataURI (ClassDefinition cd) {
		// Retrieve the URI from the connection definition and store in 
		// the case type.
		String externalDataURI = handlerCtx.getUnmodifiableConnectionDefinition().getExternalDataURI(
				((Context) handlerCtx).getSolutionPrefix());
		if (externalDataURI != null && externalDataURI.equalsIgnoreCase("")) {
			// Don't want to write empty string to case type.
			externalDataURI = null;
		}
		PropertyDefinitionList pdefList = cd.get_PropertyDefinitions();
		PropertyDefinitionString externalDataPropDef = (PropertyDefinitionString) findRequiredPropertyDefinition(
				pdefList, "CmAcmExternalDataURI");
		externalDataPropDef.set_PropertyDefaultString(externalDataURI);
	}

}
