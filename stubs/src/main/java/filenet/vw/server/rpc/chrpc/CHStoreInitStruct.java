// Stand-in for the process engine's filenet.vw.server.rpc.chrpc.CHStoreInitStruct (outside code that cannot be had
// here): the settings of a case-history event export store (see CHSession).
package filenet.vw.server.rpc.chrpc;

public class CHStoreInitStruct
{
	String eventExportStoreName;
	Object dbConnectionName;
	Object dbSchemaName;
	String objectStoreName;
	Object dataSourceName;
	Object xaDataSourceName;

	public void setEventExportStoreName(Object name)
	{
		eventExportStoreName = name == null ? null : name.toString();
	}

	public void setDBConnectionName(Object name)
	{
		dbConnectionName = name;
	}

	public void setDBSchemaName(Object name)
	{
		dbSchemaName = name;
	}

	public void setObjectStoreName(String name)
	{
		objectStoreName = name;
	}

	public void setDataSourceName(Object name)
	{
		dataSourceName = name;
	}

	public void setXADataSourceName(Object name)
	{
		xaDataSourceName = name;
	}
}
