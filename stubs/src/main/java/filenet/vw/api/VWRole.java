// Stand-in for the process engine's filenet.vw.api.VWRole (outside code that cannot be had here).
package filenet.vw.api;

import java.util.List;

import org.w3c.dom.Element;

import stubs.ce.Seed;

public class VWRole
{
	private final Element role;

	VWRole(Element role)
	{
		this.role = role;
	}

	public VWParticipant[] getParticipants()
	{
		List<Element> members = Seed.children(role, "participant");
		VWParticipant[] participants = new VWParticipant[members.size()];
		for (int i = 0; i < participants.length; i++)
			participants[i] = new VWParticipant(members.get(i).getAttribute("name"), Boolean.parseBoolean(members.get(i).getAttribute("group")));
		return participants;
	}
}
