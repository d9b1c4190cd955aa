/*
 * Base class for the notification services. It resolves the target object store through the
 * configured P8 URI and domain. It also manages two Subjects on the thread's UserContext stack:
 * one for the calling user and one built from configured credentials. Subclasses push a subject
 * before P8 work and pop it in a finally block. Pops must happen in the reverse of push order,
 * because each release pops only when its own subject is on top.
 */
package com.ibm.casemgmt.asa.notification;

import com.filenet.api.core.Connection;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.UserContext;
import com.ibm.casemgmt.asa.notification.config.NotificationConfiguration;
import com.ibm.websphere.security.NotImplementedException;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

public abstract class BaseService {

	/**
	 * Names the object store that getObjectStore fetches; set once by the constructor.
	 */
	protected String targetObjectStoreName;
	/**
	 * Pushed only when non-null; the constructor leaves it null, so the current-user establish and
	 * release calls do nothing unless a subclass sets it.
	 */
	protected Subject p8CurrentUserSubject = null;
    /**
     * Built from the configured credentials on the first establishConfigUserConnection, then
     * reused by later calls on the same instance.
     */
    protected Subject p8ConfigUserSubject = null;
    protected ObjectStore objectStore;
	
	protected BaseService(String targetObjectStoreName) {
		this.targetObjectStoreName = targetObjectStoreName;
    	this.p8CurrentUserSubject = null;
	}
	
	/**
	 * Fetches the store on the first call and caches it on this instance, so later calls skip the
	 * domain lookup; no property filter is passed to the fetch.
	 */
	protected ObjectStore getObjectStore() {
		if ( this.objectStore == null ) {
	    	String uri = NotificationConfiguration.getP8Uri();
			Connection conn = Factory.Connection.getConnection(uri);
	    	this.objectStore = Factory.ObjectStore.fetchInstance(Factory.Domain.getInstance(conn, NotificationConfiguration.getP8Domain()), this.targetObjectStoreName, null);	    	
		}
    	return this.objectStore;
	}
	
	/**
	 * Fetching the domain makes a round trip under whatever subject is on the stack, so a failure
	 * surfaces as an exception; whenever the method returns, the result is true.
	 */
	protected boolean verifyCurrentUser(){
    	String uri = NotificationConfiguration.getP8Uri();
		Connection conn = Factory.Connection.getConnection(uri);
    	Factory.Domain.fetchInstance(conn, NotificationConfiguration.getP8Domain(), null);
    	
    	return true;
	}
	
	protected void establishCurrentUserConnection() {
    	if ( this.p8CurrentUserSubject != null ) UserContext.get().pushSubject(this.p8CurrentUserSubject);	
	}
	
	protected void releaseCurrentUserConnection() {
    	//if current subject has already been popped, don't pop again
    	if ( this.p8CurrentUserSubject!=null && this.p8CurrentUserSubject == UserContext.get().getSubject() ) UserContext.get().popSubject();
	}
	
	/**
	 * Logs in with the configured user name and password only once per instance, then pushes the
	 * subject every call; pair each call with releaseConfigUserConnection.
	 */
	protected void establishConfigUserConnection() throws LoginException, NotImplementedException {
		if ( this.p8ConfigUserSubject == null ) {
			PasswordCredential pc = NotificationConfiguration.getP8Credentials();
			String uri = NotificationConfiguration.getP8Uri();
			Connection conn = Factory.Connection.getConnection(uri);			
			this.p8ConfigUserSubject = UserContext.createSubject(conn, pc.getUserName(), new String(pc.getPassword()), null);
		}			
    	UserContext.get().pushSubject(this.p8ConfigUserSubject);
	}
	
	protected void releaseConfigUserConnection() {
		// Pops only when the config subject is on top, so a repeated call, or a call after some
		// other subject was pushed, leaves the stack untouched.
		if ( UserContext.get().getSubject() == this.p8ConfigUserSubject ) UserContext.get().popSubject();
	}
}
