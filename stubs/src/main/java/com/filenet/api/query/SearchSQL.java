// Stand-in for the content engine's com.filenet.api.query.SearchSQL (outside code that cannot be had here): the text
// of a query, given whole or put together from its clauses.
package com.filenet.api.query;

public class SearchSQL
{
	private String query;
	private String select = "*";
	private String from;
	private String where;

	public SearchSQL()
	{
	}

	public SearchSQL(String query)
	{
		this.query = query;
	}

	public void setQueryString(String query)
	{
		this.query = query;
	}

	public void setSelectList(String select)
	{
		this.select = select;
	}

	public void setFromClauseInitialValue(String className, String alias, boolean includeSubclasses)
	{
		from = className + (alias == null ? "" : " " + alias) + (includeSubclasses ? "" : " WITH EXCLUDESUBCLASSES");
	}

	public void setWhereClause(String where)
	{
		this.where = where;
	}

	public String toString()
	{
		if (query != null)
			return query;
		return "SELECT " + select + " FROM " + from + (where == null ? "" : " WHERE " + where);
	}
}
