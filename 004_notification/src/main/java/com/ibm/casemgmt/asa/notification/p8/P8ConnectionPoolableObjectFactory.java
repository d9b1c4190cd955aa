/*
 * Creates and destroys the process-engine sessions held by P8ConnectionPool, through one shared
 * instance. makeObject logs in to the content engine with the configured credentials, opens a
 * session on the configured connection point, and turns a failed login into an exception.
 * destroyObject logs a session off when the pool discards it.
 */
package com.ibm.casemgmt.asa.notification.p8;

import com.filenet.api.core.Connection;
import com.filenet.api.core.Factory;
import com.filenet.api.util.UserContext;
import com.ibm.casemgmt.asa.notification.config.NotificationConfiguration;
import com.ibm.casemgmt.asa.notification.util.ASALogger;
import com.ibm.websphere.security.NotImplementedException;

import filenet.vw.api.VWException;
import filenet.vw.api.VWSession;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.log4j.Logger;

public class P8ConnectionPoolableObjectFactory extends BasePoolableObjectFactory {

	private static final Logger logger = Logger.getLogger(P8ConnectionPoolableObjectFactory.class);

	private static final P8ConnectionPoolableObjectFactory poolableObjectFactory = new P8ConnectionPoolableObjectFactory();

	private P8ConnectionPoolableObjectFactory() {

	}

	@Override
	public Object makeObject() throws Exception {
		ASALogger.entering(logger, "P8ConnectionPoolableObjectFactory", "makeObject");
		VWSession vwSession = createP8Session();
		// createP8Session returns null after logging a connection failure. Throwing here keeps
		// null out of the pool, so addObject or borrowObject fails instead.
		if(null == vwSession){
			throw new Exception("Failed to create new session for p8.");
		}
		ASALogger.exiting(logger, "P8ConnectionPoolableObjectFactory", "makeObject");
		return vwSession;
	}

	@Override
	public void destroyObject(Object vwSession) throws Exception {
		ASALogger.entering(logger, "P8ConnectionPoolableObjectFactory", "destroyObject", new Object[]{"vwSession", vwSession});
		// Logoff errors are logged and swallowed so that the pool can still discard the session.
		try {
			((VWSession)vwSession).logoff();
		} catch (VWException e) {
			ASALogger.error(logger, "Exception", e);
		} 
		ASALogger.exiting(logger, "P8ConnectionPoolableObjectFactory", "destroyObject");
	}

	public static final P8ConnectionPoolableObjectFactory getInstance(){
		return poolableObjectFactory;
	}

	/**
	 * Creates a P8 session for the configured connection point, authenticated
	 * with the configured P8 credentials.
	 * @return the new session, or null if the connection failed
	 */
	private final VWSession createP8Session(){
		Connection connection = Factory.Connection.getConnection(NotificationConfiguration.getP8Uri());
		try {
			PasswordCredential pc = NotificationConfiguration.getP8Credentials();
			Subject p8Subject = UserContext.createSubject(connection, pc.getUserName(), new String(pc.getPassword()),null);
			// The pushed subject makes the session construction below run as the configured user.
			UserContext.get().pushSubject(p8Subject);
			// Sets a JVM-wide property that the session constructor reads to find the content
			// engine, and it is rewritten for every new session.
			System.setProperty("filenet.pe.bootstrap.ceuri", NotificationConfiguration.getP8Uri());
			VWSession vwSession = new VWSession(NotificationConfiguration.getP8ConnectionPointName());
			return vwSession;

		} catch (LoginException e) {
			ASALogger.error(logger, "Failed to connect to p8 : ", e);	 
		} catch (NotImplementedException e) {
			ASALogger.error(logger, "Failed to connect to p8 : ", e);	
		} catch (VWException e) {
			ASALogger.error(logger, "Failed to connect to p8 : ", e);	
		}finally{			
			// Runs on success and on every caught failure, popping the subject so the configured
			// user does not stay on the calling thread after this method.
			UserContext.get().popSubject();
		}
		return null;
	}

}
