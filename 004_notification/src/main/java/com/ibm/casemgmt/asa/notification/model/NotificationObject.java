/*
 * Creates, updates, deletes and lists CmAsaNotification objects through the P8Operator given to
 * the constructor, which every method uses for repository work. The JSON entry point first
 * resolves receivers from roles, from receiver names (users or groups) and from exclusions. Then,
 * according to the configured notification mode, it stores one notification per receiver, hands
 * the same JSON and receivers to the mail service, or both. Read and deleted state are changed by
 * single-property updates. Listing runs a query for one owner that skips deleted and expired
 * items, and returns one page with paging information.
 */
package com.ibm.casemgmt.asa.notification.model;

import com.filenet.api.collection.IndependentObjectSet;
import com.filenet.api.collection.PageIterator;
import com.filenet.api.core.CmAbstractPersistable;
import com.filenet.api.property.Properties;
import com.filenet.api.security.Group;
import com.filenet.api.security.User;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.asa.notification.config.NotificationConfiguration;
import com.ibm.casemgmt.asa.notification.mail.MailServiceFactory;
import com.ibm.casemgmt.asa.notification.p8.P8Operator;
import com.ibm.casemgmt.asa.notification.util.ASALogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

public class NotificationObject {
	private static Logger logger = Logger.getLogger(NotificationObject.class);

	/**
	 * All lookups, searches, creates, updates and deletes go through this operator; the class
	 * holds no other state.
	 */
	private P8Operator p8Operator;

	public NotificationObject(P8Operator p8Operator) {
		this.p8Operator = p8Operator;
	}

	/**
	 * This method is used to create a CmAsaNotification object. Notifications
	 * can be sent to Group, User, Role or any of them. If send to Group, Notifications will
	 * be generated for all the users that belong to that group. If send to several
	 * of them, Notifications will be generated for the union of them, minus the
	 * excluded receivers.
	 * 
	 * @param jsonObject
	 * @param appSpaceName
	 * @return
	 * @throws Exception 
	 */
	public String[] createNotification(JSONObject jsonObject, String appSpaceName) throws Exception {
		ASALogger.entering(logger, this.getClass().getSimpleName(), "createNotification", new Object[]{"jsonObject", jsonObject, "appSpaceName", appSpaceName});
		
		// Stays null when no receiver survives resolution or when the mode is EMAIL only;
		// otherwise it holds one created id per receiver, in receiver order.
		String[] ids = null;

		List<User> allReceivers = parseAllReceivers(jsonObject, appSpaceName);
		
		// An empty list, for example when every resolved user is also excluded, only logs a
		// warning: nothing is stored or mailed.
		if(allReceivers != null && allReceivers.size() > 0){
			String notificationMode = NotificationConfiguration.getNotificationMode();
			// Modes are compared case-insensitively, and BOTH matches both branches, so native
			// objects are created before the mail is sent; an exception while storing leaves the
			// method and the mail is never sent.
			if (notificationMode.equalsIgnoreCase("NATIVE") || notificationMode.equalsIgnoreCase("BOTH")){
				ids = createNativeNotification(jsonObject, allReceivers);
			}
			
			if (notificationMode.equalsIgnoreCase("EMAIL") || notificationMode.equalsIgnoreCase("BOTH")){
				MailServiceFactory.getMailService().sendMessage(jsonObject, allReceivers);
			}
		}
		else{
			ASALogger.warn(logger, "No receiver is specified, so no notitification can be sent!");
		}
		
		ASALogger.debug(logger, "ids = " + new JSONArray(ids));
		ASALogger.exiting(logger, this.getClass().getSimpleName(), "createNotification");
		
		return ids;
	}

	
	/**
	 * Builds the receiver list in three steps: role members and receiver entries are merged into
	 * one map, then users whose short name matches an excluded entry are dropped. Because a map is
	 * used, an entry reached twice under the same key counts once, for example the same user
	 * listed twice as a receiver.
	 */
	private List<User> parseAllReceivers(JSONObject jsonObject, String appSpaceName)
			throws Exception {
		ASALogger.entering(logger, this.getClass().getSimpleName(), "parseAllReceivers", new Object[]{"jsonObject", jsonObject, "appSpaceName", appSpaceName});

		List<User> allReceivers = new ArrayList<User>();
		Map<String, User> allMemberMap = new HashMap<String, User>();
		
		// Resolve receivers specified by roles.
		if (jsonObject
				.containsKey(ClassPropertyDefinition.Notification.ReceiverRoles.Name)) {
			JSONArray receiverRoles = jsonObject
					.getJSONArray(ClassPropertyDefinition.Notification.ReceiverRoles.Name);

			if (receiverRoles != null && receiverRoles.size() > 0) {

				// Roles are resolved within an application space. Without one, every role is
				// skipped with an error log, while direct receivers are still processed.
				if(appSpaceName != null && appSpaceName.length() != 0){
					for (int i = 0; i < receiverRoles.length(); i++) {
						String role = receiverRoles.getString(i);

						if (role != null && role.length() > 0) {

							Map<String, User> memberMap = p8Operator
									.getMembersByRole(role, appSpaceName);
							if(memberMap != null){
								// Keys come from getMembersByRole; a later put with the same key
								// replaces the earlier entry.
								allMemberMap.putAll(memberMap);
							}
						}
					}
				}
				else{
					ASALogger.error(logger, "Cannot send the notification to the Role because the application space is not specified");
				}
			}
		}

		// Resolve receivers specified by receivers.
		if (jsonObject
				.containsKey(ClassPropertyDefinition.Notification.Receivers.Name)) {

			JSONArray receivers = jsonObject
					.getJSONArray(ClassPropertyDefinition.Notification.Receivers.Name);

			if (receivers != null && receivers.length() > 0) {
				for (int i = 0; i < receivers.length(); i++) {
					String receiver = receivers.getString(i);

					if (receiver != null && receiver.length() > 0) {
						// Each receiver string is tried as a user first and only then as a group,
						// so a name that resolves as both is treated as a user. A name that is
						// neither is logged and skipped.
						User user = p8Operator.getUser(receiver);
						if (user == null) {
							Group group = p8Operator.getGroup(receiver);
							if (group == null) {
								ASALogger
										.error(logger, "Cannot find the receiver '" + receiver + "' in the user directory. It was neither user nor group.");
							} else {
								ASALogger.debug(logger, "receiver '" + receiver + "' is a group.");
								String groupName = group.get_DistinguishedName();
								Map<String, User> mapUser = new HashMap<String, User>();
								// Group members are collected into a fresh map filled by
								// fetchUsersByGroup and then merged, so members shared with other
								// groups or roles collapse where keys match.
								p8Operator.fetchUsersByGroup(groupName, mapUser);
								allMemberMap.putAll(mapUser);
							}
						} else {
							ASALogger.debug(logger, "receiver '" + receiver + "' is a user.");
							String distingName = user.get_DistinguishedName();
							// Direct users are keyed by distinguished name.
							allMemberMap.put(distingName, user);
						}
					}
				}
			}
		}

		// Remove all the excluded receivers.
		JSONArray excludedReceivers = null;
		if (jsonObject
				.containsKey(ClassPropertyDefinition.Notification.ExcludedReceivers.Name)) {
			excludedReceivers = jsonObject
					.getJSONArray(ClassPropertyDefinition.Notification.ExcludedReceivers.Name);
		}

		// Exclusions are matched only against short names, ignoring case, so an entry 'JSMITH'
		// removes a user whose short name is 'jsmith'. When no exclusion array is given, everyone
		// is kept.
		Iterator<User> it = allMemberMap.values().iterator();
		while (it.hasNext()) {
			User user = it.next();
			boolean excluded = false;

			if (excludedReceivers != null) {
				for (int i = 0; i < excludedReceivers.length(); i++) {
					if (user.get_ShortName().equalsIgnoreCase(
							excludedReceivers.getString(i))) {
						excluded = true;
						break;
					}
				}
			}

			if (!excluded) {
				allReceivers.add(user);
			}
		}

		ASALogger.debug(logger, "allReceivers = " + allReceivers);
		ASALogger.exiting(logger, this.getClass().getSimpleName(), "parseAllReceivers");
		
		return allReceivers;
	}
	
	
	/**
	 * Builds one properties map from the JSON and adds the sent and expiration dates, both
	 * computed from a single timestamp. It then creates one notification per receiver, replacing
	 * only the owner, so all copies share the same dates and content.
	 */
	private String[] createNativeNotification(JSONObject jsonObject, List<User> receList) throws Exception{
		ASALogger.entering(logger, this.getClass().getSimpleName(), "createNativeNotification", new Object[]{"jsonObject", jsonObject, "receList", receList});
		
		Map<String, Object> propertiesMap = DataConverter.convertJSON2Map(jsonObject,
				ClassPropertyDefinition.Notification.nativePropertyFieldMap, ClassPropertyDefinition.Notification.getPropDescMap(p8Operator.getObjectStore().get_Name()));

		String[] ids = new String[receList.size()];
		Calendar expiredDate = null;
		// The time is read once so that SentDate and ExpirationDate derive from the same instant.
		long currentTime = System.currentTimeMillis();

		// Set SentDate
		propertiesMap.put(ClassPropertyDefinition.Notification.SentDate.SymbolicName, new Date(currentTime));

		// Calculate and set ExpirationDate
		if (jsonObject.containsKey(ClassPropertyDefinition.Notification.RetentionPeriod.Name) && jsonObject.get(ClassPropertyDefinition.Notification.RetentionPeriod.Name) != null) {
			// RetentionPeriod is either a plain integer of days or an integer followed by one unit
			// letter (s, m, h, d, w, M or y). For example, '7' adds 7 days, '90m' adds 90 minutes
			// and '2w' adds two weeks to the send time.
			String retentionPeriod = jsonObject.get(ClassPropertyDefinition.Notification.RetentionPeriod.Name).toString().trim();
			if(retentionPeriod != null && retentionPeriod.length() > 0){
				int retention = 0;
				int unit = Calendar.DATE;
				
				// Get Unit and Retention
				try {
					retention = Integer.valueOf(retentionPeriod);
				} catch (NumberFormatException e) {

					// An unrecognised last letter leaves the unit as days, so '3x' means 3 days.
					// If the text before the letter is still not an integer, the
					// NumberFormatException thrown below leaves the method and no notification is
					// created.
					String strUnit = retentionPeriod.substring(retentionPeriod.length() - 1);

					if (strUnit.equals("s")) {
						unit = Calendar.SECOND;
					} else if (strUnit.equals("m")) {
						unit = Calendar.MINUTE;
					} else if (strUnit.equals("h")) {
						unit = Calendar.HOUR;
					} else if (strUnit.equals("d")) {
						unit = Calendar.DATE;
					} else if (strUnit.equals("w")) {
						unit = Calendar.WEEK_OF_YEAR;
					} else if (strUnit.equals("M")) {
						unit = Calendar.MONTH;
					} else if (strUnit.equals("y")) {
						unit = Calendar.YEAR;
					}

					retention = Integer.valueOf(retentionPeriod.substring(0, retentionPeriod.length() - 1));

				}

				expiredDate = Calendar.getInstance();
				expiredDate.setTimeInMillis(currentTime);
				// Calendar.add rolls over into larger fields, so adding 90 minutes to 10:45 gives
				// 12:15.
				expiredDate.add(unit, retention);
				
				// Set only when a retention is given; without one there is no ExpirationDate, and
				// the listing query treats a null ExpirationDate as never expiring.
				propertiesMap.put(ClassPropertyDefinition.Notification.ExpirationDate.SymbolicName, expiredDate.getTime());
			}
		}
		

		// Create notification for all receivers.
		for (int i = 0; i < receList.size(); i++) {
			// Set receiver for each notification.
			propertiesMap.put(ClassPropertyDefinition.Notification.NotificationOwner.SymbolicName, receList.get(i).get_ShortName());
			// Create notifications one by one.
			NotificationObject notificationObject = new NotificationObject(p8Operator);
			// The same map is passed for every receiver with only NotificationOwner replaced, and
			// createNotification(Map) writes the IsRead and IsDeleted flags into it each time.
			String notificationObjectId = notificationObject.createNotification(propertiesMap);

			// ids keeps the receiver order, so ids[i] belongs to receList.get(i).
			ids[i] = notificationObjectId;
		}
		
		ASALogger.debug(logger, "ids = " + ids);
		ASALogger.exiting(logger, this.getClass().getSimpleName(), "createNativeNotification");
		
		return ids;
	}

	/**
	 * Stores one CmAsaNotification from a map of symbolic property names to values. It first
	 * writes IsRead and IsDeleted as false into the caller's map, overriding any values there, and
	 * returns the id the operator reports.
	 */
	public String createNotification(Map<String, Object> propertiesMap)
			throws Exception {
		ASALogger.entering(logger, this.getClass().getSimpleName(), "createNotification", new Object[]{"propertiesMap", propertiesMap});
		
		String notificationObjectId = null;

		// Set Read, Deleted is false
		propertiesMap.put(ClassPropertyDefinition.Notification.IsRead.SymbolicName, Boolean.FALSE);
		propertiesMap.put(ClassPropertyDefinition.Notification.IsDeleted.SymbolicName, Boolean.FALSE);
		
		notificationObjectId = p8Operator
				.createNotificationCustomRootObject(
						"CmAsaNotification", propertiesMap);

		ASALogger.debug(logger, "notificationObjectId = " + notificationObjectId);
		ASALogger.exiting(logger, this.getClass().getSimpleName(), "createNotification");
		
		return notificationObjectId;
	}

	/**
	 * Removes the object itself through the operator, unlike updateNotificationDeleteStatus, which
	 * only sets the IsDeleted flag.
	 */
	public void deleteNotification(String notificationObjectId)
			throws Exception {
		ASALogger.entering(logger, this.getClass().getSimpleName(), "deleteNotification", new Object[]{"notificationObjectId", notificationObjectId});

		p8Operator.deleteCustomRootObject(
				"CmAsaNotification", notificationObjectId);
		
		ASALogger.exiting(logger, this.getClass().getSimpleName(), "deleteNotification");
	}
	
	/**
	 * Passes all ids to the operator in one call instead of deleting them one at a time.
	 */
	public void batchDeleteNotification(String[] notificationObjectIds)
			throws Exception {
		ASALogger.entering(logger, this.getClass().getSimpleName(), "createNotification", new Object[]{"notificationObjectIds", notificationObjectIds});

		p8Operator.batchDeleteCustomRootObject("CmAsaNotification", notificationObjectIds);
		
		ASALogger.exiting(logger, this.getClass().getSimpleName(), "notificationObjectIds");

	}

	/**
	 * Changes only IsDeleted. The listing query keeps only IsDeleted = false, so setting true
	 * hides the notification from retrieveNotificationByUser while the object stays in the
	 * repository, and setting false brings it back.
	 */
	public void updateNotificationDeleteStatus(String notificationObjectId, boolean isDeleted)	throws Exception {
		ASALogger.entering(logger, this.getClass().getSimpleName(), "updateNotificationDeleteStatus", new Object[]{"notificationObjectId", notificationObjectId, "isDeleted", isDeleted});

		Map<String, Object> properties = new HashMap<String, Object>();
		
		properties.put(ClassPropertyDefinition.Notification.IsDeleted.SymbolicName, new Boolean(isDeleted));
		
		p8Operator.updateCustomRootObject("CmAsaNotification", notificationObjectId, properties);
		
		ASALogger.exiting(logger, this.getClass().getSimpleName(), "updateNotificationDeleteStatus");
	}
	
	/**
	 * Applies the same IsDeleted value to every given id in one operator call.
	 */
	public void batchUpdateNotificationDeleteStatus(String[] notificationObjectIds, boolean isDeleted)	throws Exception {
		ASALogger.entering(logger, this.getClass().getSimpleName(), "batchUpdateNotificationDeleteStatus", new Object[]{"notificationObjectIds", notificationObjectIds, "isDeleted", isDeleted});

		Map<String, Object> properties = new HashMap<String, Object>();
		
		properties.put(ClassPropertyDefinition.Notification.IsDeleted.SymbolicName, new Boolean(isDeleted));
		
		p8Operator.batchUpdateCustomRootObject("CmAsaNotification", notificationObjectIds, properties);
		
		ASALogger.exiting(logger, this.getClass().getSimpleName(), "batchUpdateNotificationDeleteStatus");
	}
	

	/**
	 * Updates only IsRead, which the listing can filter on through its read argument.
	 */
	public void updateNotificationReadStatus(String notificationObjectId,
			boolean isRead) throws Exception {
		ASALogger.entering(logger, this.getClass().getSimpleName(), "updateNotificationReadStatus", new Object[]{"notificationObjectId", notificationObjectId, "isRead", isRead});

		// TODO Check whether the logged user is the receiver or not.

		Map<String, Object> properties = new HashMap<String, Object>();

		properties.put(ClassPropertyDefinition.Notification.IsRead.SymbolicName, new Boolean(isRead));

		p8Operator.updateCustomRootObject("CmAsaNotification", notificationObjectId, properties);

		ASALogger.exiting(logger, this.getClass().getSimpleName(), "updateNotificationReadStatus");
	}
	
	/**
	 * Sets the same IsRead value on every given id in one operator call.
	 */
	public void batchUpdateNotificationReadStatus(String[] notificationObjectIds, boolean isRead) throws Exception {
		ASALogger.entering(logger, this.getClass().getSimpleName(), "batchUpdateNotificationReadStatus", new Object[]{"notificationObjectIds", notificationObjectIds, "isRead", isRead});
		
		// TODO Check whether the logged user is the receiver or not.

		Map<String, Object> properties = new HashMap<String, Object>();
		
		properties.put(ClassPropertyDefinition.Notification.IsRead.SymbolicName, new Boolean(isRead));
		
		p8Operator.batchUpdateCustomRootObject("CmAsaNotification", notificationObjectIds, properties);
		
		ASALogger.exiting(logger, this.getClass().getSimpleName(), "batchUpdateNotificationReadStatus");
	}


	/**
     * Retrieve one page of the user's Notifications that are neither deleted nor expired.
     * @param user  login user name.
     * @param read
     * @param pageSize
     * @param currentPage
     * @return
     * @throws Exception
     */
    public JSONObject retrieveNotificationByUser(String user, Boolean read, int pageSize, int currentPage) throws Exception{
		ASALogger.entering(logger, this.getClass().getSimpleName(), "retrieveNotificationByUser", new Object[]{"user", user, "read", read, "pageSize", pageSize, "currentPage", currentPage});
		
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		
		// The owner match applies UPPER to both sides, so owner names compare case-insensitively.
		// The read filter is added only when read is non-null, so null lists read and unread items
		// alike. Results come newest first by SentDate.
		StringBuilder sql = new StringBuilder();
		sql   .append("select * ")
			  .append(" from ").append("CmAsaNotification")
			  .append(" where ").append("UPPER(")
			  .append(ClassPropertyDefinition.Notification.NotificationOwner.SymbolicName)
			  .append(")").append(" = ")
			  // Escape single quotes so the user name cannot break out of the literal
			  .append("UPPER('").append(user == null ? null : user.replace("'", "''")).append("') ");
		if(read != null){
			sql.append(" and ").append(ClassPropertyDefinition.Notification.IsRead.SymbolicName).append(" = ").append(read);
		}
		sql.append(" and ").append(ClassPropertyDefinition.Notification.IsDeleted.SymbolicName).append(" = ").append(Boolean.FALSE);
		// A notification is still listed while its ExpirationDate lies in the future or is absent;
		// createNativeNotification sets that date only when a retention is given.
		sql.append(" and (").append(ClassPropertyDefinition.Notification.ExpirationDate.SymbolicName).append(" > Now()");
		sql.append(" or ").append(ClassPropertyDefinition.Notification.ExpirationDate.SymbolicName).append(" IS NULL )");
		sql.append(" order by ").append(ClassPropertyDefinition.Notification.SentDate.SymbolicName).append(" DESC");
		
		// Paging state: pageIndex is 1-based, so currentPage must start at 1. lastResultReached
		// starts true and turns false once any page follows the requested one. itemCount sums the
		// size of every page.
		boolean resulsFetched = false;
		boolean lastResultReached = true;
		int pageIndex = 0;
		int itemCount =0;
		IndependentObjectSet alertObjSet = p8Operator.searchObjects(sql.toString(), pageSize, true);
		
		// An IndependentObjectSet is returned by the searchObjects(). Use its pageIterator to iterate over
		// a page at a time.
		PageIterator pageIt = alertObjSet.pageIterator();
			
		// The loop walks every page, even after the requested one, so TotalItems covers all
		// matches. For example, if 25 matches come back as pages of 10, 10 and 5, currentPage 2
		// returns 10 items with IsLastPage false (page 3 is seen afterwards) and TotalItems 25.
		// currentPage 3 returns 5 items with IsLastPage true. A currentPage of 0, or one above the
		// page count, returns an empty list with IsLastPage true.
		while (pageIt.nextPage())
	    {
	    	pageIndex++;
		    itemCount = itemCount + pageIt.getElementCount();
	    	// If we've already fetched a page of results, we've reach the next page
	    	if (resulsFetched)
	    	{
	    		lastResultReached = false;
	    	}
	    	
	    	// Check if this is the requested page
			if(pageIndex == currentPage){
				resulsFetched = true;
				
				Object[] results = pageIt.getCurrentPage();
				 for (Object row : results) {
					 CmAbstractPersistable coRoot = (CmAbstractPersistable)row;
	            	 Id id = coRoot.get_Id();
	            	 Properties properties = coRoot.getProperties();
	            	 Map<String, Object> map = DataConverter.convertProperties2Map(properties, ClassPropertyDefinition.Notification.nativePropertyFieldMap, ClassPropertyDefinition.Notification.getPropDescMap(p8Operator.getObjectStore().get_Name()));
	            	 // The repository Id is added under NotificationObjectId beside the converted
	            	 // properties, so the caller can pass it to the update and delete methods.
	            	 map.put(JSONPropertyConstant.NOTIFICATIONOBJECTID, id.toString());
	            	 
	            	 jsonArray.add(map);
					 
				 }
				 
				pageIt.getTotalCount();
			}               
	    }
			
		jsonObject.put(JSONPropertyConstant.NOTIFICATIONOBJECTLIST, jsonArray);
		jsonObject.put(JSONPropertyConstant.ISLASTPAGE, lastResultReached);
		jsonObject.put(JSONPropertyConstant.TOTAL_ITEMS, itemCount);
		
		ASALogger.debug(logger, "Result in JSON format: " + jsonObject.toString());
		ASALogger.exiting(logger, this.getClass().getSimpleName(), "retrieveNotificationByUser");
		
		return jsonObject;     
    }
}
