// Stand-in engine behind the content engine's API: com.filenet.api.admin.TableDefinition, the table of a class with a
// column per property (com.filenet.api.admin.ColumnDefinition); the store keeps no indexes, so saving it changes nothing.
package stubs.ce;

import com.filenet.api.admin.ColumnDefinition;
import com.filenet.api.admin.TableDefinition;
import com.filenet.api.collection.ColumnDefinitionList;
import com.filenet.api.constants.RefreshMode;

public class TableDefinitionObject extends CeObject
{
	private String tableClass;

	static TableDefinition of(CeStore store, String className)
	{
		TableDefinition table = create(TableDefinition.class, store.domain, store, "TableDefinition", null);
		((TableDefinitionObject) handler(table)).tableClass = className;
		return table;
	}

	public ColumnDefinitionList get_ColumnDefinitions()
	{
		ColumnDefinitionList columns = CeList.create(ColumnDefinitionList.class);
		for (ClassDef.PropDef def : store.properties(tableClass).values())
			list(columns).add(create(ColumnDefinition.class, domain, store, "ColumnDefinition", def.columnId));
		return columns;
	}

	public void save(RefreshMode mode)
	{
	}
}
