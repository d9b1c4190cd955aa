// Stand-in for the application server's com.ibm.wsspi.security.auth.callback.WSMappingCallbackHandlerFactory
// (outside code that cannot be had here). Its handlers hand the mapping properties (the J2C alias under
// "com.ibm.mapping.authDataAlias") to the login "DefaultPrincipalMapping", which this factory registers.
package com.ibm.wsspi.security.auth.callback;

import java.util.Map;

import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import com.ibm.websphere.security.NotImplementedException;

import stubs.was.PrincipalMappingLoginModule;

public class WSMappingCallbackHandlerFactory
{
	private static final WSMappingCallbackHandlerFactory INSTANCE = new WSMappingCallbackHandlerFactory();

	private WSMappingCallbackHandlerFactory()
	{
	}

	public static WSMappingCallbackHandlerFactory getInstance()
	{
		PrincipalMappingLoginModule.register();
		return INSTANCE;
	}

	/**
	 * factory is ignored and only this stub's MappingCallback is served; the server's handler also
	 * hands out the connection factory.
	 */
	public CallbackHandler getCallbackHandler(Map properties, ManagedConnectionFactory factory) throws NotImplementedException
	{
		return callbacks -> {
			for (Callback callback : callbacks)
			{
				if (!(callback instanceof PrincipalMappingLoginModule.MappingCallback))
					throw new UnsupportedCallbackException(callback);
				((PrincipalMappingLoginModule.MappingCallback) callback).properties = properties;
			}
		};
	}
}
