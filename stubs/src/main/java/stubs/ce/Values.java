// Stand-in engine behind the content engine's API (com.filenet.api.*): property values, their types and text form.
package stubs.ce;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import com.filenet.api.constants.TypeID;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.util.Id;

public final class Values
{
	private Values()
	{
	}

	/** Values as the engine keeps them: whole numbers as Integer, decimals as Double. */
	public static Object normalize(Object value)
	{
		if (value instanceof Short || value instanceof Byte || value instanceof Long)
			return ((Number) value).intValue();
		if (value instanceof Float)
			return ((Float) value).doubleValue();
		return value;
	}

	public static Object convert(Object value, Class<?> type)
	{
		if (value == null || type.isInstance(value) || type == void.class)
			return value;
		if ((type == Integer.class || type == int.class) && value instanceof Number)
			return ((Number) value).intValue();
		if ((type == Double.class || type == double.class) && value instanceof Number)
			return ((Number) value).doubleValue();
		if ((type == Boolean.class || type == boolean.class) && value instanceof String)
			return Boolean.valueOf((String) value);
		if (type == String.class)
			return value.toString();
		if (type == Id.class && value instanceof String)
			return new Id((String) value);
		if (type == Id.class && CeObject.isObject(value))
			return CeObject.handler(value).id;
		if (value instanceof Collection && List.class.isAssignableFrom(type) && type.isInterface())
		{
			@SuppressWarnings("unchecked")
			List<Object> list = (List<Object>) CeList.create(type);
			list.addAll((Collection<?>) value);
			return list;
		}
		throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, value + " as " + type.getSimpleName());
	}

	/** A value from its text in the seed. */
	public static Object parse(String text, TypeID type)
	{
		if (type == TypeID.BOOLEAN)
			return Boolean.valueOf(text.trim());
		if (type == TypeID.LONG)
			return Integer.valueOf(text.trim());
		if (type == TypeID.DOUBLE)
			return Double.valueOf(text.trim());
		if (type == TypeID.GUID)
			return new Id(text.trim());
		if (type == TypeID.DATE)
			return parseDate(text.trim());
		return text;
	}

	/** Dates as ISO text (yyyy-MM-dd'T'HH:mm:ss'Z', UTC). */
	public static Date parseDate(String text)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try
		{
			return format.parse(text);
		}
		catch (ParseException e)
		{
			throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, text);
		}
	}

	public static String normalizePath(String path)
	{
		String clean = path.trim().replace('\\', '/');
		if (!clean.startsWith("/"))
			clean = "/" + clean;
		while (clean.length() > 1 && clean.endsWith("/"))
			clean = clean.substring(0, clean.length() - 1);
		return clean;
	}
}
