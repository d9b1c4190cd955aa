// Stand-in engine behind the content engine's API: com.filenet.api.meta.ClassDescription, described from the
// class definitions of the object store.
package stubs.ce;

import com.filenet.api.collection.PropertyDescriptionList;
import com.filenet.api.constants.TypeID;
import com.filenet.api.meta.PropertyDescription;
import com.filenet.api.meta.PropertyDescriptionObject;
import com.filenet.api.meta.PropertyDescriptionString;

public class ClassDescriptionObject extends CeObject
{
	public PropertyDescriptionList get_PropertyDescriptions()
	{
		PropertyDescriptionList descriptions = CeList.create(PropertyDescriptionList.class);
		for (ClassDef.PropDef def : store.properties((String) values.get("SymbolicName")).values())
			list(descriptions).add(describe(def));
		return descriptions;
	}

	private PropertyDescription describe(ClassDef.PropDef def)
	{
		// Only Object and String properties get a typed description here, and every other data
		// type gets a plain PropertyDescription. The engine hands out the typed one for each kind
		// (PropertyDescriptionBoolean, PropertyDescriptionInteger32 and so on), so a cast that
		// works against the engine fails here.
		Class<?> api = def.dataType == TypeID.OBJECT ? PropertyDescriptionObject.class : def.dataType == TypeID.STRING ? PropertyDescriptionString.class : PropertyDescription.class;
		PropertyDescription description = (PropertyDescription) create(api, domain, store, "PropertyDescription", null);
		CeObject handler = handler(description);
		handler.values.put("SymbolicName", def.name);
		handler.values.put("Name", def.displayName);
		handler.values.put("DisplayName", def.displayName);
		handler.values.put("DataType", def.dataType);
		handler.values.put("Cardinality", def.cardinality);
		handler.values.put("IsHidden", def.hidden);
		handler.values.put("IsSystemOwned", def.systemOwned);
		handler.values.put("IsSystemGenerated", def.systemGenerated);
		handler.values.put("MaximumLengthString", def.maximumLength);
		handler.values.put("RequiredClass", def.requiredClass);
		handler.values.put("PropertyDefaultObject", defaultObject(store, def));
		return description;
	}

	/** An object-valued default, given in the seed as an id or a path, as the object it names. */
	static Object defaultObject(CeStore store, ClassDef.PropDef def)
	{
		if (def.dataType != TypeID.OBJECT || !(def.defaultValue instanceof String))
			return def.defaultValue;
		String text = (String) def.defaultValue;
		return (text.startsWith("/") ? store.byPath(text) : store.record(new com.filenet.api.util.Id(text))).object();
	}

	public Boolean describedIsOfClass(String name)
	{
		return store.isOfClass((String) values.get("SymbolicName"), name);
	}

	/** The classes whose superclass is this one. */
	public com.filenet.api.collection.ClassDescriptionSet get_ImmediateSubclassDescriptions()
	{
		java.util.List<Object> found = new java.util.ArrayList<>();
		for (ClassDef each : store.classes.values())
			if (each.superName != null && each.superName.equalsIgnoreCase((String) values.get("SymbolicName")))
				found.add(store.classDescription(each.name));
		return CeSet.create(com.filenet.api.collection.ClassDescriptionSet.class, found, null);
	}

}
