// Stand-in for the application server's com.ibm.websphere.security.NotImplementedException (outside code that
// cannot be had here).
package com.ibm.websphere.security;

public class NotImplementedException extends Exception
{
	private static final long serialVersionUID = 1L;
}
