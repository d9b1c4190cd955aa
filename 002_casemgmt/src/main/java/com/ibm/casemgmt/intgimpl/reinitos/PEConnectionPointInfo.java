/*
 * Immutable manifest record of a process engine connection point and the database object
 * definitions of its region, which live in a nested static holder class. Values are stored exactly
 * as given and read through getters.
 */
package com.ibm.casemgmt.intgimpl.reinitos;

/**
 * A process engine connection point of a target object store as the manifest records it, with the database object
 * definitions of its region.
 */
public final class PEConnectionPointInfo
{
	private final String id, isolatedRegion, name, desc;
	/**
	 * The array reference is stored and returned as is, so changing its elements changes this
	 * record.
	 */
	private final RDBObjectDefinitionInfo[] rdbObjectDefinitions;

	/**
	 * No argument is checked; nulls pass through unchanged.
	 */
	public PEConnectionPointInfo(String id, String isolatedRegion, String name, String desc, RDBObjectDefinitionInfo[] rdbObjectDefinitions)
	{
		this.id = id;
		this.isolatedRegion = isolatedRegion;
		this.name = name;
		this.desc = desc;
		this.rdbObjectDefinitions = rdbObjectDefinitions;
	}

	public String getID() { return id; }

	/** The number of the connection point's isolated region. */
	public String getIsolatedRegion() { return isolatedRegion; }

	public String getName() { return name; }

	public String getDesc() { return desc; }

	/** Null when the manifest lists none. */
	public RDBObjectDefinitionInfo[] getRDBObjectDefinitions() { return rdbObjectDefinitions; }

	/**
	 * A database object definition of a process engine region.
	 */
	public static class RDBObjectDefinitionInfo
	{
		/**
		 * All five definition fields are plain text kept unchanged; nothing checks or parses them.
		 */
		private final String objectRoot, type, logicalTableName, logicalIndexName, location;

		public RDBObjectDefinitionInfo(String objectRoot, String type, String logicalTableName, String logicalIndexName, String location)
		{
			this.objectRoot = objectRoot;
			this.type = type;
			this.logicalTableName = logicalTableName;
			this.logicalIndexName = logicalIndexName;
			this.location = location;
		}

		public String getObjectRoot() { return objectRoot; }

		public String getType() { return type; }

		public String getLogicalTableName() { return logicalTableName; }

		public String getLogicalIndexName() { return logicalIndexName; }

		public String getLocation() { return location; }
	}
}
