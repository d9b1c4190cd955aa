// Stand-in for the process engine's filenet.vw.api.VWQueueDefinition (outside code that cannot be had here): a work
// queue of a system configuration, known by its name.
package filenet.vw.api;

public class VWQueueDefinition
{
	private final String name;

	VWQueueDefinition(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
