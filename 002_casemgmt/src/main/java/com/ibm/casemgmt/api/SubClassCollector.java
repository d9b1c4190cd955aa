/*
 * Collects the Ids of every class below a named class by a depth-first walk of the immediate
 * subclass descriptions, adding each Id before those of its own subclasses. For A with subclasses
 * B (which has child C) and D, the list is B, C, D.
 */
package com.ibm.casemgmt.api;

import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.meta.ClassDescription;
import com.filenet.api.util.Id;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Ids of all classes below a class, at any depth (the class itself not included).
 */
class SubClassCollector
{
	private final List<Id> ids = new ArrayList<Id>();

	static SubClassCollector fetchSubClasses(ObjectStore os, String classSymName)
	{
		SubClassCollector collector = new SubClassCollector();
		collector.collect(Factory.ClassDescription.fetchInstance(os, classSymName, null));
		return collector;
	}

	private void collect(ClassDescription cd)
	{
		for (Iterator<?> it = cd.get_ImmediateSubclassDescriptions().iterator(); it.hasNext();)
		{
			ClassDescription sub = (ClassDescription) it.next();
			ids.add(sub.get_Id());
			// Recursion goes as deep as the class tree does.
			collect(sub);
		}
	}

	List<Id> getIds()
	{
		return ids;
	}
}
