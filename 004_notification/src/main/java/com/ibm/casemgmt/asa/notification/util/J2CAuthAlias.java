/*
 * Resolves a J2C authentication alias to a PasswordCredential by running a JAAS login under the
 * DefaultPrincipalMapping configuration with a WebSphere mapping callback handler. The credential
 * is cached in the instance and reused until it is older than sixty seconds.
 */
package com.ibm.casemgmt.asa.notification.util;

import com.ibm.websphere.security.NotImplementedException;
import com.ibm.wsspi.security.auth.callback.WSMappingCallbackHandlerFactory;

import java.util.HashMap;
import java.util.Set;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class J2CAuthAlias
{
  public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\n" +
	 "(C) Copyright Example Vendor  All Rights Reserved\n\n";

  private String alias;
  
  
  public J2CAuthAlias(String alias)
  {
    this.alias = alias;
  }
  
  
  private long pwcLastRetrieved = 0l;
  private PasswordCredential pwc = null;
  // Cached credentials are refreshed after one minute.
  public PasswordCredential getCredentials()
  	throws NotImplementedException, LoginException
    {
  	// Fetches on first use, and again once more than 60000 ms have passed since the last fetch,
  	// e.g. a credential taken at time t is returned until the clock passes t + 60000.
  	if (pwc == null || (pwcLastRetrieved + 60000l) < System.currentTimeMillis() )
  	{
	    HashMap<String, String> map = new HashMap<String, String>();
	    map.put("com.ibm.mapping.authDataAlias", alias);
	    CallbackHandler cbh = WSMappingCallbackHandlerFactory.getInstance().getCallbackHandler(map, null);
	    LoginContext lc = new LoginContext("DefaultPrincipalMapping", cbh);
	    lc.login();
	    Subject subject = lc.getSubject();
	    Set creds = subject.getPrivateCredentials();
	    // Only the first private credential of the logged-in subject is kept, and an empty set
	    // throws here.
	    pwc = (PasswordCredential)creds.toArray()[0];
  		pwcLastRetrieved = System.currentTimeMillis();
  	}
    return pwc;
  }  
}
