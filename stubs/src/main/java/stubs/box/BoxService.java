// Stand-in for the Box cloud service (the REST API of api.box.com and upload.box.com that com.box:box-java-sdk and
// the project's own Box requests call), outside code that cannot be had here: a small HTTP server on localhost
// (com.sun.net.httpserver) that keeps one enterprise in memory. It serves only what the project calls: the JWT token
// exchange (RS256 assertions checked against the app's registered public key), enterprise users, metadata templates
// and instances, folders and their items, uploads, search, collaborations, review tasks and task assignments.
// Paths are those of Box below one base URL: <url>oauth2/token, <url>2.0/..., uploads <url>api/2.0/files/content.
package stubs.box;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

@SuppressWarnings("unchecked")
public final class BoxService
{
	/** The audience a JWT assertion must name: Box's token endpoint. */
	public static final String AUDIENCE = "https://api.box.com/oauth2/token";
	private static final Pattern PATH = Pattern.compile("/(?:api/)?2\\.0/([a-z_]+)(?:/([^/]+))?(?:/([a-z_]+))?(?:/enterprise/([^/]+))?/?");

	private static final class App
	{
		String secret;
		final Map<String, PublicKey> keys = new HashMap<>();
	}

	private static final class Item
	{
		String id, type, name, parentId, createdAt;
		final Map<String, JSONObject> metadata = new HashMap<>();
	}

	private final HttpServer server;
	private final Map<String, App> apps = new HashMap<>();
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, Item> items = new LinkedHashMap<>();
	private final Map<String, JSONObject> collaborations = new LinkedHashMap<>();
	private final Map<String, JSONObject> tasks = new HashMap<>();
	private final Set<String> templates = new HashSet<>();
	private long nextId = 100000;

	private BoxService(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "box-stand-in");
			thread.setDaemon(true);
			return thread;
		}));
		Item root = new Item();
		root.id = "0";
		root.type = "folder";
		root.name = "All Files";
		root.createdAt = now();
		items.put(root.id, root);
	}

	/** Starts the service on a free port of localhost. */
	public static BoxService start() throws IOException
	{
		BoxService service = new BoxService(0);
		service.server.start();
		return service;
	}

	/** The base URL, http://localhost:port/, below which the Box paths are served. */
	public String url()
	{
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop()
	{
		server.stop(0);
	}

	/** Registers a JWT app: its client id and secret and one public key by its key id. */
	public synchronized void addApp(String clientId, String clientSecret, String keyId, PublicKey key)
	{
		App app = apps.computeIfAbsent(clientId, k -> new App());
		app.secret = clientSecret;
		app.keys.put(keyId, key);
	}

	/** Adds a user of the enterprise and gives its id. */
	public synchronized String addUser(String name, String login)
	{
		JSONObject user = json("type", "user", "id", newId(), "name", name, "login", login);
		users.put((String) user.get("id"), user);
		return (String) user.get("id");
	}

	/** The id of the item of that name in a folder, or null. */
	public synchronized String childId(String folderId, String name)
	{
		Item child = child(folderId, name);
		return child == null ? null : child.id;
	}

	// ---- requests

	private void handle(HttpExchange ex) throws IOException
	{
		byte[] body = readAll(ex.getRequestBody());
		synchronized (this)
		{
			handle(ex, body);
		}
	}

	private void handle(HttpExchange ex, byte[] body) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			if (path.equals("/oauth2/token"))
			{
				token(ex, form(new String(body, StandardCharsets.UTF_8)));
				return;
			}
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String user = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
			Matcher m = PATH.matcher(path);
			if (user == null)
				error(ex, 401, "unauthorized", "Unauthorized");
			else if (!m.matches())
				error(ex, 404, "not_found", "Not found: " + path);
			else
				route(ex, ex.getRequestMethod() + " " + m.group(1) + (m.group(2) == null ? "" : "/*") + (m.group(3) == null ? "" : "/" + m.group(3)),
						m.group(2), m.group(4), query, body, user);
		}
		catch (RuntimeException e)
		{
			error(ex, 400, "bad_request", String.valueOf(e));
		}
	}

	private void route(HttpExchange ex, String route, String id, String templateKey, Map<String, String> query, byte[] body, String user) throws IOException
	{
		if (route.equals("POST files/*") && "content".equals(id))
		{
			upload(ex, body, user);
			return;
		}
		JSONObject in = body.length == 0 ? new JSONObject() : JSONObject.parse(new String(body, StandardCharsets.UTF_8));
		Item item = id == null ? null : items.get(id);
		if (route.matches("\\w+ (folders|files)/.*") && item == null)
		{
			error(ex, 404, "not_found", "Not found: " + id);
			return;
		}
		switch (route)
		{
		case "GET users":
			List<Object> found = new ArrayList<>();
			String term = query.getOrDefault("filter_term", "").toLowerCase();
			for (JSONObject each : users.values())
				if (((String) each.get("name")).toLowerCase().startsWith(term) || ((String) each.get("login")).toLowerCase().startsWith(term))
					found.add(each);
			send(ex, 200, page(found, query));
			return;
		case "POST metadata_templates/*":
			if (!templates.add(in.get("scope") + "/" + in.get("templateKey")))
				error(ex, 409, "conflict", "A template with that key already exists");
			else
				send(ex, 201, json("id", newId(), "type", "metadata_template", "scope", in.get("scope"), "templateKey", in.get("templateKey"),
						"displayName", in.get("displayName"), "fields", in.get("fields")));
			return;
		case "POST folders":
			Item parent = items.get((String) ((JSONObject) in.get("parent")).get("id"));
			if (parent == null)
				error(ex, 404, "not_found", "Parent not found");
			else if (child(parent.id, (String) in.get("name")) != null)
				error(ex, 409, "item_name_in_use", "Item with the same name already exists");
			else
				send(ex, 201, full(add("folder", (String) in.get("name"), parent.id), user));
			return;
		case "GET folders/*":
		case "GET files/*":
			send(ex, 200, full(item, user));
			return;
		// Only a new name is applied, and no clash with a sibling's name is checked. Box can also
		// move the item to another parent or change other fields through this PUT, and it answers
		// 409 on a name already in use.
		case "PUT files/*":
			if (in.get("name") != null)
				item.name = (String) in.get("name");
			send(ex, 200, full(item, user));
			return;
		case "DELETE folders/*":
			if (!"true".equals(query.get("recursive")) && child(item.id, null) != null)
				error(ex, 400, "folder_not_empty", "The folder is not empty");
			else
			{
				// The folder, everything below it and their collaborations are dropped for good;
				// Box instead moves a deleted folder to the trash, from which it can be restored.
				remove(item);
				send(ex, 204, null);
			}
			return;
		case "GET folders/*/items":
			List<Object> children = new ArrayList<>();
			for (Item each : items.values())
				if (item.id.equals(each.parentId))
					children.add(mini(each));
			send(ex, 200, page(children, query));
			return;
		case "GET folders/*/collaborations":
			List<Object> collabs = new ArrayList<>();
			for (JSONObject each : collaborations.values())
				if (item.id.equals(((JSONObject) each.get("item")).get("id")))
					collabs.add(each);
			send(ex, 200, page(collabs, query));
			return;
		case "POST folders/*/metadata":
			if (!templates.contains("enterprise/" + templateKey))
				error(ex, 404, "instance_tuple_not_found", "No template " + templateKey);
			else if (item.metadata.containsKey(templateKey))
				error(ex, 409, "tuple_already_exists", "The metadata instance already exists");
			else
			{
				// The stored instance gets only $parent, $template, $scope and $id added to the
				// posted fields; Box also returns $type, $typeVersion and $version.
				in.putAll(json("$parent", "folder_" + item.id, "$template", templateKey, "$scope", "enterprise", "$id", UUID.randomUUID().toString()));
				item.metadata.put(templateKey, in);
				send(ex, 201, in);
			}
			return;
		case "GET folders/*/metadata":
			if (item.metadata.containsKey(templateKey))
				send(ex, 200, item.metadata.get(templateKey));
			else
				error(ex, 404, "instance_not_found", "No metadata instance " + templateKey);
			return;
		// Search here is a case-insensitive substring match on item names only, and a new item is
		// found at once. Box searches an index that also covers descriptions and content and picks
		// up new items only after a delay.
		case "GET search":
			List<Object> hits = new ArrayList<>();
			String words = query.getOrDefault("query", "").toLowerCase();
			for (Item each : items.values())
				if (!each.id.equals("0") && each.name.toLowerCase().contains(words) && (query.get("type") == null || query.get("type").equals(each.type))
						&& under(each, query.get("ancestor_folder_ids")))
					hits.add(full(each, user));
			send(ex, 200, page(hits, query));
			return;
		case "POST collaborations":
			collaborate(ex, in, user);
			return;
		case "PUT collaborations/*":
		case "DELETE collaborations/*":
			JSONObject collab = collaborations.get(id);
			if (collab == null)
				error(ex, 404, "not_found", "No collaboration " + id);
			else if (route.startsWith("DELETE"))
			{
				collaborations.remove(id);
				send(ex, 204, null);
			}
			else
			{
				collab.put("role", in.get("role"));
				collab.put("modified_at", now());
				send(ex, 200, collab);
			}
			return;
		case "POST tasks":
			Item file = items.get((String) ((JSONObject) in.get("item")).get("id"));
			if (file == null || !"file".equals(file.type))
			{
				error(ex, 404, "not_found", "No such file");
				return;
			}
			JSONObject task = json("type", "task", "id", newId(), "item", mini(file), "action", in.get("action"), "message", in.get("message"),
					"due_at", in.get("due_at"), "created_at", now(), "created_by", users.get(user), "is_completed", false,
					"task_assignment_collection", json("total_count", 0L, "entries", new JSONArray()));
			tasks.put((String) task.get("id"), task);
			send(ex, 201, task);
			return;
		case "POST task_assignments":
			JSONObject target = tasks.get((String) ((JSONObject) in.get("task")).get("id"));
			JSONObject assignee = users.get((String) ((JSONObject) in.get("assign_to")).get("id"));
			if (target == null || assignee == null)
				error(ex, 404, "not_found", "No such task or user");
			else
			{
				JSONObject assignment = json("type", "task_assignment", "id", newId(), "item", target.get("item"), "assigned_to", assignee,
						"resolution_state", "incomplete", "assigned_at", now());
				JSONObject assignments = (JSONObject) target.get("task_assignment_collection");
				JSONArray entries = (JSONArray) assignments.get("entries");
				entries.add(assignment);
				assignments.put("total_count", (long) entries.size());
				send(ex, 201, assignment);
			}
			return;
		case "GET files/*/tasks":
			List<Object> fileTasks = new ArrayList<>();
			for (JSONObject each : tasks.values())
				if (item.id.equals(((JSONObject) each.get("item")).get("id")))
					fileTasks.add(each);
			send(ex, 200, page(fileTasks, query));
			return;
		default:
			error(ex, 405, "method_not_allowed", route);
		}
	}

	/** POST oauth2/token: a JWT bearer assertion signed (RS256) with a key registered for the client, naming a user. */
	private void token(HttpExchange ex, Map<String, String> form) throws IOException
	{
		App app = apps.get(form.get("client_id"));
		if (app == null || !app.secret.equals(form.get("client_secret")))
		{
			error(ex, 400, "invalid_client", "The client credentials are invalid");
			return;
		}
		String reason = null;
		try
		{
			String[] parts = String.valueOf(form.get("assertion")).split("\\.");
			JSONObject header = JSONObject.parse(new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8));
			JSONObject claims = JSONObject.parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
			PublicKey key = app.keys.get(header.get("kid"));
			Signature signature = Signature.getInstance("SHA256withRSA");
			if (key != null)
			{
				signature.initVerify(key);
				signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
			}
			// Only the grant type, signature, issuer, audience, expiry, subject type and subject
			// are checked. Box also requires a jti claim that is never reused and an exp no more
			// than 60 seconds ahead. This stub therefore accepts a replayed assertion and an exp
			// of any later time, and it takes only box_sub_type user, where Box also takes
			// enterprise.
			if (!"urn:ietf:params:oauth:grant-type:jwt-bearer".equals(form.get("grant_type")))
				reason = "unsupported grant type";
			else if (key == null || !"RS256".equals(header.get("alg")) || !signature.verify(Base64.getUrlDecoder().decode(parts[2])))
				reason = "Signature verification error";
			else if (!form.get("client_id").equals(claims.get("iss")) || !AUDIENCE.equals(claims.get("aud")))
				reason = "Invalid issuer or audience";
			else if (!(claims.get("exp") instanceof Long) || (Long) claims.get("exp") * 1000 < System.currentTimeMillis())
				reason = "The assertion has expired";
			else if (!"user".equals(claims.get("box_sub_type")) || !users.containsKey(claims.get("sub")))
				reason = "Unknown subject";
		}
		catch (Exception e)
		{
			reason = "Malformed assertion: " + e;
		}
		if (reason != null)
		{
			error(ex, 400, "invalid_grant", reason);
			return;
		}
		// The token stays valid for the life of the service and is never expired, although the
		// response gives expires_in 3600; Box's access tokens lapse after about an hour.
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, (String) JSONObject.parse(new String(Base64.getUrlDecoder().decode(form.get("assertion").split("\\.")[1]),
				StandardCharsets.UTF_8)).get("sub"));
		send(ex, 200, json("access_token", token, "expires_in", 3600L, "token_type", "bearer", "restricted_to", new JSONArray()));
	}

	/** POST collaborations: a user (by id, or by login; an unknown login is a pending invitation) on a folder. */
	private void collaborate(HttpExchange ex, JSONObject in, String user) throws IOException
	{
		JSONObject by = (JSONObject) in.get("accessible_by");
		Item item = items.get((String) ((JSONObject) in.get("item")).get("id"));
		JSONObject who = null;
		for (JSONObject each : users.values())
			if (each.get("id").equals(by.get("id")) || String.valueOf(each.get("login")).equalsIgnoreCase(String.valueOf(by.get("login"))))
				who = each;
		if (item == null || (who == null && by.get("login") == null))
		{
			error(ex, 404, "not_found", "No such item or user");
			return;
		}
		for (JSONObject each : collaborations.values())
			if (who != null && who.equals(each.get("accessible_by")) && item.id.equals(((JSONObject) each.get("item")).get("id")))
			{
				error(ex, 400, "user_already_collaborator", "The user is already a collaborator");
				return;
			}
		JSONObject collab = json("type", "collaboration", "id", newId(), "role", in.get("role"), "status", who == null ? "pending" : "accepted",
				"accessible_by", who, "invite_email", who == null ? by.get("login") : null, "item", mini(item), "created_by", users.get(user),
				"created_at", now(), "modified_at", now());
		collaborations.put((String) collab.get("id"), collab);
		send(ex, 201, collab);
	}

	/** POST files/content (multipart): the "attributes" part names the file and its parent folder. */
	private void upload(HttpExchange ex, byte[] body, String user) throws IOException
	{
		// The file's bytes are discarded, because only the attributes part is read. Every file
		// therefore reports size 0, unlike Box, which stores the content and reports its size.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Matcher m = Pattern.compile("name=\"attributes\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)").matcher(text);
		JSONObject attributes = m.find() ? JSONObject.parse(m.group(1)) : new JSONObject();
		String name = (String) attributes.get("name");
		Item parent = attributes.get("parent") == null ? null : items.get((String) ((JSONObject) attributes.get("parent")).get("id"));
		if (parent == null || name == null)
			error(ex, 404, "not_found", "No parent folder or name");
		else if (child(parent.id, name) != null)
			error(ex, 409, "item_name_in_use", "Item with the same name already exists");
		else
		{
			JSONArray entries = new JSONArray();
			entries.add(full(add("file", name, parent.id), user));
			send(ex, 201, json("total_count", 1L, "entries", entries));
		}
	}

	// ---- state

	private String newId()
	{
		return String.valueOf(nextId++);
	}

	private Item add(String type, String name, String parentId)
	{
		Item item = new Item();
		item.id = newId();
		item.type = type;
		item.name = name;
		item.parentId = parentId;
		item.createdAt = now();
		items.put(item.id, item);
		return item;
	}

	/** The child of that name (any child when the name is null), ignoring case, or null. */
	private Item child(String folderId, String name)
	{
		for (Item each : items.values())
			if (folderId.equals(each.parentId) && (name == null || each.name.equalsIgnoreCase(name)))
				return each;
		return null;
	}

	private void remove(Item item)
	{
		for (Item each : new ArrayList<>(items.values()))
			if (item.id.equals(each.parentId))
				remove(each);
		items.remove(item.id);
		collaborations.values().removeIf(c -> item.id.equals(((JSONObject) c.get("item")).get("id")));
	}

	private boolean under(Item item, String ancestors)
	{
		if (ancestors == null)
			return true;
		for (Item up = items.get(item.parentId); up != null; up = items.get(up.parentId))
			for (String each : ancestors.split(","))
				if (up.id.equals(each))
					return true;
		return false;
	}

	// ---- JSON

	private static JSONObject json(Object... pairs)
	{
		JSONObject o = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2)
			o.put(pairs[i], pairs[i + 1]);
		return o;
	}

	private static JSONObject mini(Item item)
	{
		// etag and sequence_id are always 0 here, whereas Box raises them with every change of the
		// item.
		return json("type", item.type, "id", item.id, "name", item.name, "etag", "0", "sequence_id", "0");
	}

	private JSONObject full(Item item, String user)
	{
		JSONArray path = new JSONArray();
		for (Item up = items.get(item.parentId); up != null; up = items.get(up.parentId))
			path.add(0, mini(up));
		JSONObject o = mini(item);
		// modified_at always equals created_at, even after a rename. owned_by is the user making
		// the request, where Box gives the item's owner.
		o.putAll(json("parent", item.parentId == null ? null : mini(items.get(item.parentId)), "path_collection",
				json("total_count", (long) path.size(), "entries", path), "created_at", item.createdAt, "modified_at", item.createdAt,
				"size", 0L, "item_status", "active", "owned_by", users.get(user)));
		return o;
	}

	private static JSONObject page(List<Object> all, Map<String, String> query)
	{
		// limit has no upper bound here; Box caps it, at 1000 for folder items.
		int offset = Integer.parseInt(query.getOrDefault("offset", "0")), limit = Integer.parseInt(query.getOrDefault("limit", "100"));
		JSONArray entries = new JSONArray();
		entries.addAll(all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())));
		return json("total_count", (long) all.size(), "entries", entries, "offset", (long) offset, "limit", (long) limit);
	}

	private static String now()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	// ---- HTTP

	private static Map<String, String> form(String text)
	{
		Map<String, String> values = new HashMap<>();
		if (text != null)
			for (String pair : text.split("&"))
				if (pair.indexOf('=') > 0)
					values.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
		return values;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void error(HttpExchange ex, int status, String code, String message) throws IOException
	{
		send(ex, status, json("type", "error", "status", (long) status, "code", code, "message", message, "request_id", UUID.randomUUID().toString()));
	}

	private static void send(HttpExchange ex, int status, JSONObject body) throws IOException
	{
		byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
