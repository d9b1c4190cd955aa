/*
 * Contract for one case package wizard step, which turns the step's JSON into PDF elements.
 */
package com.ibm.casemgmt.asa.ii.casepackage;

import com.lowagie.text.Element;

import java.util.List;

import org.apache.wink.json4j.JSONObject;

public interface CasePackageWizard {
	public static final String prefix = "case_package";
	public List<Element> handleWizardStep(JSONObject step);
}
