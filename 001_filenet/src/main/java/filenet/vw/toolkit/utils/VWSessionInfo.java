/*
 * Holds an optional process-engine session for the toolkit dialogs. The session is set once, at
 * construction, may be null, and is handed back unchanged.
 */
package filenet.vw.toolkit.utils;

import filenet.vw.api.VWSession;

////////////////////////////////////////////////////////////////////////////////
//
// Session information handed to the toolkit dialogs
//
////////////////////////////////////////////////////////////////////////////////

public class VWSessionInfo
{
	private VWSession m_session = null;

	/**
	 * @param session the current process-engine session, may be null
	 */
	public VWSessionInfo(VWSession session)
	{
		m_session = session;
	}

	/**
	 * Returns the current process-engine session, or null if there is none.
	 */
	public VWSession getSession()
	{
		return m_session;
	}
}
