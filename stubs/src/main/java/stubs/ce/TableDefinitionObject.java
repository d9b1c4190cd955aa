// Stand-in engine behind the content engine's API: com.filenet.api.admin.TableDefinition, the table of a class with a
// column per property (com.filenet.api.admin.ColumnDefinition); saving it keeps the columns' single indexes with the
// class's properties.
package stubs.ce;

import com.filenet.api.admin.ColumnDefinition;
import com.filenet.api.admin.TableDefinition;
import com.filenet.api.collection.ColumnDefinitionList;
import com.filenet.api.constants.RefreshMode;

public class TableDefinitionObject extends CeObject
{
	private String tableClass;
	private ColumnDefinitionList columns;

	static TableDefinition of(CeStore store, String className)
	{
		TableDefinition table = create(TableDefinition.class, store.domain, store, "TableDefinition", null);
		((TableDefinitionObject) handler(table)).tableClass = className;
		return table;
	}

	/** The columns as handed out (the same list each time, so that save() finds what was set on them). */
	public ColumnDefinitionList get_ColumnDefinitions()
	{
		if (columns != null)
			return columns;
		columns = CeList.create(ColumnDefinitionList.class);
		for (ClassDef.PropDef def : store.properties(tableClass).values())
		{
			ColumnDefinition column = create(ColumnDefinition.class, domain, store, "ColumnDefinition", def.columnId);
			handler(column).values.put("IsSingleIndexed", def.singleIndexed);
			list(columns).add(column);
		}
		return columns;
	}

	/**
	 * The refresh mode is ignored here, and only changes to the columns' IsSingleIndexed are kept;
	 * with the real API, RefreshMode.REFRESH also reloads the object's properties after saving.
	 */
	public void save(RefreshMode mode)
	{
		if (columns == null)
			return;
		for (ClassDef.PropDef def : store.properties(tableClass).values())
			for (Object column : list(columns))
				if (def.columnId.equals(handler(column).id) && handler(column).dirty.remove("IsSingleIndexed"))
					def.singleIndexed = Boolean.TRUE.equals(handler(column).values.get("IsSingleIndexed"));
	}
}
