package com.ibm.casemgmt.intgimpl.logging;

import java.lang.reflect.Method;

/**
 * Provide high resolution time and CPU performance logging capabilities to logging classes. This class uses reflection API
 * to access perf log features implemented in classes that may or may not be available on caller's system. This might
 * cause some performance hit but it is only used for diagnostic logging where high resolution is required and is 
 * globally enabled.
 */

public class ICMPerformanceLogger 
{
	protected static final String CLASS_USAGE_AUDITOR_52 = "com.filenet.ecm.wcm.utils.uAudit.UsageAuditor";
	protected static final String CLASS_USAGE_AUDITOR_521 = "com.filenet.apiimpl.perflog.Perflog";
	
	public static final int LOGGING_HANDLER = 30;
	public static final int LOGGING_CASE_HISTORY = 40;
	public static final int LOGGING_SOLUTION_DEPLOYMENT = 50;
	public static final int LOGGING_CPU = 10;
	
	private long t1;
	private long startCpuTime;
	private boolean isConfigured = true;
	
	protected static final boolean isEnabled ;
	protected static final Method usageAuditorInstanceMethod;
	protected static final Method usageAuditorCountInMethod;
	protected static final Method usageAuditorGetCpuTImeMethod;
    protected static final Method usageAuditorCountInNoLevelMethod;
	/**
	 * Resolves the auditor class and all four methods once per class load. If no class is found,
	 * or any one method is missing, isEnabled is false and every Method stays null, so the logger
	 * is either fully wired or fully off.
	 */
	static
	{
		boolean localIsEnabled = true;
		
		// try 5.2.0 classname first, then fall back to the 5.2.1 one
		Class usageAuditorClass = null;
		// The first class name wins if both are present; the second is tried only when the first
		// cannot be loaded.
		try 
		{
			usageAuditorClass = Class.forName(CLASS_USAGE_AUDITOR_52);
		} 
		catch (ClassNotFoundException e) 
		{
			try
			{
				usageAuditorClass = Class.forName(CLASS_USAGE_AUDITOR_521);
			}
			catch (ClassNotFoundException cnfe)
			{
			}
		}
		
		Method localUsageAuditorInstanceMethod;
		Method localUsageAuditorGetCpuTImeMethod;
		Method localUsageAuditorCountInMethod;
		Method localUsageusageAuditorCountInNoLevelMethod;
		
		if(null != usageAuditorClass)
		{
			try
			{
				localUsageAuditorInstanceMethod = usageAuditorClass.getMethod("Instance");					
				localUsageAuditorGetCpuTImeMethod = usageAuditorClass.getMethod("getCpuTime");
				localUsageAuditorCountInMethod = usageAuditorClass.getMethod("countIn", int.class, String.class, long.class, boolean.class);
                localUsageusageAuditorCountInNoLevelMethod = usageAuditorClass.getMethod("countIn", String.class, long.class, boolean.class);
			}
			catch(Throwable t)
			{
				localIsEnabled = false;
				localUsageAuditorInstanceMethod = null;
				localUsageAuditorGetCpuTImeMethod = null;
				localUsageAuditorCountInMethod = null;
                localUsageusageAuditorCountInNoLevelMethod = null;
			}
		}
		else
		{
			localIsEnabled = false;
			localUsageAuditorInstanceMethod = null;
			localUsageAuditorGetCpuTImeMethod = null;
			localUsageAuditorCountInMethod = null;
			localUsageusageAuditorCountInNoLevelMethod = null;
		}

		isEnabled = localIsEnabled;
		usageAuditorInstanceMethod = localUsageAuditorInstanceMethod;
		usageAuditorGetCpuTImeMethod = localUsageAuditorGetCpuTImeMethod;
		usageAuditorCountInMethod = localUsageAuditorCountInMethod;
        usageAuditorCountInNoLevelMethod = localUsageusageAuditorCountInNoLevelMethod;
	}
	
	protected ICMPerformanceLogger() { }

	protected ICMPerformanceLogger(boolean isConfigured) 
	{
		this.isConfigured = isConfigured;
	}

	/**
	 * Initialize the logger with current time
	 * 
	 * @param newInstance logger to be initialized
	 */
	protected static void initialize(ICMPerformanceLogger newInstance) 
	{
		// Timestamps are taken only when the auditor was found. Instances built through the
		// protected constructors must be passed here, or t1 stays 0 and elapsed times are measured
		// from the epoch.
		if(true == isEnabled)
		{
			newInstance.t1 = System.currentTimeMillis();
			newInstance.startCpuTime = invokeGetCputime();
		}
	}

    /**
     * Get a new instance of logger
     * 
     * @return new instance of ICMPerformanceLogger
     */
	public static ICMPerformanceLogger getInstance() 
	{
		ICMPerformanceLogger newInstance = new ICMPerformanceLogger();
		initialize(newInstance);
		
		return newInstance;
	}
		
	/**
	 * Perf logging enablement state. The global state might be true but this instance might
	 * be disabled as well
	 * 
	 * @return true if the perf logging is globally enabled and this instance is configured. 
	 */
	protected boolean isEnabled()
	{
		// A false passed to the constructor turns this instance off even while the auditor is
		// available.
		return (true == isEnabled) ? isConfigured : false;
	}
	
	public void log(String type)
	{
		if(true == isEnabled())
		  log(-1, type);	
	    
	}
	
	/**
	 * Log a perf log entry with given type and current time. 
	 * 
	 * @param level Level can be one of LOGGING_CASE_HISTORY or LOGGING_SOLUTION_DEPLOYMENT, LOGGING_HANDLER or LOGGING_CPU
	 * @param type Any string type that is aggregated for all performance log calls with the same type.
	 */
	public void log(int level, String type) 
	{		
		if(true == isEnabled())
		  log(level, type, true);	    
	}
	
	/**
	 * Log a perf log entry with given type and current time. 
	 * 
	 * @param level Level can be one of LOGGING_CASE_HISTORY or LOGGING_SOLUTION_DEPLOYMENT, LOGGING_HANDLER or LOGGING_CPU
	 * @param type Any string type that is aggregated for all performance log calls with the same type.
	 * @param success flag passed to the perf log indicating whether the operation succeeded.
	 */
	public void log(int level, String type, boolean success)
	{
		if(true == isEnabled())
		{
			long currentTime = System.currentTimeMillis();
			// -1 is the value log(String) passes, and it selects the countIn overload without a
			// level; any other value goes to the levelled overload. Elapsed time is wall-clock ms
			// since initialize, e.g. t1 = 1000 and now = 1250 logs 250.
			if(level != -1)
			   invokePerfLogCountIn(level, type, currentTime - t1, success);
			else
				invokePerfLogCountIn(type, currentTime - t1, success);
		}			
	}

	/**
	 * Log a perf log entry with given type and CPU time calculated from the creation of this instance. 
	 * 
	 * @param type Any string type that is aggregated for all performance log calls with the same type.
	 */
	public void logCPU(String type) 
	{
		if(true == isEnabled())
			logCPU(type, true);
	}
	
	/**
	 * Log a perf log entry with given type and CPU time calculated from the creation of this instance. 
	 * 
	 * @param type Any string type that is aggregated for all performance log calls with the same type.
	 * @param success flag passed to the perf log indicating whether the operation succeeded.
	 */
	public void logCPU(String type, boolean success) 
	{
		if(true == isEnabled())
			invokePerfLogCountIn(LOGGING_CPU, type + ":" + "CPU", invokeGetCputime() - startCpuTime, success);
	}
	
	
	/**
	 * Invoke countIn() on the usage auditor instance using reflection.
	 * 
	 * @param level Level can be one of LOGGING_CASE_HISTORY or LOGGING_SOLUTION_DEPLOYMENT, LOGGING_HANDLER or LOGGING_CPU
	 * @param type Any string type that is aggregated for all performance log calls with the same type.
	 * @param time Processing time
	 * @param successful flag passed to the perf log indicating whether the operation succeeded.
	 */
	private static void invokePerfLogCountIn(int level, String type, long time, boolean successful)
	{
		try
		{
			// Instance() is static, so the target is null, and the arguments are autoboxed for
			// invoke. Every failure, including a null Method, is swallowed so diagnostics never
			// disturb the caller.
			Object usageAuditorInst = usageAuditorInstanceMethod.invoke(null);
			usageAuditorCountInMethod.invoke(usageAuditorInst, level, type, time, successful);
		}
		catch(Throwable t)
		{
			// Hide all the log exceptions
		}		
	}

	/**
     * Invoke countIn() without a level on the usage auditor instance using reflection.
     * 
     * @param type Any string type that is aggregated for all performance log calls with the same type.
     * @param time Processing time
     * @param successful flag passed to the perf log indicating whether the operation succeeded.
     */
	private static void invokePerfLogCountIn(String type, long time, boolean successful)
    {
        try
        {
            Object usageAuditorInst = usageAuditorInstanceMethod.invoke(null);
            // Same swallowing rule as the levelled overload; only type, time and the success flag
            // are passed.
            usageAuditorCountInNoLevelMethod.invoke(usageAuditorInst, type, time, successful);
        }
        catch(Throwable t)
        {
            // Hide all the log exceptions
        }       
    }
	
	/**
	 * Invoke getCpuTime() on the usage auditor class using reflection.
	 * 
	 * @return CPU time, or 0 if it could not be obtained
	 */
	private static long invokeGetCputime()
	{
		long res = 0;
		try
		{
			// A null return or a result that is not a Long throws here and is swallowed, giving 0.
			res = (Long)usageAuditorGetCpuTImeMethod.invoke(null);
		}
		catch(Throwable t)
		{
			// Hide all the log exceptions
		}
		
		return res;
	}
}
