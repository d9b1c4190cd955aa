// Stand-in engine behind the content engine's API: com.filenet.api.admin.CmDatabaseConnection, an object of the
// domain's configuration (see Gcd).
package stubs.ce;

import com.filenet.api.collection.CmEventExportStoreSet;

public class CmDatabaseConnectionObject extends CeObject
{
	public CmEventExportStoreSet get_EventExportStores()
	{
		return CeSet.create(CmEventExportStoreSet.class, Gcd.referring(Gcd.of(domain), "CmEventExportStore", "DatabaseConnection", id), null);
	}
}
