package com.ibm.casemgmt.intgimpl.deploy.handlers.ce;

import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.constants.FilteredPropertyType;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.UpdatingBatch;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.constants.IntegrationType;
import com.ibm.casemgmt.api.context.CaseMgmtContext;
import com.ibm.casemgmt.intgimpl.ExternalHostHelper;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.apibridge.context.CaseMgmtContextInstanceBridge;
import com.ibm.casemgmt.intgimpl.callcache.TargetObjectStoreCallCache;
import com.ibm.casemgmt.intgimpl.deploy.DepLog;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ContinuableStepException;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentContinuationLevel;
import com.ibm.casemgmt.intgimpl.logging.ICMPerformanceLogger;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisTypeDocumentDefinitionType;

/**
 * Handler for deploying a SDF document type
 */
public final class DocumentClassDefinitionHandler extends CEClassDefinitionHandler
{
	private static final Log logger = LogFactory.getLog( "com.ibm.casemgmt.api" );

	/**
	 * SDF document type this handler deploys; every name, display name and ID used below comes
	 * from it.
	 */
	private final CmisTypeDocumentDefinitionType cmisDocDefType;
	
	/**
	 * Stays null until getClassDefinition runs, so getExternalType throws before that point.
	 */
	private String externalType;

    // Reused ID and localized symbolicName of Doc Class to be deployed to CE
    private String effectiveSymbolicName;
    /**
     * Zero means no CM8 item type ID has been set; getEffectiveId throws while it stays zero.
     */
    private int effectiveId = 0;
    
    /**
	 * Constructor 
	 * @param handlerCtx handler context
	 * @param cmisDocDefType doc type to be deployed
	 */
	public DocumentClassDefinitionHandler( CEClassDefinitionHandlerContext handlerCtx,
			                               CmisTypeDocumentDefinitionType cmisDocDefType )
	{
		super( handlerCtx );
		this.cmisDocDefType = cmisDocDefType;
	}

	/**
	 * Pre-process SDF doc class definition before starting deployment to CE.
	 * Including lookup of property definitions to reuse and translation of
	 * symbolic names into locale of target OS.
	 */
	public void preProcessSDFDocumentType()
	{
		// Must run before deployToObjectStore or processBatchItem, because those read the
		// effective symbolic name that this method sets.
		DepLog.detail( logger, handlerCtx, "A0111I.DEPLOY_CHK_DOC_TYPE",
		               cmisDocDefType.getLocalName(),
		               cmisDocDefType.getDisplayName() );

		// Check if we are writing to a FileNet P8 or to Content Manager 8. If CM8 then the item
		// type maybe associated with the user's contextual repo session.

		final TargetObjectStoreCallCache targetOSCache =
		        TargetObjectStoreCallCache.getInstance( handlerCtx.getTargetObjectStore() );
		final IntegrationType integrationType = targetOSCache.getIntegrationType();
		if ( integrationType == IntegrationType.CM8 )
		{
		    // A name with no matching CM8 item type yields zero here, so a later getEffectiveId
		    // call throws.
		    effectiveId = validateCM8ItemType( cmisDocDefType );
			effectiveSymbolicName = cmisDocDefType.getLocalName();
		}
		else
		{
		    // On a non-CM8 target the symbolic name is the SDF local name unchanged, and
		    // effectiveId stays zero.
		    effectiveSymbolicName = cmisDocDefType.getLocalName();
		}
		
		// Preprocess propertyDefinitions
		final List<CmisPropertyDefinitionType> cmisPdefTypeList
			= cmisDocDefType.getPropertyDefinition();
		// A doc type with no property definitions skips property preprocessing.
		if ( cmisPdefTypeList != null )
		{
			preProcessSDFPropertyDefinitions( cmisPdefTypeList );
		}
	}
	
	/**
	 * Get the possibly reused localized symbolicName for this Class Properties
	 * definition.
	 * 
	 * @return effective symbolic name 
	 */
	public String getEffectiveSymbolicName()
	{
		if ( effectiveSymbolicName == null )
		{
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException( "A0087E.UNEXPECTED_ERROR" );
		}
		return effectiveSymbolicName;
	}

	/**
     * Get the possibly reused ID for this ClassProperties definition.
     * 
     * @return effective ID
     */
    public String getEffectiveId()
    {
        if ( effectiveId == 0 )
        {
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException( "A0087E.UNEXPECTED_ERROR" );
        }
        return Integer.toString(effectiveId);
    }
       
    /**
     * Validates the item type name exists as a CM8 item type.
     */
    protected int validateCM8ItemType( final CmisTypeDocumentDefinitionType docType )
    {
        int itemTypeId = 0;
        try
        {
            // Utilize the authentication token of our current contextual repo session
            // when calling CM8.
            final CaseMgmtContextInstanceBridge ctxBridge
                    = ApiBridge.getCaseMgmtContextInstanceBridge( CaseMgmtContext.get() );
            // Stays null when no authentication context is set, and the helper is then created
            // without a token.
            String ltpaToken = null;
            if ( ctxBridge.isAuthenticationContextSpecified() )
            {
                ltpaToken = ( ctxBridge.getAuthenticationContext().getAuthentication() ).getLtpaToken2();
            }
            
            // Look for the presence of the name as an item type in CM8 
            ExternalHostHelper ex = ExternalHostHelper.createExternalHostHelper( handlerCtx.getTargetObjectStore(),
                                                                                 IntegrationType.CM8,
                                                                                 ltpaToken );
            itemTypeId = ex.isValidCM8ItemType( docType.getLocalName() );                                                               
            logger.info( "validateCM8ItemType: " + (itemTypeId != 0 ? "valid" : "invalid") );
        }
        catch ( final Exception e )
        {
            // Every failure in the lookup is wrapped here, including failures in the context
            // lookup, and the SDF local name is reported.
            throw ApiBridge.getCaseMgmtExceptionClassBridge().createException( "A0312E.EXTERNAL_TYPE_VALIDATION_ERROR",
                    e, new Object[] { IntegrationType.CM8.stringValue(), cmisDocDefType.getLocalName() } );
        }

        return itemTypeId;
     }

	@Override
	protected ClassDefinition getClassDefinition( String guid, String symName )
	{
		ClassDefinition cd = null;
		// Reset on every call, so a P8 target reports an empty external type and a CM8 target
		// reports the SDF local name.
		externalType = "";
		
		final PropertyFilter pf = new PropertyFilter();
		pf.addIncludeType( 0, null, Boolean.TRUE, FilteredPropertyType.ANY, null );

		// Check if we are writing to a FileNet P8 or to Content Manager 8. If CM8 then the item
        // type maybe associated with the user's contextual repo session.

		final TargetObjectStoreCallCache targetOSCache =
                TargetObjectStoreCallCache.getInstance( handlerCtx.getTargetObjectStore() );
        final IntegrationType integrationType = targetOSCache.getIntegrationType();
        if ( integrationType == IntegrationType.CM8 )
        {
            externalType =  cmisDocDefType.getLocalName();
        }
        
		// Try to fetchObject symbolicName
		cd = fetchOptionalClassDefinition( symName, pf );
		// An existing class is reused only if its ID matches the SDF GUID, when one is given; a
		// mismatch skips to the next doc type.
		if ( cd != null )
		{
			if ( guid != null ) 
			{
				final Id cdId = cd.get_Id();
				if ( ! cdId.equals( new Id( guid ) ) ) {
					throw ContinuableStepException.createContinuableStepException(
							DeploymentContinuationLevel.NEXT_DOC_TYPE,
							"A0580E.DOCTYPE_ID_MISMATCH",
							symName, cdId.toString(), guid );
				}
			}
			setRedeploying( true );
			DepLog.detail( logger, handlerCtx, "A0194I.REUSE_DOCCLASS", symName );
			return cd;
		}

		// On CM8 an SDF GUID means reuse was requested, so a class that cannot be found is an
		// error rather than a create.
		if ( integrationType == IntegrationType.CM8 && guid != null )
        {
		    throw ContinuableStepException.createContinuableStepException(
		                DeploymentContinuationLevel.NEXT_DOC_TYPE,
		                "A0311E.INVALID_DOCUMENT_TYPE_FOR_REUSE",
		                integrationType, symName, guid );
        }
		
		// A P8 doc class requested without GUID for reuse was not found in the OS
		if ( guid == null && cd == null && integrationType == IntegrationType.P8 )
		{
			// On P8 a missing GUID means reuse of an existing class, so there is nothing to
			// create.
			throw ContinuableStepException.createContinuableStepException(
					DeploymentContinuationLevel.NEXT_DOC_TYPE,
					"A0139E.REUSE_DOCTYPE_NOT_FOUND",
					symName );
		}

		// Create a new ClassDefinition - a subclass of the CM8 proxy document class or of Document
		if ( integrationType == IntegrationType.CM8 )
        {
		    // Only a CM8 target without a GUID reaches this branch, so the new subclass gets a
		    // freshly generated ID.
		    logger.info( "getClassDefinition: retrieving CM8 proxy doc class" );
            final ObjectStore objStore = handlerCtx.getTargetObjectStore().getFetchlessCEObject();
            final ClassDefinition cm8CD =
                    (ClassDefinition) objStore.fetchObject("DocumentClassDefinition","CmAcmCM8ProxyDocument", null );
            final Id id = Id.createId();
            logger.info( "getClassDefinition: creating CM8 proxy doc subclass " + symName + ", ID=" + id.toString() +
                         ", DisplayName=" + cmisDocDefType.getDisplayName() +
                         ", SDF original LocalName=" + cmisDocDefType.getLocalName()  );
            cd = cm8CD.createSubclass( id );
        }
        else
        {
            // On P8 the guard above ensures the GUID is non-null here, and the new class keeps the
            // SDF GUID as its ID.
            final ClassDefinition docCD = findManditoryRootClassDefinition( "Document" );
            final Id id = new Id( guid );
            cd = docCD.createSubclass( id );
        }
		cd.set_SymbolicName( symName );
		return cd;
	}

	public String getExternalType()
	{
		if ( externalType == null )
		{
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException( "A0087E.UNEXPECTED_ERROR" );
		}
		return externalType;
	}
	
	@Override
	protected DeploymentContinuationLevel getDeploymentContinuationLevel()
	{
		// A failure in this handler abandons the current doc type and continues with the next one.
		return DeploymentContinuationLevel.NEXT_DOC_TYPE;
	}
	
	@Override
	protected void preSaveProcessing( ClassDefinition cd )
	{
		// Nothing to do for documents
	}

	/**
	 * Deploy to ObjectStore using settings from SDF for doc type creation.
	 * 
	 * @param ub UpdatingBatch for delete and save operations
	 */
	public void deployToObjectStore( UpdatingBatch ub )
	{
		final ICMPerformanceLogger perfLogger = ICMPerformanceLogger.getInstance();

		// Throws if preProcessSDFDocumentType has not run.
		final String symName = getEffectiveSymbolicName();

		DepLog.detail( logger, handlerCtx, "A0112I.DEPLOY_DOC_TYPE", symName, cmisDocDefType.getDisplayName() );

		final String docTypeGUID = validateGUID( cmisDocDefType.getId() );
		final String dispName = cmisDocDefType.getDisplayName();
		final String description = cmisDocDefType.getDescription();

		try
		{
			deployToObjectStore( docTypeGUID, symName, dispName, description, ub );
		}
		catch ( EngineRuntimeException ceEx )
		{
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
					"A0025E.DOCTYPE_DEPLOY_FAILED", ceEx, new Object[] { symName } );
		}
		final String usageType = "DocumentClassDefinitionHandler.deployToObjectStore()";
		perfLogger.log( 50, usageType );
		perfLogger.logCPU( usageType );
	}

	public void processBatchItem()
	{
	    // Uses the same effective symbolic name as deployment, so preprocessing must come first
	    // here too.
	    processBatchItem( getEffectiveSymbolicName() );
	}
}
