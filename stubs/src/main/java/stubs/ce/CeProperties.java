// Stand-in engine behind the content engine's API (com.filenet.api.*): the property collection of an object.
package stubs.ce;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import com.filenet.api.collection.StringList;
import com.filenet.api.property.Properties;
import com.filenet.api.property.Property;
import com.filenet.api.util.Id;

public class CeProperties implements Properties
{
	private final CeObject object;

	CeProperties(CeObject object)
	{
		this.object = object;
	}

	public Property get(String name)
	{
		object.get(name);
		return new CeProperty(object, name);
	}

	public boolean isPropertyPresent(String name)
	{
		return object.has(name);
	}

	public Iterator<Property> iterator()
	{
		List<Property> all = new ArrayList<>();
		for (String name : object.values.keySet())
			if (object.selected == null || object.selected.stream().anyMatch(name::equalsIgnoreCase))
				all.add(new CeProperty(object, name));
		return all.iterator();
	}

	public void putValue(String name, Object value)
	{
		object.put(name, value);
	}

	public void putObjectValue(String name, Object value)
	{
		object.put(name, value);
	}

	public Object getObjectValue(String name)
	{
		return object.get(name);
	}

	public String getStringValue(String name)
	{
		return (String) Values.convert(object.get(name), String.class);
	}

	public Integer getInteger32Value(String name)
	{
		return (Integer) Values.convert(object.get(name), Integer.class);
	}

	public Double getFloat64Value(String name)
	{
		return (Double) Values.convert(object.get(name), Double.class);
	}

	public Boolean getBooleanValue(String name)
	{
		return (Boolean) Values.convert(object.get(name), Boolean.class);
	}

	public Date getDateTimeValue(String name)
	{
		return (Date) object.get(name);
	}

	public Id getIdValue(String name)
	{
		return (Id) Values.convert(object.get(name), Id.class);
	}

	public byte[] getBinaryValue(String name)
	{
		return (byte[]) object.get(name);
	}

	public StringList getStringListValue(String name)
	{
		return (StringList) Values.convert(object.get(name), StringList.class);
	}
}
