// Stand-in engine behind the content engine's API: com.filenet.api.core.Document, a version of a version series.
// checkin() and checkout() take effect on save(), as in the engine: a checked-in new document becomes the released
// 1.0; a checkout makes a reservation (the next version, status 3); checking the reservation in makes it the current
// released major version and supersedes the one before.
package stubs.ce;

import java.util.Set;

import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.constants.ReservationType;
import com.filenet.api.constants.VersionStatus;
import com.filenet.api.core.Document;
import com.filenet.api.core.Versionable;
import com.filenet.api.core.VersionSeries;
import com.filenet.api.property.Properties;
import com.filenet.api.util.Id;

public class DocumentObject extends CeObject
{
	private static final Set<String> NOT_COPIED = Set.of("Id", "DateCreated", "Creator", "DateLastModified", "LastModifier");
	private boolean checkinPending;
	private boolean checkoutPending;

	public void checkin(AutoClassify autoClassify, CheckinType checkinType)
	{
		// Both arguments are ignored, so every checkin here yields a released major version. The
		// engine instead makes an in-process minor version for CheckinType.MINOR_VERSION and can
		// classify content automatically when asked.
		checkinPending = true;
	}

	public void checkout(ReservationType type, Id reservationId, String reservationClass, Properties reservationProperties)
	{
		if (Boolean.TRUE.equals(values.get("IsReserved")))
			throw new IllegalStateException("document " + id + " is already checked out");
		checkoutPending = true;
	}

	public VersionStatus get_VersionStatus()
	{
		Object status = get("VersionStatus");
		// Any stored status other than 1 or 3 is reported as SUPERSEDED, including 2. The engine
		// reports 2 as VersionStatus.IN_PROCESS.
		return status == null ? null : status.equals(1) ? VersionStatus.RELEASED : status.equals(3) ? VersionStatus.RESERVATION : VersionStatus.SUPERSEDED;
	}

	/** The content types of the content elements. */
	public com.filenet.api.collection.StringList get_ContentElementsPresent()
	{
		com.filenet.api.collection.StringList types = CeList.create(com.filenet.api.collection.StringList.class);
		Object elements = values.get("ContentElements");
		if (elements != null)
			for (Object each : list(elements))
				list(types).add(((com.filenet.api.core.ContentTransfer) each).get_ContentType());
		return types;
	}

	public java.io.InputStream accessContentStream(int index)
	{
		Object elements = values.get("ContentElements");
		if (elements == null || index >= list(elements).size())
			throw new com.filenet.api.exception.EngineRuntimeException(com.filenet.api.exception.ExceptionCode.E_OBJECT_NOT_FOUND, "content element " + index);
		return ((com.filenet.api.core.ContentTransfer) list(elements).get(index)).accessContentStream();
	}

	/** The folders this document is filed in. */
	public com.filenet.api.collection.FolderSet get_FoldersFiledIn()
	{
		java.util.List<Object> found = new java.util.ArrayList<>();
		for (Record each : store.containers(store.record(id)))
			found.add(each.object());
		return CeSet.create(com.filenet.api.collection.FolderSet.class, found, null);
	}

	public Versionable get_ReleasedVersion()
	{
		return ((VersionSeries) get("VersionSeries")).get_ReleasedVersion();
	}

	/** The size of the content: its elements' sizes added up (none: null). */
	public Double get_ContentSize()
	{
		Object elements = values.get("ContentElements");
		if (elements == null || list(elements).isEmpty())
			return null;
		double size = 0;
		for (Object each : list(elements))
			size += ((com.filenet.api.core.ContentTransfer) each).get_ContentSize();
		return size;
	}

	public Versionable get_CurrentVersion()
	{
		return ((VersionSeries) get("VersionSeries")).get_CurrentVersion();
	}

	public void save(RefreshMode mode)
	{
		if (deletePending)
		{
			super.save(mode);
			return;
		}
		put("Name", values.get("DocumentTitle") != null ? values.get("DocumentTitle") : values.getOrDefault("Name", ""));
		boolean newSeries = values.get("VersionSeries") == null;
		VersionSeries series = newSeries ? store.create(VersionSeries.class, "VersionSeries") : (VersionSeries) get("VersionSeries");
		if (newSeries)
			put("VersionSeries", series);
		Document previous = null;
		if (checkinPending)
		{
			if (Integer.valueOf(3).equals(values.get("VersionStatus")))
			{
				previous = (Document) series.get_CurrentVersion();
				put("MajorVersionNumber", previous.get_MajorVersionNumber() + 1);
			}
			else
				put("MajorVersionNumber", 1);
			put("MinorVersionNumber", 0);
			put("VersionStatus", 1);
			put("IsCurrentVersion", true);
			put("IsReserved", false);
			put("Reservation", null);
			checkinPending = false;
		}
		super.save(mode);
		if (newSeries || previous != null)
		{
			series.getProperties().putValue("CurrentVersion", proxy);
			series.save(mode);
		}
		if (previous != null)
		{
			CeObject old = handler(previous);
			old.put("IsCurrentVersion", false);
			old.put("VersionStatus", 4);
			old.put("IsReserved", false);
			old.put("Reservation", null);
			store.save(old);
		}
		if (checkoutPending)
		{
			checkoutPending = false;
			// The reservation always gets this document's class and a new id. The engine uses the
			// reservationClass and reservationId given to checkout when they are not null, and it
			// also applies the reservationProperties and reservation type, which this stub never
			// reads.
			Document reservation = store.create(Document.class, className);
			CeObject copy = handler(reservation);
			values.forEach((name, value) -> {
				if (!NOT_COPIED.contains(name))
					copy.put(name, value);
			});
			copy.put("MinorVersionNumber", (Integer) values.get("MinorVersionNumber") + 1);
			copy.put("VersionStatus", 3);
			copy.put("IsCurrentVersion", false);
			copy.put("IsReserved", true);
			reservation.save(mode);
			put("IsReserved", true);
			put("Reservation", reservation);
			super.save(mode);
		}
	}

	/** A document never checked in is its own reservation. */
	public com.filenet.api.core.IndependentObject get_Reservation()
	{
		Object reservation = get("Reservation");
		if (reservation == null && record != null && values.get("VersionStatus") == null)
			return (com.filenet.api.core.IndependentObject) proxy;
		return (com.filenet.api.core.IndependentObject) reservation;
	}

	/** The content elements; a document without content has an empty list, which it keeps what is added to. */
	public com.filenet.api.collection.ContentElementList get_ContentElements()
	{
		Object elements = values.get("ContentElements");
		if (elements == null)
		{
			elements = CeList.create(com.filenet.api.collection.ContentElementList.class);
			put("ContentElements", elements);
		}
		return (com.filenet.api.collection.ContentElementList) Values.convert(elements, com.filenet.api.collection.ContentElementList.class);
	}
}
