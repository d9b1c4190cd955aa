package com.ibm.casemgmt.intgimpl;

import com.filenet.api.collection.PropertyDescriptionList;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.meta.PropertyDescription;
import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;

import java.util.Iterator;

/**
 * Look-ups of content engine objects that must exist.
 */
public final class CEObject
{
	private CEObject() {}

	/** The folder at the path; a missing one fails with A0087E in category NOT_FOUND. */
	public static Folder findExistingFolder(ObjectStoreReference objStoreRef, String path)
	{
		try
		{
			return Factory.Folder.fetchInstance(objStoreRef.getFetchlessCEObject(), path, null);
		}
		catch (EngineRuntimeException e)
		{
			if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND)
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, ErrorCategory.NOT_FOUND, new Object[] { path });
			throw e;
		}
	}

	/** The description with the symbolic name (in any letter case); a missing one fails with A0087E. */
	public static PropertyDescription findRequiredPropertyDescription(PropertyDescriptionList pdList, String symbolicName)
	{
		Iterator<?> it = pdList.iterator();
		while (it.hasNext())
		{
			PropertyDescription pd = (PropertyDescription) it.next();
			if (symbolicName.equalsIgnoreCase(pd.get_SymbolicName()))
				return pd;
		}
		throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", ErrorCategory.NOT_FOUND, new Object[] { symbolicName });
	}
}
