// Stand-in for the process engine's filenet.vw.api.VWApplicationSpace (outside code that cannot be had here).
package filenet.vw.api;

import org.w3c.dom.Element;

import stubs.pe.ProcessEngine;

public class VWApplicationSpace
{
	private final Element space;

	VWApplicationSpace(Element space)
	{
		this.space = space;
	}

	/** The role of that name, or null when the application space has none. */
	public VWRole getRole(String name)
	{
		Element role = ProcessEngine.child(space, "role", name);
		return role == null ? null : new VWRole(role);
	}
}
