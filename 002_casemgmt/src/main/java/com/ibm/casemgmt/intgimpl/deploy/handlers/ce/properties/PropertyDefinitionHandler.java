/*
 * Base of the typed property handlers. Each one pairs a solution definition property with its
 * template handler, checks that their types match, and then adds or updates the property
 * definition on a class definition that the caller saves. Subclasses supply getKind, which names
 * the typed default property, and convertDefaultValue, which turns the first CMIS default into the
 * engine's value type.
 */
package com.ibm.casemgmt.intgimpl.deploy.handlers.ce.properties;

import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.PropertyDefinition;
import com.filenet.api.collection.PropertyDefinitionList;
import com.ibm.casemgmt.intgimpl.deploy.handlers.ContinuableStepException;
import com.ibm.casemgmt.intgimpl.deploy.handlers.DeploymentContinuationLevel;

import java.util.Iterator;
import java.util.List;

import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyBooleanDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDateTimeDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDecimalDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyIdDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyIntegerDefinitionType;
import org.oasis_open.docs.ns.cmis.core._200908.CmisPropertyStringDefinitionType;

/**
 * Deploys a property of a class (case, task or document type): the class gets a property
 * definition made from the property's template, with the required flag and default value of the
 * solution definition.
 */
public abstract class PropertyDefinitionHandler
{
	/**
	 * Supplies both the template the property definition is created from and the CMIS definition
	 * its type is checked against.
	 */
	private final PropertyTemplateHandler propTemplHandler;
	/**
	 * Supplies the symbolic name, required flag and default values.
	 */
	private final CmisPropertyDefinitionType cmisPropDef;

	protected PropertyDefinitionHandler(PropertyTemplateHandler propTemplHandler, CmisPropertyDefinitionType cmisPropDef)
	{
		this.propTemplHandler = propTemplHandler;
		this.cmisPropDef = cmisPropDef;
	}

	/** The kind of the engine's typed names (PropertyDefault<Kind>). */
	protected abstract String getKind();

	/** The default value as the engine keeps it, or null. */
	protected abstract Object convertDefaultValue(Object sdfValue);

	/** The property and its template must be of one type (A0048E). */
	public void preProcessSDFPropertyDefinition()
	{
		// Compares the CMIS property types; a mismatch fails only this property, at NEXT_PROPERTY
		// level.
		if (propTemplHandler.getCmisPropertyDefinition().getPropertyType() != cmisPropDef.getPropertyType())
			throw ContinuableStepException.createContinuableStepException(DeploymentContinuationLevel.NEXT_PROPERTY, "A0048E.INVALID_PROPERTY_TEMPLATE_TYPE",
				cmisPropDef.getLocalName());
	}

	/** Adds the property definition to the class (unless it has it) and sets its required flag and default. */
	@SuppressWarnings("unchecked")
	public void deployToObjectStore(ClassDefinition classDef)
	{
		PropertyDefinitionList pdList = classDef.get_PropertyDefinitions();
		PropertyDefinition pd = null;
		// Stops at the first definition whose symbolic name matches in any letter case.
		for (Iterator<?> it = pdList.iterator(); it.hasNext() && pd == null;)
		{
			PropertyDefinition each = (PropertyDefinition) it.next();
			if (each.get_SymbolicName().equalsIgnoreCase(cmisPropDef.getLocalName()))
				pd = each;
		}
		if (pd == null)
		{
			// A property the class does not have is created from the template and appended to the
			// class's list.
			pd = propTemplHandler.getPropertyTemplate().createClassProperty();
			pdList.add(pd);
		}
		// The flag is written only when it differs from the current value.
		if (!Boolean.valueOf(cmisPropDef.isRequired()).equals(pd.get_IsValueRequired()))
			pd.set_IsValueRequired(cmisPropDef.isRequired());
		Object value = firstDefaultValue(cmisPropDef);
		// The property name is built from the kind, so "Integer32" writes
		// PropertyDefaultInteger32; with no default, an existing default is left as it is.
		if (value != null)
			pd.getProperties().putValue("PropertyDefault" + getKind(), convertDefaultValue(value));
	}

	/** The first default value a CMIS property definition gives, or null. */
	static Object firstDefaultValue(CmisPropertyDefinitionType def)
	{
		List<?> values = null;
		// Each CMIS type keeps its defaults in its own typed field, so every type is tested in
		// turn; a type not listed here gives null.
		if (def instanceof CmisPropertyStringDefinitionType && ((CmisPropertyStringDefinitionType) def).getDefaultValue() != null)
			values = ((CmisPropertyStringDefinitionType) def).getDefaultValue().getValue();
		else if (def instanceof CmisPropertyBooleanDefinitionType && ((CmisPropertyBooleanDefinitionType) def).getDefaultValue() != null)
			values = ((CmisPropertyBooleanDefinitionType) def).getDefaultValue().getValue();
		else if (def instanceof CmisPropertyIntegerDefinitionType && ((CmisPropertyIntegerDefinitionType) def).getDefaultValue() != null)
			values = ((CmisPropertyIntegerDefinitionType) def).getDefaultValue().getValue();
		else if (def instanceof CmisPropertyDateTimeDefinitionType && ((CmisPropertyDateTimeDefinitionType) def).getDefaultValue() != null)
			values = ((CmisPropertyDateTimeDefinitionType) def).getDefaultValue().getValue();
		else if (def instanceof CmisPropertyDecimalDefinitionType && ((CmisPropertyDecimalDefinitionType) def).getDefaultValue() != null)
			values = ((CmisPropertyDecimalDefinitionType) def).getDefaultValue().getValue();
		else if (def instanceof CmisPropertyIdDefinitionType && ((CmisPropertyIdDefinitionType) def).getDefaultValue() != null)
			values = ((CmisPropertyIdDefinitionType) def).getDefaultValue().getValue();
		// Only the first value is used, so a list such as [5, 7] gives 5; an empty list gives
		// null.
		return values == null || values.isEmpty() ? null : values.get(0);
	}
}
