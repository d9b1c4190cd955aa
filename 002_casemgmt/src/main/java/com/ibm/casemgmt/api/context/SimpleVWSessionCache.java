package com.ibm.casemgmt.api.context;

/**
 * The process engine sessions a CaseMgmtContext works with, one per CE URI and connection point.
 */
public class SimpleVWSessionCache
{
	private final java.util.Map<String, filenet.vw.api.VWSession> sessions = new java.util.HashMap<String, filenet.vw.api.VWSession>();

	public SimpleVWSessionCache()
	{
	}

	/** The session on the connection point of the CE at ceURI, logged on at first use; a failed logon fails with A0087E. */
	public synchronized filenet.vw.api.VWSession getVWSession(String ceURI, String connectionPointName)
	{
		String key = ceURI + "|" + connectionPointName;
		filenet.vw.api.VWSession session = sessions.get(key);
		if (session == null)
		{
			try
			{
				session = new filenet.vw.api.VWSession(connectionPointName);
			}
			catch (filenet.vw.api.VWException e)
			{
				throw com.ibm.casemgmt.intgimpl.apibridge.ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e);
			}
			sessions.put(key, session);
		}
		return session;
	}
}
