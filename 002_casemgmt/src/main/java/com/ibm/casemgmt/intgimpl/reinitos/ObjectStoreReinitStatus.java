/*
 * Keeps a run's status log in memory and stores it as the single text content of the status
 * document. getReinitObjectStoreStatus loads the document and seeds the buffer with its text;
 * logStatusCode and addToStatusLog append to the buffer, and saveStatusDoc writes the whole buffer
 * back. A reload clears the buffer, so entries logged before loading are lost. The last outcome
 * comes from comparing where the started, succeeded and failed display keys last appear in that
 * text.
 */
package com.ibm.casemgmt.intgimpl.reinitos;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.util.UserContext;
import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEConstants;
import com.ibm.casemgmt.intgimpl.CEObject;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;
import com.ibm.casemgmt.intgimpl.messages.Message;

/**
 * The status log of the re-initializations of a development environment: the document DevEnvReinitStatus in the
 * design object store's re-initialization folder. Each entry is a line of time, message display key, text and detail.
 * A run holds the document checked out; its entries are written when the reservation is checked in.
 */
public final class ObjectStoreReinitStatus
{
	/**
	 * Entries are also written here at a level that matches their severity.
	 */
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

	private final ObjectStoreReference designOS;
	private final String connectionDefinitionName;
	/**
	 * Null until loaded or set; saveStatusDoc does nothing while it is null.
	 */
	private Document statusDoc;
	/**
	 * Holds the earlier text plus this run's entries. Appends and the snapshot taken in
	 * saveStatusDoc lock on this buffer.
	 */
	private final StringBuilder log = new StringBuilder();
	/** The outcome recorded last before this run started. */
	private boolean lastRunSucceeded;

	public ObjectStoreReinitStatus(ObjectStoreReference designOS, String connectionDefinitionName)
	{
		this.designOS = designOS;
		this.connectionDefinitionName = connectionDefinitionName;
	}

	/**
	 * Loads the status document and tells the state of the last run: Initiated (running or never finished), Succeeded
	 * or Failed. With createIfMissing a missing document reads as Initiated (the run creates it); otherwise it fails
	 * in category REINIT_STATUS_NOT_FOUND.
	 */
	public String getReinitObjectStoreStatus(boolean createIfMissing)
	{
		Folder folder = null;
		try
		{
			// An engine error, such as a missing folder, is treated like a missing document.
			folder = Factory.Folder.fetchInstance(designOS.getFetchlessCEObject(), CEConstants.DEVENVREINIT_FOLDER_NAME, null);
			statusDoc = CEObject.getDocument(designOS, folder, CEConstants.DEVENVREINIT_STATUSOBJECT_NAME);
		}
		catch (EngineRuntimeException e)
		{
			statusDoc = null;
		}
		if (statusDoc == null)
		{
			if (createIfMissing)
				return CEConstants.DEVENVREINIT_STATUSGET_INITIATED;
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", ErrorCategory.REINIT_STATUS_NOT_FOUND,
					new Object[] { connectionDefinitionName });
		}
		// Cleared first, so a repeated call does not duplicate the old text.
		log.setLength(0);
		log.append(readLog(statusDoc));
		String text = log.toString();
		// lastIndexOf gives -1 for a key never logged. With started at 0 and succeeded at 120 the
		// result is Succeeded. A later started entry at 200 with no outcome after it gives
		// Initiated.
		int succeeded = text.lastIndexOf(displayKey("A0440I.REINIT_SUCCEEDED")), failed = text.lastIndexOf(displayKey("A0441I.REINIT_FAILED")),
				started = text.lastIndexOf(displayKey("A0400I.REINIT_STARTED"));
		// Needs the last success to follow both the last start and the last failure. In the
		// example with started at 200, succeeded at 120 is not after it, so this stays false.
		lastRunSucceeded = succeeded > started && succeeded > failed;
		// A held reservation means Initiated even if the text ends with an outcome. An empty log
		// has all three at -1, which is not below started, so it reads Failed.
		if (Boolean.TRUE.equals(statusDoc.get_IsReserved()) || Math.max(succeeded, failed) < started)
			return CEConstants.DEVENVREINIT_STATUSGET_INITIATED;
		return lastRunSucceeded ? CEConstants.DEVENVREINIT_STATUSGET_SUCCEEDED : CEConstants.DEVENVREINIT_STATUSGET_FAILED;
	}

	/** A run holds the status document checked out. */
	public boolean isReinitInProgress()
	{
		return statusDoc != null && Boolean.TRUE.equals(statusDoc.get_IsReserved());
	}

	public Document getStatusDoc()
	{
		return statusDoc;
	}

	public void setStatusDoc(Document statusDoc)
	{
		this.statusDoc = statusDoc;
	}

	public boolean reinitSucceeded()
	{
		return lastRunSucceeded;
	}

	/** Adds an entry and logs it; severity 0 info, 1 warning, 2 error. */
	public void logStatusCode(int severity, String msgKey, String detail)
	{
		// Buffered before it is logged, so the entry reaches the document only at the next
		// saveStatusDoc.
		String entry = formatStatusEntry(msgKey, detail);
		addToStatusLog(entry);
		// Any severity of 2 or more is an error; negative values log as info.
		if (severity >= 2)
			CaseMgmtLogger.error(logger, entry);
		else if (severity == 1)
			CaseMgmtLogger.warn(logger, entry);
		else
			CaseMgmtLogger.info(logger, entry);
	}

	/** An entry: time, the message's display key and text, and the detail when there is one. */
	public static String formatStatusEntry(String msgKey, String detail)
	{
		// The user context locale is used when set, else the JVM default, for both the time and
		// the message text.
		Locale locale = UserContext.get().getLocale() != null ? UserContext.get().getLocale() : Locale.getDefault();
		// Short date with long time; the exact layout depends on the locale.
		String time = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, locale).format(new Date());
		String text = new Message(msgKey).getFormattedTextWithDisplayKey(locale);
		// A null or empty detail gives only the time and message text; a detail of "x" adds " x".
		return time + " " + text + (detail == null || detail.length() == 0 ? "" : " " + detail);
	}

	public void addToStatusLog(String entry)
	{
		synchronized (log)
		{
			// Each entry ends with the configured separator, one entry per line.
			log.append(entry).append(CEConstants.DEVENVREINIT_STATUS_LINEFEED);
		}
	}

	/** Writes the log as the content of the status reservation and checks it in; nothing without a status document. */
	public void saveStatusDoc()
	{
		if (statusDoc == null)
			return;
		// When the held document has a reservation, the content goes to the reservation, and the
		// field refers to it from then on.
		if (Boolean.TRUE.equals(statusDoc.get_IsReserved()) && statusDoc.get_Reservation() != null)
			statusDoc = (Document) statusDoc.get_Reservation();
		// A new list replaces all earlier content, so its single element carries the whole
		// buffered log, old text included.
		ContentElementList elements = Factory.ContentElement.createList();
		ContentTransfer ct = Factory.ContentTransfer.createInstance();
		synchronized (log)
		{
			// Copied under the lock so that concurrent appends do not interleave with the
			// snapshot.
			ct.setCaptureSource(new ByteArrayInputStream(log.toString().getBytes(StandardCharsets.UTF_8)));
		}
		ct.set_ContentType("text/plain");
		ct.set_RetrievalName(CEConstants.DEVENVREINIT_STATUSOBJECT_NAME + ".log");
		elements.add(ct);
		statusDoc.set_ContentElements(elements);
		// Check-in and save go in one call, and the refreshed document stays as the held
		// reference.
		statusDoc.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
		statusDoc.save(RefreshMode.REFRESH);
	}

	private static String displayKey(String msgKey)
	{
		// Only the display key is searched for, not the formatted message text.
		return new Message(msgKey).getDisplayKey();
	}

	private static String readLog(Document doc)
	{
		ContentElementList elements = doc.get_ContentElements();
		Iterator<?> it = elements == null ? null : elements.iterator();
		// A document without content reads as an empty log.
		if (it == null || !it.hasNext())
			return "";
		// Only the first content element is read; saveStatusDoc always writes exactly one.
		try (InputStream in = ((ContentTransfer) it.next()).accessContentStream())
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			// Decoded as UTF-8, the encoding saveStatusDoc writes.
			return out.toString(StandardCharsets.UTF_8.name());
		}
		catch (java.io.IOException e)
		{
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e);
		}
	}
}
