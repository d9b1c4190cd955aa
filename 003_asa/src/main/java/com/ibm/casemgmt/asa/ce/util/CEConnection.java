/*
 * Builds FileNet Content Engine Domain and ObjectStore objects on a Connection to the URL named by
 * filenet.ce.url in the resource file. The constructor reads that URL, creates the Connection and
 * keeps the thread's current UserContext, and every instance method works on that one Connection.
 * Each static helper makes a new instance and resolves the object store named by
 * filenet.ce.icm.targetos.
 */
package com.ibm.casemgmt.asa.ce.util;

import com.filenet.api.core.Connection;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.UserContext;
import com.ibm.casemgmt.asa.util.ASALogger;
import com.ibm.casemgmt.asa.util.ResourceFileUtil;

import javax.security.auth.Subject;

import org.apache.log4j.Logger;

public class CEConnection {
	private static Logger logger = Logger.getLogger(CEConnection.class);
	private String uri;
	private Connection con;
	private UserContext uc;
	private Subject subject;
	/**
	 * Only establishConnection and releaseConnection change this flag, and neither of them opens
	 * or closes the Connection.
	 */
	private boolean isConnected;

	private void initialize() {
		uri = ResourceFileUtil.getString("filenet.ce.url");
	}

	public CEConnection() {
		initialize();
		con = Factory.Connection.getConnection(uri);
		uc = UserContext.get();
		isConnected = false;
	}

	public void establishConnection() {
		isConnected = true;
	}

	public void releaseConnection() {
		isConnected = false;
	}

	public Domain fetchDomain() {
		// fetchInstance calls the server with a null name and no property filter, while
		// getDomain's getInstance only builds a local reference.
		Domain dom = Factory.Domain.fetchInstance(con, null, null);
		return dom;
	}

	public Domain getDomain(String name) {
		Domain dom = Factory.Domain.getInstance(con, name);
		return dom;
	}

	public ObjectStore fetchOS(String name) {
		// This domain is a local reference with a null name, not the one returned by fetchDomain,
		// and only the object store itself is fetched.
		ObjectStore os = Factory.ObjectStore.fetchInstance(
				Factory.Domain.getInstance(con, null), name, null);
		return os;
	}

	public ObjectStore getOS(Domain domain, String name) {
		ObjectStore os = Factory.ObjectStore.getInstance(domain, name);
		return os;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject sub) {
		subject = sub;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public static ObjectStore getTargetOS() {
		ASALogger.entering(logger, "CEConnection", "getTargetOS");
		CEConnection ceConnection = new CEConnection();
		ceConnection.establishConnection();
		
		// Both calls use getInstance, so the domain name comes from filenet.ce.domainname and no
		// server round trip happens here.
		Domain domain = ceConnection.getDomain(ResourceFileUtil.getString("filenet.ce.domainname"));			
		ObjectStore os = ceConnection.getOS(domain, ResourceFileUtil.getString("filenet.ce.icm.targetos"));
		
		if(logger.isDebugEnabled()) {
			ASALogger.debug(logger, "Domain = " + domain + ",ObjectStore = " + os);
			ASALogger.exiting(logger, "CEConnection", "getTargetOS");
		}
		
		return os;
	}
	
	public static ObjectStore fetchTargetOS() {
		ASALogger.entering(logger, "CEConnection", "fetchTargetOS");
		CEConnection ceConnection = new CEConnection();
		ceConnection.establishConnection();		
		
		// The fetched domain is only logged, because fetchOS resolves the object store against its
		// own domain reference.
		Domain domain = ceConnection.fetchDomain();			
		ObjectStore os = ceConnection.fetchOS(ResourceFileUtil.getString("filenet.ce.icm.targetos"));
		
		if(logger.isDebugEnabled()) {
			ASALogger.debug(logger, "Domain = " + domain + ",ObjectStore = " + os);
			ASALogger.exiting(logger, "CEConnection", "fetchTargetOS");
		}
		
		return os;
	}
}
