// Stand-in for the process engine's filenet.vw.api.VWSystemConfiguration (outside code that cannot be had here): the
// system configuration of the session's region; changed attributes take effect on commit().
package filenet.vw.api;

import org.w3c.dom.Element;

public class VWSystemConfiguration
{
	private final VWAttributeInfo attributes;

	VWSystemConfiguration(Element connectionPoint)
	{
		this.attributes = new VWAttributeInfo(connectionPoint);
	}

	public VWAttributeInfo getAttributeInfo()
	{
		return attributes;
	}

	public void commit()
	{
		attributes.commit();
	}
}
