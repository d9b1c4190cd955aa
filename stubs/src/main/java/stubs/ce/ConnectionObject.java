// Stand-in engine behind the content engine's API: com.filenet.api.core.Connection.
package stubs.ce;

public class ConnectionObject extends CeObject
{
	public String getURI()
	{
		return domain.uri;
	}
}
