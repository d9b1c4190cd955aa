// Stand-in for the content engine's com.filenet.api.query.RepositoryRow (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.query;

import com.filenet.api.property.Properties;

public interface RepositoryRow
{
	Properties getProperties();
}
