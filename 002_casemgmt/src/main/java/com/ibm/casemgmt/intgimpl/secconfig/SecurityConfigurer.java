/*
 * Turns a security manifest into the access permissions of a solution's deployment folder. Helper
 * loads the manifest, its GUID and its version number from the design object store, and a caller
 * passes them to the constructor. configure then does its work inside DeploymentLogger.run,
 * passing the fail, complete-with-warnings and complete callbacks of the activities manager. Each
 * grantee is checked against the target store's directory first, so an unknown name becomes an
 * error log entry rather than a permission.
 */
package com.ibm.casemgmt.intgimpl.secconfig;

import com.filenet.api.collection.AccessPermissionList;
import com.filenet.api.constants.AccessType;
import com.filenet.api.core.Connection;
import com.filenet.api.core.Factory;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.security.AccessPermission;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.ManifestDocument;
import com.ibm.casemgmt.intgimpl.TerminationCallback;
import com.ibm.casemgmt.intgimpl.deploy.DepLog;
import com.ibm.casemgmt.intgimpl.deploy.DeploymentLogger;
import com.ibm.casemgmt.intgimpl.targetos.SolutionDeploymentFolder;
import com.ibm.xmlns.prod.ecm.acm.sec.SecurityManifestType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Applies a security configuration to a deployed solution: the permissions of its security
 * manifest become the permissions of the solution's deployment folder. A grantee the directory does
 * not know is logged as an error and left out; the activity then fails.
 */
public final class SecurityConfigurer
{
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

	/** Reads a security manifest: the current version of its version series in the design object store. */
	public static final class Helper
	{
		private final ManifestDocument<SecurityManifestType> doc;

		public Helper(ObjectStoreReference designOS, Id vsId)
		{
			doc = new ManifestDocument<SecurityManifestType>(designOS, vsId, SecurityManifestType.class);
		}

		public SecurityManifestType getSecurityManifestType()
		{
			return doc.getManifest();
		}

		public Id getSecurityManifestGuid()
		{
			// The GUID comes from the id carried inside the manifest itself, not from the version
			// series id given to the constructor.
			return doc.getGuid(doc.getManifest().getId());
		}

		public String getSecurityManifestVersionNumber()
		{
			return doc.getVersionNumber();
		}
	}

	private final String solutionName;
	private final SecurityManifestType manifest;
	private final Id manifestGuid;
	private final String manifestVersion;
	private final ObjectStoreReference targetOS;
	private final SolutionDeploymentFolder.ActivitiesManager actsMgr;
	private final TerminationCallback terminationCallback;

	public SecurityConfigurer(ObjectStoreReference sourceOS, String solutionName, String connDefName, SecurityManifestType manifest, Id manifestGuid,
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

	/** Applies the manifest and ends the security configuration activity. */
	@SuppressWarnings("unchecked")
	public void configure()
	{
		DeploymentLogger.run(logger, depLogger -> {
			depLogger.detail(logger, DepLog.text("A0905I.APPLY_SECURITY_CONFIGURATION", manifestGuid.toString(), manifestVersion, solutionName));
			// One connection to the target store serves every grantee look-up in the loop.
			Connection connection = targetOS.getFetchlessCEObject().getConnection();
			AccessPermissionList apl = Factory.AccessPermission.createList();
			// Permissions are added in manifest order. An empty manifest, or one whose grantees
			// are all unknown, still passes an empty list to updateSolutionFolderSecurity.
			for (SecurityManifestType.Permission each : manifest.getPermission())
			{
				if (!knownGrantee(connection, each.getGrantee()))
				{
					depLogger.error(logger, DepLog.text("A0906E.UNKNOWN_GRANTEE", each.getGrantee()));
					// Skipping rather than stopping keeps the loop going, so every unknown grantee
					// is reported in a single run.
					continue;
				}
				AccessPermission ap = Factory.AccessPermission.createInstance();
				ap.set_GranteeName(each.getGrantee());
				ap.set_AccessMask(each.getAccessMask());
				// Only a case-insensitive DENY denies; any other value, including null, allows.
				// For example "deny" gives DENY, while "Allow" or null gives ALLOW.
				ap.set_AccessType("DENY".equalsIgnoreCase(each.getAccessType()) ? AccessType.DENY : AccessType.ALLOW);
				apl.add(ap);
				depLogger.detail(logger, DepLog.text("A0907I.GRANT", each.getGrantee(), Integer.toString(each.getAccessMask())));
			}
			// The check comes after the whole list is built and before the folder is updated, so a
			// termination request can stop the run before the folder's security changes.
			terminationCallback.checkEarlyTermination();
			actsMgr.updateSolutionFolderSecurity(apl);
		}, actsMgr::failSecurityConfiguration, actsMgr::completeSecurityConfigurationWithWarnings, actsMgr::completeSecurityConfiguration);
	}

	/** Whether the directory has a user or a group of that name. */
	private static boolean knownGrantee(Connection connection, String name)
	{
		// A grantee is known when it fetches as a user or, failing that, as a group. Any
		// EngineRuntimeException from either fetch counts as not found, whatever its cause.
		try
		{
			Factory.User.fetchInstance(connection, name, null);
			return true;
		}
		catch (EngineRuntimeException e)
		{
			try
			{
				Factory.Group.fetchInstance(connection, name, null);
				return true;
			}
			catch (EngineRuntimeException notGroup)
			{
				return false;
			}
		}
	}
}
