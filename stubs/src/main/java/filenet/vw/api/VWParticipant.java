// Stand-in for the process engine's filenet.vw.api.VWParticipant (outside code that cannot be had here).
package filenet.vw.api;

public class VWParticipant
{
	private final String name;
	private final boolean group;

	VWParticipant(String name, boolean group)
	{
		this.name = name;
		this.group = group;
	}

	public String getParticipantName()
	{
		return name;
	}

	public boolean isGroup()
	{
		return group;
	}
}
