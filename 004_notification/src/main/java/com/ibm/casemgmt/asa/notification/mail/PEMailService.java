/*
 * Builds mail sessions through a process engine session borrowed from P8ConnectionPool.
 */
package com.ibm.casemgmt.asa.notification.mail;

import com.ibm.casemgmt.asa.notification.p8.P8ConnectionPool;

import filenet.vw.api.VWException;
import filenet.vw.api.VWSession;

import javax.mail.Session;

public class PEMailService extends AbstractMailService {

	PEMailService() {
		super();
		
	}

	@Override
	protected Session createMailSession() {
		VWSession vwSession = null;
		try {
			vwSession = P8ConnectionPool.getVWSession();
			if (null == vwSession)
				return null;
			
			Session session = vwSession.createMailSession();			
			return session;

		} catch (VWException e) {
			e.printStackTrace();
			// A null return here, as with a missing pooled session, makes sendMessage skip the
			// mail.
			return null;
		} finally {
			// Gives the borrowed session back on every path, including the early null return.
			P8ConnectionPool.returnPool(vwSession);
		}

	}

}
