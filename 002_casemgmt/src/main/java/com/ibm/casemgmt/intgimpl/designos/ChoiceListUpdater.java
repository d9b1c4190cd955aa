/*
 * Gives the choice list definitions of a copied solution definition new Ids, in place. The
 * constructor keeps only the reuse flag, and the single method does all the work.
 */
package com.ibm.casemgmt.intgimpl.designos;

import com.filenet.api.util.Id;
import com.ibm.xmlns.prod.ecm.acm.sdf.ChoiceListDefinitionType;
import com.ibm.xmlns.prod.ecm.acm.sdf.ChoiceListDefinitionsType;

/**
 * Gives the choice lists of a copied solution definition their own identities. Choice lists are known by their Id
 * alone (they carry no prefixed name), so the prefixes play no part here.
 */
class ChoiceListUpdater
{
	private final boolean reuseProperties;

	ChoiceListUpdater(boolean reuseProperties, String currPrefix, String newPrefix)
	{
		this.reuseProperties = reuseProperties;
	}

	/** New Ids for the choice lists, unless the copy reuses the existing ones or keeps the identities. */
	void initializeAndUpdateSolutionChoiceLists(ChoiceListDefinitionsType choiceLists, boolean preserveIds)
	{
		// Nothing changes when there is no list or the copy shares the source's choice lists.
		// Nothing changes either when it keeps their Ids.
		if (choiceLists == null || reuseProperties || preserveIds)
			return;
		// Each list gets its own newly created Id, so no list of the copy keeps an Id of the
		// source.
		for (ChoiceListDefinitionType list : choiceLists.getChoiceListDefinition())
			list.setId(Id.createId().toString());
	}
}
