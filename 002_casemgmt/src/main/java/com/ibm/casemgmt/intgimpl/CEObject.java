/*
 * Static helpers over the content engine API for folders, documents and property descriptions.
 * Missing folders and documents come back as null, while a missing description throws A0087E with
 * NOT_FOUND. The create helpers save each object before the next step needs it.
 */
package com.ibm.casemgmt.intgimpl;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.collection.PropertyDescriptionList;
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
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.meta.PropertyDescription;
import com.ibm.casemgmt.api.constants.ErrorCategory;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Look-ups of content engine objects that must exist.
 */
public final class CEObject
{
	private CEObject() {}

	/** The folder at the path, or null when there is none (its callers test for null). */
	public static Folder findExistingFolder(ObjectStoreReference objStoreRef, String path)
	{
		try
		{
			// Fetches by path with no property filter; because the store reference is fetchless,
			// this is the first server call.
			return Factory.Folder.fetchInstance(objStoreRef.getFetchlessCEObject(), path, null);
		}
		catch (EngineRuntimeException e)
		{
			// Only not-found becomes null; every other engine error propagates.
			if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND)
				return null;
			throw e;
		}
	}

	/** The description with the symbolic name (in any letter case); a missing one fails with A0087E. */
	public static PropertyDescription findRequiredPropertyDescription(PropertyDescriptionList pdList, String symbolicName)
	{
		// Scans the list in order, and the first name that matches in any letter case wins.
		Iterator<?> it = pdList.iterator();
		while (it.hasNext())
		{
			PropertyDescription pd = (PropertyDescription) it.next();
			if (symbolicName.equalsIgnoreCase(pd.get_SymbolicName()))
				return pd;
		}
		// Thrown with the NOT_FOUND category and the symbolic name as the message argument.
		throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", ErrorCategory.NOT_FOUND, new Object[] { symbolicName });
	}

	/** The document filed in the folder under the name (in any letter case), as its current version; null when there is none. */
	public static Document getDocument(ObjectStoreReference objStoreRef, Folder folder, String containmentName)
	{
		// Every call iterates the folder's whole collection of contained documents; the first
		// case-insensitive name match is returned.
		Iterator<?> it = folder.get_ContainedDocuments().iterator();
		while (it.hasNext())
		{
			Document doc = (Document) it.next();
			if (containmentName.equalsIgnoreCase(doc.get_Name()))
				return doc;
		}
		return null;
	}

	/** A new document of the class, checked in as a major version and filed in the folder, which it takes its security from. */
	public static Document createDocumentInheritPerms(ObjectStoreReference objStoreRef, Folder folder, String className, String docName)
	{
		// Created unsaved; the steps below must run in this order.
		Document doc = Factory.Document.createInstance(objStoreRef.getFetchlessCEObject(), className);
		doc.getProperties().putValue("DocumentTitle", docName);
		// Checking in before the first save makes the new document a major version within that
		// same save.
		doc.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
		// REFRESH brings back the server's values before the document is filed.
		doc.save(RefreshMode.REFRESH);
		// NOT_AUTO_UNIQUE means a name already filed in the folder makes this save fail instead of
		// being renamed.
		folder.file(doc, AutoUniqueName.NOT_AUTO_UNIQUE, docName, DefineSecurityParentage.DEFINE_SECURITY_PARENTAGE).save(RefreshMode.NO_REFRESH);
		// the filing made the folder the document's security parent: the document as it is now
		doc.refresh();
		return doc;
	}

	/** Checks out the document, makes the text its only content element and checks it in as a major version. */
	public static void checkInContentElement(Document doc, StringBuffer content, String retrievalName, String mimeType)
	{
		// The exclusive reservation keeps other checkouts out until the checkin below.
		doc.checkout(ReservationType.EXCLUSIVE, null, null, null);
		// Saving the checkout creates the reservation object that get_Reservation returns next.
		doc.save(RefreshMode.REFRESH);
		Document reservation = (Document) doc.get_Reservation();
		ContentTransfer ct = Factory.ContentTransfer.createInstance();
		// The text is encoded as UTF-8, so a character such as é becomes two bytes.
		ct.setCaptureSource(new ByteArrayInputStream(content.toString().getBytes(StandardCharsets.UTF_8)));
		ct.set_RetrievalName(retrievalName);
		ct.set_ContentType(mimeType);
		ContentElementList elements = Factory.ContentElement.createList();
		elements.add(ct);
		// Replaces the reservation's content with this one element; the earlier version keeps its
		// own content.
		reservation.set_ContentElements(elements);
		// A major version, so the version number rises by a whole step, for example from 1.0 to
		// 2.0.
		reservation.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
		reservation.save(RefreshMode.REFRESH);
	}

	/** A new folder under the parent, saved; a name already taken fails with E_NOT_UNIQUE. */
	public static Folder createFolder(Folder parent, String name)
	{
		// Uses the base class Folder in the parent's object store.
		Folder folder = Factory.Folder.createInstance(parent.getObjectStore(), "Folder");
		folder.set_Parent(parent);
		folder.set_FolderName(name);
		folder.save(RefreshMode.REFRESH);
		return folder;
	}
}
