// Stand-in engine behind the content engine's API (com.filenet.api.*): the engine's list types (StringList,
// IdList, ...) are java.util.Lists; each is a proxy over an ArrayList.
package stubs.ce;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class CeList
{
	private CeList()
	{
	}

	@SuppressWarnings("unchecked")
	public static <T> T create(Class<T> listType)
	{
		List<Object> items = new ArrayList<>();
		return (T) Proxy.newProxyInstance(CeList.class.getClassLoader(), new Class<?>[] { listType }, (self, method, args) -> {
			try
			{
				return method.invoke(items, args);
			}
			catch (InvocationTargetException e)
			{
				throw e.getCause();
			}
		});
	}
}
