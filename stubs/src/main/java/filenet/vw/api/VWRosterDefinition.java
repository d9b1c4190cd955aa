// Stand-in for the process engine's filenet.vw.api.VWRosterDefinition (outside code that cannot be had here): a
// roster of a system configuration, known by its name.
package filenet.vw.api;

public class VWRosterDefinition
{
	private final String name;

	VWRosterDefinition(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
