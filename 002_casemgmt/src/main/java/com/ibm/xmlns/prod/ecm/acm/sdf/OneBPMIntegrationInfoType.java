/*
 * JAXB-bound process application and snapshot details of a solution definition. Each child element
 * of OneBPMIntegrationInfo is read into a plain string field with no checks, so an absent element
 * reads as null. Setters let the block be built in code as well as unmarshalled.
 */
package com.ibm.xmlns.prod.ecm.acm.sdf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The BPM process application and snapshot a solution is integrated with.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OneBPMIntegrationInfoType")
public class OneBPMIntegrationInfoType
{
	/**
	 * In the deployment tests, the application name, acronym and snapshot id are matched together.
	 * Keeping the acronym and snapshot but changing the name to Lending fails the run with A0501E.
	 */
	@XmlElement(name = "ProcessApplicationName")
	protected String processApplicationName;
	@XmlElement(name = "ProcessApplicationAcronym")
	protected String processApplicationAcronym;
	@XmlElement(name = "ProcessApplicationDescription")
	protected String processApplicationDescription;
	@XmlElement(name = "SnapshotId")
	protected String snapshotId;
	@XmlElement(name = "SnapshotAcronym")
	protected String snapshotAcronym;
	@XmlElement(name = "SnapshotName")
	protected String snapshotName;

	public String getProcessApplicationName()
	{
		return processApplicationName;
	}

	public String getProcessApplicationAcronym()
	{
		return processApplicationAcronym;
	}

	public String getProcessApplicationDescription()
	{
		return processApplicationDescription;
	}

	public String getSnapshotId()
	{
		return snapshotId;
	}

	public String getSnapshotAcronym()
	{
		return snapshotAcronym;
	}

	public void setProcessApplicationName(String value)
	{
		this.processApplicationName = value;
	}

	public void setProcessApplicationAcronym(String value)
	{
		this.processApplicationAcronym = value;
	}

	public void setProcessApplicationDescription(String value)
	{
		this.processApplicationDescription = value;
	}

	public void setSnapshotId(String value)
	{
		this.snapshotId = value;
	}

	public void setSnapshotAcronym(String value)
	{
		this.snapshotAcronym = value;
	}

	public void setSnapshotName(String value)
	{
		this.snapshotName = value;
	}
}
