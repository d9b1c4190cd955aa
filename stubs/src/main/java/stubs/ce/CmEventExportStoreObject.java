// Stand-in engine behind the content engine's API: com.filenet.api.admin.CmEventExportStore, an object of the domain's
// configuration (see Gcd); its source database (where the process engine's events come from) is the database of its
// source object store's isolated region.
package stubs.ce;

import java.util.List;

import com.filenet.api.admin.CmDatabaseConnection;
import com.filenet.api.admin.IsolatedRegion;

public class CmEventExportStoreObject extends CeObject
{
	public CmDatabaseConnection get_SourceDatabaseConnection()
	{
		IsolatedRegion region = region();
		return region == null ? null : region.get_DatabaseConnection();
	}

	public String get_SourceDatabaseSchemaName()
	{
		IsolatedRegion region = region();
		return region == null ? null : region.get_DatabaseSchemaName();
	}

	private IsolatedRegion region()
	{
		Object source = values.get("SourceObjectStore");
		List<Object> regions = source == null ? List.of() : Gcd.referring(Gcd.of(domain), "IsolatedRegion", "ObjectStore", handler(source).id);
		return regions.isEmpty() ? null : (IsolatedRegion) regions.get(0);
	}
}
