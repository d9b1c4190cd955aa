package com.ibm.casemgmt.intgimpl.reinitos;

/**
 * An isolated region of a target object store as the manifest records it.
 */
public final class IsolatedRegionInfo
{
	private final String displayName, regionNumber, id;
	private final Boolean forceCaseInsensitiveSearch;

	public IsolatedRegionInfo(String displayName, String regionNumber, String id, String databaseConnection, String databaseSchemaName,
			String objectStore, Boolean forceCaseInsensitiveSearch)
	{
		this.displayName = displayName;
		this.regionNumber = regionNumber;
		this.id = id;
		this.forceCaseInsensitiveSearch = forceCaseInsensitiveSearch;
	}

	public String getDisplayName() { return displayName; }

	public String getRegionNumber() { return regionNumber; }

	public String getID() { return id; }

	public Boolean getForceCaseInsensitiveSearch() { return forceCaseInsensitiveSearch; }
}
