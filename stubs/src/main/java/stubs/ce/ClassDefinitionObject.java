// Stand-in engine behind the content engine's API: com.filenet.api.admin.ClassDefinition, made from the class
// definitions of the object store, with a property definition per property (defaults as PropertyDefault<Kind>).
package stubs.ce;

import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.PropertyDefinition;
import com.filenet.api.collection.PropertyDefinitionList;
import com.filenet.api.constants.TypeID;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.util.UserContext;

import java.util.Map;

public class ClassDefinitionObject extends CeObject
{
	private static final TypeID[] TYPES = { TypeID.BOOLEAN, TypeID.DATE, TypeID.DOUBLE, TypeID.GUID, TypeID.LONG, TypeID.OBJECT, TypeID.STRING, TypeID.BINARY };
	private static final String[] KINDS = { "Boolean", "DateTime", "Float64", "Id", "Integer32", "Object", "String", "Binary" };

	private PropertyDefinitionList definitions;

	public static ClassDefinition of(CeStore store, String className)
	{
		ClassDef def = store.classDef(className);
		ClassDefinition definition = create(ClassDefinition.class, store.domain, store, "ClassDefinition", def.id);
		CeObject handler = handler(definition);
		handler.values.put("SymbolicName", def.name);
		handler.values.put("DisplayName", def.displayName);
		return definition;
	}

	/** The rights the thread's user has on the class: the masks granted to the user and to the groups it is in. */
	public Integer getAccessAllowed()
	{
		ClassDef def = store.classDef((String) values.get("SymbolicName"));
		if (def.permissions.isEmpty())
			return ~0;
		Record user = principal(UserContext.currentUserName());
		int mask = 0;
		for (Map.Entry<String, Integer> each : def.permissions.entrySet())
			if (user != null && holds(each.getKey(), user, 0))
				mask |= each.getValue();
		return mask;
	}

	/** Tells whether a grantee (user or group) is the given user or a group the user is in, directly or through groups. */
	private boolean holds(String grantee, Record user, int depth)
	{
		Record principal = principal(grantee);
		if (principal == null)
			return false;
		if (!"Group".equals(principal.className))
			return principal.id.equals(user.id);
		for (Object name : list(principal.values.get("Users")))
			if (holds((String) name, user, depth + 1))
				return true;
		for (Object name : list(principal.values.get("Groups")))
			if (depth < 16 && holds((String) name, user, depth + 1))
				return true;
		return false;
	}

	private Record principal(String name)
	{
		try
		{
			return name == null ? null : domain.principal(name);
		}
		catch (EngineRuntimeException e)
		{
			return null;
		}
	}

	/** The property definitions as handed out; the same list each time, so that save() finds changed defaults. */
	public PropertyDefinitionList get_PropertyDefinitions()
	{
		if (definitions != null)
			return definitions;
		definitions = CeList.create(PropertyDefinitionList.class);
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

	/** Saves the changed defaults (PropertyDefault<Kind>) of the property definitions; an object-valued one by the object's id. */
	public void save(com.filenet.api.constants.RefreshMode mode)
	{
		java.util.Map<String, ClassDef.PropDef> props = store.properties((String) values.get("SymbolicName"));
		for (Object pd : definitions == null ? java.util.List.of() : list(definitions))
		{
			CeObject handler = handler(pd);
			for (String name : handler.dirty)
			{
				Object value = handler.values.get(name);
				if (name.startsWith("PropertyDefault"))
					props.get((String) handler.values.get("SymbolicName")).defaultValue = isObject(value) ? handler(value).id.toString() : value;
			}
			handler.dirty.clear();
		}
	}
}
