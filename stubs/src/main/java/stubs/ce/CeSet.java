// Stand-in engine behind the content engine's API (com.filenet.api.*): the engine's set types (FolderSet,
// IndependentObjectSet, ...), read through iterator(), isEmpty() and pageIterator().
package stubs.ce;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.filenet.api.collection.PageIterator;

public final class CeSet
{
	private CeSet()
	{
	}

	@SuppressWarnings("unchecked")
	public static <T> T create(Class<T> setType, Collection<?> members, Integer pageSize)
	{
		List<Object> items = new ArrayList<>(members);
		return (T) Proxy.newProxyInstance(CeSet.class.getClassLoader(), new Class<?>[] { setType }, (self, method, args) -> {
			switch (method.getName())
			{
			case "iterator":
				return items.iterator();
			case "isEmpty":
				return items.isEmpty();
			case "pageIterator":
				return pages(items, pageSize == null || pageSize <= 0 ? 50 : pageSize);
			case "hashCode":
				return System.identityHashCode(self);
			case "equals":
				return self == args[0];
			case "toString":
				return setType.getSimpleName() + items;
			default:
				throw new UnsupportedOperationException("content engine stand-in has no " + setType.getSimpleName() + "." + method.getName());
			}
		});
	}

	private static PageIterator pages(List<Object> items, int pageSize)
	{
		return new PageIterator()
		{
			private int start = -pageSize;

			public boolean nextPage()
			{
				if (start + pageSize >= items.size())
					return false;
				start += pageSize;
				return true;
			}

			public Object[] getCurrentPage()
			{
				return items.subList(Math.max(start, 0), Math.min(start + pageSize, items.size())).toArray();
			}

			public int getElementCount()
			{
				return getCurrentPage().length;
			}

			public Integer getTotalCount()
			{
				return items.size();
			}
		};
	}
}
