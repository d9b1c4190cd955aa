// Stand-in engine behind the content engine's API: com.filenet.api.admin.PropertyTemplate (and its typed kinds), an
// object of the store (classes PropertyTemplate<Kind> of the seed) from which class property definitions are made.
package stubs.ce;

import com.filenet.api.admin.PropertyDefinition;
import com.filenet.api.admin.PropertyTemplateBoolean;
import com.filenet.api.admin.PropertyTemplateDateTime;
import com.filenet.api.admin.PropertyTemplateFloat64;
import com.filenet.api.admin.PropertyTemplateId;
import com.filenet.api.admin.PropertyTemplateInteger32;
import com.filenet.api.admin.PropertyTemplateString;
import com.filenet.api.constants.Cardinality;
import com.filenet.api.constants.TypeID;

import java.util.Map;

public class PropertyTemplateObject extends CeObject
{
	private static final Map<Class<?>, TypeID> TYPES = Map.of(PropertyTemplateString.class, TypeID.STRING, PropertyTemplateBoolean.class, TypeID.BOOLEAN,
		PropertyTemplateInteger32.class, TypeID.LONG, PropertyTemplateDateTime.class, TypeID.DATE, PropertyTemplateFloat64.class, TypeID.DOUBLE,
		PropertyTemplateId.class, TypeID.GUID);

	/** A new, unsaved template of the kind (its class is named as the kind's interface), with the given id or a new one. */
	public static <T> T create(CeStore store, Class<T> kind, com.filenet.api.util.Id id)
	{
		T template = store.create(kind, kind.getSimpleName());
		if (id != null)
			withId(template, id);
		handler(template).put("DataType", TYPES.get(kind));
		handler(template).put("Cardinality", Cardinality.SINGLE);
		return template;
	}

	/** A property definition for a class, with the template's name, type and cardinality. */
	public PropertyDefinition createClassProperty()
	{
		TypeID type = (TypeID) values.get("DataType");
		PropertyDefinition pd = ClassDefinitionObject.newDefinition(domain, store, (String) values.get("SymbolicName"), type, (Cardinality) values.get("Cardinality"));
		CeObject handler = handler(pd);
		handler.values.put("PropertyTemplate", proxy);
		handler.values.put("IsSystemOwned", Boolean.FALSE);
		return pd;
	}
}
