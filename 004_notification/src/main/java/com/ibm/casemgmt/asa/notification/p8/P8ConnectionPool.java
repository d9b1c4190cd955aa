/*
 * Keeps one JVM-wide pool of up to eight process-engine sessions. The pool is built and pre-filled
 * when the class loads, using the factory from P8ConnectionPoolableObjectFactory. Callers borrow a
 * session with getVWSession and hand it back with returnPool. Every public method logs and
 * swallows pool exceptions, so a failure shows up only as a null session or a log entry.
 */
package com.ibm.casemgmt.asa.notification.p8;

import com.ibm.casemgmt.asa.notification.util.ASALogger;

import filenet.vw.api.VWSession;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.commons.pool.impl.GenericObjectPoolFactory;
import org.apache.log4j.Logger;

public class P8ConnectionPool {

	private static final Logger logger = Logger
			.getLogger(P8ConnectionPool.class);

	private static GenericObjectPool pool;
	
	private static final boolean IS_LIFO = true;
	
	private static final int MAX_ACTIVE = 8;
	
	private static final int MAX_IDLE = 8;
	
	/**
	 * A negative wait together with WHEN_EXHAUSTED_BLOCK means a borrow waits with no time limit
	 * once all eight sessions are out.
	 */
	private static final long MAX_WAIT = -1;
	
	private static final byte WHEN_EXHAUSTEDACTION = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
	
	/**
	 * The evictor runs hourly (3,600,000 ms) and destroys sessions that have been idle for at
	 * least 30 minutes (1,800,000 ms), which logs them off through destroyObject.
	 */
	private static final long TIME_BETWEEN_EVICTION_RUNS_MILLIS = 3600000;
	
	private static final long MIN_EVICTABLE_IDLE_TIME_MILLIS = 1800000;

	private P8ConnectionPool(){
		
	}
	
	static {
		createPool();
	}
	
	private static void createPool(){
		ASALogger.entering(logger, "P8ConnectionPool", "createPool");
		GenericObjectPoolFactory poolFactory = new GenericObjectPoolFactory
				(P8ConnectionPoolableObjectFactory.getInstance(),
						getPoolConfiguration());
		
		pool = (GenericObjectPool) poolFactory.createPool();
		
		ASALogger.debug(logger, "Begin to initialize pool");
		// A failed addObject is logged and skipped, so the pool can start with fewer than
		// MAX_ACTIVE sessions even though the message below reports MAX_ACTIVE.
		for(int i = 0 ; i < MAX_ACTIVE ; i++ ){
			try {
				pool.addObject();
			} catch (Exception e) {
				ASALogger.error(logger, "Exception", e);
			}
		}
		ASALogger.debug(logger, "Complete initializing pool with size : " 
		+ MAX_ACTIVE );
		ASALogger.exiting(logger, "P8ConnectionPool", "createPool");
	}
	
	public static VWSession getVWSession(){
		VWSession session = null;
		try {
			// If the borrow fails, for example because the factory cannot log in or the pool is
			// closed, null is returned and the caller must check for it.
			session = (VWSession) pool.borrowObject();
		} catch (Exception e) {
			ASALogger.error(logger, "Exception", e);
		} 
		return session;
	}
	
	public static void returnPool(VWSession session){
		try {
			if(null != session){
				pool.returnObject(session);
			}
		} catch (Exception e) {
			ASALogger.error(logger, "Exception", e);
		}
	}
	
	public static void closePool(){
		try {
			pool.close();
		} catch (Exception e) {
			ASALogger.error(logger, "Exception", e);
		}
	}
	
	private static GenericObjectPool.Config getPoolConfiguration(){
		GenericObjectPool.Config config = new GenericObjectPool.Config();
		config.lifo = IS_LIFO;
    	config.maxActive = MAX_ACTIVE;
    	config.maxIdle = MAX_IDLE;
    	config.maxWait = MAX_WAIT;
    	config.whenExhaustedAction = WHEN_EXHAUSTEDACTION;
    	config.timeBetweenEvictionRunsMillis = TIME_BETWEEN_EVICTION_RUNS_MILLIS;
    	config.minEvictableIdleTimeMillis = MIN_EVICTABLE_IDLE_TIME_MILLIS;
    	return config;
	}
}
