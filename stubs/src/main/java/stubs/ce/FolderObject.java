// Stand-in engine behind the content engine's API: com.filenet.api.core.Folder; its path follows its parent and name.
package stubs.ce;

import java.util.ArrayList;
import java.util.List;

import com.filenet.api.collection.FolderSet;
import com.filenet.api.core.Folder;

public class FolderObject extends CeObject
{
	protected void beforeSave()
	{
		Object parent = values.get("Parent");
		String name = (String) values.get("FolderName");
		if (isObject(parent) && name != null)
		{
			String parentPath = String.valueOf(handler(parent).get("PathName"));
			put("PathName", (parentPath.endsWith("/") ? parentPath : parentPath + "/") + name);
			put("Name", name);
		}
	}

	public FolderSet get_SubFolders()
	{
		List<Object> found = new ArrayList<>();
		for (Record each : store.records())
		{
			Object parent = each.values.get("Parent");
			if (isObject(parent) && id.equals(handler(parent).id))
				found.add(each.object());
		}
		return CeSet.create(FolderSet.class, found, null);
	}

	public Folder createSubFolder(String name)
	{
		Folder folder = store.create(Folder.class, "Folder");
		folder.set_Parent((Folder) proxy);
		folder.set_FolderName(name);
		return folder;
	}
}
