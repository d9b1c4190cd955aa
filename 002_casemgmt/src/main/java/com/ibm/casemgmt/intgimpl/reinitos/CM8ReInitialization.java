/*
 * Rebuilds the CM8 side of a re-initialized target object store. Callers collect the distinct
 * classes of the store's CM8 proxy documents, create and file the CM8 integration custom object
 * from the settings the manifest recorded, and then pass the collected class names to resetCM8.
 * resetCM8 verifies the host configuration and subscribes those item types again. Its failures are
 * not thrown; they are written as an error entry to the run's shared status, which reaches the
 * status document when that status is saved.
 */
package com.ibm.casemgmt.intgimpl.reinitos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;

import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.CustomObject;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.property.Properties;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.ibm.casemgmt.api.constants.IntegrationType;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.ExternalHostHelper;
import com.ibm.casemgmt.intgimpl.callcache.TargetObjectStoreCallCache;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;

/**
 * The CM8 side of a re-initialization: the item types behind the store's CM8 proxy documents, the
 * CM8 integration object of the re-created store, and the reset of its item types in the CM8 library.
 */
public class CM8ReInitialization
{
	/**
	 * Receives the trace line written after a successful reset.
	 */
	private final Log logger;
	/**
	 * The run's shared status, where resetCM8 appends its error entry.
	 */
	private final ObjectStoreReinitStatus status;

	public CM8ReInitialization(Log logger, ObjectStoreReinitStatus status)
	{
		this.logger = logger;
		this.status = status;
	}

	/** The class names of the store's CM8 proxy documents (class CmAcmCM8ProxyDocument and below), once each. */
	public String[] getCM8ItemTypesFromProxyClass(ObjectStore tos)
	{
		List<String> names = new ArrayList<String>();
		SearchSQL sql = new SearchSQL("SELECT [Id] FROM [" + CEConstants.CM8_PROXY_DOCUMENT_CLASS + "]");
		// Null page size and property filter take the engine defaults, and FALSE asks for a
		// non-continuable query.
		Iterator<?> it = new SearchScope(tos).fetchObjects(sql, null, null, Boolean.FALSE).iterator();
		while (it.hasNext())
		{
			// The class name of each hit is used and the selected Id is not. The list keeps
			// first-seen order, so hits of classes A, B, A yield [A, B].
			String name = ((Document) it.next()).getClassName();
			if (!names.contains(name))
				names.add(name);
		}
		// Null, not an empty array, when the store has no proxy documents; resetCM8 then skips the
		// subscription.
		return names.isEmpty() ? null : names.toArray(new String[0]);
	}

	/** The CmAcmCM8IntegrationData object, filed in /IBM Case Manager. */
	public void createCM8CustomObject(ObjectStore tos, ObjectStoreManifest manifest)
	{
		// The object is created unsaved, so all the properties below go to the server in the
		// single save that follows.
		CustomObject co = Factory.CustomObject.createInstance(tos, CEConstants.CM8_INTEGRATION_DATA_CLASS);
		Properties p = co.getProperties();
		// Every connection setting is copied from the manifest in the form its getter returns:
		// both user credentials with their password times and keys, and the external database
		// login.
		p.putValue(CEConstants.HOST_NAME_PROPERTY_NAME, manifest.getHostName());
		p.putValue(CEConstants.HOST_PORT_PROPERTY_NAME, manifest.getPortNumber());
		p.putValue(CEConstants.LIBRARY_NAME_PROPERTY_NAME, manifest.getLibraryName());
		p.putValue(CEConstants.LIBRARY_CONNECTION_NAME_PROPERTY_NAME, manifest.getLibraryConnectionName());
		p.putValue(CEConstants.SCHEMA_NAME_PROPERTY_NAME, manifest.getSchemaName());
		p.putValue(CEConstants.USER_NAME1_PROPERTY_NAME, manifest.getUserName1());
		p.putValue(CEConstants.USER_PASSWORD1_PROPERTY_NAME, manifest.getUserPassword1());
		p.putValue(CEConstants.USER_DATETIME1_PROPERTY_NAME, manifest.getUserPasswordDateTime1());
		p.putValue(CEConstants.USER_X1_PROPERTY_NAME, manifest.getUserX1());
		p.putValue(CEConstants.USER_NAME2_PROPERTY_NAME, manifest.getUserName2());
		p.putValue(CEConstants.USER_PASSWORD2_PROPERTY_NAME, manifest.getUserPassword2());
		p.putValue(CEConstants.USER_DATETIME2_PROPERTY_NAME, manifest.getUserPasswordDateTime2());
		p.putValue(CEConstants.USER_X2_PROPERTY_NAME, manifest.getUserX2());
		p.putValue(CEConstants.EXTERN_DBCONNECTIONTYPE, manifest.getDBConnType());
		p.putValue(CEConstants.EXTERN_JDBCDRIVER, manifest.getJDBCDriver());
		p.putValue(CEConstants.EXTERN_JDBCURL, manifest.getJDBCURL());
		p.putValue(CEConstants.EXTERN_DBUSERNAME1, manifest.getDBUserName1());
		p.putValue(CEConstants.EXTERN_DBUSERPASSWORD1, manifest.getDBUserPassword1());
		p.putValue(CEConstants.EXTERN_DBUSERNAME2, manifest.getDBUserName2());
		p.putValue(CEConstants.EXTERN_DBUSERPASSWORD2, manifest.getDBUserPassword2());
		// Saved before filing, so the containment made below refers to a persisted object.
		co.save(RefreshMode.REFRESH);
		// Fetched by path; if the folder is missing the fetch throws, and the custom object stays
		// saved but unfiled.
		Folder folder = Factory.Folder.fetchInstance(tos, CEConstants.EXTERN_CUSTOMBOJECT_PATH, null);
		// AUTO_UNIQUE lets the engine alter the containment name when that class name is already
		// filed there, so repeated runs don't clash. The object takes no security from the folder.
		folder.file(co, AutoUniqueName.AUTO_UNIQUE, CEConstants.CM8_INTEGRATION_DATA_CLASS, DefineSecurityParentage.DO_NOT_DEFINE_SECURITY_PARENTAGE).save(RefreshMode.NO_REFRESH);
	}

	/**
	 * Resets the solution artifacts in the CM8 library for the re-created store: its integration object must be complete,
	 * and the item types behind its proxy documents are subscribed to case creation again. False (with A0529E in the
	 * status) when the library cannot be reached or refuses an item type.
	 */
	public boolean resetCM8(ObjectStoreReference tos, String[] cm8ItemTypes, ObjectStoreReference designOS, Document statusDoc)
	{
		try
		{
			// Verification comes first. If it fails, subscription is skipped and the failure is
			// reported the same way as a refused item type.
			TargetObjectStoreCallCache.getInstance(tos).getCM8HostConfigurationCallCache().verify();
			// With no proxy item types only the verification runs.
			if (cm8ItemTypes != null)
				ExternalHostHelper.createExternalHostHelper(tos, IntegrationType.CM8, null).subscribeCM8ItemTypes(cm8ItemTypes);
		}
		catch (Exception e)
		{
			// Severity 2 logs at error level, and the exception's localized message becomes the
			// entry's detail.
			status.logStatusCode(2, "A0529E.CM8_RESET_ERROR", e.getLocalizedMessage());
			return false;
		}
		// Arrays.toString prints "null" when no item types were passed.
		CaseMgmtLogger.trace(logger, "CM8 item types of the re-created store subscribed: " + java.util.Arrays.toString(cm8ItemTypes));
		return true;
	}
}
