/*
 * Wraps a deployment folder's status and passes its three activity states through unchanged. Each
 * getter reads the wrapped status on every call rather than a copy taken when this object was
 * made.
 */
package com.ibm.casemgmt.api.admin;

import com.ibm.casemgmt.intgimpl.targetos.SolutionDeploymentFolder;

/**
 * The state of a deployed solution's activities: deployment, security and audit configuration
 * (0 initiated, 1 completed, 2 failed, 3 completed with warnings), as read from its deployment
 * folder.
 */
public final class SolutionStatus
{
	private final SolutionDeploymentFolder.Status status;

	/**
	 * Package-private, so only code in this package builds one.
	 */
	SolutionStatus(SolutionDeploymentFolder.Status status)
	{
		this.status = status;
	}

	public int getDeploymentState()
	{
		return status.getDeploymentState();
	}

	public int getSecurityConfigurationState()
	{
		return status.getSecurityConfigurationState();
	}

	public int getAuditConfigurationState()
	{
		return status.getAuditConfigurationState();
	}
}
