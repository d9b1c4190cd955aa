/*
 * Holds one notification template's settings and converts them between three forms: typed
 * constructor arguments, the CmAsa properties of a stored content-engine object, and a JSON object
 * from a client. toJSON builds the client form, filling absent strings with "" and a missing
 * enabled flag with false. toProperties builds a map keyed by CmAsa property names and leaves out
 * every null field, so only supplied values get written back. The JSON constructor sets only
 * fields whose keys are present, which lets a partial JSON update flow through toProperties
 * without touching the other properties.
 */
package com.ibm.casemgmt.asa.ii.notification.configuration;

import com.filenet.api.collection.StringList;
import com.filenet.api.core.Factory;
import com.filenet.api.property.Properties;
import com.ibm.casemgmt.asa.util.ASALogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class TemplateEntity {
	
	private final Logger logger = Logger.getLogger(TemplateEntity.class);

	private String templateDisplayName;
	private String templateSymbolicName;
	/**
	 * Boxed so that null can mean "not supplied" when built from JSON; toProperties skips it in
	 * that case.
	 */
	private Boolean enabled;
	private String[] receiverRoles;
	private String[] receivers;
	private String content;
	/**
	 * -1 is set by the JSON constructor when the priority cannot be parsed, and toProperties turns
	 * it into a cleared property.
	 */
	private Integer priority;
	private String notificationType;
	private String subject;
	/**
	 * Kept as a number followed by one unit letter, for example "30d"; the JSON constructor stores
	 * "" when the input cannot be read that way.
	 */
	private String retentionPeriod;
	private String sender;
	
	/**
	 * enabled and priority are autoboxed here, so they are never null for objects built this way;
	 * the arrays are stored as given, not copied.
	 */
	public TemplateEntity(String templateSymbolicName, String templateDisplayName, boolean enabled, String[] roles, String[] receivers, 
			String content, int priority, String type, String subject, String retentionPeriod, String sender) {
		this.templateSymbolicName = templateSymbolicName;
		this.templateDisplayName = templateDisplayName;
		this.enabled = enabled;
		this.receiverRoles = roles;
		this.receivers = receivers;
		this.content = content;
		this.priority = priority;
		this.notificationType = type;
		this.subject = subject;
		this.retentionPeriod = retentionPeriod;
		this.sender = sender;
	}
	
	/**
	 * Reads every CmAsa property unconditionally and copies each StringList entry into a new
	 * array, so later changes to the arrays do not affect the Properties.
	 */
	public TemplateEntity(String templateSymbolicName, String templateDisplayName, Properties properties) {
		this.templateSymbolicName = templateSymbolicName;
		this.templateDisplayName = templateDisplayName;
		this.enabled = properties.getBooleanValue("CmAsaEnabled").booleanValue();
		
		StringList rrSL = properties.getStringListValue("CmAsaReceiverRoles");
		this.receiverRoles = new String[rrSL.size()];
		for (int index = 0; index < rrSL.size(); index++) {
			this.receiverRoles[index] = rrSL.get(index).toString();
		}
		
		StringList rSL = properties.getStringListValue("CmAsaReceivers");
		this.receivers = new String[rSL.size()];
		for (int index = 0; index < rSL.size(); index++) {
			this.receivers[index] = rSL.get(index).toString();
		}
		
		this.content = properties.getStringValue("CmAsaContent");
		this.priority = properties.getInteger32Value("CmAsaPriority");
		this.notificationType = properties.getStringValue("CmAsaNotificationType");
		this.subject = properties.getStringValue("CmAsaSubject");
		this.retentionPeriod = properties.getStringValue("CmAsaRetentionPeriod");
		this.sender = properties.getStringValue("CmAsaSender");
	}
	
	/**
	 * Fields whose keys are missing stay null. A JSONException stops parsing at the failing key,
	 * so every later field also stays null; it is logged and not rethrown.
	 */
	public TemplateEntity(String templateSymbolicName, String templateDisplayName, JSONObject jsonData) {
		this.templateSymbolicName = templateSymbolicName;
		this.templateDisplayName = templateDisplayName;
		
		try {
			if (jsonData.containsKey("Enabled")) {
				this.enabled = jsonData.getBoolean("Enabled");
			}
			
			if (jsonData.containsKey("Roles")) {
				JSONArray arr = jsonData.getJSONArray("Roles");
				this.receiverRoles = new String[arr.size()];
				for (int index = 0; index < arr.size(); index++) {
					this.receiverRoles[index] = arr.getString(index);
				}
			}
			
			if (jsonData.containsKey("Receivers")) {
				JSONArray arr = jsonData.getJSONArray("Receivers");
				this.receivers = new String[arr.size()];
				for (int index = 0; index < arr.size(); index++) {
					this.receivers[index] = arr.getString(index);
				}
			}
			
			if (jsonData.containsKey("Sender")) {
				this.sender = jsonData.getString("Sender");
			}
			
			if (jsonData.containsKey("Subject")) {
				this.subject = jsonData.getString("Subject");
			}
			
			if (jsonData.containsKey("Content")) {
				this.content = jsonData.getString("Content");
			}
			
			if (jsonData.containsKey("Priority")) {
				// Priority may arrive as a number or as text: "5" becomes 5, while "high" becomes
				// -1.
				Object p = jsonData.get("Priority");
				if (p instanceof Integer) {
					this.priority = (Integer) p;
				} else {
					try {
						this.priority = Integer.valueOf(p.toString());
					} catch (NumberFormatException ex) {
						this.priority = -1;
					}
				}
			}		
			
			if (jsonData.containsKey("NotificationType")) {
				this.notificationType = jsonData.getString("NotificationType");
			}

			if (jsonData.containsKey("RetentionPeriod")) {				
				String retentionPeriod = jsonData.getString("RetentionPeriod");
				// The value needs at least two characters, a number part and a one-letter unit.
				// For "12w" the parts are "12" and "w", giving "12w"; "12x" becomes "12d", "007d"
				// becomes "7d", and "", "x" or "abcd" become "".
				if ((retentionPeriod != null) && !retentionPeriod.equals("") && (retentionPeriod.length() != 1)) {
					String numberStr = retentionPeriod.substring(0,retentionPeriod.length()-1);
					String unit = retentionPeriod.substring(retentionPeriod.length()-1,retentionPeriod.length());
					Integer number = null;
					try {
						number = Integer.valueOf(numberStr);
						// unknown units fall back to days
						if (!(unit.equals("m") ||
							unit.equals("h") ||
							unit.equals("w") ||
							unit.equals("M") ||
							unit.equals("y"))) {
							unit = "d";
						}
	
						//construct retentionString
						this.retentionPeriod = number + unit;
					} catch (NumberFormatException ex) {
						this.retentionPeriod = "";
					}					
				} else {
					this.retentionPeriod = "";
				}
			}
		} catch (JSONException e) {
            ASALogger.error(logger, "JSONException", e);
		}
	}
	
	/**
	 * EventName carries the symbolic name; the display name is not written to the JSON.
	 */
	public JSONObject toJSON() {
		ASALogger.entering(logger, "TemplateEntity", "toJSON");
		
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("EventName", templateSymbolicName);
			jsonObj.put("Enabled", enabled==null? Boolean.FALSE: enabled);
			jsonObj.put("Roles", new JSONArray(receiverRoles));
			jsonObj.put("Receivers", new JSONArray(receivers));
			jsonObj.put("Sender", sender==null? "": sender);
			jsonObj.put("Subject", subject==null? "": subject);
			jsonObj.put("Content", content==null? "": content);
			// A missing priority is written as an empty string, not a number, so clients must
			// accept both types.
			jsonObj.put("Priority", priority==null? "": priority);
			jsonObj.put("NotificationType", notificationType==null? "": notificationType);
			jsonObj.put("RetentionPeriod", retentionPeriod==null? "": retentionPeriod);		
		} catch (JSONException e) {
            ASALogger.error(logger, "JSONException", e);
		}
		ASALogger.debug(logger, "JSON data: " + jsonObj);
		ASALogger.exiting(logger, "TemplateEntity", "toJSON");
		return jsonObj;
	}
	
	/**
	 * Returns only the properties this entity has values for, so the result can be applied as a
	 * partial update.
	 */
	public Map<String, Object> toProperties() {
		ASALogger.entering(logger, "TemplateEntity", "toProperties");
		
		Map<String, Object> properties = new HashMap<String, Object>();
		if (enabled != null) {
			properties.put("CmAsaEnabled", enabled);
		}

		if (this.receiverRoles != null) {
			// Copies the roles into a content-engine StringList, because that is the list type the
			// CmAsaReceiverRoles property holds.
			StringList roleList = Factory.StringList.createList();
			for (String role : this.receiverRoles) {
				roleList.add(role);
			}
			properties.put("CmAsaReceiverRoles", roleList);
		}

		if (this.receivers != null) {
			StringList receiverList = Factory.StringList.createList();
			for (String receiver : this.receivers) {
				receiverList.add(receiver);
			}
			properties.put("CmAsaReceivers", receiverList);
		}

		if (content != null) {
			properties.put("CmAsaContent", content);
		}
		if (priority != null) {
			// -1 marks an unparseable priority, which clears the property
			if (priority == -1 ) {
				properties.put("CmAsaPriority", null);
			} else {
				properties.put("CmAsaPriority", priority);
			}
		}
		
		if (notificationType != null) {
			properties.put("CmAsaNotificationType", notificationType);
		}
		if (subject != null) {
			properties.put("CmAsaSubject", subject);
		}
		if (retentionPeriod != null) {
			properties.put("CmAsaRetentionPeriod", retentionPeriod);
		}
		if (sender != null) {
			properties.put("CmAsaSender", sender);
		}
		ASALogger.debug(logger, "properties: " + properties);
		ASALogger.exiting(logger, "TemplateEntity", "toProperties");
		return properties;
	}
	
	@Override
	public String toString() {
		// Prints null arrays as "null" and non-null arrays through Arrays.toString, so their
		// contents are shown rather than the array identity.
		StringBuffer sb = new StringBuffer();
		sb.append("templateDisplayName = ").append(templateDisplayName).append(" , ");
		sb.append("templateSymbolicName = ").append(templateSymbolicName).append(" , ");
		sb.append("enabled = ").append(enabled).append(" , ");

		if (this.receiverRoles != null) {
			sb.append("receiverRoles = ").append(Arrays.toString(receiverRoles)).append(" , ");
		} else {
			sb.append("receiverRoles = ").append(receiverRoles).append(" , ");
		}

		if (receivers != null) {
			sb.append("receivers = ").append(Arrays.toString(receivers)).append(" , ");
		} else {
			sb.append("receivers = ").append(receivers).append(" , ");
		}

		sb.append("content = ").append(content).append(" , ");
		sb.append("priority = ").append(priority).append(" , ");
		sb.append("notificationType = ").append(notificationType).append(" , ");
		sb.append("subject = ").append(subject).append(" , ");
		sb.append("retentionPeriod = ").append(retentionPeriod).append(" , ");
		sb.append("sender = ").append(sender);
		
		return sb.toString();
	}
}
