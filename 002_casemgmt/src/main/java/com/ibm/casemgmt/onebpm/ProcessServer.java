/*
 * Looks up a process application on the BPM server named by the target store's integration data
 * and adapts the result to the ProcessApp and Snapshot interfaces. Both public look-ups go through
 * fetch. fetch gets the connection info from the store's call cache, connects, tries the first
 * stored user and falls back to the second, then wraps the app and its default snapshot.
 */
package com.ibm.casemgmt.onebpm;

import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.callcache.TargetObjectStoreCallCache;

import stubs.bpm.BpmServer;

/**
 * The BPM process server a target object store is integrated with (its CmAcmOneBPMIntegrationData
 * object names the host, port and stored credentials). Without the integration data a look-up
 * fails with A0496W; an unreachable server, a refused login or a missing app with A0006E.
 */
public final class ProcessServer
{
	private final ObjectStoreReference targetOS;

	private ProcessServer(ObjectStoreReference targetOS)
	{
		this.targetOS = targetOS;
	}

	public static ProcessServer getFetchlessProcessServer(ObjectStoreReference targetOS)
	{
		return new ProcessServer(targetOS);
	}

	/** The process application with the acronym, with its default snapshot. */
	public ProcessApp fetchProcessAppByAcronym(String acronym)
	{
		return fetch(acronym, true);
	}

	/** The process application with the name, with its default snapshot. */
	public ProcessApp fetchProcessAppByName(String name)
	{
		return fetch(name, false);
	}

	private ProcessApp fetch(String key, boolean byAcronym)
	{
		OneBPMConnectionInfo info = TargetObjectStoreCallCache.getInstance(targetOS).getOneBPMConnectionInfo();
		BpmServer server = BpmServer.at(info.getHostName(), info.getPort());
		// The problem starts as the no-server message and is replaced only when the server answers
		// but has no such app.
		String problem = "No BPM process server at " + info.getHostName() + ":" + info.getPort();
		if (server != null)
		{
			String[][] users = info.getUsers();
			BpmServer.App app;
			try
			{
				try
				{
					app = server.processApp(users[0][0], users[0][1], key, byAcronym);
				}
				catch (IllegalArgumentException e)
				{
					if (users[1][0] == null)
						throw e;
					app = server.processApp(users[1][0], users[1][1], key, byAcronym);
				}
			}
			catch (IllegalArgumentException e)
			{
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0006E.EXTERNAL_ERROR_MESSAGE", e, e.getLocalizedMessage());
			}
			if (app != null)
				return processApp(app);
			problem = "No process app " + key + " on " + info.getHostName() + ":" + info.getPort();
		}
		throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0006E.EXTERNAL_ERROR_MESSAGE", problem);
	}

	private static ProcessApp processApp(final BpmServer.App app)
	{
		final BpmServer.Snapshot s = app.defaultSnapshot();
		// A null default snapshot gives a ProcessApp whose getDefaultSnapshot returns null.
		final Snapshot snapshot = s == null ? null : new Snapshot()
		{
			// The anonymous classes read the fields of the captured BpmServer objects on each call
			// rather than copying them at wrap time.
			public String getId() { return s.id; }
			public String getName() { return s.name; }
			public String getAcronym() { return s.acronym; }
			public boolean isActive() { return s.active; }
		};
		return new ProcessApp()
		{
			public String getName() { return app.name; }
			public String getShortName() { return app.acronym; }
			public String getDescription() { return app.description; }
			public Snapshot getDefaultSnapshot() { return snapshot; }
		};
	}

	/** A process application of the server. */
	public interface ProcessApp
	{
		String getName();

		String getShortName();

		String getDescription();

		Snapshot getDefaultSnapshot();
	}

	/** A snapshot of a process application. */
	public interface Snapshot
	{
		String getId();

		String getName();

		String getAcronym();

		boolean isActive();
	}
}
