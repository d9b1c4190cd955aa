/*
 * Wraps one Box API connection to do administrative setup for case collaboration. It can list
 * enterprise users as collaborators, register the enterprise metadata template, create or find the
 * root collaboration folder, and fetch the connected user's ID. Every method works through the
 * same connection, which the constructor requires to be non-null. The methods need no particular
 * call order. The template and folder methods treat a 409 response as "already exists", so calling
 * them again returns the existing key or folder ID instead of failing.
 */
package com.ibm.casemgmt.api.box;

import com.box.sdk.BoxAPIConnection;
import com.box.sdk.BoxAPIException;
import com.box.sdk.BoxAPIRequest;
import com.box.sdk.BoxFolder;
import com.box.sdk.BoxItem;
import com.box.sdk.BoxJSONResponse;
import com.box.sdk.BoxUser;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class BoxAdministration {
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

	/**
	 * Every request in this class goes through this connection. Being transient, it is left out of
	 * Java serialization.
	 */
	private transient BoxAPIConnection boxAPIConnection = null;

	public BoxAdministration(BoxAPIConnection boxConnection) {
		// A null connection is rejected up front with an exception that the bridge builds from a
		// message key, so no method has to check for null itself.
		if (boxConnection == null) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException(
					"A0792E.BOX_INVALID_CONNECTION_TOKEN_ERROR");
		}
		this.boxAPIConnection = boxConnection;
	}

	/*
	 * search user
	 */
	public List<Collaborator> searchBoxUsers(String searchFilter, int limit) throws Exception {
		// Returns at most limit users in the order the SDK iterator yields them. For example,
		// limit 3 with 10 matches gives 3 users, and a limit of 0 or less gives an empty list. The
		// empty field array asks for no specific user fields.
		List<Collaborator> users = new ArrayList<Collaborator>();
		Iterator<BoxUser.Info> iter = BoxUser.getAllEnterpriseUsers(boxAPIConnection, searchFilter, new String[0])
				.iterator();
		// The loop stops when matches run out or limit reaches zero; limit is used directly as the
		// countdown.
		while (iter.hasNext() && limit > 0) {
			BoxUser.Info userInfo = iter.next();
			Collaborator user = Collaborator.createfromBoxUser(userInfo);
			users.add(user);
			limit--;
		}
		return users;
	}

	public String createMetadataTemplate() throws Exception {
		// The URL is the connection's base URL followed by "metadata_templates/schema", and it is
		// sent as a POST.
		StringBuilder strBuilder = new StringBuilder(boxAPIConnection.getBaseURL());
		strBuilder.append(BoxConstants.URL_METADATA_TEMPLATES);
		strBuilder.append(BoxConstants.URL_FORWARD_SLASH).append(BoxConstants.URL_SCHEMA);
		URL url = new URL(strBuilder.toString());
		BoxAPIRequest boxRequest = new BoxAPIRequest(boxAPIConnection, url, BoxConstants.POST_REQUEST);

		// create parameters
		JSONObject jsonMetadatTemplateParam = new JSONObject();
		jsonMetadatTemplateParam.put(BoxConstants.BOX_TEMPLATE_SCOPE_FIELD,
				BoxConstants.BOX_TEMPLATE_SCOPE_ENTERPRISE_VALUE);
		jsonMetadatTemplateParam.put(BoxConstants.BOX_TEMPLATE_TEMPLATEKEY_FIELD,
				BoxConstants.BOX_TEMPLATE_TEMPLATEKEY_VALUE);
		jsonMetadatTemplateParam.put(BoxConstants.BOX_TEMPLATE_DISPLAYNAME_FIELD,
				BoxConstants.BOX_TEMPLATE_DISPLAYNAME_VALUE);
		// Defines the template's single string field, keyed by the case identifier name.
		JSONObject jsonTemplateCaseIdProp = new JSONObject();
		jsonTemplateCaseIdProp.put(BoxConstants.BOX_TEMPLATE_METADATA_FIELD_TYPE,
				BoxConstants.BOX_TEMPLATE_METADATA_FIELD_STR_TYPE);
		jsonTemplateCaseIdProp.put(BoxConstants.BOX_TEMPLATE_METADATA_FIELD_KEY,
				BoxConstants.BOX_TEMPLATE_METADATA_FIELD_NAME);
		jsonTemplateCaseIdProp.put(BoxConstants.BOX_TEMPLATE_DISPLAYNAME_FIELD,
				BoxConstants.BOX_TEMPLATE_METADATA_FIELD_DISPLAYNAME);
		JSONArray templateFields = new JSONArray();
		templateFields.add(jsonTemplateCaseIdProp);
		jsonMetadatTemplateParam.put("fields", templateFields);

		boxRequest.setBody(jsonMetadatTemplateParam.toString());
		try {
			BoxJSONResponse response = (BoxJSONResponse) boxRequest.send();
			JSONObject jsonTemplateReturned = OrderedJSONObject.parse(response.getJSON());
			logger.debug("Returned new template:" + jsonTemplateReturned.toString());
		} catch (BoxAPIException boxEx) {
			// A 409 means a template with this key already exists, so it counts as success. Any
			// other API error is rethrown.
			if (boxEx.getResponseCode() == BoxConstants.BOX_DUPLICATE_ERROR) {
				logger.debug("ICM Template already exists:" + BoxConstants.BOX_TEMPLATE_TEMPLATEKEY_VALUE);
			} else {
				throw boxEx;
			}
		}
		// The fixed template key is returned both when the template is created and when it already
		// existed.
		return BoxConstants.BOX_TEMPLATE_TEMPLATEKEY_VALUE;
	}

	public String createICMFolderStructure() throws Exception {
		String icmRootFolderId = null;
		BoxFolder rootFolder = BoxFolder.getRootFolder(boxAPIConnection);

		// create ICM root folder for collaboration
		try {
			// Creating the folder first avoids a search in the common case. A duplicate name ends
			// up in the catch block below.
			BoxFolder.Info icmFolderInfo = rootFolder.createFolder(BoxConstants.ICM_ROOT_FOLDER);
			icmRootFolderId = icmFolderInfo.getID();
		} catch (BoxAPIException boxEx) {
			// if not duplicate, throw the exception
			if (boxEx.getResponseCode() != BoxConstants.BOX_DUPLICATE_ERROR) {
				throw boxEx;
			}
			logger.debug("ICM root folder already exists:" + BoxConstants.ICM_ROOT_FOLDER);
			// The search can return items whose names only partly match, so the loop keeps the
			// first one whose name equals the folder name, ignoring case.
			Iterable<BoxItem.Info> content = rootFolder.search(BoxConstants.ICM_ROOT_FOLDER);
			Iterator<BoxItem.Info> iter = content.iterator();
			while (iter.hasNext()) {
				BoxItem.Info matchingItem = iter.next();
				if (matchingItem.getName().equalsIgnoreCase(BoxConstants.ICM_ROOT_FOLDER)) {
					logger.debug("Found root folder:" + BoxConstants.ICM_ROOT_FOLDER);
					icmRootFolderId = matchingItem.getID();
					return icmRootFolderId;
				}
			}
		}
		// This is null if creation hit a conflict but no search result had an exactly matching
		// name.
		return icmRootFolderId;
	}

	protected String getUserId() throws Exception {
		String id = null;
		// A GET on "users/me" returns the user that owns the connection's token. Its "id" value is
		// turned into a string, and a response without "id" fails with a NullPointerException.
		String urlStr = this.boxAPIConnection.getBaseURL() + "users/me";
		URL url = new URL(urlStr);
		BoxAPIRequest boxRequest = new BoxAPIRequest(this.boxAPIConnection, url, BoxConstants.GET_REQUEST);
		BoxJSONResponse response = (BoxJSONResponse) boxRequest.send();
		JSONObject jsonObject = OrderedJSONObject.parse(response.getJSON());
		id = jsonObject.get(BoxConstants.JSON_ID).toString();
		return id;
	}

}
