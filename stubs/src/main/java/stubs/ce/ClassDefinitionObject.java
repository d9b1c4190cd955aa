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
		handler.values.putAll(def.values);
		return definition;
	}

	/** The rights the thread's user has on the class: the masks granted to the user and to the groups it is in. */
	public Integer getAccessAllowed()
	{
		ClassDef def = store.classDef((String) values.get("SymbolicName"));
		if (def.permissions.isEmpty())
			return ~0;
		String user = UserContext.currentUserName();
		int mask = 0;
		for (Map.Entry<String, Integer> each : def.permissions.entrySet())
			if (Gcd.holds(domain, each.getKey(), user))
				mask |= each.getValue();
		return mask;
	}

	/** Set on a class made by createSubclass until it is saved: the superclass's name. */
	private String newSuperName;

	/** A new, unsaved subclass (saving it adds the class to the store), with the given id or a new one. */
	public ClassDefinition createSubclass(com.filenet.api.util.Id classId)
	{
		ClassDefinition sub = create(ClassDefinition.class, domain, store, "ClassDefinition", classId != null ? classId : com.filenet.api.util.Id.createId());
		((ClassDefinitionObject) handler(sub)).newSuperName = (String) values.get("SymbolicName");
		return sub;
	}

	public ClassDefinition get_SuperclassDefinition()
	{
		String superName = newSuperName != null ? newSuperName : store.classDef((String) values.get("SymbolicName")).superName;
		return superName == null ? null : of(store, superName);
	}

	/** The class's audit definitions (none: null). */
	public com.filenet.api.collection.AuditDefinitionList get_AuditDefinitions()
	{
		return (com.filenet.api.collection.AuditDefinitionList) Values.convert(values.get("AuditDefinitions"), com.filenet.api.collection.AuditDefinitionList.class);
	}

	/** Whether nothing was changed since the class was fetched (a new class never is). */
	public boolean isCurrent()
	{
		if (newSuperName != null || !dirty.isEmpty())
			return false;
		Map<String, ClassDef.PropDef> props = store.properties((String) values.get("SymbolicName"));
		for (Object pd : definitions == null ? java.util.List.of() : list(definitions))
			if (!handler(pd).dirty.isEmpty() || !props.containsKey((String) handler(pd).values.get("SymbolicName")))
				return false;
		return true;
	}

	/** The kind of a data type as in the names PropertyDefault<Kind> and PropertyDefinition<Kind>. */
	private static String kind(TypeID type)
	{
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i] == type)
				return KINDS[i];
		return "String";
	}

	/** A property definition object of the data type's kind. */
	static PropertyDefinition newDefinition(CeDomain domain, CeStore store, String name, TypeID type, com.filenet.api.constants.Cardinality cardinality)
	{
		Class<? extends PropertyDefinition> api;
		try
		{
			api = Class.forName("com.filenet.api.admin.PropertyDefinition" + kind(type)).asSubclass(PropertyDefinition.class);
		}
		catch (ClassNotFoundException e)
		{
			api = PropertyDefinition.class;
		}
		PropertyDefinition pd = create(api, domain, store, "PropertyDefinition", null);
		CeObject handler = handler(pd);
		handler.values.put("SymbolicName", name);
		handler.values.put("DataType", type);
		handler.values.put("Cardinality", cardinality);
		handler.values.put("IsValueRequired", Boolean.FALSE);
		return pd;
	}

	/** The property definitions as handed out (a new class: its superclass's); the same list each time, so that save() finds changes. */
	public PropertyDefinitionList get_PropertyDefinitions()
	{
		if (definitions != null)
			return definitions;
		definitions = CeList.create(PropertyDefinitionList.class);
		for (ClassDef.PropDef def : store.properties(newSuperName != null ? newSuperName : (String) values.get("SymbolicName")).values())
		{
			PropertyDefinition pd = newDefinition(domain, store, def.name, def.dataType, def.cardinality);
			CeObject handler = handler(pd);
			handler.values.put("IsSystemOwned", def.systemOwned);
			handler.values.put("IsValueRequired", def.valueRequired);
			handler.values.put("PropertyDefault" + kind(def.dataType), ClassDescriptionObject.defaultObject(store, def));
			handler.values.put("PrimaryId", def.id);
			handler.values.put("ColumnId", def.columnId);
			handler.values.put("TableDefinition", TableDefinitionObject.of(store, (String) values.get("SymbolicName")));
			list(definitions).add(pd);
		}
		return definitions;
	}

	/**
	 * Saves the class: a new one is added to the store; display names, descriptions and hidden flag are kept; property
	 * definitions added to the list become properties of the class; changed defaults and required flags of inherited
	 * ones are kept for this class (and its subclasses) only.
	 */
	public void save(com.filenet.api.constants.RefreshMode mode)
	{
		// The refresh mode is ignored, so RefreshMode.REFRESH reloads nothing and the object keeps
		// its local values, unlike the engine, which refreshes the saved object's properties.
		String name = (String) values.get("SymbolicName");
		if (newSuperName != null)
		{
			if (name == null || store.classes.containsKey(name))
				throw new EngineRuntimeException(com.filenet.api.exception.ExceptionCode.E_NOT_UNIQUE, name);
			store.classes.put(name, new ClassDef(name, newSuperName, id));
		}
		ClassDef def = store.classDef(name);
		Object displayNames = values.get("DisplayNames");
		if (displayNames != null && !list(displayNames).isEmpty())
			def.displayName = ((com.filenet.api.admin.LocalizedString) list(displayNames).get(0)).get_LocalizedText();
		for (String each : new String[] { "DisplayNames", "DescriptiveTexts", "IsHidden", "AuditDefinitions" })
			if (dirty.contains(each))
				def.values.put(each, values.get(each));
		Map<String, ClassDef.PropDef> props = store.properties(name);
		for (Object pd : definitions == null ? java.util.List.of() : list(definitions))
		{
			CeObject handler = handler(pd);
			String propName = (String) handler.values.get("SymbolicName");
			ClassDef.PropDef inherited = props.get(propName);
			if (inherited != null && handler.dirty.isEmpty() && newSuperName == null)
				continue;
			ClassDef.PropDef own = def.properties.get(propName);
			if (own == null)
			{
				TypeID type = (TypeID) handler.values.get("DataType");
				own = new ClassDef.PropDef(propName, type, (com.filenet.api.constants.Cardinality) handler.values.get("Cardinality"));
				if (inherited != null)
				{
					own.maximumLength = inherited.maximumLength;
					own.systemOwned = inherited.systemOwned;
					own.systemGenerated = inherited.systemGenerated;
					own.requiredClass = inherited.requiredClass;
					own.defaultValue = inherited.defaultValue;
					own.hidden = inherited.hidden;
				}
				def.properties.put(propName, own);
			}
			own.valueRequired = Boolean.TRUE.equals(handler.values.get("IsValueRequired"));
			Object value = handler.values.get("PropertyDefault" + kind(own.dataType));
			own.defaultValue = isObject(value) ? handler(value).id.toString() : value;
			handler.dirty.clear();
		}
		newSuperName = null;
		dirty.clear();
	}
}
