/*
 * Keys sessions by CE URI and connection point joined with "|". A session is logged on the first
 * time its key is asked for, and that same session is returned on every later call.
 */
package com.ibm.casemgmt.api.context;

import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;

import filenet.vw.api.VWException;
import filenet.vw.api.VWSession;

import java.util.HashMap;
import java.util.Map;

/**
 * The process engine sessions a CaseMgmtContext works with, one per CE URI and connection point.
 */
public class SimpleVWSessionCache
{
	private final Map<String, VWSession> sessions = new HashMap<String, VWSession>();

	/**
	 * The session on the connection point of the process engine found through the CE at ceURI, logged on at first use;
	 * a failed logon fails with A0087E.
	 */
	public synchronized VWSession getVWSession(String ceURI, String connectionPointName)
	{
		// For example, ceURI U and point CP give the key "U|CP".
		String key = ceURI + "|" + connectionPointName;
		VWSession session = sessions.get(key);
		if (session == null)
		{
			try
			{
				session = new VWSession();
				session.setBootstrapCEURI(ceURI);
				session.logon(connectionPointName);
			}
			catch (VWException e)
			{
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e);
			}
			// Stored only after the logon succeeds, so a failed logon leaves no entry and the next
			// call tries again.
			sessions.put(key, session);
		}
		return session;
	}
}
