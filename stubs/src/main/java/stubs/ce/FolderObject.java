// Stand-in engine behind the content engine's API: com.filenet.api.core.Folder; its path follows its parent and name.
package stubs.ce;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.filenet.api.collection.DocumentSet;
import com.filenet.api.collection.FolderSet;
import com.filenet.api.collection.ReferentialContainmentRelationshipSet;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.core.Document;
import com.filenet.api.core.Folder;
import com.filenet.api.core.IndependentlyPersistableObject;
import com.filenet.api.core.ReferentialContainmentRelationship;
import com.filenet.api.core.VersionSeries;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;

public class FolderObject extends CeObject
{
	private String movedFrom;

	protected void beforeSave()
	{
		Object parent = values.get("Parent");
		String name = (String) values.get("FolderName");
		if (isObject(parent) && name != null)
		{
			String parentPath = String.valueOf(handler(parent).get("PathName"));
			put("PathName", (parentPath.endsWith("/") ? parentPath : parentPath + "/") + name);
			put("Name", name);
			// a folder's path is unique in its store
			if (record == null && taken((String) values.get("PathName")))
				throw new EngineRuntimeException(ExceptionCode.E_NOT_UNIQUE, values.get("PathName"));
		}
		// the object store's case-subfolder change preprocessor: a new subfolder whose class has CmAcmParentCase
		// gets the nearest case folder (class CmAcmCaseFolder) above it
		if (record == null && store.describes(className, "CmAcmParentCase") && values.get("CmAcmParentCase") == null)
			for (Object up = parent; isObject(up) && values.get("CmAcmParentCase") == null; up = handler(up).values.get("Parent"))
				if (handler(up).isOfClass("CmAcmCaseFolder"))
					put("CmAcmParentCase", up);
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

	/** Files an object here: an unsaved containment relationship (head = the object, tail = this folder). */
	public ReferentialContainmentRelationship file(IndependentlyPersistableObject object, AutoUniqueName autoUniqueName, String containmentName, DefineSecurityParentage defineSecurityParentage)
	{
		String name = containmentName != null ? containmentName : String.valueOf(handler(object).values.get("Name"));
		List<String> taken = new ArrayList<>();
		for (Record each : containees())
			taken.add(String.valueOf(each.values.get("ContainmentName")).toLowerCase());
		String unique = name;
		for (int n = 1; taken.contains(unique.toLowerCase()); n++)
		{
			// A taken name throws here, while the relationship is being made, in this stub; in the
			// content engine, file only builds an unsaved relationship, and a name clash is
			// reported when that relationship is saved.
			if (autoUniqueName != AutoUniqueName.AUTO_UNIQUE)
				throw new EngineRuntimeException(ExceptionCode.E_NOT_UNIQUE, name);
			int dot = name.lastIndexOf('.');
			unique = dot > 0 ? name.substring(0, dot) + " (" + n + ")" + name.substring(dot) : name + " (" + n + ")";
		}
		ReferentialContainmentRelationship relation = store.create(ReferentialContainmentRelationship.class, "ReferentialContainmentRelationship");
		relation.getProperties().putValue("Head", object);
		relation.getProperties().putValue("Tail", proxy);
		relation.getProperties().putValue("ContainmentName", unique);
		((ReferentialContainmentRelationshipObject) handler(relation)).securityParent = defineSecurityParentage == DefineSecurityParentage.DEFINE_SECURITY_PARENTAGE;
		return relation;
	}

	private List<Record> containees()
	{
		List<Record> found = new ArrayList<>();
		for (Record each : store.records())
		{
			Object head = each.values.get("Head"), tail = each.values.get("Tail");
			if (store.isOfClass(each.className, "ReferentialContainmentRelationship") && isObject(tail) && id.equals(handler(tail).id)
					&& isObject(head) && store.exists(handler(head).id))
				found.add(each);
		}
		return found;
	}

	public ReferentialContainmentRelationshipSet get_Containees()
	{
		List<Object> found = new ArrayList<>();
		for (Record each : containees())
			found.add(each.object());
		return CeSet.create(ReferentialContainmentRelationshipSet.class, found, null);
	}

	/** The current version of each document filed here, once per version series. */
	public DocumentSet get_ContainedDocuments()
	{
		Map<Object, Object> found = new LinkedHashMap<>();
		for (Record each : containees())
		{
			Record head = store.record(handler(each.values.get("Head")).id);
			Object series = head.values.get("VersionSeries");
			if (Document.class.isAssignableFrom(head.api) && isObject(series) && store.exists(handler(series).id))
				found.putIfAbsent(handler(series).id, ((VersionSeries) store.record(handler(series).id).object()).get_CurrentVersion());
		}
		return CeSet.create(DocumentSet.class, found.values(), null);
	}

	/** Fetches a property, the containees (which the engine computes) among them. */
	public com.filenet.api.property.Property fetchProperty(String name, com.filenet.api.property.PropertyFilter filter)
	{
		// The filter is ignored in this stub; in the content engine it controls what is fetched
		// along with the property.
		refresh();
		if (name.equalsIgnoreCase("Containees"))
			values.put(name, get_Containees());
		return getProperties().get(name);
	}

	public Folder createSubFolder(String name)
	{
		Folder folder = store.create(Folder.class, "Folder");
		folder.set_Parent((Folder) proxy);
		folder.set_FolderName(name);
		return folder;
	}

	/**
	 * The rights of the thread's user: with permissions set on the folder, the masks they allow the user (directly or
	 * through groups) less those they deny; without, those it has on the object store.
	 */
	public Integer getAccessAllowed()
	{
		Object permissions = values.get("Permissions");
		if (permissions == null)
			return store.objectStore().getAccessAllowed();
		String user = com.filenet.api.util.UserContext.currentUserName();
		int allowed = 0, denied = 0;
		for (Object each : list(permissions))
		{
			Map<String, Object> permission = handler(each).values;
			if (!Gcd.holds(domain, String.valueOf(permission.get("GranteeName")), user))
				continue;
			int mask = ((Number) permission.get("AccessMask")).intValue();
			if (permission.get("AccessType") == com.filenet.api.constants.AccessType.DENY)
				denied |= mask;
			else
				allowed |= mask;
		}
		return allowed & ~denied;
	}

	/** Raises a custom event on this folder: the event is kept in the store with the folder as its source. */
	public void raiseEvent(com.filenet.api.events.CustomEvent event)
	{
		CeObject handler = handler(event);
		handler.put("SourceObjectId", id);
		store.save(handler);
	}

	private boolean taken(String path)
	{
		try
		{
			return store.byPath(path) != null;
		}
		catch (EngineRuntimeException e)
		{
			return false;
		}
	}

	/** Moves this folder under another one; on save the paths of the folders below it follow. */
	public void move(Folder newParent)
	{
		if (movedFrom == null)
			movedFrom = (String) values.get("PathName");
		put("Parent", newParent);
	}

	public void save(com.filenet.api.constants.RefreshMode mode)
	{
		if (movedFrom != null && taken(String.valueOf(handler(values.get("Parent")).get("PathName")) + "/" + values.get("FolderName")))
			throw new EngineRuntimeException(ExceptionCode.E_NOT_UNIQUE, values.get("FolderName"));
		super.save(mode);
		if (movedFrom != null && !deletePending)
		{
			String to = (String) values.get("PathName");
			for (Record each : store.records())
			{
				String path = (String) each.values.get("PathName");
				if (path != null && path.startsWith(movedFrom + "/"))
					each.values.put("PathName", to + path.substring(movedFrom.length()));
			}
			movedFrom = null;
		}
	}
}
