/*
 * Represents one case by its target store and folder Id, and loads the case folder when needed.
 * fetchInstance loads it at once with the given filter; the fetchless path loads it with no filter
 * on first use through getCaseFolder. Every accessor and query goes through getCaseFolder, so a
 * missing or wrong-class folder fails with A0090E before anything else is read. Comments and tasks
 * come from content-engine searches keyed by the case Id. History comes from a CaseHistoryQuery
 * built with the Id of the folder's class.
 */
package com.ibm.casemgmt.api;

import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.IndependentObject;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.constants.ModificationIntent;
import com.ibm.casemgmt.api.objectref.FolderReference;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.api.tasks.Task;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A case: its case folder (class CmAcmCaseFolder or below, the case type) in a target object store. A fetchless
 * instance fetches the folder when it is first needed.
 */
public class Case
{
	private final ObjectStoreReference targetOS;
	private final Id caseId;
	/**
	 * Null until first fetched. Only fetchCaseFolder assigns it and nothing clears it, so every
	 * later read uses the same fetched folder.
	 */
	private Folder caseFolder;

	private Case(ObjectStoreReference targetOS, Id caseId)
	{
		this.targetOS = targetOS;
		this.caseId = caseId;
	}

	public static Case getFetchlessInstance(ObjectStoreReference targetOS, Id caseId)
	{
		return new Case(targetOS, caseId);
	}

	/**
	 * Fetches the case folder with the properties of the filter (all when null). A case that does not exist fails
	 * with A0090E (NOT_FOUND). The stand-in engine keeps no locks, so the intent changes nothing here.
	 */
	public static Case fetchInstance(ObjectStoreReference targetOS, Id caseId, PropertyFilter filter, ModificationIntent intent)
	{
		Case c = new Case(targetOS, caseId);
		// Loading here, unlike in the fetchless factory, makes a missing case fail at fetch time
		// instead of at first use.
		c.fetchCaseFolder(filter);
		return c;
	}

	private void fetchCaseFolder(PropertyFilter filter)
	{
		try
		{
			caseFolder = Factory.Folder.fetchInstance(targetOS.getFetchlessCEObject(), caseId, filter);
		}
		catch (EngineRuntimeException e)
		{
			// Only a not-found error becomes the case error. Other engine failures pass through
			// unchanged.
			if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND)
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0090E.FAILED_TO_RETRIEVE_CASE_FOLDER", e,
					ErrorCategory.NOT_FOUND, new Object[] { caseId, e.getLocalizedMessage() });
			throw e;
		}
		// A folder that exists but whose class is neither the case class nor below it is reported
		// like a missing case. Its class name takes the place of the engine message.
		if (!caseFolder.get_ClassDescription().describedIsOfClass(CEConstants.CASE_CLASS_NAME))
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0090E.FAILED_TO_RETRIEVE_CASE_FOLDER",
				ErrorCategory.NOT_FOUND, new Object[] { caseId, caseFolder.getClassName() });
	}

	private Folder getCaseFolder()
	{
		// Fetched once, with no property filter, and then reused by every accessor and query.
		if (caseFolder == null)
			fetchCaseFolder(null);
		return caseFolder;
	}

	public CaseType getCaseType()
	{
		// The folder's class name is the case type's symbolic name. For example, a folder of class
		// X_Claim gives case type X_Claim.
		return CaseType.fetchInstance(targetOS, getCaseFolder().getClassName());
	}

	public FolderReference getFolderReference()
	{
		return new FolderReference(getCaseFolder());
	}

	public CaseMgmtProperties getProperties()
	{
		return new CaseMgmtProperties(getCaseFolder().getProperties());
	}

	/** The case's comments, oldest first. */
	public List<Comment> fetchCaseComments()
	{
		List<Comment> comments = new ArrayList<Comment>();
		// The case Id is placed into the SQL as an Object literal. Results are sorted by creation
		// date ascending, so the oldest comes first.
		for (IndependentObject each : query("SELECT [Id],[" + CEConstants.COMMENT_TEXT_PROPERTY_NAME + "],[Creator],[DateCreated] FROM ["
			+ CEConstants.CASE_COMMENT_CLASS_NAME + "] WHERE [AnnotatedObject] = Object('" + caseId + "') ORDER BY [DateCreated]"))
			comments.add(new Comment(each));
		return comments;
	}

	/** The case's tasks (those it coordinates), oldest first. */
	public List<Task> fetchTasks()
	{
		List<Task> tasks = new ArrayList<Task>();
		// Tasks are matched by their coordinator property pointing at this case, and are also
		// sorted oldest first.
		for (IndependentObject each : query("SELECT [Id],[Creator],[" + CEConstants.TASK_NAME_PROPERTY_NAME + "] FROM ["
			+ CEConstants.CASE_TASK_CLASS_NAME + "] WHERE [" + CEConstants.COORDINATOR_PROPERTY_NAME + "] = Object('" + caseId
			+ "') ORDER BY [DateCreated]"))
			tasks.add(new Task(each));
		return tasks;
	}

	/** The newest audit events of the case (the default batch of CaseHistoryQuery). */
	public FetchHistoryResult fetchHistory()
	{
		// The query needs the Id of the folder's class, so the folder must be loaded first.
		CaseHistoryQuery query = new CaseHistoryQuery(targetOS, caseId, getCaseFolder().get_ClassDescription().get_Id());
		query.query();
		return new FetchHistoryResult(query.getResults());
	}

	private List<IndependentObject> query(String sql)
	{
		// Called only for its side effect: a missing or non-case folder fails here, before any
		// search runs.
		getCaseFolder();
		List<IndependentObject> found = new ArrayList<IndependentObject>();
		// Runs with no page size, no property filter and a non-continuable search. Each result is
		// cast and copied into the returned list.
		Iterator<?> it = new SearchScope(targetOS.getFetchlessCEObject()).fetchObjects(new SearchSQL(sql), null, null, false).iterator();
		while (it.hasNext())
			found.add((IndependentObject) it.next());
		return found;
	}

	/**
	 * One batch of a case's history: audit events, newest first.
	 */
	public static class FetchHistoryResult
	{
		/**
		 * The list passed in is returned as given, without a copy.
		 */
		private final List<IndependentObject> results;

		FetchHistoryResult(List<IndependentObject> results)
		{
			this.results = results;
		}

		public List<IndependentObject> getResults()
		{
			return results;
		}
	}
}
