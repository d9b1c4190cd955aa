// Stand-in engine behind the content engine's API (com.filenet.api.*): one property of an object.
package stubs.ce;

import java.util.Date;

import com.filenet.api.core.EngineObject;
import com.filenet.api.property.PropertyEngineObject;
import com.filenet.api.util.Id;

public class CeProperty implements PropertyEngineObject
{
	private final CeObject object;
	private final String name;

	CeProperty(CeObject object, String name)
	{
		this.object = object;
		this.name = name;
	}

	private Object value(Class<?> type)
	{
		return Values.convert(object.get(name), type);
	}

	public String getPropertyName()
	{
		return name;
	}

	public Object getObjectValue()
	{
		return object.get(name);
	}

	public void setObjectValue(Object value)
	{
		object.put(name, value);
	}

	public String getStringValue()
	{
		return (String) value(String.class);
	}

	public Integer getInteger32Value()
	{
		return (Integer) value(Integer.class);
	}

	public Double getFloat64Value()
	{
		return (Double) value(Double.class);
	}

	public Date getDateTimeValue()
	{
		return (Date) value(Date.class);
	}

	public Id getIdValue()
	{
		return (Id) value(Id.class);
	}

	public EngineObject getEngineObjectValue()
	{
		return (EngineObject) value(EngineObject.class);
	}

	/** The reference an object-valued property holds (null when unset). */
	public com.filenet.api.core.ObjectReference getObjectReference()
	{
		Object target = object.values.get(name);
		return CeObject.isObject(target) ? CeObject.handler(target).getObjectReference() : null;
	}
}
