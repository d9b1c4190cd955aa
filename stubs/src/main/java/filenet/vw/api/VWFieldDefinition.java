// Stand-in for the process engine's filenet.vw.api.VWFieldDefinition (outside code that cannot be had here): a data
// field of a system configuration, known by its name.
package filenet.vw.api;

public class VWFieldDefinition
{
	private final String name;

	VWFieldDefinition(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
