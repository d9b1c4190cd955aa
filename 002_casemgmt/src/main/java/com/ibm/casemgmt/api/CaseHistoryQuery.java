/*
 * Runs one paged query over the ObjectChangeEvent audit records that reference a single case
 * folder and returns one batch, newest audit sequence first, along with a token for the next page.
 * Callers set the optional filters and any incoming token through the setters, call query, and
 * then read getResults and getContinuationToken. query checks the object store, builds the WHERE
 * clause from the helper methods for event types, custom events, object types, the token and a
 * free-form filter, and turns known engine errors into case-management exceptions. The nested
 * ContinuationToken converts between the string token and the audit sequence number that bounds
 * the next search.
 */
package com.ibm.casemgmt.api;

import com.filenet.api.collection.IndependentObjectSet;
import com.filenet.api.constants.AuditLevel;
import com.filenet.api.core.Factory;
import com.filenet.api.core.IndependentObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.meta.ClassDescription;
import com.filenet.api.property.Properties;
import com.filenet.api.property.Property;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.constants.HistoryEventType;
import com.ibm.casemgmt.api.constants.HistoryObjectType;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.logging.ICMPerformanceLogger;
import com.ibm.casemgmt.intgimpl.logging.PCH;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class CaseHistoryQuery
{
	// Make the logger local to get a unique tag "com.ibm.casemgmt.api" in the log
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

	/**
	 * Marks a batch size the caller never set; query treats any negative value as a request for
	 * its default of 200.
	 */
	static final int UNSPECIFIED_BATCH_SIZE = -1;

	private final ObjectStoreReference targetOS;
	private final Id caseId;
	private final Id caseTypeId;

	/**
	 * For both filter lists, null or empty means no filtering on that dimension: the helper
	 * returns an empty string and query adds no AND term.
	 */
	private List<HistoryObjectType> objectTypes = null;
	private List<HistoryEventType> eventTypes = null;
	private int batchSize;
	/**
	 * Used for input and output: query reads it to bound the search, then replaces it with the
	 * token for the following page, or with null when nothing remains.
	 */
	private String continuationToken;

	/**
	 * Stays null until a query call completes; after that it holds an unmodifiable list.
	 */
	private List<IndependentObject> results = null;
	/**
	 * Each name is wrapped in brackets and appended to the fixed select list; a name the store
	 * does not define surfaces from the fetch as A0568E.
	 */
	private List<String> additionalProperties = null;
	private String additionalFilter = null;
	/**
	 * Symbolic event class names that are OR'ed with the event-type condition, so a record
	 * matching either one passes.
	 */
	private List<String> customEvents = null;

	CaseHistoryQuery(ObjectStoreReference targetOS, Id caseId, Id caseTypeId)
	{
		this.targetOS = targetOS;
		this.caseId = caseId;
		this.caseTypeId = caseTypeId;
		this.batchSize = UNSPECIFIED_BATCH_SIZE;
	}

	void setObjectTypes(List<HistoryObjectType> objectTypes)
	{
		this.objectTypes = objectTypes;
	}

	void setEventTypes(List<HistoryEventType> eventTypes)
	{
		this.eventTypes = eventTypes;
	}

	void setBatchSize(int batchSize)
	{
		this.batchSize = batchSize;
	}

	void setContinationToken(String continuationToken)
	{
		this.continuationToken = continuationToken;
	}

	String getContinuationToken()
	{
		return this.continuationToken;
	}

	void setAdditionalProperties(List<String> additionalProperties)
	{
		this.additionalProperties = additionalProperties;
	}

	void setAdditionalFilter(String additionalFilter)
	{
		this.additionalFilter = additionalFilter;
	}

	void setCustomEvents(List<String> customEvents)
	{
		this.customEvents = customEvents;
	}
	
	/**
	 * Builds the SQL text, runs it without server-side paging, and cuts the rows to one batch;
	 * results and continuationToken are only assigned once every step has succeeded.
	 */
	void query()
	{
		PCH.DurationRecorder recorder = null;
    	final ICMPerformanceLogger perfLogger = ICMPerformanceLogger.getInstance();
    	
		ObjectStore os = null;

		try
		{
			try
			{
				os = targetOS.fetchCEObject();
			}
			catch (EngineRuntimeException ere)
			{
				// Only a missing object store is translated into A0233E; any other engine error is
				// rethrown unchanged.
				if (ere.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND)
					throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0233E.INVALID_OBJECT_STORE", ErrorCategory.OBJECT_STORE_NOT_FOUND, new Object[] { this.targetOS.getObjectStoreIdentity() });
				else
					throw ere;
			}			
			// Recording starts only after the store is fetched because it needs the symbolic name;
			// if the fetch fails, recorder is still null when the finally block runs.
			recorder = PCH.startRecordRPCDuration(os.get_SymbolicName(), "API", "Case History Query");

			// verify if the History add on is installed
			if (!os.isAddOnInstalled(new Id("{AC520ADD-0000-0000-0000-000000000003}")))
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0129W.HISTORY_ADDON_NOT_INSTALLED", os.get_DisplayName());

			// verify if auditing is correctly enabled
			if (!os.get_AuditLevel().equals(AuditLevel.ENABLED))
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0128W.AUDITING_NOT_CONFIGURED", os.get_DisplayName());

			// SQL query:
			// SELECT TOP <n> <list of properties> FROM [ObjectChangeEvent] oce WHERE
			// ([CmAcmCaseFolder] = Object('{caseId}')) AND <event type condition> AND <object type condition>
			// AND <continuation condition> AND (<additional filter>) ORDER BY [CmAuditSequence] DESC
			//
			String objectTableAlias = "oce";

			// Example: event types [A] and custom events [X] produce "(((ISOFCLASS(oce,A))) OR
			// ((ISOFCLASS(oce,X))))", so the case-folder condition is ANDed with a single combined
			// term.
			String eventTypeWhereClause = getEventTypeWhereConditions(eventTypes);

			// If custom events are added then they should be included using an 'OR'. This way any custom event will also match the event type filters.
			if ( (customEvents != null) && (!customEvents.isEmpty()) )
			{
				if(eventTypeWhereClause.length() > 0)
				{
					eventTypeWhereClause = "(" + eventTypeWhereClause + " OR " + getCustomEventWhereClause() + ")"; 
				}
				else
				{
					eventTypeWhereClause = "(" + getCustomEventWhereClause() + ")"; 
				}
			}

			String objectTypeWhereClause = getObjectTypeWhereConditions(objectTypes);

			// A batch size of 0 is kept as 0: TOP 1 is requested, no rows are returned, and a
			// token is still produced if that one row exists.
			int effectiveBatchSize = this.batchSize;
			if ( this.batchSize < 0 )
			{
				// default batch size
				effectiveBatchSize = 200;
			}
			// one extra item is fetched to detect whether a further batch exists
			int batchSizeToRetrieve = effectiveBatchSize + 1;

			String topHowMany = Integer.toString(batchSizeToRetrieve);

			// continuation token.
			String continuationWhereClause = "";
			// The token is parsed before any SQL is built, so a malformed number fails with A0004E
			// without reaching the store.
			if ( this.continuationToken != null )
			{
				ContinuationToken ct = new ContinuationToken(this.continuationToken);
				continuationWhereClause = getContinuationWhereCondition(ct);
			}

			String propertyList = "[Id],[ClassDescription],[CmAuditSequence],[SourceClassId],[SourceObjectId],[DateCreated],[LastModifier],"
					+ "[CmAcmObjectState],"
					+ "[CmAcmFileFolderName],"		// FileFolderName is the name of the file or case folder
					+ "[CmAcmFileFolder],"	 		// FileFolder is a reference to the parent file or case folder
					+ "[CmAcmCaseFolder],"
					+ "[VersionSeriesId],"
					+ "[CmAcmRelatedCaseFolder],"
					+ "[CmAcmCaseTitle],"
					+ "[CmAcmRelatedCaseTitle],"
					+ "[CmAcmCaseIdentifier],"
					+ "[CmAcmRelatedCaseIdentifier],"
					+ "[CmAcmRelationshipType],"
					+ "[Description],"
					+ "[CmAcmObjectName],"
					+ "[CmAcmCommentText],"
					+ "[CmAcmLastRestartDate],"
					+ "[CmAcmRestartCount],"
					+ "[CmAcmDisabledState],"
					+ "[CmAcmCategoryName],"
					+ "[CmAcmRelatedCaseClassName],"
					+ "[CmAcmStepName] ";

			// Extra columns follow [CmAcmStepName], each with a leading comma; for example ["Foo"]
			// appends ",[Foo]".
			if ( (additionalProperties != null) && (!additionalProperties.isEmpty()) )
			{
				Iterator<String> it = additionalProperties.iterator();
				StringBuffer sb = new StringBuffer();
				while (it.hasNext())
				{
					String property = it.next();
					sb.append(",[" + property + "]");
				}
				propertyList += sb.toString();
			}

			// the CaseFolder case Id should be the property cross reference to the ObjectChangeEvents
			String queryColumns = propertyList + " FROM [ObjectChangeEvent] ";
			// The case id is rendered into Object('...'), and this condition is always the first
			// term of the WHERE clause.
			String startOfWhere = " WHERE ( ([CmAcmCaseFolder] = Object('" + this.caseId + "')) ";
			String closeWhereOrderBy = " ) ORDER BY [CmAuditSequence] DESC";

			// The clause is built in this order: TOP n, column list, FROM [ObjectChangeEvent] oce,
			// then WHERE with the case condition; each optional term below is joined with AND only
			// when it is non-empty.
			String queryString = "SELECT TOP " + topHowMany + queryColumns + objectTableAlias + startOfWhere;
			if ( ! eventTypeWhereClause.isEmpty() )
			{
				queryString += " AND " + eventTypeWhereClause;
			}
			if ( ! objectTypeWhereClause.isEmpty() )
			{
				queryString += " AND " + objectTypeWhereClause;
			}
			if ( ! continuationWhereClause.isEmpty() )
			{
				queryString += " AND " + continuationWhereClause;
			}
			// The free-form filter is wrapped in parentheses so that an OR inside it cannot escape
			// the surrounding AND terms.
			if ( ! (additionalFilter == null || additionalFilter.equalsIgnoreCase("")) )
			{
				queryString += " AND (" + additionalFilter + ")";
			}
			queryString += closeWhereOrderBy;

			CaseMgmtLogger.trace(logger, "case history query :");
			CaseMgmtLogger.trace(logger, queryString);

			SearchScope ss = new SearchScope(os);
			SearchSQL sql = new SearchSQL(queryString);
			IndependentObjectSet ios = null;
			try
			{
				// The result set is fetched as not continuable; paging is handled entirely by TOP
				// together with the audit-sequence bound from the token.
				ios = ss.fetchObjects(sql, null, /*PropertyFilter*/null, /*continuable*/false);
			}
			catch (EngineRuntimeException ere)
			{
				// An undefined property is reported as an additional-properties error. A syntax
				// error, or an unexpected exception whose text names the query tokenizer, is
				// reported as an additional-filter error, because those are the caller-supplied
				// parts of the SQL.
				if ( ere.getExceptionCode() == ExceptionCode.RETRIEVE_PROPERTY_NOT_DEFINED )
				{
					throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0568E.CASE_HISTORY_ADDITIONAL_PROPERTIES_ERROR", os.get_DisplayName(), ere.getLocalizedMessage());
				}
				else if ( ere.getExceptionCode() == ExceptionCode.RETRIEVE_SQL_SYNTAX_ERROR ||
						( ere.getExceptionCode() == ExceptionCode.E_UNEXPECTED_EXCEPTION && ere.toString().contains("com.filenet.engine.retrieve.parser.TokenMgrError") ))
				{
					throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0569E.CASE_HISTORY_ADDITIONAL_FILTER_ERROR");
				}
				else
				{
					throw ere;
				}
			}

			ArrayList<IndependentObject> resultSet = new ArrayList<IndependentObject>(batchSizeToRetrieve);
			Iterator it = ios.iterator();
			// The loop stops at effectiveBatchSize, so the one extra row requested through TOP is
			// left unread in the iterator.
			while ( (resultSet.size() < effectiveBatchSize) && it.hasNext() )
			{
				IndependentObject io = (IndependentObject)it.next();
				resultSet.add(io);
			}
			// Initialize the return value 'continuationToken'
			String returnContinuationToken = null;
			// Detect if there are more rows that can be fetched (the next one is in it.hasNext() )
			// If so we have more items that can be retrieved using a continuation token.
			if ( it.hasNext() == true )
			{
				// The extra row is not returned; its audit sequence becomes the token. Example:
				// with batch size 2 and rows 10, 9, 8, the rows 10 and 9 are returned and the
				// token is "1,8.0". The next call's condition <= 8.0 then starts exactly at row 8,
				// so nothing is skipped or repeated.
				IndependentObject nextItem = (IndependentObject)it.next();
				Properties nextItemProps = nextItem.getProperties();
				Property nextAuditSequenceNumberProp = nextItemProps.get("CmAuditSequence");
				Double nextAuditSequenceNumber = nextAuditSequenceNumberProp.getFloat64Value();
				// Save the next item's audit sequence number as a continuation token
				ContinuationToken ct = new ContinuationToken(nextAuditSequenceNumber);
				// get a string representation of the continuationToken
				// The client could save this point as a continuationToken to be processed in its' next request.
				returnContinuationToken = ct.getToken();
			}
			CaseMgmtLogger.trace(logger, "retrieved " +  resultSet.size() + " case history items");

			// Both fields are assigned here at the end, so a failure anywhere above leaves the
			// previous results and the caller's token unchanged.
			results = Collections.unmodifiableList(resultSet);
			continuationToken = returnContinuationToken;
		}
		finally
		{
	    	// Performance logging runs whether the query succeeded or threw.
	    	final String usageType = "Case History Query:" + this.caseId;
	    	
	    	perfLogger.log(40, usageType);
	    	perfLogger.logCPU(usageType);
			if ( os != null )
			{
				// The RPC event is recorded only when the object store was actually fetched, since
				// it needs the store's symbolic name.
				PCH.recordRPCEvent(os.get_SymbolicName(), "API", "Case History Query");
			}
			PCH.stopRecordDuration(recorder);
		}
	}

	List<IndependentObject> getResults()
	{
		return results;
	}
	
	/**
	 * Validates each requested type by fetching its class description (an unknown name gives
	 * A0174E), then collects class ids and returns "(oce.SourceClassId IN ('id1','id2',...))", or
	 * an empty string when no types are given. The four comment classes contribute only their own
	 * id; CmAcmCaseFolder adds this case's caseTypeId instead of its subclasses; every other type
	 * also adds all ids from SubClassCollector. Ids are not de-duplicated.
	 */
	private String getObjectTypeWhereConditions(List<HistoryObjectType> objectTypes)
	{
		String objectTableAlias = "oce"; 		// table name "oce" for operation [ObjectChangeEvent]  

		StringBuffer whereCondition = new StringBuffer();
		if ( objectTypes == null || objectTypes.isEmpty() )
			return whereCondition.toString();
		
		ArrayList<Id> classesOfInterest = new ArrayList<Id>();

		Iterator<HistoryObjectType> it = objectTypes.iterator();
		
		// Collect the class ids for all the elements of the objectTypes list
		while ( it.hasNext() )
		{
			String objectType = it.next().stringValue();

			ClassDescription cd = null;

			// Get a class description for each object type specified
			try
			{
				cd = Factory.ClassDescription.fetchInstance(targetOS.getFetchlessCEObject(), objectType, null);
			}
			catch (EngineRuntimeException ere)
			{
				if ( ere.getExceptionCode() == ExceptionCode.E_BAD_CLASSID )
					throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0174E.INVALID_SYMBOLIC_NAME",ere,
							new Object[] { objectType, targetOS.fetchCEObject().get_DisplayName() });
				else
					throw ere;
			}
			
			// The requested class itself is always included, whatever happens with its subclasses.
			classesOfInterest.add(cd.get_Id());
			
			// Comment sub-classes are not expanded with their subclasses
			if ( ( ! objectType.equalsIgnoreCase("CmAcmVersionSeriesComment")) &&
					( ! objectType.equalsIgnoreCase("CmAcmWorkItemComment")) &&
					( ! objectType.equalsIgnoreCase("CmAcmTaskComment")) &&
					( ! objectType.equalsIgnoreCase("CmAcmCaseComment")) )
			{
				// Add the subclasses of the 'objectType' to the query - these are also objects of interest.
				// For case folders only the case type of this case is added.
				if ( objectType.equalsIgnoreCase("CmAcmCaseFolder") )
				{
					classesOfInterest.add(caseTypeId);
				}
				else 
				{
					SubClassCollector subClasses = SubClassCollector.fetchSubClasses(targetOS.getFetchlessCEObject(), objectType);
	
					List<Id> ids = subClasses.getIds();
					Iterator<Id> idsIt = ids.iterator();
					while ( idsIt.hasNext() )
					{
						Id id = idsIt.next();
						classesOfInterest.add(id);
					}
				}
			}
		}

		whereCondition.append("(" + objectTableAlias + ".SourceClassId IN (");
		// For each ClassId in the list add the quoted id: '{ClassId guid}'
		StringBuffer InCollection = new StringBuffer();
		int numIds = classesOfInterest.size();
		// The commas are placed between ids only, for example three ids give "'a','b','c'"; the
		// list is never empty here, because each type adds at least its own id.
		for ( int i = 0; i < numIds; i++ )
		{
			Id targetId = classesOfInterest.get(i);
			InCollection.append("'" + targetId.toString() + "'");
			// Separate the ids with commas
			if ( i < ( numIds - 1) )
				{ InCollection.append(","); }
		}
		whereCondition.append(InCollection.toString() + "))");

		return whereCondition.toString();
	}

	/**
	 * Returns "(" followed by one "(ISOFCLASS(oce,Name))" term per event type joined by OR,
	 * followed by ")"; for example, [A, B] gives "((ISOFCLASS(oce,A)) OR (ISOFCLASS(oce,B)))".
	 * Each name is first checked against the store's class descriptions, and an unknown name gives
	 * A0174E.
	 */
	private String getEventTypeWhereConditions(List<HistoryEventType> eventTypes)
	{
		String objectTableAlias = "oce"; 	// table name "oce" for operation [ObjectChangeEvent]  

		StringBuffer whereCondition = new StringBuffer();
		if ( eventTypes == null || eventTypes.isEmpty() )
		{
			return whereCondition.toString();
		}
		
		whereCondition.append("(");
		
		Iterator<HistoryEventType> it = eventTypes.iterator();
		String part1 = "(ISOFCLASS(" + objectTableAlias + ",";
		
		// Generate the 'OR' clause for all the elements of the eventTypes list
		while ( it.hasNext() )
		{
			String eventName = it.next().stringValue();

			ClassDescription cd = null;

			// Check that the event class exists
			try
			{
				cd = Factory.ClassDescription.fetchInstance(targetOS.getFetchlessCEObject(), eventName, null);
			}
			catch (EngineRuntimeException ere)
			{
				if ( ere.getExceptionCode() == ExceptionCode.E_BAD_CLASSID )
					throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0174E.INVALID_SYMBOLIC_NAME",ere,
							new Object[] { eventName, targetOS.fetchCEObject().get_DisplayName() });
				else
					throw ere;
			}

			// Generate a 'OR' clause for each eventType
			String thisTerm = part1;
			thisTerm += eventName + "))";
			whereCondition.append(thisTerm);
 			
			if (it.hasNext() )
			{
				whereCondition.append(" OR ");
			}
		}
		
		whereCondition.append(")");

		return whereCondition.toString();
	}

	/**
	 * Has the same shape and validation as the event-type builder, but takes raw symbolic names
	 * from customEvents; query calls it only when that list is non-empty.
	 */
	private String getCustomEventWhereClause()
	{
		String objectTableAlias = "oce";	// table name "oce" for operation [ObjectChangeEvent]

		StringBuffer whereCondition = new StringBuffer();
		if ( customEvents == null || customEvents.isEmpty() )
		{
			return whereCondition.toString();
		}

		whereCondition.append("(");

		Iterator<String> it = customEvents.iterator();
		String part1 = "(ISOFCLASS(" + objectTableAlias + ",";

		// Generate the 'OR' clause for all the elements of the customEvents list
		while ( it.hasNext() )
		{
			String eventName = it.next();

			// Fetch the class description just to check if the event name is correct
			try
			{
				Factory.ClassDescription.fetchInstance(targetOS.getFetchlessCEObject(), eventName, null);
			}
			catch (EngineRuntimeException ere)
			{
				if ( ere.getExceptionCode() == ExceptionCode.E_BAD_CLASSID )
					throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0174E.INVALID_SYMBOLIC_NAME",ere,
							new Object[] { eventName, targetOS.fetchCEObject().get_DisplayName() });
				else
					throw ere;
			}

			// Generate a 'OR' clause for each eventType
			String thisTerm = part1;
			thisTerm += eventName + "))";
			whereCondition.append(thisTerm);

			if (it.hasNext() )
			{
				whereCondition.append(" OR ");
			}
		}

		whereCondition.append(")");

		return whereCondition.toString();
	}

	/**
	 * The bound is inclusive because the token holds the sequence of the first row not yet
	 * returned, not of the last row delivered.
	 */
	private String getContinuationWhereCondition(ContinuationToken continuationToken)
	{
		String nextSequenceNumber = continuationToken.getConditionOperand();

		String whereCondition = "([CmAuditSequence] <= " + nextSequenceNumber + ")";

		return whereCondition;
	}

	/**
	 * Holds a token in the text form "1,<audit sequence>", where the fixed prefix and the comma
	 * separate a version marker from the number.
	 */
	private static class ContinuationToken
	{
		private Double auditSequenceNumber;
		private final static String version = "1";
		private final static String separator = ",";

		// Return a string thats can be used as the right side of the WHERE condition
		// that limits the SQL response to all items before the starting auditSequenceNumber.
		String getConditionOperand()
		{
			return this.auditSequenceNumber.toString();
		}

		// Constructors:

		// Extract an audit sequence number from its' string form
		ContinuationToken(String returnedToken)
		{
			// Only the part after the first comma is parsed as a Double; the version part is split
			// off but not compared.
			String[] tokenParts = returnedToken.split(separator);
			String numberPart = tokenParts[1];
			// get a Double representation of the continuationToken from its' string form
			try
			{
				this.auditSequenceNumber = Double.valueOf(numberPart);
			}
			catch (NumberFormatException nfe)
			{
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0004E.ARGUMENT_INVALID_VALUE", nfe, new Object[] { "returnedToken", returnedToken });
			}
		}

		ContinuationToken(Double auditSequenceNumber)
		{
			this.auditSequenceNumber = auditSequenceNumber;
		}

		// get a string representation of the continuationToken
		// The client could save this point as a continuationToken to be processed in its' next request.
		String getToken()
		{
			// Example: sequence 8.0 becomes "1,8.0", and parsing "1,8.0" with the other
			// constructor gives back 8.0.
			String token = version + separator;
			token += auditSequenceNumber.toString();
			return token;
		}
	}
}
