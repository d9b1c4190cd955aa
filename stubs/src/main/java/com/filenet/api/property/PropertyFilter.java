// Stand-in for the content engine's com.filenet.api.property.PropertyFilter (outside code that cannot be had here).
// The stand-in always fetches every property, so a filter only records what it names.
package com.filenet.api.property;

import java.util.ArrayList;
import java.util.List;

import com.filenet.api.constants.FilteredPropertyType;

public class PropertyFilter
{
	private final List<String> names = new ArrayList<>();

	public void addIncludeProperty(FilterElement element)
	{
		names.add(element.getValue());
	}

	/**
	 * Only value is used; the content engine also applies the recursion, size and paging limits.
	 */
	public void addIncludeProperty(int maxRecursion, Long maxSize, Boolean levelDependents, String value, Integer pageSize)
	{
		names.add(value);
	}

	public void addIncludeType(int maxRecursion, Long maxSize, Boolean levelDependents, FilteredPropertyType type, Integer pageSize)
	{
		names.add(String.valueOf(type));
	}

	public String toString()
	{
		return String.join(" ", names);
	}
}
