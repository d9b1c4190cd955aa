/*
 * Reads and writes per-case-type notification templates, which are stored as custom objects in a
 * subfolder of each case type's folder, and registers event subscriptions for them.
 * retrieveCustomTemplates walks every case type of a solution. For each entry in
 * TemplateConstants' mapping list, it builds a JSON template from the stored object or, failing
 * that, from the bundled defaults file. updateCustomTemplates takes JSON in that same shape,
 * creates or updates the stored objects and creates any subscriptions that are missing. Both
 * public methods install a fresh CaseMgmtContext while they work and put the previous context back
 * in a finally block.
 */
package com.ibm.casemgmt.asa.ii.notification.configuration;

import com.filenet.api.core.CustomObject;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.CaseType;
import com.ibm.casemgmt.api.DeployedSolution;
import com.ibm.casemgmt.api.context.CaseMgmtContext;
import com.ibm.casemgmt.api.context.P8ConnectionCache;
import com.ibm.casemgmt.api.context.SimpleP8ConnectionCache;
import com.ibm.casemgmt.api.context.SimpleVWSessionCache;
import com.ibm.casemgmt.api.objectref.FolderReference;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.asa.ce.util.CEConnection;
import com.ibm.casemgmt.asa.ce.util.CEUtil;
import com.ibm.casemgmt.asa.ii.notification.configuration.TemplateConstants.TemplateValue;
import com.ibm.casemgmt.asa.util.ASALogger;
import com.ibm.casemgmt.asa.util.DataFileReader;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

public class NotificationTemplateOperator {

	private final Logger logger = Logger.getLogger(NotificationTemplateOperator.class);

	public JSONArray retrieveCustomTemplates(String solutionName) throws Exception {
		ASALogger.entering(logger, "NotificationTemplateOperator", "retrieveCustomTemplates", "solutionName", solutionName);
		P8ConnectionCache connCache = new SimpleP8ConnectionCache();
		// CaseMgmtContext.set returns the context it replaces. That value is kept so the finally
		// block can restore it even when a fetch fails partway through the loop.
		CaseMgmtContext origCmctx = CaseMgmtContext.set(new CaseMgmtContext(new SimpleVWSessionCache(), connCache));
		JSONArray templateList = new JSONArray();
		try {
			// Each case type becomes one array element shaped {CaseType:{Name, DisplayName},
			// ConfigData:{symbolicName: template}}. This is the same shape updateCustomTemplates
			// reads back, so the output of this method can be edited and passed straight to it.
			List<CaseType> caseTypes = getAllCaseTypes(solutionName);
			for (CaseType caseType : caseTypes) {
				JSONObject jsonCaseTypeProps = new JSONObject();
				jsonCaseTypeProps.put("Name", caseType.getName());
				jsonCaseTypeProps.put("DisplayName", caseType.getDisplayName());
				JSONObject jsonTemplates = new JSONObject();
				jsonTemplates.put("CaseType", jsonCaseTypeProps);
				FolderReference folderRef = caseType.getFolderReference();
				Folder folder = folderRef.fetchCEObject();
				// Templates live in a fixed-name subfolder of the case type's own folder, and each
				// one is a custom object named by its display name, e.g. <case type folder>/IIM
				// Notification Templates/Case Creation.
				String templateFolderPath = folder.get_PathName() + "/" + TemplateConstants.TEMPLATE_FOLDER_NAME;
				// use stored templates, falling back to the defaults where none is stored
				JSONObject jsonTempContent = new JSONObject();
				// With no template folder at all, every entry comes from the defaults file, which
				// is keyed by symbolic name. The mapping list fixes which keys are written, so
				// ConfigData gets one entry per listed template in both branches.
				if (!CEUtil.folderExists(templateFolderPath)) {
					String content = DataFileReader.getData("/DefaultNotificationTemplate.json");
					JSONObject jsonDefaultTemplate = new JSONObject(content);
					for (TemplateValue templateNameObj : TemplateConstants.TEMPLATE_NAME_MAPPING_LIST) {
						TemplateEntity entity = new TemplateEntity(templateNameObj.symbolicName, templateNameObj.displayName, jsonDefaultTemplate.getJSONObject(templateNameObj.symbolicName));
						jsonTempContent.put(templateNameObj.symbolicName, entity.toJSON());
					}
				} else {
					for (TemplateValue templateNameObj : TemplateConstants.TEMPLATE_NAME_MAPPING_LIST) {
						String templatePath = templateFolderPath + "/" + templateNameObj.displayName;
						// The fallback also works per template: a folder holding only some of the
						// templates yields stored values for those and defaults for the rest.
						if (!CEUtil.customObjectExists(templatePath)) {
							String content = DataFileReader.getData("/DefaultNotificationTemplate.json");
							JSONObject jsonDefaultTemplate = new JSONObject(content);
							TemplateEntity entity = new TemplateEntity(templateNameObj.symbolicName, templateNameObj.displayName, jsonDefaultTemplate.getJSONObject(templateNameObj.symbolicName));
							jsonTempContent.put(templateNameObj.symbolicName, entity.toJSON());
						} else {
							CustomObject templateObj = CEUtil.fetchCustomObjectByPath(templatePath);
							// A stored template is rebuilt from the custom object's properties,
							// while a default is rebuilt from JSON. Both go through
							// TemplateEntity.toJSON, so callers see one format whichever source
							// was used.
							TemplateEntity entity = new TemplateEntity(templateNameObj.symbolicName, templateNameObj.displayName, templateObj.getProperties());
							jsonTempContent.put(templateNameObj.symbolicName, entity.toJSON());							
						}

					}
				}
				jsonTemplates.put("ConfigData", jsonTempContent);
				templateList.add(jsonTemplates);
			}
		} finally {
			CaseMgmtContext.set(origCmctx);
		}
		ASALogger.debug(logger, "Template list: " + templateList);
		ASALogger.exiting(logger, "NotificationTemplateOperator", "retrieveCustomTemplates");
		return templateList;
	}

	/**
	 * Expects the array produced by retrieveCustomTemplates. Each element's CaseType.Name is the
	 * case type's symbolic name, and each ConfigData key must be a symbolic name from the mapping
	 * list, because findByTemplate returns null for any other key.
	 */
	public void updateCustomTemplates(JSONArray jsonArray) throws Exception {
		ASALogger.entering(logger, "NotificationTemplateOperator", "updateCustomTemplates", "jsonArray", jsonArray);
		P8ConnectionCache connCache = new SimpleP8ConnectionCache();
		CaseMgmtContext origCmctx = CaseMgmtContext.set(new CaseMgmtContext(new SimpleVWSessionCache(), connCache));

		ObjectStore tos = CEConnection.getTargetOS();

		try {
			JSONObject jsonObj = null;
			for (int index = 0; index < jsonArray.size(); index++) {
				jsonObj = jsonArray.getJSONObject(index);
				String caseTypeSymbolicName = jsonObj.getJSONObject("CaseType").getString("Name");
				ASALogger.debug(logger, "caseTypeSymbolicName", caseTypeSymbolicName);
				// The case type is fetched directly by symbolic name from the target object store,
				// with no solution lookup.
				CaseType caseType = CaseType.fetchInstance(new ObjectStoreReference(tos), caseTypeSymbolicName);
				FolderReference folderRef = caseType.getFolderReference();
				Folder folder = folderRef.fetchCEObject();

				String templateFolderPath = folder.get_PathName() + "/" + TemplateConstants.TEMPLATE_FOLDER_NAME;
				// The template folder is created on the first save so that the custom object
				// created below has a parent folder to be filed in.
				if (!CEUtil.folderExists(templateFolderPath)) {
					CEUtil.createFolder(TemplateConstants.TEMPLATE_FOLDER_NAME, folder.get_PathName());
				}
				JSONObject jsonTemplates = jsonObj.getJSONObject("ConfigData");
				Iterator itKey = jsonTemplates.keys();				
				while (itKey.hasNext()) {
					String key = (String) itKey.next();
					ASALogger.debug(logger, "key:", key);
					JSONObject jsonTemplate = jsonTemplates.getJSONObject(key);
					ASALogger.debug(logger, "template data:", jsonTemplate.write());
					// An empty template object is skipped entirely: no stored object is written,
					// and no subscription is checked or created for that key.
					if (!jsonTemplate.isEmpty()) {
						TemplateValue value = TemplateConstants.findByTemplate(key);
						TemplateEntity entity = new TemplateEntity(value.symbolicName,value.displayName,jsonTemplate);
						
						ASALogger.debug(logger, "Create TemplateEntity object for update:", entity.toString());
						String templatePath = templateFolderPath + "/" + value.displayName;
						ASALogger.debug(logger, "templatePath", templatePath);
						if (!CEUtil.customObjectExists(templatePath)) {
							ASALogger.debug(logger, new String[] { "Template didn't existed, create it. templatePath = " + templatePath });
							CEUtil.createCustomObject(TemplateConstants.NOTIFICATION_TEMPLATE_CLASSNAME, value.displayName, entity.toProperties(), CEUtil.fetchFolderByPath(templateFolderPath));
						} else {
							ASALogger.debug(logger, new String[] { "Template has existed, update it. templatePath = " + templatePath });
							CustomObject co = CEUtil.fetchCustomObjectByPath(templatePath);							
							// An existing template is updated in place through its id, so saving
							// again overwrites the stored object instead of adding another one.
							CEUtil.updateCustomObject(co.get_Id().toString(), entity.toProperties());
						}						

						// resolve the subscription name and target class for this case type and create missing subscriptions
						String subscriptionName = value.subscriptionName;
						String caseTypeName = caseTypeSymbolicName;
						ASALogger.debug(logger, new String[] { "subscriptionName = " + subscriptionName });
						// ${CaseType} is replaced by the symbolic name. Patterns without the
						// placeholder, such as the comment and check-in templates, stay unchanged
						// and so give one name shared by every case type.
						String newSubscriptionName = subscriptionName.replaceAll("\\$\\{(CaseType)\\}", caseTypeName);
						ASALogger.debug(logger, new String[] { "After replace with case type name, newSubscriptionName = " + newSubscriptionName });
						// A name over 64 characters gets a hexadecimal hash of the case type name in
						// place of the case type, so the same case type always gets the same name.
						// For example, the creation pattern becomes "CmAsaCase" plus up to 8 hex
						// digits plus "CreationSubscription", which is at most 37 characters.
						if (newSubscriptionName.length() > 64) {
							ASALogger.debug(logger, new String[] { "newSubscriptionName length > 64" });
							// With CmAsaCase and CreationSubscription, 29 characters are fixed, so
							// a case type name of 36 or more characters passes 64 and switches to
							// the hash; the update pattern has 27 fixed characters, so it takes
							// 38. A case type named "Ab" has hashCode 65*31+98 = 2113, which gives
							// "841".
							String caseTypeHash = Integer.toHexString(caseTypeName.hashCode());
							newSubscriptionName = subscriptionName.replaceAll("\\$\\{(CaseType)\\}", caseTypeHash);
						}
						ASALogger.debug(logger, new String[] { "Final newSubscriptionName = " + newSubscriptionName });

						// Subscriptions are only created here, never updated or removed; one that
						// already exists under the name is left as it is. A shared name is
						// therefore created once, by the first case type saved with that template.
						if (!CEUtil.subscriptionExists(newSubscriptionName)) {

							String targetClassName = value.targetClassName;
							// The target class uses the unhashed symbolic name, so it names the
							// case type class itself even when the subscription name fell back to
							// the hash.
							targetClassName = targetClassName.replaceAll("\\$\\{(CaseType)\\}", caseTypeSymbolicName);
							Id[] events = value.eventIds;
							CEUtil.createSubscription(newSubscriptionName, targetClassName, TemplateConstants.NOTIFICATION_EVENTACTION_NAME, events, Boolean.FALSE, Boolean.FALSE);
							
							// File and unfile events for documents in case subfolders are raised
							// on CmAcmCaseSubfolder, so these two templates each get a second
							// subscription. Its name always uses the case type name, never the
							// hash fallback.
							if (value.symbolicName.equals(TemplateConstants.CASE_DOCUMENT_FILE_NAME)) {
								ASALogger.debug(logger, new String[] { "Subscription on case document file event created, then create subscription on case subfolder document file event." });
								newSubscriptionName = TemplateConstants.CASE_SUBFOLDER_DOCUMENT_FILE_SUBSCRIPTIONNAME.replaceAll("\\$\\{(CaseType)\\}", caseTypeName);
								targetClassName = TemplateConstants.CASE_SUBFOLDER_DOCUMENT_FILE_CLASSNAME;
								events = TemplateConstants.CASE_SUBFOLDER_DOCUMENT_FILE_EVENTS;
								CEUtil.createSubscription(newSubscriptionName, targetClassName, TemplateConstants.NOTIFICATION_EVENTACTION_NAME, events, Boolean.FALSE, Boolean.FALSE);
							}
							// These second subscriptions are made only in the pass that creates
							// the primary subscription. When the primary already exists, this
							// whole block, the subfolder subscription included, is skipped.
							if (value.symbolicName.equals(TemplateConstants.CASE_DOCUMENT_UNFILE_NAME)) {
								ASALogger.debug(logger, new String[] { "Subscription on case document unfile event created, then create subscription on case subfolder document unfile event." });
								newSubscriptionName = TemplateConstants.CASE_SUBFOLDER_DOCUMENT_UNFILE_SUBSCRIPTIONNAME.replaceAll("\\$\\{(CaseType)\\}", caseTypeName);
								targetClassName = TemplateConstants.CASE_SUBFOLDER_DOCUMENT_UNFILE_CLASSNAME;
								events = TemplateConstants.CASE_SUBFOLDER_DOCUMENT_UNFILE_EVENTS;
								CEUtil.createSubscription(newSubscriptionName, targetClassName, TemplateConstants.NOTIFICATION_EVENTACTION_NAME, events, Boolean.FALSE, Boolean.FALSE);
							}
						}
					} else {
						ASALogger.debug(logger, new String[] { "jsonTemplate is empty." });
					}
				}
			}

		} finally {
			CaseMgmtContext.set(origCmctx);
		}
		ASALogger.exiting(logger, "NotificationTemplateOperator", "updateCustomTemplates");
	}

	/**
	 * Returns the bundled default for one template, keyed by its symbolic name such as
	 * CaseCreation. It reads and parses the defaults file on every call and needs neither the
	 * object store nor a context switch.
	 */
	public JSONObject retrieveDefaultTemplates(String templateName) throws Exception {
		ASALogger.entering(logger, "NotificationTemplateOperator", "retrieveDefaultTemplates", "templateName", templateName);
		String content = DataFileReader.getData("/DefaultNotificationTemplate.json");
		JSONObject jsonDefaultTemplate = new JSONObject(content);		
		JSONObject obj = jsonDefaultTemplate.getJSONObject(templateName);
		ASALogger.debug(logger, "JSON data: " + obj);
		ASALogger.exiting(logger, "NotificationTemplateOperator", "retrieveDefaultTemplates");
		return obj;
	}

	/**
	 *
	 * Get all case types
	 *
	 * @param solutionName - the solution name
	 * @return case type list
	 * 
	 */
	private List<CaseType> getAllCaseTypes(String solutionName) throws Exception {

		ASALogger.entering(logger, "NotificationTemplateOperator", "getAllCaseTypes", "solutionName", solutionName);
		ObjectStore tos = CEConnection.getTargetOS();

		// The solution is fetched by name from the target object store, and its case type list
		// drives the outer loop of retrieveCustomTemplates.
		DeployedSolution deployedSolution = DeployedSolution.fetchInstance(new ObjectStoreReference(tos), solutionName);
		ASALogger.debug(logger, "Get deployed solution instance. Solution name: " + solutionName + " , instance:" + deployedSolution);
		List<CaseType> list = deployedSolution.getCaseTypes();
		ASALogger.debug(logger, "Case type list as follow:");
		for (CaseType caseType : list) {
			ASALogger.debug(logger, "Case type name: " + caseType.getName());
		}
		ASALogger.exiting(logger, "NotificationTemplateOperator", "getAllCaseTypes");
		return list;
	}

}
