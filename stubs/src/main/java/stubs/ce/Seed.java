// Stand-in engine behind the content engine's API (com.filenet.api.*): reads the seed file of a domain (its
// object stores with classes and objects, its users and groups). The PE stand-in reads the same file.
package stubs.ce;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.collection.StringList;
import com.filenet.api.constants.Cardinality;
import com.filenet.api.constants.TypeID;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.util.Id;

public final class Seed
{
	private Seed()
	{
	}

	static CeDomain load(String uri)
	{
		Element root;
		try (InputStream in = open(uri))
		{
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		catch (IOException | javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e)
		{
			throw new EngineRuntimeException(ExceptionCode.API_INVALID_URI, uri + ": " + e);
		}
		Element seed = children(root, "domain").get(0);
		CeDomain domain = new CeDomain(uri, seed.getAttribute("name"), seed);
		loadDirectory(domain, seed);
		for (Element storeElement : children(seed, "objectStore"))
		{
			String id = storeElement.getAttribute("id");
			CeStore store = new CeStore(domain, id.isEmpty() ? Id.createId() : new Id(id), storeElement.getAttribute("name"));
			if (!storeElement.getAttribute("displayName").isEmpty())
				store.values.put("DisplayName", storeElement.getAttribute("displayName"));
			for (Element value : children(storeElement, "value"))
				store.values.put(value.getAttribute("name"), value.getTextContent());
			domain.stores.put(store.name, store);
			if (storeElement.hasAttribute("addOns"))
			{
				// a store made as the engine makes one: the base classes and a root folder, then its add-ons
				Gcd.base(store);
				for (String addOn : storeElement.getAttribute("addOns").trim().split("\\s+"))
					if (!addOn.isEmpty())
						Gcd.install(store, new Id(addOn));
			}
			for (Element classElement : children(storeElement, "class"))
				loadClass(store, classElement);
			List<Object[]> pending = new ArrayList<>();
			for (Element objectElement : children(storeElement, "object"))
				pending.add(new Object[] { objectElement, loadObject(store, objectElement) });
			for (Object[] entry : pending)
				loadValues(store, (Element) entry[0], (Record) entry[1]);
		}
		return domain;
	}

	private static InputStream open(String uri) throws IOException
	{
		File file = new File(uri);
		if (file.isFile())
			return new FileInputStream(file);
		InputStream in = Seed.class.getClassLoader().getResourceAsStream(uri.startsWith("/") ? uri.substring(1) : uri);
		if (in == null)
			throw new IOException("no seed file " + uri);
		return in;
	}

	private static void loadDirectory(CeDomain domain, Element seed)
	{
		CeStore directory = domain.directory;
		for (String className : new String[] { "User", "Group" })
		{
			ClassDef def = new ClassDef(className, null, Id.createId());
			for (String property : new String[] { "ShortName", "Name", "DistinguishedName", "DisplayName", "Email" })
				def.properties.put(property, new ClassDef.PropDef(property, TypeID.STRING, Cardinality.SINGLE));
			directory.classes.put(className, def);
		}
		String base = seed.getAttribute("baseDN");
		for (Element element : children(seed, "user", "group"))
		{
			String name = element.getAttribute("name");
			boolean user = element.getTagName().equals("user");
			Record record = new Record(Id.createId(), directory, user ? "User" : "Group", user ? com.filenet.api.security.User.class : com.filenet.api.security.Group.class);
			record.values.put("ShortName", name);
			record.values.put("Name", name);
			record.values.put("DisplayName", element.hasAttribute("displayName") ? element.getAttribute("displayName") : name);
			record.values.put("DistinguishedName", "cn=" + name + (base.isEmpty() ? "" : "," + base));
			if (user)
			{
				record.values.put("Email", element.getAttribute("email"));
				domain.passwords.put(name, element.getAttribute("password"));
			}
			else
			{
				record.values.put("Users", names(element.getAttribute("users")));
				record.values.put("Groups", names(element.getAttribute("groups")));
			}
			directory.put(record);
		}
	}

	private static StringList names(String text)
	{
		StringList list = CeList.create(StringList.class);
		for (String name : text.trim().split("\\s+"))
		{
			if (!name.isEmpty())
				list.add(name);
		}
		return list;
	}

	static void loadClass(CeStore store, Element element)
	{
		String superName = element.getAttribute("super");
		String id = element.getAttribute("id");
		ClassDef def = new ClassDef(element.getAttribute("name"), superName.isEmpty() ? null : superName, id.isEmpty() ? Id.createId() : new Id(id));
		if (element.hasAttribute("displayName"))
			def.displayName = element.getAttribute("displayName");
		for (Element prop : children(element, "property"))
		{
			ClassDef.PropDef propDef = new ClassDef.PropDef(prop.getAttribute("name"), type(prop.getAttribute("type")),
					"LIST".equalsIgnoreCase(prop.getAttribute("cardinality")) ? Cardinality.LIST : Cardinality.SINGLE);
			if (prop.hasAttribute("displayName"))
				propDef.displayName = prop.getAttribute("displayName");
			if (prop.hasAttribute("maxLength"))
				propDef.maximumLength = Integer.valueOf(prop.getAttribute("maxLength"));
			propDef.hidden = Boolean.parseBoolean(prop.getAttribute("hidden"));
			propDef.systemOwned = Boolean.parseBoolean(prop.getAttribute("systemOwned"));
			propDef.systemGenerated = Boolean.parseBoolean(prop.getAttribute("systemGenerated"));
			propDef.requiredClass = prop.hasAttribute("requiredClass") ? prop.getAttribute("requiredClass") : null;
			if (prop.hasAttribute("id"))
				propDef.id = new Id(prop.getAttribute("id"));
			if (prop.hasAttribute("default"))
				propDef.defaultValue = Values.parse(prop.getAttribute("default"), propDef.dataType);
			def.properties.put(propDef.name, propDef);
		}
		for (Element permission : children(element, "permission"))
			def.permissions.put(permission.getAttribute("grantee"), Integer.decode(permission.getAttribute("mask")));
		store.classes.put(def.name, def);
	}

	private static TypeID type(String name)
	{
		switch (name.isEmpty() ? "STRING" : name.toUpperCase())
		{
		case "BOOLEAN":
			return TypeID.BOOLEAN;
		case "DATE":
			return TypeID.DATE;
		case "DOUBLE":
			return TypeID.DOUBLE;
		case "GUID":
			return TypeID.GUID;
		case "LONG":
			return TypeID.LONG;
		case "OBJECT":
			return TypeID.OBJECT;
		case "BINARY":
			return TypeID.BINARY;
		default:
			return TypeID.STRING;
		}
	}

	/** Makes the record of a seed object; a path makes its folder chain as needed. */
	private static Record loadObject(CeStore store, Element element)
	{
		String id = element.getAttribute("id");
		String className = element.getAttribute("class");
		Record record = new Record(id.isEmpty() ? Id.createId() : new Id(id), store, className, store.apiFor(className));
		if (element.hasAttribute("path"))
		{
			String path = Values.normalizePath(element.getAttribute("path"));
			int cut = path.lastIndexOf('/');
			record.values.put("PathName", path);
			record.values.put("FolderName", path.substring(cut + 1));
			record.values.put("Name", path.substring(cut + 1));
			if (path.length() > 1)
				record.values.put("Parent", folder(store, cut == 0 ? "/" : path.substring(0, cut)).object());
		}
		store.put(record);
		return record;
	}

	private static Record folder(CeStore store, String path)
	{
		try
		{
			return store.byPath(path);
		}
		catch (EngineRuntimeException e)
		{
			Element element = store.domain.seed.getOwnerDocument().createElement("object");
			element.setAttribute("class", "Folder");
			element.setAttribute("path", path);
			return loadObject(store, element);
		}
	}

	private static void loadValues(CeStore store, Element element, Record record)
	{
		for (Element valueElement : children(element, "value"))
		{
			String name = valueElement.getAttribute("name");
			ClassDef.PropDef def = store.properties(record.className).get(name);
			record.values.put(name, value(store, valueElement.getTextContent(), def == null ? TypeID.STRING : def.dataType));
		}
		List<Element> contents = children(element, "content");
		if (!contents.isEmpty())
		{
			List<Object> elements = CeObject.list(CeList.create(ContentElementList.class));
			for (Element content : contents)
			{
				ContentTransfer transfer = CeObject.create(ContentTransfer.class, store.domain, store, "ContentTransfer", null);
				transfer.set_ContentType(content.getAttribute("type"));
				transfer.set_RetrievalName(content.getAttribute("name"));
				// text as UTF-8, or (encoding="base64") binary content written in base64
				transfer.setCaptureSource(new ByteArrayInputStream("base64".equals(content.getAttribute("encoding"))
					? java.util.Base64.getMimeDecoder().decode(content.getTextContent()) : content.getTextContent().getBytes(StandardCharsets.UTF_8)));
				elements.add(transfer);
			}
			record.values.put("ContentElements", elements);
		}
	}

	private static Object value(CeStore store, String text, TypeID type)
	{
		if (type != TypeID.OBJECT)
			return Values.parse(text, type);
		return (text.startsWith("/") ? store.byPath(text) : store.record(new Id(text))).object();
	}

	public static List<Element> children(Element parent, String... tags)
	{
		List<Element> found = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element && java.util.Arrays.asList(tags).contains(((Element) node).getTagName()))
				found.add((Element) node);
		}
		return found;
	}
}
