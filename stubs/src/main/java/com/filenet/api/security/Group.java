// Stand-in for the content engine's com.filenet.api.security.Group (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.security;

import com.filenet.api.collection.GroupSet;
import com.filenet.api.collection.UserSet;

public interface Group extends SecurityPrincipal
{
	UserSet get_Users();
	GroupSet get_Groups();
}
