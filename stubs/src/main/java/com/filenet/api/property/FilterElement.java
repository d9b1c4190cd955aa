// Stand-in for the content engine's com.filenet.api.property.FilterElement (outside code that cannot be had here).
// The stand-in always fetches every property, so a filter only records what it names.
package com.filenet.api.property;

public class FilterElement
{
	private final String value;

	/**
	 * Only the value is kept in this stub, whereas the content engine's FilterElement also keeps
	 * and returns the other four settings.
	 */
	public FilterElement(Integer maxRecursion, Long maxSize, Boolean levelDependents, String value, Integer pageSize)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
