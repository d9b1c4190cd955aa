/*
 * Serves notification-template configuration: the default template, a solution's custom templates,
 * a solution's case types, and whether the NotificationTemplate class exists and whether the
 * caller may create instances of it. Template reads and writes go through a
 * NotificationTemplateOperator created per call. Failed reads are logged and return null or a
 * partly filled object instead of an error status. A failed template update returns 500.
 * getCaseTypes installs its own CaseMgmtContext for the duration of the call and puts the previous
 * one back in a finally block.
 */
package com.ibm.casemgmt.asa.ii.rest.resource.impl;

import com.filenet.api.core.ObjectStore;
import com.ibm.casemgmt.api.CaseType;
import com.ibm.casemgmt.api.DeployedSolution;
import com.ibm.casemgmt.api.context.CaseMgmtContext;
import com.ibm.casemgmt.api.context.P8ConnectionCache;
import com.ibm.casemgmt.api.context.SimpleP8ConnectionCache;
import com.ibm.casemgmt.api.context.SimpleVWSessionCache;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.asa.ce.util.CEConnection;
import com.ibm.casemgmt.asa.ce.util.CEUtil;
import com.ibm.casemgmt.asa.ii.notification.configuration.NotificationTemplateOperator;
import com.ibm.casemgmt.asa.ii.rest.resource.NotificationConfigurationResource;
import com.ibm.casemgmt.asa.util.ASALogger;

import java.util.List;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

/**
 * Notification configuration Resource implementation class.
 */
public class NotificationConfigurationResourceImpl implements NotificationConfigurationResource {

	private final Logger logger = Logger.getLogger(NotificationConfigurationResourceImpl.class);
	
	/**
	 * On any failure the exception is logged and null is returned as the body, not an error
	 * status.
	 */
	@Override
	public JSONObject getDefaultTemplate(String templateName, UriInfo uriInfo) throws Exception {
		ASALogger.entering(logger, NotificationConfigurationResourceImpl.class.getSimpleName(), "getDefaultTemplate",
				new Object[] { "templateName", templateName });
		
		JSONObject jsonObj = null;
		try {
			NotificationTemplateOperator operator = new NotificationTemplateOperator();
			jsonObj = operator.retrieveDefaultTemplates(templateName);	
		} catch (Exception ex) {
			ASALogger.error(logger, "Error occurred at get default template", ex);
		}
		
		ASALogger.exiting(logger, NotificationConfigurationResourceImpl.class.getSimpleName(), "getDefaultTemplate", new Object[]{"defaut template", jsonObj});
		return jsonObj;
	}

	/**
	 * Same contract as the default-template read: null is returned when the operator throws.
	 */
	@Override
	public JSONArray getCustomTemplates(String solutionName, UriInfo uriInfo) throws Exception {
		ASALogger.entering(logger, NotificationConfigurationResourceImpl.class.getSimpleName(), "getCustomTemplates",
				new Object[] { "solutionName", solutionName });
		
		JSONArray result = null;
		try {
			NotificationTemplateOperator operator = new NotificationTemplateOperator();
			result = operator.retrieveCustomTemplates(solutionName);
		} catch (Exception ex) {
			ASALogger.error(logger, "Error occurred at get custom templates", ex);
		}
		
		ASALogger.exiting(logger, NotificationConfigurationResourceImpl.class.getSimpleName(), "getCustomTemplates", new Object[]{"custom templates", result});
		return result;
	}

	/**
	 * content must be JSON array text. A parse failure is caught with operator errors and also
	 * yields 500.
	 */
	@Override
	public Response updateCustomTemplates(String content, UriInfo uriInfo) throws Exception {
		ASALogger.entering(logger, NotificationConfigurationResourceImpl.class.getSimpleName(), "updateCustomTemplates",
				new Object[] { "content", content });
		
		try {
			NotificationTemplateOperator operator = new NotificationTemplateOperator();
			operator.updateCustomTemplates(new JSONArray(content));
			ASALogger.debug(logger, new String[] { "Update custom templates successfully." });
			ASALogger.exiting(logger, NotificationConfigurationResourceImpl.class.getSimpleName(), "updateCustomTemplates");
			return Response.ok().build();
		} catch (Exception ex) {
			ASALogger.error(logger, "Error occurred at update custom templates", ex);
			return Response.serverError().build();
		}
	}

	/**
	 * If anything fails, the returned object lacks the "CaseTypes" key and the client receives {}.
	 */
	@Override
	public JSONObject getCaseTypes(String solutionName, UriInfo uriInfo) throws Exception {
		ASALogger.entering(logger, NotificationConfigurationResourceImpl.class.getSimpleName(), "getCaseTypes",
				new Object[] { "solutionName", solutionName });
		
		JSONObject jsonObj = new JSONObject();
		
		P8ConnectionCache connCache = new SimpleP8ConnectionCache();
		// set returns the context it replaces, and the finally block restores it so this request's
		// connection cache does not stay on the thread.
		CaseMgmtContext origCmctx = 
			CaseMgmtContext.set(new CaseMgmtContext(new SimpleVWSessionCache(), connCache));
		try {
			// The object store comes from CEConnection, not from a request parameter.
			ObjectStore tos = CEConnection.getTargetOS();
			DeployedSolution deployedSolution = null;
			deployedSolution = DeployedSolution.fetchInstance(new ObjectStoreReference(tos), solutionName);
			List<CaseType> list = deployedSolution.getCaseTypes();
			JSONArray jsonArray = new JSONArray();
			for (CaseType caseType : list) {
				String name = caseType.getName();
				String disName = caseType.getDisplayName();
				JSONObject obj = new JSONObject();
				obj.put("CaseType", name);
				obj.put("DisplayName", disName);
				// Each array entry is {"CaseType": name, "DisplayName": display name}, in the
				// order getCaseTypes returns them.
				jsonArray.add(obj);
			}
			jsonObj.put("CaseTypes", jsonArray);
		} catch (Exception ex) {
			ASALogger.error(logger, "Error occurred at get case types", ex);	
		} finally {
	        //reset the new case management context created above
	        CaseMgmtContext.set(origCmctx);
		}
		
		ASALogger.exiting(logger, NotificationConfigurationResourceImpl.class.getSimpleName(), "getCaseTypes", new Object[]{"case type list", jsonObj});
		return jsonObj;
	}
	
	/**
	 * Unlike the other reads, there is no catch here, so Content Engine errors propagate to the
	 * caller.
	 */
	@Override
	public JSONObject checkPermission(UriInfo uriInfo) throws Exception {
		ASALogger.entering(logger, NotificationConfigurationResourceImpl.class.getSimpleName(), "checkPermission");
		
		ASALogger.debug(logger, "Check if current user have permission to create instance on notification template custom class.");
		
		JSONObject jsonObj = new JSONObject();
		
		if (CEUtil.classDefinitionExists("NotificationTemplate")) {
			// 256: access mask for creating instances of the class
			boolean allowed = CEUtil.checkClassPermission("NotificationTemplate", 256);
			jsonObj.put("HasPermission", allowed);
			jsonObj.put("NotificationTemplateExists", true);
		} else {
			// When the class is absent, HasPermission is omitted entirely, and clients must check
			// NotificationTemplateExists first.
			jsonObj.put("NotificationTemplateExists", false);
		}
		
		ASALogger.exiting(logger, NotificationConfigurationResourceImpl.class.getSimpleName(), "checkPermission", new Object[]{"permission", jsonObj});		
		return jsonObj;
	}
}
