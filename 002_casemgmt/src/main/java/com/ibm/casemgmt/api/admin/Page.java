/*
 * Fetches a solution page by path in the design store and updates its reference name property. The
 * path is built from the solutions folder, the solution name, the pages folder and the page's
 * containment name. update saves only when the new name is non-null and differs from the stored
 * one, so repeating it with the same name costs no save.
 */
package com.ibm.casemgmt.api.admin;

import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;

/**
 * A page of a solution: a document filed in the solution's "Pages" folder of the design object
 * store, known to the solution's pages by its reference name (CmAcmReferenceName).
 */
public final class Page
{
	private final Document document;

	private Page(Document document)
	{
		this.document = document;
	}

	/** The page filed under that name in the solution's pages folder (E_OBJECT_NOT_FOUND when there is none). */
	public static Page fetchPage(ObjectStoreReference designOS, String connectionDefinitionName, String solutionName, String pageContainmentName)
	{
		String path = CEConstants.SOLUTIONS_FOLDER_PATH + "/" + solutionName + "/" + CEConstants.PAGES_FOLDER_NAME + "/" + pageContainmentName;
		return new Page(Factory.Document.fetchInstance(designOS.getFetchlessCEObject(), path, null));
	}

	/** Records the reference name the page is deployed under (saved only when it changed). */
	public void update(String referenceName)
	{
		// A null name leaves the page untouched. A stored null counts as different, so stored null
		// with new "P1" saves.
		if (referenceName != null && !referenceName.equals(document.getProperties().getStringValue(CEConstants.REFERENCE_NAME_PROPERTY_NAME)))
		{
			document.getProperties().putValue(CEConstants.REFERENCE_NAME_PROPERTY_NAME, referenceName);
			// REFRESH reloads the document's properties after the save, so later reads see the
			// stored values.
			document.save(RefreshMode.REFRESH);
		}
	}
}
