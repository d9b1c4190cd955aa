/*
 * Base of the content engine handlers, with lifecycle hooks that are called in order:
 * preProcessSDF or preProcessSDFCaseType to check the solution definition, deployToObjectStore to
 * queue objects in a batch, and processBatchItem after the batch has run. The hooks are empty by
 * default. The protected helpers look up classes and property definitions in the target object
 * store and normalize the solution definition's values.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.ce;

import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.LocalizedString;
import com.filenet.api.admin.PropertyDefinition;
import com.filenet.api.collection.PropertyDefinitionList;
import com.filenet.api.core.Factory;
import com.filenet.api.core.UpdatingBatch;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentHandlerContext;

import java.util.Iterator;

/**
 * A handler that deploys content engine objects (classes, subscriptions) into the target object
 * store, with the look-ups they share.
 */
public abstract class CEDeploymentHandler
{
	protected final DeploymentHandlerContext handlerCtx;

	protected CEDeploymentHandler(DeploymentHandlerContext handlerCtx)
	{
		this.handlerCtx = handlerCtx;
	}

	/**
	 * Empty hooks; subclasses override the ones their phase needs.
	 */
	public void preProcessSDF()
	{
	}

	public void preProcessSDFCaseType()
	{
	}

	public abstract void deployToObjectStore(UpdatingBatch ub);

	public void processBatchItem()
	{
	}

	/** The class of the target object store with the symbolic name, or null when there is none. */
	protected ClassDefinition fetchOptionalClassDefinition(String symName, PropertyFilter pf)
	{
		try
		{
			// A null filter fetches the class with the engine's default properties.
			return Factory.ClassDefinition.fetchInstance(handlerCtx.getTargetObjectStore().getFetchlessCEObject(), symName, pf);
		}
		catch (EngineRuntimeException e)
		{
			// Only "bad class" and "not found" mean the class is absent; any other engine error is
			// thrown again.
			if (e.getExceptionCode() == ExceptionCode.E_BAD_CLASSID || e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND)
				return null;
			throw e;
		}
	}

	/** A class the target object store must have (A0087E when it has not). */
	protected ClassDefinition findManditoryRootClassDefinition(String symName)
	{
		ClassDefinition cd = fetchOptionalClassDefinition(symName, null);
		if (cd == null)
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR");
		return cd;
	}

	protected PropertyDefinition findRequiredPropertyDefinition(PropertyDefinitionList pdList, String symName)
	{
		PropertyDefinition pd = findOptionalPropertyDefinition(pdList, symName);
		if (pd == null)
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR");
		return pd;
	}

	/** The definition of the property with the symbolic name (in any letter case), or null. */
	protected PropertyDefinition findOptionalPropertyDefinition(PropertyDefinitionList pdList, String symName)
	{
		// Linear scan that returns the first match; "casetitle" finds "CaseTitle".
		for (Iterator<?> it = pdList.iterator(); it.hasNext();)
		{
			PropertyDefinition pd = (PropertyDefinition) it.next();
			if (pd.get_SymbolicName().equalsIgnoreCase(symName))
				return pd;
		}
		return null;
	}

	/** Null for a missing or empty GUID, else the GUID (a malformed one fails as the engine's E_BAD_VALUE). */
	protected String validateGUID(String guid)
	{
		String value = nullOutEmptyString(guid);
		// An empty string counts as missing. A well-formed GUID comes back as the Id's own string
		// form, so a value in another letter case or format is normalized.
		return value == null ? null : new Id(value).toString();
	}

	protected String nullOutEmptyString(String value)
	{
		// Only null and the empty string count as empty; whitespace is kept.
		return value == null || value.length() == 0 ? null : value;
	}

	/** A localized text in the solution's deployment locale. */
	protected LocalizedString buildLocalizedStringEntry(String text)
	{
		LocalizedString ls = Factory.LocalizedString.createInstance();
		ls.set_LocalizedText(text);
		// The locale comes from the solution configuration and not from the running JVM.
		ls.set_LocaleName(handlerCtx.getSolutionConfiguration().getDeploymentLocale());
		return ls;
	}
}
