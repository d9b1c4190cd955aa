// Stand-in engine behind the content engine's API: com.filenet.api.security.Group, whose members are named in the seed.
package stubs.ce;

import java.util.ArrayList;
import java.util.List;

import com.filenet.api.collection.GroupSet;
import com.filenet.api.collection.UserSet;

public class GroupObject extends CeObject
{
	private List<Object> members(String kind)
	{
		List<Object> found = new ArrayList<>();
		for (Object name : list(values.get(kind)))
			found.add(domain.principal((String) name).object());
		return found;
	}

	public UserSet get_Users()
	{
		return CeSet.create(UserSet.class, members("Users"), null);
	}

	public GroupSet get_Groups()
	{
		return CeSet.create(GroupSet.class, members("Groups"), null);
	}
}
