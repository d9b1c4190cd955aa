/*
 * Rewrites the case types of a copied solution definition in place: names and Ids, the document
 * types they name, and their case and task properties. Document type names change only when ids
 * are neither preserved nor reused, while property names and property triggers are always mapped
 * through the PropertiesUpdater, which decides how each name changes.
 */
package com.ibm.casemgmt.intgimpl.designos;

import java.util.List;

import com.filenet.api.util.Id;
import com.ibm.xmlns.prod.ecm.acm.sdf.CaseTypeType;
import com.ibm.xmlns.prod.ecm.acm.sdf.CaseTypesType;
import com.ibm.xmlns.prod.ecm.acm.sdf.PropertyDefinitionsType;
import com.ibm.xmlns.prod.ecm.acm.sdf.TaskType;

/**
 * Renames the case types of a copied solution definition and their task types for the new prefix, and makes what they
 * refer to (document types, properties) follow the renamed definitions.
 */
final class CaseTypeBuilder
{
	private CaseTypeBuilder()
	{
	}

	/**
	 * Unless the identities are kept, case types and task types get the new prefix and new Ids, and the document types
	 * they name follow the renamed document types (which keep their names when reused). Their properties follow the
	 * solution's properties.
	 */
	static void updateSdfCaseTypes(CaseTypesType caseTypes, PropertiesUpdater propertiesUpdater, String currPrefix, String newPrefix,
			boolean reuseDocTypes, boolean reuseProperties, SolutionBuilder.OperationType opType, boolean preserveIds)
	{
		if (caseTypes == null)
			return;
		// Example: preserveIds false and reuseDocTypes true renames case types and tasks but
		// leaves their document type names as they are.
		boolean renameDocTypes = !preserveIds && !reuseDocTypes;
		for (CaseTypeType caseType : caseTypes.getCaseType())
		{
			if (!preserveIds)
			{
				caseType.setName(SolutionBuilder.replacePrefix(caseType.getName(), currPrefix, newPrefix));
				// Each renamed case type gets a fresh random Id; with preserveIds both name and Id
				// are kept.
				caseType.setId(Id.createId().toString());
			}
			if (renameDocTypes)
				caseType.setInitiatingDocumentType(SolutionBuilder.replacePrefix(caseType.getInitiatingDocumentType(), currPrefix, newPrefix));
			updateProperties(caseType.getCaseProperties(), propertiesUpdater, opType, preserveIds);
			for (TaskType task : caseType.getTasks())
			{
				if (!preserveIds)
				{
					task.setName(SolutionBuilder.replacePrefix(task.getName(), currPrefix, newPrefix));
					task.setId(Id.createId().toString());
				}
				List<String> triggers = task.getFilingTriggerDocumentType();
				// renameDocTypes is part of the loop condition, so the triggers stay unchanged
				// when it is false.
				for (int i = 0; renameDocTypes && i < triggers.size(); i++)
					triggers.set(i, SolutionBuilder.replacePrefix(triggers.get(i), currPrefix, newPrefix));
				List<String> propertyTriggers = task.getPropertyUpdateTrigger();
				// Property triggers are mapped even when ids are preserved, keeping them in step
				// with the updated property definitions.
				for (int i = 0; i < propertyTriggers.size(); i++)
					propertyTriggers.set(i, propertiesUpdater.newLocalName(propertyTriggers.get(i)));
				updateProperties(task.getTaskProperties(), propertiesUpdater, opType, preserveIds);
			}
		}
	}

	private static void updateProperties(PropertyDefinitionsType props, PropertiesUpdater propertiesUpdater, SolutionBuilder.OperationType opType, boolean preserveIds)
	{
		// A case type or task without property definitions is skipped.
		if (props != null)
			propertiesUpdater.updatePropDefs(props.getPropertyDefinition(), opType, preserveIds);
	}
}
