/*
 * Restores two recorded region attributes on the process engine. Each attempt resolves the
 * connection point of the connection definition, gets a cached session, sets whichever of the two
 * values the manifest holds and commits. A runtime failure in any step is logged as a warning and
 * the whole sequence runs again. After the last attempt, the final failure is thrown wrapped as an
 * unexpected error.
 */
package com.ibm.casemgmt.intgimpl.reinitos;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.filenet.api.core.Document;
import com.ibm.casemgmt.api.context.CaseMgmtContext;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.callcache.ConnectionDefinitionCallCache;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;

import filenet.vw.api.VWAttributeInfo;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWSystemConfiguration;

/**
 * Restores the process engine region of a re-initialized development environment: the region attributes the
 * manifest recorded (F_WebServer.8 and F_WebApp). A failing attempt is tried again up to DEVENVREINIT_PE_MAX_RETRIES
 * times.
 */
public final class PEReInitialization
{
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

	private PEReInitialization()
	{
	}

	/** Nothing to restore without a manifest. */
	public static void execute(String ceUri, ObjectStoreReference designOS, String connectionDefinition, Document statusDoc, ObjectStoreManifest manifest)
	{
		if (manifest == null)
			return;
		// Keeps the latest failure so the thrown exception carries it as its cause.
		RuntimeException last = null;
		// Each pass re-resolves the connection point and fetches the configuration again, so a
		// retry does not reuse the failed attempt's configuration.
		for (int attempt = 0; attempt < CEConstants.DEVENVREINIT_PE_MAX_RETRIES; attempt++)
		{
			try
			{
				String point = ConnectionDefinitionCallCache.getInstance(designOS, connectionDefinition).getConnectionPoint();
				VWSession session = CaseMgmtContext.get().getVWSessionCache().getVWSession(ceUri, point);
				VWSystemConfiguration config = session.fetchSystemConfiguration();
				VWAttributeInfo attributes = config.getAttributeInfo();
				// A null manifest value leaves that attribute untouched.
				if (manifest.getPE_LMMWebSvr() != null)
					attributes.setFieldValue("F_WebServer.8", manifest.getPE_LMMWebSvr());
				if (manifest.getPE_LMMWebApp() != null)
					attributes.setFieldValue("F_WebApp", manifest.getPE_LMMWebApp());
				// The commit writes both changes together, and the return ends the retries at the
				// first success.
				config.commit();
				return;
			}
			catch (RuntimeException e)
			{
				CaseMgmtLogger.warn(logger, "Restoring the process engine region failed, attempt " + (attempt + 1), e);
				last = e;
			}
		}
		// Reached only when every attempt failed; the last exception is the cause.
		throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", last);
	}
}
