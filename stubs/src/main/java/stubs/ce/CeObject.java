// Stand-in engine behind the content engine's API (com.filenet.api.*), outside code that cannot be had here.
// Every API object is a java.lang.reflect.Proxy over a CeObject: a call goes to a public method of the same
// name and parameter types on the handler (the class stubs.ce.<ApiName>Object where it exists), else get_X()
// reads and set_X(v) writes property X.
package stubs.ce;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Connection;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.meta.ClassDescription;
import com.filenet.api.property.Properties;
import com.filenet.api.property.Property;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.util.Id;

public class CeObject implements InvocationHandler
{
	private static final Map<Class<?>, Class<? extends CeObject>> HANDLERS = new ConcurrentHashMap<>();
	private static final Map<List<Object>, Method> TARGETS = new ConcurrentHashMap<>();
	private static final Method NONE;
	static
	{
		try
		{
			NONE = Object.class.getMethod("hashCode");
		}
		catch (NoSuchMethodException e)
		{
			throw new IllegalStateException(e);
		}
	}

	protected Class<?> api;
	protected CeDomain domain;
	protected CeStore store;
	protected Record record;
	protected String className;
	protected Id id;
	protected final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	protected final Set<String> dirty = new LinkedHashSet<>();
	protected Integer updateSequenceNumber;
	protected boolean checkSequence = true;
	protected boolean deletePending;
	protected Object proxy;
	/** The properties a query selected (null: all); Properties.iterator() lists only these. */
	List<String> selected;

	/** Makes the API object of the given interface, with the handler class that kind has. */
	public static <T> T create(Class<T> api, CeDomain domain, CeStore store, String className, Id id)
	{
		Class<? extends CeObject> type = HANDLERS.computeIfAbsent(api, CeObject::handlerFor);
		CeObject handler;
		try
		{
			handler = type.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		handler.api = api;
		handler.domain = domain;
		handler.store = store;
		handler.className = className;
		handler.id = id;
		if (id != null)
			handler.values.put("Id", id);
		handler.proxy = Proxy.newProxyInstance(CeObject.class.getClassLoader(), new Class<?>[] { api }, handler);
		return api.cast(handler.proxy);
	}

	/** Makes the API object of a saved record, with a copy of its values. */
	public static <T> T of(Record record, Class<T> api)
	{
		T object = create(api, record.store == null ? null : record.store.domain, record.store, record.className, record.id);
		CeObject handler = handler(object);
		handler.record = record;
		handler.load();
		return object;
	}

	/** Gives a new, unsaved object the id it is to be saved under. */
	public static <T> T withId(T proxy, Id id)
	{
		handler(proxy).id = id;
		handler(proxy).values.put("Id", id);
		return proxy;
	}

	public static CeObject handler(Object proxy)
	{
		if (isObject(proxy))
			return (CeObject) Proxy.getInvocationHandler(proxy);
		throw new IllegalArgumentException("not a content engine object: " + proxy);
	}

	public static CeStore storeOf(Object proxy)
	{
		return handler(proxy).store;
	}

	public static CeDomain domainOf(Object proxy)
	{
		return handler(proxy).domain;
	}

	public static boolean isObject(Object value)
	{
		return value != null && Proxy.isProxyClass(value.getClass()) && Proxy.getInvocationHandler(value) instanceof CeObject;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends CeObject> handlerFor(Class<?> api)
	{
		for (Class<?> type = api; type != null; type = type.getInterfaces().length == 0 ? null : type.getInterfaces()[0])
		{
			try
			{
				return (Class<? extends CeObject>) Class.forName("stubs.ce." + type.getSimpleName() + "Object");
			}
			catch (ClassNotFoundException e)
			{
				// try the super-interface
			}
		}
		return CeObject.class;
	}

	/** Copies the saved values of the record into this object. */
	protected void load()
	{
		synchronized (record)
		{
			values.clear();
			values.putAll(record.values);
			values.put("Id", record.id);
			updateSequenceNumber = record.updateSequenceNumber;
			className = record.className;
			dirty.clear();
		}
	}

	@Override
	public Object invoke(Object self, Method method, Object[] args) throws Throwable
	{
		String name = method.getName();
		int count = args == null ? 0 : args.length;
		if (method.getDeclaringClass() == Object.class)
		{
			if (name.equals("equals"))
				return self == args[0] || (isObject(args[0]) && id != null && id.equals(handler(args[0]).id));
			if (name.equals("hashCode"))
				return id != null ? id.hashCode() : System.identityHashCode(self);
			return api.getSimpleName() + (id != null ? id.toString() : "") + (className != null ? " " + className : "");
		}
		Method target = TARGETS.computeIfAbsent(List.of(getClass(), method), k -> find(getClass(), method));
		try
		{
			if (target != NONE)
				return target.invoke(this, args);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
		if (name.startsWith("get_") && count == 0)
			return Values.convert(get(name.substring(4)), method.getReturnType());
		if (name.startsWith("set_") && count == 1)
		{
			put(name.substring(4), args[0]);
			return null;
		}
		throw new UnsupportedOperationException("content engine stand-in has no " + api.getSimpleName() + "." + name);
	}

	private static Method find(Class<?> type, Method method)
	{
		for (Method candidate : type.getMethods())
		{
			if (candidate.getName().equals(method.getName()) && candidate.getDeclaringClass() != Object.class
					&& java.util.Arrays.equals(candidate.getParameterTypes(), method.getParameterTypes()))
				return candidate;
		}
		return NONE;
	}

	/** Reads a property; one the object does not hold fails as the engine does. */
	public Object get(String name)
	{
		if (!has(name))
			throw new EngineRuntimeException(ExceptionCode.API_PROPERTY_NOT_IN_CACHE, name);
		Object value = values.get(name);
		if (isObject(value))
		{
			CeObject target = handler(value);
			if (target.store != null && target.store.exists(target.id))
				return target.store.record(target.id).object();
		}
		return value;
	}

	/** Tells whether the object holds the property: set, saved, or defined by its class. */
	public boolean has(String name)
	{
		// A property that the class defines but the object has neither set nor loaded counts as
		// held, so get reads it as null, where the real engine throws API_PROPERTY_NOT_IN_CACHE.
		return values.containsKey(name) || (store != null && store.classes.containsKey(className) && store.describes(className, name));
	}

	public void put(String name, Object value)
	{
		values.put(name, Values.normalize(value));
		dirty.add(name);
	}

	// ---- members that many API types share

	public Id get_Id()
	{
		return id;
	}

	public String getClassName()
	{
		return className;
	}

	public Properties getProperties()
	{
		return new CeProperties(this);
	}

	public ObjectStore getObjectStore()
	{
		return store == null ? null : store.objectStore();
	}

	public Connection getConnection()
	{
		return domain.connection();
	}

	public ClassDescription get_ClassDescription()
	{
		return store.classDescription(className);
	}

	public com.filenet.api.core.ObjectReference getObjectReference()
	{
		return create(com.filenet.api.core.ObjectReference.class, domain, store, className, id);
	}

	public Integer getUpdateSequenceNumber()
	{
		return updateSequenceNumber;
	}

	public void setUpdateSequenceNumber(Integer number)
	{
		updateSequenceNumber = number;
		checkSequence = number != null;
	}

	public void save(RefreshMode mode)
	{
		// The refresh mode is never read here, while the real engine uses it to choose whether the
		// object's values are refreshed after the save.
		if (deletePending)
		{
			store.delete(this);
			return;
		}
		store.save(this);
	}

	public void delete()
	{
		deletePending = true;
	}

	public void refresh()
	{
		if (record != null)
			load();
	}

	public void refresh(String[] names)
	{
		// The names are ignored and every saved value is reloaded, while the real engine refreshes
		// only the named properties; fetchProperties below does the same.
		refresh();
	}

	public void fetchProperties(String[] names)
	{
		refresh();
	}

	public Property fetchProperty(String name, PropertyFilter filter)
	{
		// The filter is ignored and all saved values are reloaded, unlike the real engine, which
		// fetches the property as the filter directs.
		refresh();
		return getProperties().get(name);
	}

	/** The containment relationships that file this object in folders. */
	public com.filenet.api.collection.ReferentialContainmentRelationshipSet get_Containers()
	{
		List<Object> found = new java.util.ArrayList<>();
		for (Record each : store.records())
		{
			Object head = each.values.get("Head"), tail = each.values.get("Tail");
			if (store.isOfClass(each.className, "ReferentialContainmentRelationship") && isObject(head) && id.equals(handler(head).id)
					&& isObject(tail) && store.exists(handler(tail).id))
				found.add(each.object());
		}
		return CeSet.create(com.filenet.api.collection.ReferentialContainmentRelationshipSet.class, found, null);
	}

	/** Called by the store before the values are written; kinds derive their computed values here. */
	protected void beforeSave()
	{
	}

	/** Tells whether this object's class is the given class or one below it. */
	public boolean isOfClass(String name)
	{
		return store != null ? store.isOfClass(className, name) : name.equalsIgnoreCase(className);
	}

	static List<Object> list(Object value)
	{
		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>) value;
		return list;
	}
}
