/*
 * Holds a deployed solution's settings as an ordered JSON object. The object is either built empty
 * or parsed from a deployment folder's configuration property, changed through setters that each
 * put one key, and written back by updateEngineObjectProperties. On write, SolutionPrefix and
 * MashupServerURI are also copied to properties of their own. Unmodifiable wraps a parsed instance
 * and exposes only the deployment locale.
 */
package com.ibm.casemgmt.intgimpl.targetos;

import com.filenet.api.property.Properties;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.io.IOException;
import java.util.List;

/**
 * The settings of a deployed solution, kept as a JSON object in its deployment folder's
 * CmAcmConfiguration property; the prefix and the mashup server URI are also kept as properties of
 * their own, which queries search.
 */
public class SolutionConfiguration
{
	/**
	 * Values are strings, JSON arrays of strings, or a nested object under Pages. The getters cast
	 * their values, so a value of another type stored under a getter's key fails with
	 * ClassCastException.
	 */
	private final JSONObject settings;

	public SolutionConfiguration()
	{
		settings = new OrderedJSONObject();
	}

	/** The configuration in a deployment folder's properties; an empty one when the folder has none. */
	public SolutionConfiguration(Properties props)
	{
		String text = props.isPropertyPresent(CEConstants.SOLUTION_CONFIGURATION_PROPERTY_NAME) ? props.getStringValue(CEConstants.SOLUTION_CONFIGURATION_PROPERTY_NAME) : null;
		try
		{
			// A missing property and an empty string both give an empty object. Text that fails to
			// parse is rethrown as the unexpected-error case exception wrapping the IOException.
			settings = text == null || text.length() == 0 ? new OrderedJSONObject() : OrderedJSONObject.parse(text);
		}
		catch (IOException e)
		{
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e, new Object[0]);
		}
	}

	/** A configuration that cannot be changed. */
	public static final class Unmodifiable
	{
		private final SolutionConfiguration config;

		private Unmodifiable(SolutionConfiguration config)
		{
			this.config = config;
		}

		public String getDeploymentLocale()
		{
			return config.getDeploymentLocale();
		}
	}

	public static Unmodifiable getUnmodifiableInstance(Properties props)
	{
		return new Unmodifiable(new SolutionConfiguration(props));
	}

	/** Writes the configuration, the prefix and the mashup server URI into the properties. */
	public void updateEngineObjectProperties(Properties props)
	{
		// The whole JSON text is rewritten on every call, not merged with what props already held.
		props.putValue(CEConstants.SOLUTION_CONFIGURATION_PROPERTY_NAME, settings.toString());
		// The separate properties are set only when their key is present, so an unset prefix
		// leaves any CmAcmSolutionPrefix value already in props untouched.
		if (settings.containsKey("SolutionPrefix"))
			props.putValue("CmAcmSolutionPrefix", (String) settings.get("SolutionPrefix"));
		if (settings.containsKey("MashupServerURI"))
			props.putValue("CmAcmMashupServerURI", (String) settings.get("MashupServerURI"));
	}

	public String getDeploymentLocale()
	{
		// Returns null when the key has never been set or parsed.
		return (String) settings.get("DeploymentLocale");
	}

	public void setDeploymentLocale(String value)
	{
		settings.put("DeploymentLocale", value);
	}

	public void setSolutionPrefix(String value)
	{
		settings.put("SolutionPrefix", value);
	}

	public void setSolutionDescription(String value)
	{
		settings.put("SolutionDescription", value);
	}

	public void setMashupServerURI(String value)
	{
		settings.put("MashupServerURI", value);
	}

	public void setConnectionPoint(String value)
	{
		settings.put("ConnectionPoint", value);
	}

	/** The process engine connection point of the solution's connection definition. */
	public String getConnectionPoint()
	{
		return (String) settings.get("ConnectionPoint");
	}

	public void setSolutionDefinitionObjectStoreId(String value)
	{
		settings.put("SolutionDefinitionObjectStoreId", value);
	}

	public void setConnectionProfileVersionID(String value)
	{
		settings.put("ConnectionProfileVersionID", value);
	}

	public void setSolutionDefinitionVersionID(String value)
	{
		settings.put("SolutionDefinitionVersionID", value);
	}

	public void setDocumentTypeList(List<String> value)
	{
		settings.put("DocumentTypeList", array(value));
	}

	public void setItemTypeIdList(List<String> value)
	{
		settings.put("ItemTypeIdList", array(value));
	}

	public void setCaseTypeList(List<String> value)
	{
		settings.put("CaseTypeList", array(value));
	}

	public void setOneBPMAppName(String value)
	{
		settings.put("OneBPMAppName", value);
	}

	public void setOneBPMAppAcronym(String value)
	{
		settings.put("OneBPMAppAcronym", value);
	}

	public void setOneBPMAppDescription(String value)
	{
		settings.put("OneBPMAppDescription", value);
	}

	public void setOneBPMSnapshotId(String value)
	{
		settings.put("OneBPMSnapshotId", value);
	}

	public void setOneBPMSnapshotAcronym(String value)
	{
		settings.put("OneBPMSnapshotAcronym", value);
	}

	public void setTestSolutionURL(String value)
	{
		settings.put("TestSolutionURL", value);
	}

	public void setWebAppId(String value)
	{
		settings.put("WebAppId", value);
	}

	/** Records the released version of a page, by its reference name. */
	public void setPageId(String referenceName, Id pageVersionId)
	{
		// Pages is created on first use, and a second call with the same reference name overwrites
		// that entry. For example, setPageId("A", x) then setPageId("B", y) gives Pages {A: x, B:
		// y}.
		JSONObject pages = (JSONObject) settings.get("Pages");
		if (pages == null)
			settings.put("Pages", pages = new OrderedJSONObject());
		// The Id's string form is stored, so callers read back text rather than an Id.
		pages.put(referenceName, pageVersionId.toString());
	}

	private static JSONArray array(List<String> values)
	{
		// The list's elements are copied into a new array, so later changes to the caller's list
		// do not reach the settings.
		JSONArray array = new JSONArray();
		array.addAll(values);
		return array;
	}
}
