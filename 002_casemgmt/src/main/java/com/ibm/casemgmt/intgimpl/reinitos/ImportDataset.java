/*
 * Treats each content element of the data set document as an XML file. Every folder or document
 * child of the root becomes a new object in the target store, in file order, and the objects made
 * are counted. Folder paths resolve recursively and create any missing ancestor. Property text is
 * converted by the data type from the class description, which is fetched once per element.
 * dataSetPresent is set by importDataset and only read afterwards, so isDataSetPresent is
 * meaningful only after an import. A read or parse failure stops the import, and objects already
 * saved stay.
 */
package com.ibm.casemgmt.intgimpl.reinitos;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Date;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.collection.PropertyDescriptionList;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.constants.TypeID;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.property.Properties;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.intgimpl.CEObject;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;

/**
 * Imports the deployment data set kept in the DeployDataset document into the re-created target object store through
 * the content engine API. Each content element of the document is a data file, in the plainest form the callers allow
 * (they hand over only the document): plain XML text whose root element deployDataset lists the objects to make, in
 * order:
 * <pre>
 * &lt;deployDataset&gt;
 *   &lt;folder path="/Claims/Open" class="Folder"&gt;&lt;property name="..."&gt;value&lt;/property&gt;&lt;/folder&gt;
 *   &lt;document folder="/Claims/Open" name="Claim form" class="Document"&gt;
 *     &lt;property name="..."&gt;value&lt;/property&gt; &lt;content name="claim.txt" type="text/plain"&gt;text&lt;/content&gt;
 *   &lt;/document&gt;
 * &lt;/deployDataset&gt;
 * </pre>
 * The class is Folder or Document when left out; missing folders above an object are made as plain folders. A
 * property value is text, converted to the property's data type (dates as ISO instants, ids as GUIDs). A document is
 * filed under its name and checked in as a major version with its text content elements. Each data file is logged to
 * the status document with the number of objects made. A document without data files imports nothing and leaves
 * isDataSetPresent() false.
 */
public class ImportDataset
{
	/**
	 * Every new object, folder lookup and class description uses this store.
	 */
	private final ObjectStore targetOS;
	/**
	 * Receives one info entry per data file.
	 */
	private final ObjectStoreReinitStatus status;
	/**
	 * False until importDataset runs. It becomes true once the document has any content element,
	 * even if no object is made.
	 */
	private boolean dataSetPresent;

	/** Imports into the target store; the status writes to the run's status document. */
	public ImportDataset(ObjectStore targetOS, ObjectStoreReinitStatus status)
	{
		this.targetOS = targetOS;
		this.status = status;
	}

	/**
	 * Makes the objects of each data file of the document in the target store. The design store and the status
	 * reservation are the run's; entries go to the reservation through the run's status.
	 */
	public void importDataset(ObjectStoreReference designOS, Document dataSetDoc, Document statusDoc)
	{
		ContentElementList files = dataSetDoc.get_ContentElements();
		Iterator<?> it = files == null ? null : files.iterator();
		// Set before parsing, so a file that later fails to parse still leaves the flag true.
		dataSetPresent = it != null && it.hasNext();
		while (it != null && it.hasNext())
		{
			ContentTransfer file = (ContentTransfer) it.next();
			int count = 0;
			// try-with-resources closes each stream even when parsing or object creation throws.
			try (InputStream in = file.accessContentStream())
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// External entities and the external DTD are not loaded, so parsing reads only
				// this content stream.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				Element root = dbf.newDocumentBuilder().parse(in).getDocumentElement();
				// Only direct children of the root are visited; elements nested deeper are handled
				// by the create methods.
				for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling())
				{
					// Text, comments and unknown tags are skipped and not counted, so a root
					// holding a folder, a document and a note element counts 2.
					if (!(node instanceof Element))
						continue;
					Element element = (Element) node;
					if ("folder".equals(element.getTagName()))
						createFolder(element);
					else if ("document".equals(element.getTagName()))
						createDocument(element);
					else
						continue;
					count++;
				}
			}
			catch (IOException | ParserConfigurationException | SAXException e)
			{
				// Only read and parse errors are wrapped here. Engine errors from object creation
				// pass through unchanged, and a failed file logs no entry.
				throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0087E.UNEXPECTED_ERROR", e);
			}
			// The detail is the retrieval name plus the count, for example "data.xml, 2 objects".
			status.logStatusCode(0, "A0143I.REINIT_IMPORT_DATAFILE", file.get_RetrievalName() + ", " + count + " objects");
		}
	}

	public boolean isDataSetPresent()
	{
		return dataSetPresent;
	}

	private void createFolder(Element element)
	{
		String path = element.getAttribute("path");
		// Splits at the last slash. "/Claims/Open" gives parent "/Claims" and name "Open"; "/Top"
		// gives cut 0, an empty parent (the root) and name "Top".
		int cut = path.lastIndexOf('/');
		String className = className(element, "Folder");
		Folder folder = Factory.Folder.createInstance(targetOS, className);
		// The parent is resolved first, so any missing ancestors exist before this folder is
		// saved.
		folder.set_Parent(folder(path.substring(0, cut)));
		folder.set_FolderName(path.substring(cut + 1));
		// Properties are set after the name, so a FolderName property element would override the
		// last path segment.
		setProperties(folder.getProperties(), element, className);
		folder.save(RefreshMode.REFRESH);
	}

	private void createDocument(Element element)
	{
		String name = element.getAttribute("name");
		String className = className(element, "Document");
		Document doc = Factory.Document.createInstance(targetOS, className);
		// The title comes from the name attribute and is set before the listed properties, so a
		// DocumentTitle property overrides it. The containment name below still uses the
		// attribute.
		doc.getProperties().putValue("DocumentTitle", name);
		setProperties(doc.getProperties(), element, className);
		ContentElementList elements = Factory.ContentElement.createList();
		// Only direct content children become content elements, in document order. Their text is
		// encoded as UTF-8 whatever the type attribute says.
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element && "content".equals(((Element) node).getTagName()))
			{
				ContentTransfer ct = Factory.ContentTransfer.createInstance();
				ct.setCaptureSource(new ByteArrayInputStream(node.getTextContent().getBytes(StandardCharsets.UTF_8)));
				ct.set_RetrievalName(((Element) node).getAttribute("name"));
				ct.set_ContentType(((Element) node).getAttribute("type"));
				elements.add(ct);
			}
		}
		doc.set_ContentElements(elements);
		// Check-in of the new document is pending until the save, which sends creation,
		// properties, content and check-in as a major version in one call.
		doc.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
		doc.save(RefreshMode.REFRESH);
		// Filed after the save. NOT_AUTO_UNIQUE makes filing fail, not rename, if the name is
		// already used in the folder, and the folder becomes the document's security parent.
		folder(element.getAttribute("folder")).file(doc, AutoUniqueName.NOT_AUTO_UNIQUE, name, DefineSecurityParentage.DEFINE_SECURITY_PARENTAGE)
			.save(RefreshMode.NO_REFRESH);
	}

	/** The folder at the path; missing ones on the way are made as plain folders. */
	private Folder folder(String path)
	{
		// The empty string is the parent of a top-level path such as "/Claims". Both it and "/"
		// mean the root, which also ends the recursion.
		if (path.length() == 0 || path.equals("/"))
			return targetOS.get_RootFolder();
		// Existing folders are reused, so importing a path again makes only what is missing.
		Folder folder = CEObject.findExistingFolder(new ObjectStoreReference(targetOS), path);
		if (folder == null)
		{
			int cut = path.lastIndexOf('/');
			// Ancestors are made top-down. For "/A/B/C" with only /A present, folder("/A/B")
			// creates B before C is created under it.
			folder = CEObject.createFolder(folder(path.substring(0, cut)), path.substring(cut + 1));
		}
		return folder;
	}

	private static String className(Element element, String defaultClass)
	{
		// An empty class attribute counts as present and gives an empty class name.
		return element.hasAttribute("class") ? element.getAttribute("class") : defaultClass;
	}

	/** The element's property values, each converted to the data type its class gives the property. */
	private void setProperties(Properties props, Element element, String className)
	{
		PropertyDescriptionList pdList = null;
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (!(node instanceof Element) || !"property".equals(((Element) node).getTagName()))
				continue;
			// The class description is fetched lazily, once per element, and only when the element
			// has property children.
			if (pdList == null)
				pdList = Factory.ClassDescription.fetchInstance(targetOS, className, null).get_PropertyDescriptions();
			String name = ((Element) node).getAttribute("name"), text = node.getTextContent();
			// The data type found for the name decides the conversion below.
			TypeID type = CEObject.findRequiredPropertyDescription(pdList, name).get_DataType();
			// Unconverted types such as strings keep the raw text, whitespace included. Converted
			// types are trimmed first: " 42 " for a LONG becomes Integer 42, and a DATE needs an
			// ISO instant ending in Z.
			Object value = text;
			if (type == TypeID.LONG)
				value = Integer.valueOf(text.trim());
			else if (type == TypeID.DOUBLE)
				value = Double.valueOf(text.trim());
			else if (type == TypeID.BOOLEAN)
				value = Boolean.valueOf(text.trim());
			else if (type == TypeID.DATE)
				value = Date.from(Instant.parse(text.trim()));
			else if (type == TypeID.GUID)
				value = new Id(text.trim());
			// Values are put in element order, so a repeated property name keeps its last value.
			props.putObjectValue(name, value);
		}
	}
}
