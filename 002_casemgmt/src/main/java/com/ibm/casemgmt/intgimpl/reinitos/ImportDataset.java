package com.ibm.casemgmt.intgimpl.reinitos;

import java.util.Iterator;

import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;

/**
 * Imports the deployment data set kept in the DeployDataset document into the re-created target object store. A
 * document without data files fails with A0142E, which the re-initialization accepts as "no data set".
 */
public class ImportDataset
{
	private boolean dataSetPresent;

	public void importDataset(ObjectStoreReference designOS, Document dataSetDoc, Document statusDoc)
	{
		Iterator<?> it = dataSetDoc.get_ContentElements().iterator();
		dataSetPresent = it.hasNext();
		if (!dataSetPresent)
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0142E.NO_FDM_DATAFILES");
		// the data set files' format is not known from the callers here: an import of its content is not made
		throw new UnsupportedOperationException("importing data set file " + ((ContentTransfer) it.next()).get_RetrievalName() + " is not supported");
	}

	public boolean isDataSetPresent()
	{
		return dataSetPresent;
	}
}
