// Stand-in engine behind the content engine's API (com.filenet.api.*): one saved object of an object store.
package stubs.ce;

import java.util.Map;
import java.util.TreeMap;

import com.filenet.api.util.Id;

public class Record
{
	public final Id id;
	public final CeStore store;
	public String className;
	public Class<?> api;
	public int updateSequenceNumber;
	public final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public Record(Id id, CeStore store, String className, Class<?> api)
	{
		this.id = id;
		this.store = store;
		this.className = className;
		this.api = api;
	}

	/** A new API object over this record. */
	public Object object()
	{
		return CeObject.of(this, api);
	}
}
