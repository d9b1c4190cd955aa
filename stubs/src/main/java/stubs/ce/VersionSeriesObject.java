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
}
