/*
 * run() puts the subject and locale on the pool thread's UserContext, calls execute(), then
 * restores that context and marks the worker stopped. requestStopAndWait sets the flag that
 * execute reads through shouldStop() and waits on this object's monitor for the stopped mark.
 */
package com.ibm.casemgmt.intgimpl;

import com.filenet.api.util.UserContext;

import java.util.Locale;

import javax.security.auth.Subject;

/**
 * Work that runs on a background thread as the given subject and with the given locale. A stop can
 * be requested; the work sees it through shouldStop().
 */
public abstract class BackgroundWorker implements Runnable
{
	private final Subject subject;
	private final Locale locale;
	/**
	 * Both flags are guarded by this object's lock. stopped is set only when run() ends, whether
	 * execute returned or threw.
	 */
	private boolean stopRequested;
	private boolean stopped;

	protected BackgroundWorker(Subject subject, Locale locale)
	{
		this.subject = subject;
		this.locale = locale;
	}

	protected abstract void execute();

	protected synchronized boolean shouldStop()
	{
		return stopRequested;
	}

	public synchronized boolean isStopped()
	{
		return stopped;
	}

	@Override
	public final void run()
	{
		// The locale is saved first so it can be put back on this reused thread afterwards.
		UserContext uc = UserContext.get();
		Locale previousLocale = uc.getLocale();
		if (subject != null)
			uc.pushSubject(subject);
		uc.setLocale(locale);
		try
		{
			execute();
		}
		finally
		{
			// Restored in finally, so a reused pool thread does not keep this worker's subject or
			// locale, even when execute throws.
			if (subject != null)
				uc.popSubject();
			uc.setLocale(previousLocale);
			synchronized (this)
			{
				stopped = true;
				notifyAll();
			}
		}
	}

	/** Asks the work to stop, wakes it, and waits up to the given time for it to end. */
	public synchronized void requestStopAndWait(long millis)
	{
		stopRequested = true;
		notifyAll();
		// A deadline instead of a fixed wait, so the total wait stays near millis across wake-ups.
		long end = System.currentTimeMillis() + millis;
		try
		{
			// Loops because wait can return early or without notice. For example, millis 5000
			// waits about 5 s in total, recomputing the time left on each pass. millis 0 or less
			// returns at once.
			for (long left = millis; !stopped && left > 0; left = end - System.currentTimeMillis())
				wait(left);
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag and returns without waiting any longer.
			Thread.currentThread().interrupt();
		}
	}
}
