/*
 * A static entry point the implementation uses to build CaseMgmtExceptions from message keys and
 * to reach per-context state; beyond one shared exception factory it keeps no state of its own.
 */
package com.ibm.casemgmt.intgimpl.apibridge;

import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.context.CaseMgmtContext;
import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.intgimpl.apibridge.context.CaseMgmtContextInstanceBridge;
import com.ibm.casemgmt.intgimpl.messages.Message;

/**
 * Gives the implementation access to API classes: exceptions are made here, and a context's
 * implementation state is reached through its instance bridge.
 */
public final class ApiBridge
{
	private static final CaseMgmtExceptionClassBridge exceptionBridge = new CaseMgmtExceptionClassBridge();

	private ApiBridge() {}

	public static CaseMgmtExceptionClassBridge getCaseMgmtExceptionClassBridge()
	{
		return exceptionBridge;
	}

	public static CaseMgmtContextInstanceBridge getCaseMgmtContextInstanceBridge(CaseMgmtContext context)
	{
		// Making a new bridge on each call is cheap, because the registry state lives in the
		// bridge class's static map and not in the bridge.
		return new CaseMgmtContextInstanceBridge(context);
	}

	/**
	 * Makes a CaseMgmtException for a message key and its arguments, with an optional cause and
	 * category.
	 */
	public static final class CaseMgmtExceptionClassBridge
	{
		private CaseMgmtExceptionClassBridge() {}

		public CaseMgmtException createException(String key, Object... args)
		{
			return new CaseMgmtException(new Message(key, args), null);
		}

		/**
		 * Java picks this overload over the plain one whenever the second argument is a Throwable,
		 * so a cause is never folded into the message arguments; further arguments follow it, as
		 * callers here pass them in an explicit Object array.
		 */
		public CaseMgmtException createException(String key, Throwable cause, Object... args)
		{
			return new CaseMgmtException(new Message(key, args), cause);
		}

		public CaseMgmtException createException(String key, ErrorCategory category, Object... args)
		{
			return new CaseMgmtException(new Message(key, args), null, category);
		}

		public CaseMgmtException createException(String key, Throwable cause, ErrorCategory category, Object... args)
		{
			return new CaseMgmtException(new Message(key, args), cause, category);
		}
	}
}
