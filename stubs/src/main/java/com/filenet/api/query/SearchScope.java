// Stand-in for the content engine's com.filenet.api.query.SearchScope (outside code that cannot be had here): runs
// a query over one object store (see stubs.ce.Query for the SQL it understands).
package com.filenet.api.query;

import java.util.ArrayList;
import java.util.List;

import com.filenet.api.collection.IndependentObjectSet;
import com.filenet.api.collection.RepositoryRowSet;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.property.Properties;
import com.filenet.api.property.PropertyFilter;

import stubs.ce.CeObject;
import stubs.ce.CeSet;
import stubs.ce.CeStore;
import stubs.ce.Query;
import stubs.ce.Record;

public class SearchScope
{
	private final CeStore store;

	public SearchScope(ObjectStore objectStore)
	{
		store = CeObject.storeOf(objectStore);
	}

	/**
	 * filter and continuable are ignored here; the content engine applies them.
	 */
	public IndependentObjectSet fetchObjects(SearchSQL sql, Integer pageSize, PropertyFilter filter, Boolean continuable)
	{
		Query query = new Query(sql.toString());
		List<Object> found = query.objects(store);
		Class<? extends IndependentObjectSet> type = IndependentObjectSet.class;
		try
		{
			type = Class.forName("com.filenet.api.collection." + store.apiFor(query.className).getSimpleName() + "Set").asSubclass(IndependentObjectSet.class);
		}
		catch (ClassNotFoundException | ClassCastException e)
		{
			// the plain set serves
		}
		return CeSet.create(type, found, pageSize);
	}

	public RepositoryRowSet fetchRows(SearchSQL sql, Integer pageSize, PropertyFilter filter, Boolean continuable)
	{
		Query query = new Query(sql.toString());
		List<RepositoryRow> rows = new ArrayList<>();
		for (Record record : query.run(store))
		{
			// Rows carry every property of the object, not only the selected columns as in the
			// content engine.
			Properties properties = ((com.filenet.api.core.EngineObject) record.object()).getProperties();
			rows.add(() -> properties);
		}
		return CeSet.create(RepositoryRowSet.class, rows, pageSize);
	}
}
