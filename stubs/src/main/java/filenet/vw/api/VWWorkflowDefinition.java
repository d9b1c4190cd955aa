// Stand-in for the process engine's filenet.vw.api.VWWorkflowDefinition (outside code that cannot be had here): a
// workflow definition, its name and its XPDL text, as transferred to a region (VWSession.transfer).
package filenet.vw.api;

public class VWWorkflowDefinition
{
	private final String name;
	private final String xpdl;

	public VWWorkflowDefinition(String name, String xpdl)
	{
		this.name = name;
		this.xpdl = xpdl;
	}

	public String getName()
	{
		return name;
	}

	public String toXPDL()
	{
		return xpdl;
	}
}
