// Stand-in for the content engine's com.filenet.api.core.Versionable (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.ReservationType;
import com.filenet.api.constants.VersionStatus;
import com.filenet.api.property.Properties;
import com.filenet.api.util.Id;

public interface Versionable extends RepositoryObject
{
	void checkin(AutoClassify autoClassify, CheckinType checkinType);
	void checkout(ReservationType type, Id reservationId, String reservationClass, Properties reservationProperties);
	Versionable get_CurrentVersion();
	Versionable get_ReleasedVersion();
	Boolean get_IsCurrentVersion();
	Boolean get_IsReserved();
	IndependentObject get_Reservation();
	VersionStatus get_VersionStatus();
	VersionSeries get_VersionSeries();
	Integer get_MajorVersionNumber();
	Integer get_MinorVersionNumber();
}
