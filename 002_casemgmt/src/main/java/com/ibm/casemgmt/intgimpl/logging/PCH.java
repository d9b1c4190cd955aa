/*
 * Keeps named counters in one process-wide concurrent map and updates them atomically. Every
 * public method turns its object store, category, name and a meter label into a single key. So
 * events, meters and the two kinds of duration under one name are separate counters. A
 * DurationRecorder keeps its key and start time until stopRecordDuration adds the elapsed
 * milliseconds to its counter.
 */
package com.ibm.casemgmt.intgimpl.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Performance and health counters, keyed by object store, category (such as "API" or "Deployment")
 * and name. RPC events and meters are counted; durations are added up in milliseconds and traced
 * when they stop.
 */
public final class PCH
{
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");
	private static final Map<String, AtomicLong> counters = new ConcurrentHashMap<String, AtomicLong>();

	private PCH() {}

	/** A running duration, from its start until stopRecordDuration. */
	public static final class DurationRecorder
	{
		private final String key;
		/**
		 * Taken from the wall clock in milliseconds when the recorder is created.
		 */
		private final long start = System.currentTimeMillis();

		private DurationRecorder(String key)
		{
			this.key = key;
		}
	}

	public static DurationRecorder startRecordRPCDuration(String objectStore, String category, String name)
	{
		return new DurationRecorder(key(objectStore, category, name, "RPC duration"));
	}

	public static DurationRecorder startRecordUserDuration(String objectStore, String category, String name)
	{
		return new DurationRecorder(key(objectStore, category, name, "user duration"));
	}

	/** Adds the elapsed time to the duration's total; null is ignored. */
	public static void stopRecordDuration(DurationRecorder recorder)
	{
		// Stopping the same recorder twice adds time twice, each measured from the same start.
		if (recorder != null)
		{
			long elapsed = System.currentTimeMillis() - recorder.start;
			long total = counter(recorder.key).addAndGet(elapsed);
			if (logger.isTraceEnabled())
				logger.trace(recorder.key + ": " + elapsed + " ms, " + total + " ms in all");
		}
	}

	public static void recordRPCEvent(String objectStore, String category, String name)
	{
		counter(key(objectStore, category, name, "RPC events")).incrementAndGet();
	}

	public static void resetRPCMeter(String objectStore, String category, String name, String meter)
	{
		counter(key(objectStore, category, name, meter)).set(0);
	}

	public static void increaseRPCMeterValue(String objectStore, String category, String name, String meter, int value)
	{
		counter(key(objectStore, category, name, meter)).addAndGet(value);
	}

	private static AtomicLong counter(String key)
	{
		// computeIfAbsent creates one counter per key even under concurrent first use. Counters
		// are never removed.
		return counters.computeIfAbsent(key, k -> new AtomicLong());
	}

	private static String key(String objectStore, String category, String name, String meter)
	{
		// Example: store OS1, category API, name getCase and meter RPC events give
		// OS1/API/getCase/RPC events. A null part appears as the text null.
		return objectStore + "/" + category + "/" + name + "/" + meter;
	}
}
