// Stand-in for the process engine's filenet.vw.server.rpc.chrpc.CHQueryProperties (outside code that cannot be had
// here): what a case-history query asks for; object ids and types add up over repeated calls.
package filenet.vw.server.rpc.chrpc;

import java.util.ArrayList;
import java.util.List;

public class CHQueryProperties
{
	final String storeName;
	final List<String> objIds = new ArrayList<>();
	final List<Integer> currentObjectTypes = new ArrayList<>();
	final List<Integer> eventTypes = new ArrayList<>();
	String caseId;

	public CHQueryProperties(String storeName)
	{
		this.storeName = storeName;
	}

	public void setObjId(String objId)
	{
		objIds.add(objId);
	}

	public void setCaseId(String caseId)
	{
		this.caseId = caseId;
	}

	public void setType_currentobject(int type)
	{
		currentObjectTypes.add(type);
	}

	public void setType_event(int type)
	{
		eventTypes.add(type);
	}
}
