// Stand-in for the process engine's filenet.vw.api.VWComponentQueueDefinition (outside code that cannot be had here):
// a component queue of a region, known by its name, with the user its component runs as.
package filenet.vw.api;

public class VWComponentQueueDefinition
{
	private final String name;
	private final String userName;

	VWComponentQueueDefinition(String name, String userName)
	{
		this.name = name;
		this.userName = userName;
	}

	public String getName()
	{
		return name;
	}

	public String getUserName()
	{
		return userName;
	}
}
