/*
 * Turns one case into JSON sections for display: its comments, a history of actions and task step
 * events. getCaseInfoSubSections fetches the case and, for each flag that is set, builds one
 * section. Comments go straight to constructCommentsJSONSection. History objects pass through
 * getJSONFromObjectsRetrieved and then constructHistoryJSONSection. Task ids go through
 * getCaseTaskSteps, then getStepEvents, then constructStepEventsJSONSection, and both case-history
 * queries check folder access before opening a CHSession against the object store's event export
 * store. All dates go through convertDateToString, which relies on the formatter and offset suffix
 * that the constructor derives from the browser offset, and getCaseTaskSteps replaces the caseId
 * field with its braced form, which getStepEvents then reads.
 */
package com.ibm.casemgmt.api.casepackage;

import com.filenet.api.core.CmTask;
import com.filenet.api.core.Factory;
import com.filenet.api.core.IndependentObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.meta.ClassDescription;
import com.filenet.api.property.FilterElement;
import com.filenet.api.property.Properties;
import com.filenet.api.property.Property;
import com.filenet.api.property.PropertyEngineObject;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.Case;
import com.ibm.casemgmt.api.Comment;
import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.constants.ModificationIntent;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.api.tasks.Task;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import filenet.vw.api.VWSession;
import filenet.vw.server.rpc.chrpc.CHCaseHistResult;
import filenet.vw.server.rpc.chrpc.CHQueryProperties;
import filenet.vw.server.rpc.chrpc.CHSession;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.json.JSONException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CaseInfoPackage {
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

	/**
	 * Connection target for every fetch and case-history session; caseId starts in the caller's
	 * form and is overwritten with the braced form by getCaseTaskSteps.
	 */
	private ObjectStore objStore;
	private String caseId;

	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	/**
	 * Keys of the flat event packages that getJSONFromObjectsRetrieved writes and
	 * constructHistoryJSONSection reads back, so renaming one side breaks the other.
	 */
	public static final String JSON_KEY_EVENTS = "Events";
	public static final String JSON_KEY_EVENT_TYPE = "EventType";
	public static final String JSON_KEY_EVENT_TYPE_LOCALIZED_NAME = "EventTypeLocalizedName";
	public static final String JSON_KEY_EVENT_DATE_TIME = "EventDateTime";
	public static final String JSON_KEY_EVENT_USER = "EventUser";
	public static final String JSON_KEY_COMMENT = "Comment";
	public static final String JSON_KEY_EVENT_OBJECT_TYPE = "EventObjectType";
	public static final String JSON_KEY_EVENT_OBJECT_LOCALIZED_NAME = "EventObjectLocalizedName";
	public static final String JSON_KEY_RELATED_CASE_CLASS_LOCALIZED_NAME = "RelatedCaseClassLocalizedName";

	public static final String JSON_KEY_CONTINUATION_TOKEN = "ContinuationToken";
	public static final String JSON_KEY_ADDITONAL_PROPERTIES = "AdditionalProperties";

	public static final String PARAM_PROPERTIES = "properties";

	/**
	 * Keys of the rows built by getCaseTaskSteps and getStepEvents; getCaseInfoSubSections reads
	 * stepId and data, and constructStepEventsJSONSection groups by parentId.
	 */
	public static final String JSON_KEY_CASE_HISTORY_TASK_ID = "taskId";
	public static final String JSON_KEY_CASE_HISTORY_STEP_ID = "stepId";
	public static final String JSON_KEY_CASE_HISTORY_ENTITY_NAME = "entityName";
	public static final String JSON_KEY_CASE_HISTORY_FIRST_EVENT_TIME = "firstEventTime";
	public static final String JSON_KEY_CASE_HISTORY_LAST_EVENT_TIME = "lastEventTime";
	public static final String JSON_KEY_CASE_HISTORY_STATUS = "status";
	public static final String JSON_KEY_CASE_HISTORY_EVENTOBJECT = "eventObject";
	public static final String JSON_KEY_CASE_HISTORY_CONTINUATION_TOKEN = "continuationToken";
	public static final String JSON_KEY_CASE_HISTORY_START_WINDOW = "startWindow";
	public static final String JSON_KEY_CASE_HISTORY_END_WINDOW = "endWindow";
	public static final String JSON_KEY_CASE_HISTORY_DATA = "data";

	public static final String JSON_KEY_CASE_HISTORY_PROPERTIES = "properties";
	public static final String JSON_KEY_CASE_HISTORY_SEQUENCE_ID = "sequenceId";
	public static final String JSON_KEY_CASE_HISTORY_EVENT_TIME = "eventTime";
	public static final String JSON_KEY_CASE_HISTORY_PARENT_ID = "parentId";
	public static final String JSON_KEY_CASE_HISTORY_USERNAME = "userName";
	public static final String JSON_KEY_CASE_HISTORY_ACTION = "action";
	public static final String JSON_KEY_CASE_HISTORY_EVENT_TYPE = "eventType";
	public static final String JSON_KEY_CASE_HISTORY_ENTITY_ID = "entityId";
	public static final String JSON_KEY_CASE_HISTORY_EVENT_ID = "eventId";
	public static final String EVENT_TYPE_TASK_EVENT = "taskEvent";
	public static final String PARAM_USE_DISPLAY_NAME_FOR_SYSTEM_TASKS = "icm.useClassDisplayNameForSystemTasks";
	public static final String CASE_HISTORY_COMMENT_ID_PROPERTY_NAME = "CommentId";
	public static final String CASE_HISTORY_COMMENT_TEXT_PROPERTY_NAME = "CmAcmCommentText";
	public static final String CASE_HISTORY_WORKCLASS_NAME_PROPERTY_NAME = "WorkClassName";
	public static final String CASE_HISTORY_WORKFLOW_NUMBER_PROPERTY_NAME = "WorkflowNumber";
	public static final String EVENT_TYPE_CASE_EVENT = "caseEvent";
	public static final String EVENT_TYPE_DOCUMENT_EVENT = "documentEvent";
	public static final String EVENT_TYPE_STEP_EVENT = "stepEvent";

	private String P8DATETIMEFORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	private String timeZoneString = "UTC";
	private TimeZone browserTimeZone = null;
	/**
	 * Built once in the constructor with SHORT date and time styles for the request locale, set to
	 * the browser's zone; convertDateToString uses it for every timestamp.
	 */
	private DateFormat dateFormatterForBrowserTimeZone = null;
	/**
	 * Suffix such as " (GMT+05:30)" appended after every formatted date so readers see which
	 * offset was applied.
	 */
	private String timeZoneOffSetRepresentation = null;
	/**
	 * Passed to each CHSession so the case-history server can localize its results.
	 */
	Locale requestLocale = null;

	/**
	 * Per-instance cache from related case class symbolic name to its class description, filled
	 * lazily by the synchronized getRelatedCaseClassLocalizedName so each class is fetched at most
	 * once.
	 */
	private final Map<String, ClassDescription> relatedCaseClassDescriptionMap = new HashMap<String, ClassDescription>();

	// Utility class to allow more than one output parameter
	private static class ObjectNames {
		/**
		 * Both filled together by getAcceptableObjectNames, either from the event's own class or
		 * from the listed class it belongs to.
		 */
		public String objectSymbolicName;
		public String objectDisplayName;
	}

	/**
	 * The offset string is read as a sign character, then hours, then exactly two trailing minute
	 * digits, so it must have at least three characters: "+0530" gives sign "+", hours "05",
	 * minutes "30" and the zone "GMT+05:30", while "-800" gives "GMT-8:00".
	 */
	public CaseInfoPackage(ObjectStore objStore, String caseId, Locale locale,String browserTimeZoneOffSet) {

		this.objStore = objStore;
		this.caseId = caseId;

		this.requestLocale = locale;

		int size = browserTimeZoneOffSet.length();
		String sign = browserTimeZoneOffSet.substring(0, 1);
		String minutes = browserTimeZoneOffSet.substring(size - 2, size);
		String hours = browserTimeZoneOffSet.substring(1, size - minutes.length());
		TimeZone browserTZ = TimeZone.getTimeZone("GMT" + sign + hours + ":" + minutes);

		dateFormatterForBrowserTimeZone = new SimpleDateFormat();
		// SHORT styles follow the request locale, so the order of day, month and time depends on
		// the caller's locale.
		dateFormatterForBrowserTimeZone = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
		dateFormatterForBrowserTimeZone.setTimeZone(browserTZ);

		Calendar cal = GregorianCalendar.getInstance(browserTZ);
		// The offset is taken at the current instant; for a fixed "GMT±h:mm" zone it is the same
		// at every instant.
		int offsetInMillis = browserTZ.getOffset(cal.getTimeInMillis());

		// Hours and minutes are computed with signed division and then made absolute, with the
		// sign added back separately; -12600000 ms gives -3 hours and -210 % 60 = -30 minutes,
		// which becomes "-03:30", and 19800000 ms becomes "+05:30".
		String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000),
				Math.abs((offsetInMillis / 60000) % 60));
		offset = (offsetInMillis >= 0 ? "+" : "-") + offset;
		timeZoneOffSetRepresentation = " (GMT" + offset + ")";

	}

	/**
	 * Returns up to three sections in the fixed order comments, history, events. When caseEvents
	 * is set, exactly one events section is always added: a filled one, or a header-only one when
	 * there are no tasks, no step rows or no step events.
	 */
	@SuppressWarnings("unchecked")
	public JSONArray getCaseInfoSubSections(JSONObject caseInfoSection, boolean caseComments, boolean caseHistory,
			boolean caseEvents) throws Exception {

		CaseMgmtLogger.entering(logger, this.getClass().getCanonicalName(), "getCaseInfoSubSections");

		ObjectStoreReference osRef = new ObjectStoreReference(objStore);
		// Fetched with no property filter and a read-only intent; a missing case makes this throw
		// before any section is built.
		Case myCase = Case.fetchInstance(osRef, new Id(caseId), null, ModificationIntent.NOT_MODIFY);

		JSONArray subSections = new JSONArray();

		// Maps each task id string to its creator and name; constructStepEventsJSONSection looks
		// up subsection titles here by each event's parentId.
		Map<String, JSONObject> taskMap = new HashMap<>();
		if (caseComments) {

			List<Comment> commentsList = myCase.fetchCaseComments();
			JSONObject commentSection = constructCommentsJSONSection(commentsList);
			subSections.add(commentSection);

		}

		if (caseHistory) {
			JSONObject historySection = new JSONObject();
			// The raw history objects are first flattened into event packages; only the Events
			// array of that result is used.
			Case.FetchHistoryResult fetchResult = myCase.fetchHistory();
			JSONObject result = getJSONFromObjectsRetrieved(fetchResult.getResults(), osRef);

			JSONArray eventTypeList = (JSONArray) result.get(JSON_KEY_EVENTS);

			historySection = constructHistoryJSONSection(eventTypeList);
			subSections.add(historySection);

		}

		if (caseEvents) {
			List<String> taskIds = new ArrayList<>();
			List<Task> taskList = myCase.fetchTasks();
			Iterator<Task> itTask = taskList.iterator();

			while (itTask.hasNext()) {
				Task taskOb = itTask.next();
				Id taskId = taskOb.getId();
				taskIds.add(taskId.toString());

				JSONObject taskJSON = new JSONObject();
				taskJSON.put("eventUser", taskOb.getCreator());
 				taskJSON.put("taskName", taskOb.getName());
				taskMap.put(taskId.toString(), taskJSON);
			}

			JSONObject eventSection = new JSONObject();

			// Set whenever nothing can be shown, so the UI still gets an empty CASEEVENTS header
			// rather than no section.
			boolean isEmptyTaskStepPresent = false;
			if (taskIds.isEmpty()) {
				isEmptyTaskStepPresent = true;
			} else {
				// getCaseTaskSteps returns an object without a data key when it found no rows,
				// which is why the data array is checked for null.
				JSONObject stepsJson = getCaseTaskSteps(taskIds);

				JSONArray stepdataArray = (JSONArray) stepsJson.get(JSON_KEY_CASE_HISTORY_DATA);
				if (stepdataArray != null) {
					List<String> stepIds = new ArrayList<>();
					int stepdataArraySize = stepdataArray.size();
					for (int i = 0; i < stepdataArraySize; i++) {
						JSONObject stepOb = (JSONObject) stepdataArray.get(i);
						// Each step id is the case-history entity id of a current step row, and it
						// becomes the subject of the step-events query.
						stepIds.add(stepOb.get(JSON_KEY_CASE_HISTORY_STEP_ID).toString());
					}

					JSONObject stepeventJson = getStepEvents(stepIds);

					JSONArray stepEventsArray = (JSONArray) stepeventJson.get(JSON_KEY_CASE_HISTORY_DATA);

					if (stepEventsArray != null) {
						eventSection = constructStepEventsJSONSection(taskMap, stepEventsArray);
						subSections.add(eventSection);
					} else
						isEmptyTaskStepPresent = true;
				} else
					isEmptyTaskStepPresent = true;
			}

			if (isEmptyTaskStepPresent) {
				// The header-only form carries no subsections key, unlike the filled section built
				// by constructStepEventsJSONSection.
				OrderedJSONObject sectionName = new OrderedJSONObject();
				sectionName.put("sectionName", "CASEEVENTS");
				sectionName.put("sectionTitle", "Events");
				sectionName.put("SectionDesc", "Task Step events");
				subSections.add(sectionName);
			}

		}

		CaseMgmtLogger.exiting(logger, this.getClass().getCanonicalName(), "getCaseInfoSubSections");

		return subSections;
	}

	/**
	 * Groups step event rows into one subsection per parent task: the first row for a parentId
	 * creates the subsection, titled from that task's name in taskMap, and later rows append to
	 * its element array. Each row's parentId must be a key of taskMap, since the title is read
	 * from that task's entry. Within a subsection, elements keep their input order.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject constructStepEventsJSONSection(Map<String, JSONObject> taskMap, JSONArray stepdataArray)
			throws JSONException {
		JSONArray subSections = new JSONArray();
		OrderedJSONObject sectionName = new OrderedJSONObject();
		sectionName.put("sectionName", "CASEEVENTS");
		sectionName.put("sectionTitle", "Events");
		sectionName.put("SectionDesc", "Task Step events");

		int stepdataArraySize = stepdataArray.size();
		Map<String, JSONObject> eventSub = new HashMap<>();
		for (int i = 0; i < stepdataArraySize; i++) {

			JSONObject stepOb = (JSONObject) stepdataArray.get(i);
			JSONObject taskJson = taskMap.get(stepOb.get(JSON_KEY_CASE_HISTORY_PARENT_ID));

			JSONArray sectionElements = new JSONArray();
			// The lookup uses the string form of parentId, and the new subsection is stored under
			// that same string, so rows for one task always land in the same subsection.
			JSONObject jsonOb = eventSub.get(stepOb.get(JSON_KEY_CASE_HISTORY_PARENT_ID).toString());
			if (jsonOb == null) {
				OrderedJSONObject eventSubSectionName = new OrderedJSONObject();
				eventSubSectionName.put("sectionName", taskJson.get("taskName"));
				eventSubSectionName.put("sectionTitle", taskJson.get("taskName"));
				eventSubSectionName.put("SectionDesc", "Task name description");

				OrderedJSONObject sectionElement = new OrderedJSONObject();
				sectionElement.put(JSON_KEY_CASE_HISTORY_ENTITY_NAME, stepOb.get(JSON_KEY_CASE_HISTORY_ENTITY_NAME));
				sectionElement.put(JSON_KEY_CASE_HISTORY_EVENT_TIME, stepOb.get(JSON_KEY_CASE_HISTORY_EVENT_TIME));
				sectionElement.put(JSON_KEY_CASE_HISTORY_USERNAME, stepOb.get(JSON_KEY_CASE_HISTORY_USERNAME));
				sectionElement.put(JSON_KEY_CASE_HISTORY_ACTION, stepOb.get(JSON_KEY_CASE_HISTORY_ACTION));
				sectionElement.put(JSON_KEY_CASE_HISTORY_EVENT_TYPE, stepOb.get(JSON_KEY_CASE_HISTORY_EVENT_TYPE));
				sectionElements.add(sectionElement);

				eventSubSectionName.put("sectionElements", sectionElements);
				eventSub.put(stepOb.get(JSON_KEY_CASE_HISTORY_PARENT_ID).toString(), eventSubSectionName);
			} else {
				// The element array is shared by reference with the stored subsection, so
				// appending here updates the subsection already in eventSub.
				sectionElements = (JSONArray) jsonOb.get("sectionElements");
				OrderedJSONObject sectionElement = new OrderedJSONObject();
				sectionElement.put(JSON_KEY_CASE_HISTORY_ENTITY_NAME, stepOb.get(JSON_KEY_CASE_HISTORY_ENTITY_NAME));
				sectionElement.put(JSON_KEY_CASE_HISTORY_EVENT_TIME, stepOb.get(JSON_KEY_CASE_HISTORY_EVENT_TIME));
				sectionElement.put(JSON_KEY_CASE_HISTORY_USERNAME, stepOb.get(JSON_KEY_CASE_HISTORY_USERNAME));
				sectionElement.put(JSON_KEY_CASE_HISTORY_ACTION, stepOb.get(JSON_KEY_CASE_HISTORY_ACTION));
				sectionElement.put(JSON_KEY_CASE_HISTORY_EVENT_TYPE, stepOb.get(JSON_KEY_CASE_HISTORY_EVENT_TYPE));
				sectionElements.add(sectionElement);
			}
		}

		// Subsections come out in HashMap iteration order, not in task or event order.
		for (Map.Entry<String, JSONObject> entry : eventSub.entrySet()) {

			subSections.add(entry.getValue());
		}
		sectionName.put("subsections", subSections);

		return sectionName;
	}

	/**
	 * Emits one element per comment in list order, each holding the text, creator and creation
	 * time formatted in the browser zone; an empty list yields a section with an empty element
	 * array.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject constructCommentsJSONSection(List<Comment> comments) {

		Iterator<Comment> it = comments.iterator();
		JSONArray caseComments = new JSONArray();

		while (it.hasNext()) {
			Comment it1 = it.next();
			String comment = it1.getText();
			String submitter = it1.getCreator();
			Date dateCreated = it1.getDateCreated();

			OrderedJSONObject caseComment = new OrderedJSONObject();
			caseComment.put(JSON_KEY_COMMENT, comment);
			caseComment.put(JSON_KEY_EVENT_DATE_TIME, convertDateToString(dateCreated));
			caseComment.put(JSON_KEY_EVENT_USER, submitter);

			caseComments.add(caseComment);
		}
		OrderedJSONObject sectionName = new OrderedJSONObject();
		sectionName.put("sectionName", "CASECOMMENT");
		sectionName.put("sectionTitle", "CaseComment");
		sectionName.put("SectionDesc", "Case Comment description");
		sectionName.put("sectionElements", caseComments);

		return sectionName;

	}

	/**
	 * Turns flattened history events into display rows by matching object type and event type to
	 * an action label. A Document with a CheckinEvent becomes "Document_Checkedin" with status
	 * "Completed", and a CmAcmCaseTask ChangeStateEvent whose CmAcmObjectState is 4 gets status
	 * "TaskState.WORKING". Any pairing that none of the rules below matches, including a task
	 * state not listed, produces no row.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject constructHistoryJSONSection(JSONArray listofEvents) throws JSONException {

		OrderedJSONObject sectionName = new OrderedJSONObject();
		// Events whose class was not normalized to one of these eight names by
		// getAcceptableObjectNames are skipped entirely.
		String[] needsObjectName = { "CmAcmVersionSeriesComment", "CmAcmCaseComment", "CmAcmTaskComment",
				"CmAcmWorkItemComment", "Document", "CmAcmCaseFolder", "CmAcmCaseSubfolder", "CmAcmCaseTask" };
		JSONArray sectionElements = new JSONArray();
		for (int i = 0; i < listofEvents.size(); i++) {
			JSONObject eventtypeOb = (JSONObject) listofEvents.get(i);
			String eventObjectSymbolicName = (String) eventtypeOb.get(JSON_KEY_EVENT_OBJECT_TYPE);
			String eventType = (String) eventtypeOb.get(JSON_KEY_EVENT_TYPE);
			if (propertyNameInList(eventObjectSymbolicName, needsObjectName)) {
				// actionName stays this initial empty literal when no rule matches, and that is
				// what suppresses the row further down.
				String actionName = "";
				String state = "Completed";
				String commentText = "";
				String relatedCaseId = "";

				if (eventObjectSymbolicName.equalsIgnoreCase("CmAcmWorkItemComment")
						&& eventType.equalsIgnoreCase("CreationEvent")) {
					actionName = "CmAcmWorkItemComment_CreationEvent";
					// Work item comments are shown as "task - step - comment"; a missing part
					// appears as the text "null" through string concatenation.
					commentText = eventtypeOb.get("CmAcmTaskName") + " - " + eventtypeOb.get("CmAcmStepName") + " - "
							+ eventtypeOb.get("CmAcmCommentText");

				}
				if (eventObjectSymbolicName.equalsIgnoreCase("CmAcmTaskComment")
						&& eventType.equalsIgnoreCase("CreationEvent")) {
					actionName = "CmAcmTaskComment_CreationEvent";
					commentText = (String) eventtypeOb.get("CmAcmCommentText");

				}
				if (eventObjectSymbolicName.equalsIgnoreCase("CmAcmCaseComment")
						&& eventType.equalsIgnoreCase("CreationEvent")) {
					actionName = "CmAcmCaseComment_CreationEvent";
					commentText = (String) eventtypeOb.get("CmAcmCommentText");

				}
				if (eventObjectSymbolicName.equalsIgnoreCase("CmAcmVersionSeriesComment")
						&& eventType.equalsIgnoreCase("CreationEvent")) {
					actionName = "CmAcmVersionSeriesComment_CreationEvent";
					commentText = (String) eventtypeOb.get("CmAcmCommentText");
				}
				if (eventObjectSymbolicName.equalsIgnoreCase("CmAcmCaseFolder")
						&& eventType.equalsIgnoreCase("CmAcmCaseRelatedEvent")) {
					// Only relationship types 101 and 102 give a label; any other value leaves
					// actionName empty, so the event is dropped even though relatedCaseId was
					// read.
					Integer relType = (Integer) eventtypeOb.get("CmAcmRelationshipType");
					if (Integer.valueOf(101).equals(relType)) {
						actionName = "CmAcmCaseFolder_CmAcmCaseRelatedEvent1";
					} else if (Integer.valueOf(102).equals(relType)) {
						actionName = "CmAcmCaseFolder_CmAcmCaseRelatedEvent2";
					}
					relatedCaseId = (String) eventtypeOb.get("CmAcmRelatedCaseIdentifier");
				}

				if (eventObjectSymbolicName.equalsIgnoreCase("CmAcmCaseFolder")
						&& eventType.equalsIgnoreCase("CreationEvent")) {
					actionName = "CmAcmCaseFolder_CreationEvent";

				}

				if (eventObjectSymbolicName.equalsIgnoreCase("CmAcmCaseSubfolder")
						&& eventType.equalsIgnoreCase("CreationEvent")) {
					actionName = "CmAcmCaseSubfolder_CreationEvent";

				}

				if (eventObjectSymbolicName.equalsIgnoreCase("Document")
						&& eventType.equalsIgnoreCase("CmAcmCaseFileEvent")) {
					actionName = "Document_Added";
				}

				if (eventObjectSymbolicName.equalsIgnoreCase("Document")
						&& eventType.equalsIgnoreCase("CmAcmCaseUnfileEvent")) {
					actionName = "Document_Removed";
				}

				if (eventObjectSymbolicName.equalsIgnoreCase("Document")
						&& eventType.equalsIgnoreCase("CheckinEvent")) {
					actionName = "Document_Checkedin";
				}

				if (eventObjectSymbolicName.equalsIgnoreCase("Document")
						&& eventType.equalsIgnoreCase("CheckoutEvent")) {
					actionName = "Document_Checkedout";
				}

				if (eventObjectSymbolicName.equalsIgnoreCase("CmAcmCaseTask")) {
					Integer objectState = (Integer) eventtypeOb.get("CmAcmObjectState");
					// Task rules are mutually exclusive on event type and state value, so at most
					// one of them sets the action and status.
					if (eventType.equalsIgnoreCase("CreationEvent") && Integer.valueOf(1).equals(objectState)) {
						actionName = "CmAcmTaskChangeStateEvent";
						state = "TaskState.WAITING_PRECONDITION";
					}
					if (eventType.equalsIgnoreCase("ChangeStateEvent") && Integer.valueOf(3).equals(objectState)) {
						actionName = "CmAcmTaskChangeStateEvent";
						state = "TaskState.READY";
					}
					if (eventType.equalsIgnoreCase("ChangeStateEvent") && Integer.valueOf(4).equals(objectState)) {
						actionName = "CmAcmTaskChangeStateEvent";
						state = "TaskState.WORKING";
					}
					if (eventType.equalsIgnoreCase("ChangeStateEvent") && Integer.valueOf(5).equals(objectState)) {
						actionName = "CmAcmTaskChangeStateEvent";
						state = "TaskState.COMPLETE";
					}
				}

				if ((actionName != null) && (actionName != "")) {
					OrderedJSONObject sectionElement = new OrderedJSONObject();
					sectionElement.put(JSON_KEY_CASE_HISTORY_ACTION, actionName);
					sectionElement.put(JSON_KEY_EVENT_DATE_TIME, eventtypeOb.get(JSON_KEY_EVENT_DATE_TIME));
					sectionElement.put(JSON_KEY_EVENT_USER, eventtypeOb.get(JSON_KEY_EVENT_USER));
					sectionElement.put(JSON_KEY_CASE_HISTORY_STATUS, state);
					// eventObject defaults to the object name, then gets the comment text
					// appended, or becomes the comment alone when there is no object name, as for
					// task and work item comments, whose name is stored under CmAcmTaskName
					// instead; a related case identifier, set last, replaces either form.
					sectionElement.put(JSON_KEY_CASE_HISTORY_EVENTOBJECT, eventtypeOb.get("CmAcmObjectName"));

					if ((commentText != null) && (commentText != "")) {
						if (eventtypeOb.get("CmAcmObjectName") != null)
							sectionElement.put(JSON_KEY_CASE_HISTORY_EVENTOBJECT,
									eventtypeOb.get("CmAcmObjectName") + " - " + commentText);
						else
							sectionElement.put(JSON_KEY_CASE_HISTORY_EVENTOBJECT, commentText);
					}
					if ((relatedCaseId != null) && (relatedCaseId != ""))
						sectionElement.put(JSON_KEY_CASE_HISTORY_EVENTOBJECT, relatedCaseId);
					sectionElements.add(sectionElement);
				}
			}
		}
		sectionName.put("sectionName", "HISTORYOFACTIONS");
		sectionName.put("sectionTitle", "CaseHistory");
		sectionName.put("SectionDesc", "History of actions");
		sectionName.put("sectionElements", sectionElements);

		return sectionName;

	}

	/**
	 * Flattens each history object into an ordered JSON package with its event class, display
	 * name, formatted creation time, last modifier and normalized object type. Extra properties
	 * depend on that type: state and restart data for tasks and folders, both sides of a case
	 * relation for related-case events, and comment text, task and step names for comments. One
	 * class description fetch (two when only an ancestor class matches) is made per object through
	 * getAcceptableObjectNames.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject getJSONFromObjectsRetrieved(List<IndependentObject> ios, ObjectStoreReference targetOsRef)
			throws JSONException {
		JSONObject result = new JSONObject();
		Properties itemProps = null;
		JSONArray eventDeets = new JSONArray();

		int resultsCount = ios.size();
		for (int i = 0; i < resultsCount; i++) {
			IndependentObject item = ios.get(i);

			String eventType = item.getClassName();
			String eventTypeLocalizedName = item.get_ClassDescription().get_DisplayName();
			itemProps = item.getProperties();
			Property sourceClassProp = itemProps.get("SourceClassId");
			// SourceClassId identifies the class of the object the event happened to, and it
			// decides every type-specific branch below.
			Id sourceClassId = sourceClassProp.getIdValue();

			ObjectNames ons = getAcceptableObjectNames(sourceClassId, targetOsRef);
			String eventObjectSymbolicName = ons.objectSymbolicName;
			String eventObjectLocalizedName = ons.objectDisplayName;
			java.util.Date eventDateTime = itemProps.getDateTimeValue("DateCreated");
			String eventUser = itemProps.getStringValue("LastModifier");

			OrderedJSONObject eventPackage = new OrderedJSONObject();

			eventPackage.put(JSON_KEY_EVENT_TYPE, eventType);
			eventPackage.put(JSON_KEY_EVENT_TYPE_LOCALIZED_NAME, eventTypeLocalizedName);
			eventPackage.put(JSON_KEY_EVENT_DATE_TIME, convertDateToString(eventDateTime));
			eventPackage.put(JSON_KEY_EVENT_USER, eventUser);
			eventPackage.put(JSON_KEY_EVENT_OBJECT_TYPE, eventObjectSymbolicName);
			eventPackage.put(JSON_KEY_EVENT_OBJECT_LOCALIZED_NAME, eventObjectLocalizedName);
			// State is copied only when the property exists on the event and only for non-relation
			// folder and task events; constructHistoryJSONSection relies on it for task state
			// rows.
			if (((eventObjectSymbolicName.equalsIgnoreCase("CmAcmCaseFolder"))
					|| (eventObjectSymbolicName.equalsIgnoreCase("CmAcmCaseTask")))
					&& !eventType.equalsIgnoreCase("CmAcmCaseRelatedEvent")
					&& itemProps.isPropertyPresent("CmAcmObjectState")) {
				Integer eventStateInt = itemProps.getInteger32Value("CmAcmObjectState");
				eventPackage.put("CmAcmObjectState", eventStateInt);
			}

			if (eventObjectSymbolicName.equalsIgnoreCase("CmAcmCaseTask")) {
				if (itemProps.isPropertyPresent("CmAcmLastRestartDate")) {
					java.util.Date lastRestartDate = itemProps.getDateTimeValue("CmAcmLastRestartDate");
					eventPackage.put("CmAcmLastRestartDate", convertDateToString(lastRestartDate));
				}
				if (itemProps.isPropertyPresent("CmAcmRestartCount")) {
					Integer restartCount = itemProps.getInteger32Value("CmAcmRestartCount");
					eventPackage.put("CmAcmRestartCount", restartCount);
				}
				if (itemProps.isPropertyPresent("CmAcmDisabledState")) {
					Integer disableState = itemProps.getInteger32Value("CmAcmDisabledState");
					eventPackage.put("CmAcmDisabledState", disableState);
				}
			}

			// A relation event carries both cases' folder ids, titles, identifiers and class, plus
			// the relation type that constructHistoryJSONSection uses to choose between its two
			// labels.
			if ((eventObjectSymbolicName.equalsIgnoreCase("CmAcmCaseFolder"))
					&& eventType.equalsIgnoreCase("CmAcmCaseRelatedEvent")) {
				String caseFolder = null;
				Property caseFolderProp = itemProps.get("CmAcmCaseFolder");
				if (caseFolderProp != null) {
					caseFolder = caseFolderProp.getIdValue().toString();
				}
				eventPackage.put("CmAcmCaseFolder", caseFolder);

				String relatedCaseFolder = null;
				Property relatedCaseFolderProp = itemProps.get("CmAcmRelatedCaseFolder");
				if (relatedCaseFolderProp != null) {
					relatedCaseFolder = relatedCaseFolderProp.getIdValue().toString();
				}
				eventPackage.put("CmAcmRelatedCaseFolder", relatedCaseFolder);

				String caseTitle = itemProps.getStringValue("CmAcmCaseTitle");
				eventPackage.put("CmAcmCaseTitle", caseTitle);

				String relatedCaseTitle = itemProps.getStringValue("CmAcmRelatedCaseTitle");
				eventPackage.put("CmAcmRelatedCaseTitle", relatedCaseTitle);

				String caseIdentifier = itemProps.getStringValue("CmAcmCaseIdentifier");
				eventPackage.put("CmAcmCaseIdentifier", caseIdentifier);

				String relatedCaseIdentifier = itemProps.getStringValue("CmAcmRelatedCaseIdentifier");
				eventPackage.put("CmAcmRelatedCaseIdentifier", relatedCaseIdentifier);

				Integer relationshipType = itemProps.getInteger32Value("CmAcmRelationshipType");
				eventPackage.put("CmAcmRelationshipType", relationshipType);

				String eventDescription = itemProps.getStringValue("Description");
				eventPackage.put("Description", eventDescription);

				String categoryName = itemProps.getStringValue("CmAcmCategoryName");
				eventPackage.put("CmAcmCategoryName", categoryName);

				String relatedCaseClassName = itemProps.getStringValue("CmAcmRelatedCaseClassName");
				eventPackage.put("CmAcmRelatedCaseClassName", relatedCaseClassName);

				// Resolved through the per-instance cache, so many relation events to the same
				// case class cost a single fetch.
				String localizedRelatedCaseClassName = getRelatedCaseClassLocalizedName(targetOsRef,
						relatedCaseClassName);
				eventPackage.put(JSON_KEY_RELATED_CASE_CLASS_LOCALIZED_NAME, localizedRelatedCaseClassName);
			}

			// Comment classes are left out here, so CmAcmObjectName is absent for them; task and
			// work item comments keep that value under CmAcmTaskName instead.
			String[] needsObjectName = { "CmAcmVersionSeriesComment", "Document", "CmAcmCaseFolder",
					"CmAcmCaseSubfolder", "CmAcmCaseTask" };
			if (propertyNameInList(eventObjectSymbolicName, needsObjectName)) {
				String objectName = itemProps.getStringValue("CmAcmObjectName");
				eventPackage.put("CmAcmObjectName", objectName);
			}
			String[] commentTypes = { "CmAcmCaseComment", "CmAcmVersionSeriesComment", "CmAcmTaskComment",
					"CmAcmWorkItemComment" };

			if (propertyNameInList(eventObjectSymbolicName, commentTypes)) {
				String commentText = itemProps.getStringValue("CmAcmCommentText");
				eventPackage.put("CmAcmCommentText", commentText);

				if (eventObjectSymbolicName.equalsIgnoreCase("CmAcmTaskComment")
						|| eventObjectSymbolicName.equalsIgnoreCase("CmAcmWorkItemComment")) {
					String taskName = itemProps.getStringValue("CmAcmObjectName");
					eventPackage.put("CmAcmTaskName", taskName);

					if (eventObjectSymbolicName.equalsIgnoreCase("CmAcmWorkItemComment")) {
						String stepName = itemProps.getStringValue("CmAcmStepName");
						eventPackage.put("CmAcmStepName", stepName);
					}

				}
			}
			eventDeets.add(eventPackage);
		}

		result.put(JSON_KEY_EVENTS, eventDeets);
		return result;
	}

	/**
	 * Returns null for a null class name without fetching; otherwise it reads the cache and, on a
	 * miss, fetches the description and stores it. The synchronized modifier keeps cache updates
	 * on one instance from interleaving.
	 */
	private synchronized String getRelatedCaseClassLocalizedName(ObjectStoreReference targetOsRef,
			String classSymbolicName) {
		if (classSymbolicName != null) {

			ClassDescription relatedCaseClassDescription = relatedCaseClassDescriptionMap.get(classSymbolicName);

			if (relatedCaseClassDescription == null) {
				relatedCaseClassDescription = Factory.ClassDescription
						.fetchInstance(targetOsRef.getFetchlessCEObject(), classSymbolicName, null);
				relatedCaseClassDescriptionMap.put(classSymbolicName, relatedCaseClassDescription);
			}
			return relatedCaseClassDescription.get_DisplayName();
		}
		return null;
	}

	/**
	 * Works in this order: check that the case folder can be fetched, brace the case and task ids,
	 * check that every task is coordinated by this case, then query the case-history store for the
	 * tasks' current step objects. It returns rows plus paging fields, or an empty object when no
	 * rows came back. Reading stops at the first null entry or token record, and
	 * getCaseInfoSubSections reads only the data array, so rows past the first page are not
	 * fetched there.
	 */
	public JSONObject getCaseTaskSteps(List<String> taskIds) throws Exception {

		CaseMgmtLogger.entering(logger, this.getClass().getCanonicalName(), "getCaseTaskSteps");

		try {
			permissionGranted(objStore, caseId);
		} catch (Exception e) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge()
					.createException("A0090E.FAILED_TO_RETRIEVE_CASE_FOLDER", caseId, e);
		}

		// Overwrites the field, so later calls on this instance, including getStepEvents, see the
		// braced case id.
		caseId = addCurlyBracesToGuid(caseId);
		String[] subjects = new String[taskIds.size()];
		subjects = taskIds.toArray(subjects);
		// Braces the array copy in place; the taskIds list keeps its original strings and is
		// braced again one by one when building the query.
		addCurlyBracesToGuid(subjects);

		try {
			verifyCaseOwnerships(objStore, caseId, subjects);
		} catch (Exception e) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge()
					.createException("A0728E.CASE_HISTORY_PERMISSION_ERROR_SUBJECT_NOT_OWNED_BY_CASE", caseId, e);
		}

		List<String> properties = null;

		String startWindow = null;
		String endWindow = null;

		String continuationToken = null;

		JSONArray rows = new JSONArray();
		JSONObject result = new JSONObject();

		try {

			CHSession ses = CHSession.getInstance(null, null, objStore.getConnection().getURI(), null);

			// A locale failure is ignored so the query still runs, only without client
			// localization.
			try {
				ses.setClientLocale(requestLocale);
			} catch (Throwable e) {
			}

			String chStoreName = getNewCaseHistoryStoreName(objStore.get_SymbolicName());
			if (chStoreName == null) {
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
						"A0635E.CASE_HISTORY_EVENT_EXPORT_STORE", ErrorCategory.GENERAL_ERROR,
						new Object[] { null, null });
			}

			CHQueryProperties queryProperties = new CHQueryProperties(chStoreName);
			// Every task id, braced, is handed to setObjId on the same query object before the
			// case id is set.
			Iterator<String> iter = taskIds.iterator();
			while (iter.hasNext()) {
				String taskId = iter.next();
				taskId = addCurlyBracesToGuid(taskId);
				queryProperties.setObjId(taskId);
			}

			queryProperties.setCaseId(caseId);
			continuationToken = "";

			queryProperties.setType_currentobject(4);

			CHCaseHistResult[] resData = ses.currentObjectForTask(queryProperties);

			for (int count = 0; count < resData.length; count++) {
				CHCaseHistResult currentRow = resData[count];

				if (currentRow == null) {
					break;
				}
				// A token record marks the end of the returned page; its paging token is kept only
				// when it reports more data, otherwise the token stays the empty string.
				if (currentRow.isTokenRecord()) {

					if (currentRow.getMoreData()) {

						continuationToken = currentRow.getPagingToken();
					}

					break;
				}

				int region = 0;
				String chType = currentRow.getCH_TYPE();
				// Only step-type rows need the isolated region, which is looked up through the
				// case type's workflow session for each such row; other rows keep region 0 and are
				// never translated.
				if (chType.equals("Step") || chType.equals("StepEvent") || chType.equals("StepSnapshot")) {

					Case c = Case.getFetchlessInstance(new ObjectStoreReference(objStore), new Id(caseId));

					VWSession vwSession = c.getCaseType().getVWSession();
					region = vwSession.getIsolatedRegion();
				}

				JSONObject row = new JSONObject();
				if (properties == null) {

					// Default row shape: taskId from the reference id, stepId from the entity id,
					// a possibly translated name, first and last event times in the browser zone,
					// and the status.
					row.put(JSON_KEY_CASE_HISTORY_TASK_ID, currentRow.getCH_REFERENCE_ID());
					row.put(JSON_KEY_CASE_HISTORY_STEP_ID, currentRow.getCH_ENTITY_ID());

					String chName = currentRow.getCH_NAME();
					// A failed translation keeps the untranslated name instead of failing the
					// whole query.
					try {
						if (region > 0){
							chName = ses.translate(chName, objStore.get_SymbolicName(), region);
						}
					} catch (Throwable e) {
					}
					row.put(JSON_KEY_CASE_HISTORY_ENTITY_NAME, chName);

					row.put(JSON_KEY_CASE_HISTORY_FIRST_EVENT_TIME, convertDateToString(currentRow.getCH_START_TIME()));
					row.put(JSON_KEY_CASE_HISTORY_LAST_EVENT_TIME, convertDateToString(currentRow.getCH_END_TIME()));
					row.put(JSON_KEY_CASE_HISTORY_STATUS, currentRow.getCH_STATUS());

				} else {
					iter = properties.iterator();

					while (iter.hasNext()) {
						String property = iter.next();
						if (property.equalsIgnoreCase(JSON_KEY_CASE_HISTORY_TASK_ID)) {

							row.put(JSON_KEY_CASE_HISTORY_TASK_ID, currentRow.getCH_REFERENCE_ID());
						} else if (property.equalsIgnoreCase(JSON_KEY_CASE_HISTORY_STEP_ID)) {
							row.put(JSON_KEY_CASE_HISTORY_STEP_ID, currentRow.getCH_ENTITY_ID());
						} else if (property.equalsIgnoreCase(JSON_KEY_CASE_HISTORY_ENTITY_NAME)) {
							String chName = currentRow.getCH_NAME();
							try {
								if (region > 0){
									chName = ses.translate(chName, objStore.get_SymbolicName(), region);
								}
							} catch (Throwable e) {
							}
							row.put(JSON_KEY_CASE_HISTORY_ENTITY_NAME, chName);
						} else if (property.equalsIgnoreCase(JSON_KEY_CASE_HISTORY_FIRST_EVENT_TIME)) {
							row.put(JSON_KEY_CASE_HISTORY_FIRST_EVENT_TIME, convertDateToString(currentRow.getCH_START_TIME()));
						} else if (property.equalsIgnoreCase(JSON_KEY_CASE_HISTORY_LAST_EVENT_TIME)) {
							row.put(JSON_KEY_CASE_HISTORY_LAST_EVENT_TIME, convertDateToString(currentRow.getCH_EVENT_TIME()));
						} else if (property.equalsIgnoreCase(JSON_KEY_CASE_HISTORY_STATUS)) {
							row.put(JSON_KEY_CASE_HISTORY_STATUS, currentRow.getCH_STATUS());
						}
					}
				}

				rows.add(row);
			}

			// With no rows the result stays empty, which callers detect through the missing data
			// key.
			if (rows.size() != 0) {

				result.put(JSON_KEY_CASE_HISTORY_CONTINUATION_TOKEN, continuationToken);
				result.put(JSON_KEY_CASE_HISTORY_START_WINDOW, startWindow);
				result.put(JSON_KEY_CASE_HISTORY_END_WINDOW, endWindow);
				result.put(JSON_KEY_CASE_HISTORY_DATA, rows);
			}

			return result;

		} catch (Exception e) {
			CaseMgmtLogger.error(logger, e.getLocalizedMessage(), e);
			throw e;
		} finally {
			CaseMgmtLogger.exiting(logger, this.getClass().getCanonicalName(), "getCaseTaskSteps");
		}
	}

	/**
	 * Queries the case-history store for events of the given steps and returns them as rows keyed
	 * by event id, entity id, type, action, time, parentId, name, user and sequence number. It
	 * checks folder access but not step ownership, and it braces only a local copy of the case id,
	 * leaving the field as it was.
	 */
	public JSONObject getStepEvents(List<String> stepIds) throws Exception {

		CaseMgmtLogger.entering(logger, this.getClass().getCanonicalName(), "getStepEvents");

		String caseId = this.caseId;

		try {
			permissionGranted(objStore, caseId);
		} catch (Exception e) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge()
					.createException("A0090E.FAILED_TO_RETRIEVE_CASE_FOLDER", this.caseId, e);
		}

		List<String> properties = null;

		String startWindow = null;
		String endWindow = null;

		String continuationToken = null;

		JSONArray rows = new JSONArray();

		JSONObject result = new JSONObject();

		try {

			CHSession ses = CHSession.getInstance(null, null, objStore.getConnection().getURI(), null);

			try {
				ses.setClientLocale(requestLocale);
			} catch (Throwable e) {
			}

			String chStoreName = getNewCaseHistoryStoreName(objStore.get_SymbolicName());
			if (chStoreName == null) {
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
						"A0635E.CASE_HISTORY_EVENT_EXPORT_STORE", ErrorCategory.GENERAL_ERROR,
						new Object[] { null, null });
			}

			CHQueryProperties queryProperties = new CHQueryProperties(chStoreName);
			Iterator<String> iter = stepIds.iterator();
			while (iter.hasNext()) {
				String stepId = iter.next();
				stepId = addCurlyBracesToGuid(stepId);
				queryProperties.setObjId(stepId);
			}

			// Bracing is a no-op when getCaseTaskSteps has already braced the field, because only
			// a leading brace is checked.
			caseId = addCurlyBracesToGuid(caseId);
			queryProperties.setCaseId(caseId);

			continuationToken = "";

			// Two event type codes are set on the same query, and the case-history server filters
			// by them.
			queryProperties.setType_event(4);
			queryProperties.setType_event(7);

			CHCaseHistResult[] resData = ses.eventListForSpecifiedTask(queryProperties);

			for (int count = 0; count < resData.length; count++) {
				CHCaseHistResult currentRow = resData[count];

				if (currentRow == null) {
					break;
				}
				if (currentRow.isTokenRecord()) {
					if (currentRow.getMoreData()) {

						continuationToken = currentRow.getPagingToken();
					}
					break;
				}

				int region = 0;
				String chType = currentRow.getCH_TYPE();
				if (chType.equals("Step") || chType.equals("StepEvent") || chType.equals("StepSnapshot")) {

					Case c = Case.getFetchlessInstance(new ObjectStoreReference(objStore), new Id(caseId));

					VWSession vwSession = c.getCaseType().getVWSession();
					region = vwSession.getIsolatedRegion();
				}

				JSONObject row = new JSONObject();
				if (properties == null) {
					// Default row shape: parentId comes from the reference id, which
					// constructStepEventsJSONSection uses to group events under their task, and
					// action comes from the row status.
					row.put(JSON_KEY_CASE_HISTORY_EVENT_ID, currentRow.getCH_ID());
					row.put(JSON_KEY_CASE_HISTORY_ENTITY_ID, currentRow.getCH_ENTITY_ID());
					row.put(JSON_KEY_CASE_HISTORY_EVENT_TYPE, currentRow.getCH_TYPE());
					row.put(JSON_KEY_CASE_HISTORY_ACTION, currentRow.getCH_STATUS());
					row.put(JSON_KEY_CASE_HISTORY_EVENT_TIME, convertDateToString(currentRow.getCH_EVENT_TIME()));
					row.put(JSON_KEY_CASE_HISTORY_PARENT_ID, currentRow.getCH_REFERENCE_ID());

					String chName = currentRow.getCH_NAME();
					try {
						if (region > 0){
							chName = ses.translate(chName, objStore.get_SymbolicName(), region);
						}
					} catch (Throwable e) {
					}
					row.put(JSON_KEY_CASE_HISTORY_ENTITY_NAME, chName);

					row.put(JSON_KEY_CASE_HISTORY_USERNAME, currentRow.getCH_USER_NAME());
					row.put(JSON_KEY_CASE_HISTORY_SEQUENCE_ID, currentRow.getCH_SEQ());
				} else {
					iter = properties.iterator();

					while (iter.hasNext()) {
						String property = iter.next();

						if (property.equalsIgnoreCase(JSON_KEY_CASE_HISTORY_EVENT_ID)) {
							row.put(JSON_KEY_CASE_HISTORY_EVENT_ID, currentRow.getCH_ID());

						} else if (property.equalsIgnoreCase(JSON_KEY_CASE_HISTORY_ENTITY_ID)) {
							row.put(JSON_KEY_CASE_HISTORY_ENTITY_ID, currentRow.getCH_ENTITY_ID());

						} else if (property.equalsIgnoreCase(JSON_KEY_CASE_HISTORY_EVENT_TYPE)) {
							row.put(JSON_KEY_CASE_HISTORY_EVENT_TYPE, currentRow.getCH_TYPE());

						} else if (property.equalsIgnoreCase(JSON_KEY_CASE_HISTORY_ACTION)) {
							row.put(JSON_KEY_CASE_HISTORY_ACTION, currentRow.getCH_STATUS());

						} else if (property.equalsIgnoreCase(JSON_KEY_CASE_HISTORY_EVENT_TIME)) {
							row.put(JSON_KEY_CASE_HISTORY_EVENT_TIME, convertDateToString(currentRow.getCH_EVENT_TIME()));

						} else if (property.equalsIgnoreCase(JSON_KEY_CASE_HISTORY_PARENT_ID)) {
							row.put(JSON_KEY_CASE_HISTORY_PARENT_ID, currentRow.getCH_REFERENCE_ID());

						} else if (property.equalsIgnoreCase(JSON_KEY_CASE_HISTORY_ENTITY_NAME)) {
							String chName = currentRow.getCH_NAME();
							try {
								if (region > 0){
									chName = ses.translate(chName, objStore.get_SymbolicName(), region);
								}
							} catch (Throwable e) {
							}
							row.put(JSON_KEY_CASE_HISTORY_ENTITY_NAME, chName);

						} else if (property.equalsIgnoreCase(JSON_KEY_CASE_HISTORY_USERNAME)) {
							row.put(JSON_KEY_CASE_HISTORY_USERNAME, currentRow.getCH_USER_NAME());
						} else if (property.equalsIgnoreCase(JSON_KEY_CASE_HISTORY_SEQUENCE_ID)) {
							row.put(JSON_KEY_CASE_HISTORY_SEQUENCE_ID, currentRow.getCH_SEQ());
						} else if (property.equalsIgnoreCase(JSON_KEY_CASE_HISTORY_PROPERTIES)) {
						}
					}
				}

				rows.add(row);
			}

			if (rows.size() != 0) {
				result.put(JSON_KEY_CASE_HISTORY_CONTINUATION_TOKEN, continuationToken);
				result.put(JSON_KEY_CASE_HISTORY_START_WINDOW, startWindow);
				result.put(JSON_KEY_CASE_HISTORY_END_WINDOW, endWindow);
				result.put(JSON_KEY_CASE_HISTORY_DATA, rows);
			}

			return result;
		} catch (Exception e) {
			CaseMgmtLogger.error(logger, e.getLocalizedMessage(), e);
			throw e;
		} finally {
			CaseMgmtLogger.exiting(logger, this.getClass().getCanonicalName(), "getStepEvents");
		}

	}

	/**
	 * Reduces an event's source class to one of eight listed classes. A case-insensitive exact
	 * match keeps the class's own names; otherwise the first listed class, in array order, that
	 * the class belongs to supplies the symbolic name and a freshly fetched display name. A
	 * subclass of CmAcmCaseFolder that is not listed is therefore reported as "CmAcmCaseFolder",
	 * while a class matching no entry keeps its own names and is later skipped by
	 * constructHistoryJSONSection.
	 */
	private ObjectNames getAcceptableObjectNames(Id sourceClassId, ObjectStoreReference targetOsRef) {
		String[] acceptableSymbolicNames = { "Document", "CmAcmCaseTask", "CmAcmCaseSubfolder", "CmAcmCaseFolder",
				"CmAcmVersionSeriesComment", "CmAcmWorkItemComment", "CmAcmTaskComment", "CmAcmCaseComment" };
		ObjectNames ons = new ObjectNames();

		ClassDescription cd = Factory.ClassDescription.fetchInstance(targetOsRef.getFetchlessCEObject(), sourceClassId,
				null);
		String symbolicName = cd.get_SymbolicName();
		String localizedName = cd.get_DisplayName();

		boolean found = false;
		for (String s : acceptableSymbolicNames) {
			if (s.equalsIgnoreCase(symbolicName)) { // Exact match
				found = true;
				break;
			}
		}

		if (!found) {
			for (String s : acceptableSymbolicNames) { // first listed ancestor class
				if (cd.describedIsOfClass(s)) {

					symbolicName = s;
					ClassDescription parentCD = Factory.ClassDescription
							.fetchInstance(targetOsRef.getFetchlessCEObject(), s, null);
					localizedName = parentCD.get_DisplayName();
					break;
				}
			}
		}

		ons.objectDisplayName = localizedName;
		ons.objectSymbolicName = symbolicName;
		return ons;
	}

	/**
	 * Case-insensitive membership test; a null name throws NullPointerException because the call
	 * is made on it.
	 */
	private boolean propertyNameInList(String propertyName, String[] propsToIgnore) {
		for (String s : propsToIgnore) {
			if (propertyName.equalsIgnoreCase(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null date gives an empty string; otherwise the SHORT locale date and time in the browser
	 * zone is followed by the suffix, for example a time ending in " (GMT+05:30)".
	 */
	public String convertDateToString(Date date) {
		if (date == null)
			return "";
		return dateFormatterForBrowserTimeZone.format(date) + timeZoneOffSetRepresentation;
	}

	/**
	 * Only a leading brace is checked: "abc" becomes "{abc}", "{abc}" is returned unchanged, and a
	 * null argument throws.
	 */
	public static String addCurlyBracesToGuid(String guid) {
		if (guid.startsWith("{")) {
			return guid;
		}
		return "{" + guid + "}";
	}

	/**
	 * Same rule as the single-string form, applied in place to each array element.
	 */
	public static void addCurlyBracesToGuid(String subjects[]) {
		for (int i = 0; i < subjects.length; i++) {
			if (!subjects[i].startsWith("{")) {
				subjects[i] = "{" + subjects[i] + "}";
			}
		}
	}

	/**
	 * Used as an access check: the case folder is fetched with only its Id property, so a missing
	 * folder or a denied fetch surfaces as the exception that callers wrap.
	 */
	public static void permissionGranted(ObjectStore objStore, String caseId) {
		FilterElement fe = new FilterElement(null, null, Boolean.TRUE, "Id", null);
		PropertyFilter pf = new PropertyFilter();
		pf.addIncludeProperty(fe);
		Factory.Folder.fetchInstance(objStore, caseId, pf);

	}

	/**
	 * Every subject that differs from the case id must be a task whose Coordinator identity equals
	 * the braced case id, compared as exact case-sensitive strings; the first mismatch throws with
	 * that subject. A subject equal to the case id is skipped, which is why callers pass the
	 * braced case id to match the braced subjects.
	 */
	public static void verifyCaseOwnerships(ObjectStore objStore, String caseId, String subjects[]) {
		PropertyFilter pf = new PropertyFilter();
		// Both filter elements use recursion depth 0, so only the Id and Coordinator values are
		// fetched for each task.
		FilterElement fe = new FilterElement(Integer.valueOf(0), null, Boolean.FALSE, "Id", null);
		pf.addIncludeProperty(fe);
		fe = new FilterElement(Integer.valueOf(0), null, Boolean.FALSE, "Coordinator", null);
		pf.addIncludeProperty(fe);

		for (int index = 0; index < subjects.length; index++) {
			if (subjects[index].compareTo(caseId) != 0) {
				CmTask task = Factory.CmTask.fetchInstance(objStore, new Id(subjects[index]), pf);
				PropertyEngineObject peo = (PropertyEngineObject) task.getProperties().get("Coordinator");
				String objectIdentity = peo.getObjectReference().getObjectIdentity();

				if (objectIdentity.compareTo(addCurlyBracesToGuid(caseId)) != 0) {
					throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
							"A0728E.CASE_HISTORY_PERMISSION_ERROR_SUBJECT_NOT_OWNED_BY_CASE", subjects[index], null);
				}
			}
		}
	}

	/**
	 * Derives the store name by appending a fixed suffix, so object store "OS1" maps to
	 * "OS1_EventExportStore".
	 */
	public static String getNewCaseHistoryStoreName(String targetObjectStoreSymbolicName) {
		return targetObjectStoreSymbolicName + "_EventExportStore";
	}
}
