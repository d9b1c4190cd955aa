/*
 * Keeps a detail log document and an error log document for one deployment activity. The factory
 * reserves both up front, finding each by path in the deployment folder or creating and filing it,
 * and it holds their reservation objects. checkinLogs later writes each stream as the single
 * content element of its reservation and checks it in as a new major version, so it works only on
 * reservations the factory has made.
 */
package com.ibm.casemgmt.intgimpl.targetos;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.constants.ReservationType;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ReferentialContainmentRelationship;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The two log documents of an activity filed in a solution's deployment folder: reserved (checked
 * out) when the activity starts, checked in with the activity's logs as content when it ends.
 */
final class DeploymentLogDocumentPairWriter
{
	private final Document detailReservation;
	private final Document errorReservation;

	private DeploymentLogDocumentPairWriter(Document detailReservation, Document errorReservation)
	{
		this.detailReservation = detailReservation;
		this.errorReservation = errorReservation;
	}

	static DeploymentLogDocumentPairWriter initializeReservationsAndFetchInstance(Folder deploymentFolder, String detailLogName, String errorLogName)
	{
		return new DeploymentLogDocumentPairWriter(reserve(deploymentFolder, detailLogName), reserve(deploymentFolder, errorLogName));
	}

	/** Checks out the log document of that name in the folder, creating it (filed under the name) first if needed. */
	private static Document reserve(Folder folder, String logName)
	{
		Document doc;
		try
		{
			// The look-up uses the folder path plus the name, so the document must be filed under
			// exactly that containment name.
			doc = Factory.Document.fetchInstance(folder.getObjectStore(), folder.get_PathName() + "/" + logName, null);
		}
		catch (EngineRuntimeException e)
		{
			// Only a not-found error leads to creation; any other engine error propagates
			// unchanged.
			if (e.getExceptionCode() != ExceptionCode.E_OBJECT_NOT_FOUND)
				throw e;
			doc = Factory.Document.createInstance(folder.getObjectStore(), "Document");
			doc.getProperties().putValue("DocumentTitle", logName);
			// A new document is checked in as its first major version so that it can then be
			// checked out like an existing one.
			doc.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
			doc.save(RefreshMode.REFRESH);
			// The document is filed under the log name without auto-unique naming, which is what
			// lets the path look-up above find it on later runs.
			ReferentialContainmentRelationship rcr = folder.file(doc, AutoUniqueName.NOT_AUTO_UNIQUE, logName, DefineSecurityParentage.DO_NOT_DEFINE_SECURITY_PARENTAGE);
			rcr.save(RefreshMode.NO_REFRESH);
		}
		// A document that is already reserved is not checked out again; its existing reservation
		// is taken instead.
		if (!doc.get_IsReserved())
		{
			doc.checkout(ReservationType.EXCLUSIVE, null, null, null);
			doc.save(RefreshMode.REFRESH);
		}
		Document reservation = (Document) doc.get_Reservation();
		// The reservation is refreshed so its properties are loaded before checkin changes its
		// content.
		reservation.refresh();
		return reservation;
	}

	/** Checks in both logs with the streams as their content (no stream: empty content). */
	void checkinLogs(InputStream detail, InputStream error)
	{
		checkin(detailReservation, detail);
		checkin(errorReservation, error);
	}

	@SuppressWarnings("unchecked")
	private static void checkin(Document reservation, InputStream content)
	{
		ContentTransfer ct = Factory.ContentTransfer.createInstance();
		// A null stream becomes zero bytes, so each checked-in version always has exactly one text
		// content element.
		ct.setCaptureSource(content != null ? content : new ByteArrayInputStream(new byte[0]));
		ct.set_ContentType("text/plain");
		ct.set_RetrievalName("log.txt");
		ContentElementList cel = Factory.ContentElement.createList();
		cel.add(ct);
		reservation.set_ContentElements(cel);
		reservation.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
		reservation.save(RefreshMode.NO_REFRESH);
	}
}
