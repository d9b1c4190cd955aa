// Stand-in engine behind the content engine's API (com.filenet.api.*): a class of an object store with its
// property definitions.
package stubs.ce;

import java.util.LinkedHashMap;
import java.util.Map;

import com.filenet.api.constants.Cardinality;
import com.filenet.api.constants.TypeID;
import com.filenet.api.util.Id;

public class ClassDef
{
	public final String name;
	public final String superName;
	public final Id id;
	public String displayName;
	public final Map<String, PropDef> properties = new LinkedHashMap<>();
	/** Rights granted on the class (access masks by user or group name); none listed: every right to everybody. */
	public final Map<String, Integer> permissions = new LinkedHashMap<>();
	/** Further metadata kept as set through the API (DisplayNames, DescriptiveTexts, IsHidden). */
	public final Map<String, Object> values = new LinkedHashMap<>();

	public ClassDef(String name, String superName, Id id)
	{
		this.name = name;
		this.superName = superName;
		this.id = id;
		this.displayName = name;
	}

	public static class PropDef
	{
		public final String name;
		public final TypeID dataType;
		public final Cardinality cardinality;
		public String displayName;
		public Integer maximumLength;
		public boolean hidden;
		public boolean systemOwned;
		public boolean systemGenerated;
		public String requiredClass;
		public Object defaultValue;
		public boolean valueRequired;
		/** Whether the property's column has an index of its own. */
		public boolean singleIndexed;
		/** The property's id (PrimaryId) and its column's id. */
		public Id id = Id.createId();
		public final Id columnId = Id.createId();

		public PropDef(String name, TypeID dataType, Cardinality cardinality)
		{
			this.name = name;
			this.dataType = dataType;
			this.cardinality = cardinality;
			this.displayName = name;
		}
	}
}
