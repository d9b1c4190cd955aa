/*
 * Keeps one static cached pool shared by all callers. Threads are made as needed and reused while
 * idle.
 */
package com.ibm.casemgmt.intgimpl;

import com.filenet.api.util.UserContext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.security.auth.Subject;

/**
 * Runs background workers on a pool of daemon threads.
 */
public final class BackgroundWorkDispatcher
{
	/**
	 * Daemon threads do not keep the JVM alive, so work still running at exit may be cut off.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "casemgmt-background");
		t.setDaemon(true);
		return t;
	});

	private BackgroundWorkDispatcher() {}

	/** The subject the calling thread works as, or null. */
	public static Subject determineAuthenticatedSubject()
	{
		// Read from the calling thread's UserContext. Call it on the requesting thread and pass
		// the result to the worker, which runs on a pool thread.
		return UserContext.get().getSubject();
	}

	public static void dispatchWork(BackgroundWorker worker)
	{
		// Returns at once; the worker's run() applies the subject and locale on the pool thread.
		pool.execute(worker);
	}
}
