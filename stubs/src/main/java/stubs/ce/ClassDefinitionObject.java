// Stand-in engine behind the content engine's API: com.filenet.api.admin.ClassDefinition, made from the class
// definitions of the object store, with a property definition per property (defaults as PropertyDefault<Kind>).
package stubs.ce;

import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.PropertyDefinition;
import com.filenet.api.collection.PropertyDefinitionList;
import com.filenet.api.constants.TypeID;

public class ClassDefinitionObject extends CeObject
{
	private static final TypeID[] TYPES = { TypeID.BOOLEAN, TypeID.DATE, TypeID.DOUBLE, TypeID.GUID, TypeID.LONG, TypeID.OBJECT, TypeID.STRING, TypeID.BINARY };
	private static final String[] KINDS = { "Boolean", "DateTime", "Float64", "Id", "Integer32", "Object", "String", "Binary" };

	public static ClassDefinition of(CeStore store, String className)
	{
		ClassDef def = store.classDef(className);
		ClassDefinition definition = create(ClassDefinition.class, store.domain, store, "ClassDefinition", def.id);
		CeObject handler = handler(definition);
		handler.values.put("SymbolicName", def.name);
		handler.values.put("DisplayName", def.displayName);
		return definition;
	}

	public PropertyDefinitionList get_PropertyDefinitions()
	{
		PropertyDefinitionList definitions = CeList.create(PropertyDefinitionList.class);
		for (ClassDef.PropDef def : store.properties((String) values.get("SymbolicName")).values())
		{
			PropertyDefinition pd = create(PropertyDefinition.class, domain, store, "PropertyDefinition", null);
			CeObject handler = handler(pd);
			handler.values.put("SymbolicName", def.name);
			handler.values.put("DataType", def.dataType);
			handler.values.put("Cardinality", def.cardinality);
			for (int i = 0; i < TYPES.length; i++)
				if (TYPES[i] == def.dataType)
					handler.values.put("PropertyDefault" + KINDS[i], ClassDescriptionObject.defaultObject(store, def));
			list(definitions).add(pd);
		}
		return definitions;
	}
}
