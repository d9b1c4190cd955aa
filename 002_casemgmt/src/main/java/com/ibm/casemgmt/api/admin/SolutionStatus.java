package com.ibm.casemgmt.api.admin;

import com.filenet.api.util.Id;
import com.ibm.casemgmt.intgimpl.targetos.SolutionDeploymentFolder;

import java.util.Date;

/**
 * The state of a deployed solution's activities: deployment, security and audit configuration
 * (0 initiated, 1 completed, 2 failed, 3 completed with warnings), as read from its deployment
 * folder.
 */
public final class SolutionStatus
{
	private final SolutionDeploymentFolder.Status status;

	SolutionStatus(SolutionDeploymentFolder.Status status)
	{
		this.status = status;
	}

	public String getName()
	{
		return status.getName();
	}

	public Id getId()
	{
		return status.getId();
	}

	public int getDeploymentState()
	{
		return status.getDeploymentState();
	}

	public Date getDateLastModified()
	{
		return status.getDateLastModified();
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
