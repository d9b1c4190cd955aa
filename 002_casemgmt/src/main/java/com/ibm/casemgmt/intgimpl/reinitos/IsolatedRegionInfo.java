/*
 * Immutable record of one isolated region's manifest settings. The constructor fills it once and
 * getters read it; the connection and schema are held as names, not as live objects.
 */
package com.ibm.casemgmt.intgimpl.reinitos;

/**
 * An isolated region of a target object store as the manifest records it.
 */
public final class IsolatedRegionInfo
{
	/**
	 * The region number and id are kept as text exactly as passed, with no parsing or checks.
	 */
	private final String displayName, regionNumber, id, databaseConnection, databaseSchemaName;
	/**
	 * Boxed, so a null passed in is kept and returned as null.
	 */
	private final Boolean forceCaseInsensitiveSearch;

	public IsolatedRegionInfo(String displayName, String regionNumber, String id, String databaseConnection, String databaseSchemaName,
			String objectStore, Boolean forceCaseInsensitiveSearch)
	{
		this.displayName = displayName;
		this.regionNumber = regionNumber;
		this.id = id;
		this.databaseConnection = databaseConnection;
		this.databaseSchemaName = databaseSchemaName;
		this.forceCaseInsensitiveSearch = forceCaseInsensitiveSearch;
	}

	public String getDisplayName() { return displayName; }

	public String getRegionNumber() { return regionNumber; }

	public String getID() { return id; }

	/** The display name of the region's database connection. */
	public String getDatabaseConnection() { return databaseConnection; }

	public String getDatabaseSchemaName() { return databaseSchemaName; }

	public Boolean getForceCaseInsensitiveSearch() { return forceCaseInsensitiveSearch; }
}
