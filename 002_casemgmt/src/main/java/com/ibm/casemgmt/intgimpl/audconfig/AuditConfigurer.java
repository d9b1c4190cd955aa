/*
 * Turns a parsed audit manifest into audit definitions on class definitions of the target store,
 * then saves them, reporting through a DeploymentLogger whose counts decide how the audit activity
 * ends. configure walks the manifest entries; audit stages one event per entry on a class
 * definition that is fetched at most once per run; then every staged class is saved in the order
 * first seen. Problems with single entries are logged and skipped rather than thrown, so the
 * remaining classes are still saved even though the activity then fails.
 */
package com.ibm.casemgmt.intgimpl.audconfig;

import com.filenet.api.admin.AuditDefinition;
import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.collection.AuditDefinitionList;
import com.filenet.api.constants.GuidConstants;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.ManifestDocument;
import com.ibm.casemgmt.intgimpl.TerminationCallback;
import com.ibm.casemgmt.intgimpl.deploy.DepLog;
import com.ibm.casemgmt.intgimpl.deploy.DeploymentLogger;
import com.ibm.casemgmt.intgimpl.targetos.SolutionDeploymentFolder;
import com.ibm.xmlns.prod.ecm.acm.audit.AuditManifestType;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Applies an audit configuration to a deployed solution: each class of its audit manifest gets an
 * audit definition for each event named for it (one it already has is kept). An unknown class or
 * event is logged as an error and left out; the activity then fails.
 */
public final class AuditConfigurer
{
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");
	/**
	 * Manifest event names map to event classes by exact spelling, so "creation" or any other name
	 * outside this map is reported as unknown.
	 */
	private static final Map<String, Id> EVENTS = Map.of("Creation", GuidConstants.Class_CreationEvent, "Update", GuidConstants.Class_UpdateEvent,
		"Deletion", GuidConstants.Class_DeletionEvent, "File", GuidConstants.Class_FileEvent, "Unfile", GuidConstants.Class_UnfileEvent,
		"Checkin", GuidConstants.Class_CheckinEvent, "Checkout", GuidConstants.Class_CheckoutEvent);

	/** Reads an audit manifest: the current version of its version series in the design object store. */
	public static final class Helper
	{
		private final ManifestDocument<AuditManifestType> doc;

		public Helper(ObjectStoreReference designOS, Id vsId)
		{
			doc = new ManifestDocument<AuditManifestType>(designOS, vsId, AuditManifestType.class);
		}

		public AuditManifestType getAuditManifestType()
		{
			return doc.getManifest();
		}

		public Id getAuditManifestGuid()
		{
			return doc.getGuid(doc.getManifest().getId());
		}

		public String getAuditManifestVersionNumber()
		{
			return doc.getVersionNumber();
		}
	}

	private final String solutionName;
	private final AuditManifestType manifest;
	private final Id manifestGuid;
	private final String manifestVersion;
	private final ObjectStoreReference targetOS;
	private final SolutionDeploymentFolder.ActivitiesManager actsMgr;
	private final TerminationCallback terminationCallback;

	public AuditConfigurer(ObjectStoreReference sourceOS, String solutionName, String connDefName, AuditManifestType manifest, Id manifestGuid,
		String manifestVersion, ObjectStoreReference targetOS, SolutionDeploymentFolder.ActivitiesManager actsMgr, TerminationCallback terminationCallback)
	{
		this.solutionName = solutionName;
		this.manifest = manifest;
		this.manifestGuid = manifestGuid;
		this.manifestVersion = manifestVersion;
		this.targetOS = targetOS;
		this.actsMgr = actsMgr;
		this.terminationCallback = terminationCallback;
	}

	/** Applies the manifest and ends the audit configuration activity. */
	public void configure()
	{
		DeploymentLogger.run(logger, depLogger -> {
			depLogger.detail(logger, DepLog.text("A0908I.APPLY_AUDIT_CONFIGURATION", manifestGuid.toString(), manifestVersion, solutionName));
			// Keyed by class name as written in the manifest; the LinkedHashMap keeps saves in
			// first-appearance order and lets many entries of one class share one object and one
			// save.
			Map<String, ClassDefinition> classes = new LinkedHashMap<String, ClassDefinition>();
			for (AuditManifestType.Audit each : manifest.getAudit())
				audit(depLogger, classes, each);
			// Checked after all entries are staged but before the first save, so ending early here
			// saves nothing.
			terminationCallback.checkEarlyTermination();
			// Each save is separate: if one throws, classes saved before it stay saved, the rest
			// stay unsaved, and the run fails.
			for (ClassDefinition cd : classes.values())
				cd.save(RefreshMode.REFRESH);
		}, actsMgr::failAuditConfiguration, actsMgr::completeAuditConfigurationWithWarnings, actsMgr::completeAuditConfiguration);
	}

	/** Adds the audit definition of one manifest entry to its class (fetched once). */
	@SuppressWarnings("unchecked")
	private void audit(DeploymentLogger depLogger, Map<String, ClassDefinition> classes, AuditManifestType.Audit entry)
	{
		ObjectStore os = targetOS.getFetchlessCEObject();
		Id eventId = EVENTS.get(entry.getEvent());
		// The event is checked before the class is fetched, so an unknown event costs no round
		// trip.
		if (eventId == null)
		{
			depLogger.error(logger, DepLog.text("A0910E.UNKNOWN_AUDIT_EVENT", entry.getEvent()));
			return;
		}
		ClassDefinition cd = classes.get(entry.getClassName());
		if (cd == null)
		{
			try
			{
				cd = Factory.ClassDefinition.fetchInstance(os, entry.getClassName(), null);
			}
			catch (EngineRuntimeException e)
			{
				// Any engine failure is reported as class not found and nothing is cached, so a
				// later entry naming the same class tries the fetch again and logs again.
				depLogger.error(logger, DepLog.text("A0909E.AUDIT_CLASS_NOT_FOUND", entry.getClassName()));
				return;
			}
			classes.put(entry.getClassName(), cd);
		}
		AuditDefinitionList current = cd.get_AuditDefinitions();
		// The class's definitions are copied into a new list that is then set back whole; a null
		// current value starts from an empty list.
		AuditDefinitionList list = Factory.AuditDefinition.createList();
		if (current != null)
			list.addAll(current);
		// An existing definition for the same event class ends the entry quietly, without the
		// A0911I detail, so a repeated run adds nothing.
		for (Iterator<?> it = list.iterator(); it.hasNext();)
			if (eventId.equals(((AuditDefinition) it.next()).get_EventClass().get_Id()))
				return;
		AuditDefinition ad = Factory.AuditDefinition.createInstance(os);
		ad.set_EventClass(Factory.EventClassDefinition.getInstance(os, eventId));
		// Only success auditing is switched on for the new definition.
		ad.set_AuditSuccess(Boolean.TRUE);
		list.add(ad);
		cd.set_AuditDefinitions(list);
		depLogger.detail(logger, DepLog.text("A0911I.AUDIT_EVENT", entry.getClassName(), entry.getEvent()));
	}
}
