// Stand-in for the process engine's filenet.vw.server.rpc.chrpc.CHSession (outside code that cannot be had here):
// a session on the case-history event export stores of the domain at a content engine URI. A store is a
// <caseHistoryStore name> element of the seed's <domain>, kept in memory: its <current> rows are the current objects
// (steps) of tasks, its <event> rows their events. Row attributes: caseId, referenceId (the task), entityId (the
// step), id, seq, type, typeCode (the number a query's types select), name, status, start, end, time, user.
package filenet.vw.server.rpc.chrpc;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

import com.filenet.api.util.Id;

import stubs.ce.Seed;
import stubs.pe.ProcessEngine;

public class CHSession
{
	private final Element domain;

	private CHSession(Element domain)
	{
		this.domain = domain;
	}

	public static CHSession getInstance(Object user, Object password, String ceUri, Object options)
	{
		return new CHSession(ProcessEngine.domain(ceUri));
	}

	/** The client's locale; the stand-in's results hold no localized text, so it is ignored. */
	public void setClientLocale(Locale locale)
	{
	}

	/** The current objects of the tasks named by the query's object ids. */
	public CHCaseHistResult[] currentObjectForTask(CHQueryProperties query)
	{
		return rows(query, "current", "referenceId", query.currentObjectTypes);
	}

	/** The events of the steps named by the query's object ids. */
	public CHCaseHistResult[] eventListForSpecifiedTask(CHQueryProperties query)
	{
		return rows(query, "event", "entityId", query.eventTypes);
	}

	/** Names are kept as the process engine stores them; the stand-in holds no localized names. */
	public String translate(String text, String objectStoreName, int isolatedRegion)
	{
		return text;
	}

	public void updateGCDConfiguration(CHStoreInitStruct init)
	{
		synchronized (domain)
		{
			Element store = store(init.eventExportStoreName, true);
			store.setAttribute("objectStore", String.valueOf(init.objectStoreName));
			store.setAttribute("dbConnection", String.valueOf(init.dbConnectionName));
			store.setAttribute("dbSchema", String.valueOf(init.dbSchemaName));
			store.setAttribute("dataSource", String.valueOf(init.dataSourceName));
			store.setAttribute("xaDataSource", String.valueOf(init.xaDataSourceName));
		}
	}

	/** Makes the store if it does not exist; with reset, an existing store loses its rows. */
	public void initEventExportStore(CHStoreInitStruct init, boolean reset)
	{
		synchronized (domain)
		{
			Element store = store(init.eventExportStoreName, true);
			while (reset && store.getFirstChild() != null)
				store.removeChild(store.getFirstChild());
		}
	}

	public void removeEventExportStore(CHStoreInitStruct init)
	{
		synchronized (domain)
		{
			Element store = store(init.eventExportStoreName, false);
			if (store != null)
				domain.removeChild(store);
		}
	}

	private Element store(String name, boolean create)
	{
		Element store = ProcessEngine.child(domain, "caseHistoryStore", name);
		if (store == null && create)
		{
			store = domain.getOwnerDocument().createElement("caseHistoryStore");
			store.setAttribute("name", name);
			domain.appendChild(store);
		}
		return store;
	}

	private CHCaseHistResult[] rows(CHQueryProperties query, String tag, String idAttribute, List<Integer> types)
	{
		List<CHCaseHistResult> found = new ArrayList<>();
		synchronized (domain)
		{
			Element store = store(query.storeName, false);
			if (store == null)
				throw new IllegalStateException("The case history store " + query.storeName + " does not exist.");
			for (Element row : Seed.children(store, tag))
			{
				if (same(row.getAttribute("caseId"), query.caseId) && query.objIds.stream().anyMatch(id -> same(row.getAttribute(idAttribute), id))
						&& (types.isEmpty() || types.contains(Integer.valueOf(row.getAttribute("typeCode")))))
					found.add(new CHCaseHistResult(row));
			}
		}
		return found.toArray(new CHCaseHistResult[0]);
	}

	private static boolean same(String id, String other)
	{
		return id != null && other != null && !id.isEmpty() && new Id(id).equals(new Id(other));
	}
}
