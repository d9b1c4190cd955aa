/*
 * Reads the single integration-data object of a target object store on first use and serves its
 * properties as strings, a port number or byte arrays. Every getter goes through value, which runs
 * the query once and keeps the property collection for the life of the cache, so later calls read
 * only local values. verify forces that query and checks the two properties a host connection
 * needs.
 */
package com.ibm.casemgmt.intgimpl.callcache;

import com.filenet.api.core.IndependentObject;
import com.filenet.api.property.Properties;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;

import java.util.Iterator;

/**
 * The CM8 host configuration (the CmAcmCM8IntegrationData object) of a CM8 target object store.
 */
public final class CM8HostConfigurationCallCache implements CallCache
{
	private final ObjectStoreReference objStoreRef;
	private final String objStoreSymbolicName;
	/**
	 * Null until the first value call, then set once and never reset.
	 */
	private Properties props;

	public CM8HostConfigurationCallCache(ObjectStoreReference objStoreRef, String objStoreSymbolicName)
	{
		this.objStoreRef = objStoreRef;
		this.objStoreSymbolicName = objStoreSymbolicName;
	}

	/** The integration data must exist and name a host and a library (A0087E otherwise). */
	public void verify()
	{
		if (getHostName() == null || getLibraryName() == null)
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", objStoreSymbolicName);
	}

	private Object value(String name)
	{
		if (props == null)
		{
			SearchSQL sql = new SearchSQL();
			sql.setQueryString("SELECT * FROM [" + CEConstants.CM8_INTEGRATION_DATA_CLASS + "]");
			// The query has no page size or property filter and is not continuable; only the first
			// object found is used, so any further objects of the class are ignored.
			Iterator<?> it = new SearchScope(objStoreRef.getFetchlessCEObject()).fetchObjects(sql, null, null, false).iterator();
			if (!it.hasNext())
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", objStoreSymbolicName);
			props = ((IndependentObject) it.next()).getProperties();
		}
		// A property missing from the fetched collection reads as null instead of throwing, and
		// the getters pass that on as null, or as 0 for the port.
		return props.isPropertyPresent(name) ? props.getObjectValue(name) : null;
	}

	private String string(String name)
	{
		Object v = value(name);
		return v == null ? null : v.toString();
	}

	public String getLibraryConnectionName() { return string(CEConstants.LIBRARY_CONNECTION_NAME_PROPERTY_NAME); }
	public String getLibraryName() { return string(CEConstants.LIBRARY_NAME_PROPERTY_NAME); }
	public String getHostName() { return string(CEConstants.HOST_NAME_PROPERTY_NAME); }
	/**
	 * An absent value gives 0; otherwise the value's text is parsed, so 50000 or "50000" gives
	 * 50000, and non-numeric text throws NumberFormatException.
	 */
	public int getPortNumber() { Object v = value(CEConstants.HOST_PORT_PROPERTY_NAME); return v == null ? 0 : Integer.parseInt(v.toString()); }
	public String getSchemaName() { return string(CEConstants.SCHEMA_NAME_PROPERTY_NAME); }
	public String getUserName1() { return string(CEConstants.USER_NAME1_PROPERTY_NAME); }
	public String getUserAuth1() { return string(CEConstants.USER_PASSWORD1_PROPERTY_NAME); }
	public String getUserDate1() { return string(CEConstants.USER_DATETIME1_PROPERTY_NAME); }
	public String getUserName2() { return string(CEConstants.USER_NAME2_PROPERTY_NAME); }
	public String getUserAuth2() { return string(CEConstants.USER_PASSWORD2_PROPERTY_NAME); }
	public String getUserDate2() { return string(CEConstants.USER_DATETIME2_PROPERTY_NAME); }
	/**
	 * An absent value gives null; a value of another type throws ClassCastException.
	 */
	public byte[] getUserX1() { return (byte[]) value(CEConstants.USER_X1_PROPERTY_NAME); }
	public byte[] getUserX2() { return (byte[]) value(CEConstants.USER_X2_PROPERTY_NAME); }
	public String getDBConnType() { return string(CEConstants.EXTERN_DBCONNECTIONTYPE); }
	public String getJDBCDriver() { return string(CEConstants.EXTERN_JDBCDRIVER); }
	public String getDBUserName1() { return string(CEConstants.EXTERN_DBUSERNAME1); }
	public String getDBUserAuth1() { return string(CEConstants.EXTERN_DBUSERPASSWORD1); }
	public String getDBUserName2() { return string(CEConstants.EXTERN_DBUSERNAME2); }
	public String getDBUserAuth2() { return string(CEConstants.EXTERN_DBUSERPASSWORD2); }
	public String getJDBCUrl() { return string(CEConstants.EXTERN_JDBCURL); }
}
