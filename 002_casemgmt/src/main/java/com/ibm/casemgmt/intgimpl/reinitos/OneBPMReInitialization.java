/*
 * Builds the BPM integration custom object of a target store from the values the manifest
 * recorded, saves it, files it in the fixed custom object folder and traces the host name.
 * IBMBPMHostHelper queries this same class and reads these same property names, so the manifest's
 * settings come back through that helper.
 */
package com.ibm.casemgmt.intgimpl.reinitos;

import org.apache.commons.logging.Log;

import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.CustomObject;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.property.Properties;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;

/**
 * Re-creates the BPM connection object of a re-initialized target object store from the manifest.
 */
public class OneBPMReInitialization
{
	/**
	 * Used only for the trace after filing.
	 */
	private final Log logger;

	public OneBPMReInitialization(ObjectStore designOS, Log logger, ObjectStoreReinitStatus status)
	{
		this.logger = logger;
	}

	/** The CmAcmOneBPMIntegrationData object, filed in /IBM Case Manager. */
	public void createIBMBPMCustomObject(ObjectStore tos, ObjectStoreManifest manifest)
	{
		CustomObject co = Factory.CustomObject.createInstance(tos, CEConstants.ONEBPM_CUSTOM_OBJECT);
		Properties p = co.getProperties();
		// Port, password times, keys and the secure-protocol flag go in the form the manifest
		// getters return. IBMBPMHostHelper later turns each back into text with toString.
		p.putValue(CEConstants.ONEBPM_HOST_NAME, manifest.getIBMBPMHostName());
		p.putValue(CEConstants.ONEBPM_HOST_PORT, manifest.getIBMBPMPortNumber());
		p.putValue(CEConstants.CALLBACK_HOST_NAME_PROPERTY_NAME, manifest.getIBMBPMCallbackHostName());
		p.putValue(CEConstants.CALLBACK_HOST_PORT_PROPERTY_NAME, manifest.getIBMBPMCallbackPortNumber());
		p.putValue(CEConstants.ONEBPM_USER_NAME_1, manifest.getIBMBPMUserName1());
		p.putValue(CEConstants.ONEBPM_USER_PASSWORD_1, manifest.getIBMBPMUserPassword1());
		p.putValue(CEConstants.ONEBPM_USER_DATE_TIME_1, manifest.getIBMBPMUserPasswordDateTime1());
		p.putValue(CEConstants.ONEBPM_X1, manifest.getIBMBPMUserX1());
		p.putValue(CEConstants.ONEBPM_USER_NAME_2, manifest.getIBMBPMUserName2());
		p.putValue(CEConstants.ONEBPM_USER_PASSWORD_2, manifest.getIBMBPMUserPassword2());
		p.putValue(CEConstants.ONEBPM_USER_DATE_TIME_2, manifest.getIBMBPMUserPasswordDateTime2());
		p.putValue(CEConstants.ONEBPM_X2, manifest.getIBMBPMUserX2());
		p.putValue(CEConstants.ONEBPM_USE_SECURED_PROTOCOL, manifest.getIBMBPMUseSecuredProtocol());
		// Saved before filing, so the containment made below refers to a persisted object.
		co.save(RefreshMode.REFRESH);
		Folder folder = Factory.Folder.fetchInstance(tos, CEConstants.EXTERN_CUSTOMBOJECT_PATH, null);
		// AUTO_UNIQUE keeps an existing object of the same name from making the filing fail; no
		// security parentage is set.
		folder.file(co, AutoUniqueName.AUTO_UNIQUE, CEConstants.ONEBPM_CUSTOM_OBJECT, DefineSecurityParentage.DO_NOT_DEFINE_SECURITY_PARENTAGE).save(RefreshMode.NO_REFRESH);
		CaseMgmtLogger.trace(logger, "BPM connection object re-created for " + manifest.getIBMBPMHostName());
	}
}
