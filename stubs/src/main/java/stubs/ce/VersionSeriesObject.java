// Stand-in engine behind the content engine's API: com.filenet.api.core.VersionSeries; deleting it deletes every
// version and their filings.
package stubs.ce;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.filenet.api.constants.RefreshMode;
import com.filenet.api.util.Id;

public class VersionSeriesObject extends CeObject
{
	public void save(RefreshMode mode)
	{
		if (deletePending)
		{
			Set<Id> ids = new HashSet<>();
			for (Record each : versions())
				ids.add(each.id);
			for (Record each : store.records())
			{
				Object head = each.values.get("Head");
				if (ids.contains(each.id) || (isObject(head) && ids.contains(handler(head).id)))
					store.delete(handler(each.object()));
			}
		}
		super.save(mode);
	}

	private List<Record> versions()
	{
		List<Record> found = new ArrayList<>();
		for (Record each : store.records())
		{
			Object series = each.values.get("VersionSeries");
			if (isObject(series) && id.equals(handler(series).id))
				found.add(each);
		}
		return found;
	}

	/** The version released last (status released), or null. */
	public com.filenet.api.core.Versionable get_ReleasedVersion()
	{
		for (Record each : versions())
			if (Integer.valueOf(1).equals(each.values.get("VersionStatus")))
				return (com.filenet.api.core.Versionable) each.object();
		return null;
	}

	/** Every version of the series, the newest first. */
	public com.filenet.api.collection.VersionableSet get_Versions()
	{
		List<Record> found = versions();
		found.sort(java.util.Comparator.comparing((Record r) -> (Integer) r.values.getOrDefault("MajorVersionNumber", 0))
				.thenComparing(r -> (Integer) r.values.getOrDefault("MinorVersionNumber", 0)).reversed());
		List<Object> versions = new ArrayList<>();
		for (Record each : found)
			versions.add(each.object());
		return CeSet.create(com.filenet.api.collection.VersionableSet.class, versions, null);
	}

	/** The released version reads as a property as well (the engine computes it). */
	public Object get(String name)
	{
		return name.equalsIgnoreCase("ReleasedVersion") ? get_ReleasedVersion() : super.get(name);
	}
}
