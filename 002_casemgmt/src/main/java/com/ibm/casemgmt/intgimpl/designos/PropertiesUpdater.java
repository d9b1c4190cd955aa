/*
 * Renames the property definitions of a copied solution definition and makes every type's use of
 * them follow. initializeAndUpdateSolutionProperties must run first. It renames the solution's own
 * properties in place and records each one under its pre-rename Id and local name. updatePropDefs,
 * removePropDefs and newLocalName then look uses up in those two maps. Before that first call the
 * maps are empty, so every definition counts as the type's own.
 */
package com.ibm.casemgmt.intgimpl.designos;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.filenet.api.util.Id;
import com.ibm.xmlns.prod.ecm.acm.sdf.PropertyDefinitionsType;

import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDefinitionType;

/**
 * Renames the properties of a copied solution definition for the new prefix: the solution's properties first, then the
 * same properties where document types, case types and task types use them, so that every use follows its property.
 */
class PropertiesUpdater
{
	private final boolean reuseProperties;
	private final String currPrefix;
	private final String newPrefix;

	/* the solution's properties as renamed, by their former Id and by their former local name */
	private final Map<String, CmisPropertyDefinitionType> byOldId = new HashMap<String, CmisPropertyDefinitionType>();
	private final Map<String, CmisPropertyDefinitionType> byOldName = new HashMap<String, CmisPropertyDefinitionType>();

	PropertiesUpdater(boolean reuseProperties, String currPrefix, String newPrefix)
	{
		this.reuseProperties = reuseProperties;
		this.currPrefix = currPrefix;
		this.newPrefix = newPrefix;
	}

	/**
	 * Renames the solution's properties (new prefix, new Id) unless they are reused or the identities are kept, and
	 * remembers them for their uses.
	 */
	void initializeAndUpdateSolutionProperties(PropertyDefinitionsType props, SolutionBuilder.OperationType opType, boolean preserveIds)
	{
		if (props == null)
			return;
		for (CmisPropertyDefinitionType prop : props.getPropertyDefinition())
		{
			// The old Id and name are captured before the rename, because the maps must be keyed
			// by what the types still refer to.
			String oldId = prop.getId(), oldName = prop.getLocalName();
			if (!reuseProperties && !preserveIds)
				rename(prop, Id.createId().toString());
			// The maps hold the same object that was renamed, so a lookup yields its new Id and
			// names. A later property with the same old Id or name replaces the earlier entry.
			if (oldId != null)
				byOldId.put(oldId, prop);
			if (oldName != null)
				byOldName.put(oldName, prop);
		}
	}

	/**
	 * Updates property definitions that use the solution's properties to match them; the others (the type's own) are
	 * renamed as the solution's are.
	 */
	void updatePropDefs(List<CmisPropertyDefinitionType> propDefs, SolutionBuilder.OperationType opType, boolean preserveIds)
	{
		if (propDefs == null)
			return;
		for (CmisPropertyDefinitionType def : propDefs)
		{
			CmisPropertyDefinitionType solutionProp = solutionProperty(def);
			// Example: a solution property was renamed from Id A to Id B. A case type definition
			// still carrying Id A takes Id B along with the property's new local and query names.
			if (solutionProp != null)
			{
				def.setId(solutionProp.getId());
				def.setLocalName(solutionProp.getLocalName());
				def.setQueryName(solutionProp.getQueryName());
			}
			else if (!reuseProperties && !preserveIds)
				rename(def, Id.createId().toString());
		}
	}

	/** Drops the definitions of the solution's properties (a reused type has them already). */
	void removePropDefs(List<CmisPropertyDefinitionType> propDefs)
	{
		if (propDefs == null)
			return;
		// Runs backwards, so removing an entry does not shift the entries still to be visited.
		for (int i = propDefs.size() - 1; i >= 0; i--)
		{
			if (solutionProperty(propDefs.get(i)) != null)
				propDefs.remove(i);
		}
	}

	/** The new local name of a property known by its former one; a name that is no solution property is returned as it is. */
	String newLocalName(String oldName)
	{
		CmisPropertyDefinitionType prop = oldName == null ? null : byOldName.get(oldName);
		return prop != null ? prop.getLocalName() : oldName;
	}

	private CmisPropertyDefinitionType solutionProperty(CmisPropertyDefinitionType def)
	{
		CmisPropertyDefinitionType prop = def.getId() != null ? byOldId.get(def.getId()) : null;
		// A match by Id wins. The local name is tried only when the definition has no Id or no
		// property is known under it.
		return prop != null ? prop : def.getLocalName() != null ? byOldName.get(def.getLocalName()) : null;
	}

	private void rename(CmisPropertyDefinitionType prop, String newId)
	{
		prop.setId(newId);
		prop.setLocalName(SolutionBuilder.replacePrefix(prop.getLocalName(), currPrefix, newPrefix));
		prop.setQueryName(SolutionBuilder.replacePrefix(prop.getQueryName(), currPrefix, newPrefix));
	}
}
