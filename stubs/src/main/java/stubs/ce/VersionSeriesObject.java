// Stand-in engine behind the content engine's API: com.filenet.api.core.VersionSeries; deleting it deletes every
// version and their filings.
package stubs.ce;

import java.util.HashSet;
import java.util.Set;

import com.filenet.api.constants.RefreshMode;
import com.filenet.api.util.Id;

public class VersionSeriesObject extends CeObject
{
	public void save(RefreshMode mode)
	{
		if (deletePending)
		{
			Set<Id> versions = new HashSet<>();
			for (Record each : store.records())
			{
				Object series = each.values.get("VersionSeries");
				if (isObject(series) && id.equals(handler(series).id))
					versions.add(each.id);
			}
			for (Record each : store.records())
			{
				Object head = each.values.get("Head");
				if (versions.contains(each.id) || (isObject(head) && versions.contains(handler(head).id)))
					store.delete(handler(each.object()));
			}
		}
		super.save(mode);
	}

	/** The version released last (status released), or null. */
	public com.filenet.api.core.Versionable get_ReleasedVersion()
	{
		for (Record each : store.records())
		{
			Object series = each.values.get("VersionSeries");
			if (isObject(series) && id.equals(handler(series).id) && Integer.valueOf(1).equals(each.values.get("VersionStatus")))
				return (com.filenet.api.core.Versionable) each.object();
		}
		return null;
	}

	/** Every version of the series, the newest first. */
	public com.filenet.api.collection.VersionableSet get_Versions()
	{
		java.util.List<Record> found = new java.util.ArrayList<>();
		for (Record each : store.records())
		{
			Object series = each.values.get("VersionSeries");
			if (isObject(series) && id.equals(handler(series).id))
				found.add(each);
		}
		found.sort(java.util.Comparator.comparing((Record r) -> (Integer) r.values.getOrDefault("MajorVersionNumber", 0))
				.thenComparing(r -> (Integer) r.values.getOrDefault("MinorVersionNumber", 0)).reversed());
		java.util.List<Object> versions = new java.util.ArrayList<>();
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
