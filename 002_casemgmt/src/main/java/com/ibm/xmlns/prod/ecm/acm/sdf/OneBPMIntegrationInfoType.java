package com.ibm.xmlns.prod.ecm.acm.sdf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The IBM BPM process application and snapshot a solution is integrated with.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OneBPMIntegrationInfoType")
public class OneBPMIntegrationInfoType
{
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
}
