// Stand-in for the process engine's filenet.vw.api.VWUserInfo (outside code that cannot be had here).
package filenet.vw.api;

public class VWUserInfo
{
	private final String eMailAddress;

	VWUserInfo(String eMailAddress)
	{
		this.eMailAddress = eMailAddress;
	}

	public String getEMailAddress()
	{
		return eMailAddress;
	}
}
