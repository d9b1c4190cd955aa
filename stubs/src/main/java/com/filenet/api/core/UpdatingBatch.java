// Stand-in for the content engine's com.filenet.api.core.UpdatingBatch (outside code that cannot be had here): saves
// its objects in order; the first failure stops the batch and is raised as a transaction failure.
package com.filenet.api.core;

import java.util.ArrayList;
import java.util.List;

import com.filenet.api.constants.RefreshMode;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.property.PropertyFilter;

public class UpdatingBatch
{
	private final List<BatchItemHandle> items = new ArrayList<>();
	private final RefreshMode mode;

	private UpdatingBatch(RefreshMode mode)
	{
		this.mode = mode;
	}

	public static UpdatingBatch createUpdatingBatchInstance(Domain domain, RefreshMode mode)
	{
		return new UpdatingBatch(mode);
	}

	public BatchItemHandle add(IndependentlyPersistableObject object, PropertyFilter filter)
	{
		BatchItemHandle handle = new BatchItemHandle()
		{
			public IndependentObject getObject()
			{
				return object;
			}

			public boolean hasException()
			{
				return false;
			}

			public EngineRuntimeException getException()
			{
				return null;
			}
		};
		items.add(handle);
		return handle;
	}

	public List<BatchItemHandle> getBatchItemHandles(Object filter)
	{
		return items;
	}

	/**
	 * Objects are saved one at a time, so earlier saves stay in place when a later one fails; the
	 * content engine instead commits the whole batch as one transaction.
	 */
	public void updateBatch()
	{
		if (items.isEmpty())
			throw new EngineRuntimeException(ExceptionCode.API_EMPTY_BATCH);
		for (BatchItemHandle item : items)
		{
			try
			{
				((IndependentlyPersistableObject) item.getObject()).save(mode);
			}
			catch (EngineRuntimeException e)
			{
				throw new EngineRuntimeException(ExceptionCode.E_TRANSACTION_FAILURE, e.getMessage());
			}
		}
		items.clear();
	}
}
