/*
 * Stand-in for every server the app talks to, on one loopback origin: the portal's back end under
 * /app/ (Basic auth, bodies are Base64 of zlib-deflated JSON), the portal's disqus_refresh.php, the
 * Disqus API and OAuth, the image host under /wp-content/uploads/ and the "me" endpoints of
 * Facebook, Google+ and Twitter. State starts from standin-data.json and is kept in memory.
 *
 * HTTP is parsed by hand because the app appends a random, unencoded query string (spaces, '%',
 * quotes...) that com.sun.net.httpserver rejects with 400.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

public class StandInServer {
	private static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("API_USER:API_PASSWORD".getBytes());

	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in-server");
		t.setDaemon(true);
		return t;
	});
	private final JsonObject data;
	private final Map<String, String> codes = new HashMap<>(), accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
	private final Map<String, List<Map<String, String>>> devicePosts = new HashMap<>();
	private final Map<String, Map<String, String>> devices = new HashMap<>();
	private int nextCommentId;

	/** A reply: status, content type, body and, for redirects, the Location. */
	private record Reply(int status, String type, byte[] body, String location) {
		Reply(int status, String type, String body) {
			this(status, type, body.getBytes(StandardCharsets.UTF_8), null);
		}
	}

	private StandInServer(int port) throws IOException {
		data = JsonParser.parseReader(openData()).getAsJsonObject();
		for (JsonElement c : list("comments"))
			nextCommentId = Math.max(nextCommentId, Integer.parseInt(str(c, "id")) + 1);
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		pool.execute(() -> {
			while (!socket.isClosed()) {
				try {
					Socket s = socket.accept();
					pool.execute(() -> serve(s));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	private static Reader openData() throws IOException {
		InputStream in = StandInServer.class.getResourceAsStream("/standin-data.json");
		if (in == null)
			in = Files.newInputStream(Paths.get("stubs/data/standin-data.json"));
		return new InputStreamReader(in, StandardCharsets.UTF_8);
	}

	/** Starts a fresh server (state from standin-data.json) on 127.0.0.1; port 0 picks a free port. */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	/** "http://127.0.0.1:port", the value for the eldalio.server system property. */
	public String origin() {
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		pool.shutdownNow();
	}

	/** Forms posted to devices/&lt;kind&gt; (register, enable, disable, update, settings), oldest first; register/enable/disable carry "deviceId" from the path. */
	public synchronized List<Map<String, String>> devicePosts(String kind) {
		return new ArrayList<>(devicePosts.getOrDefault(kind, List.of()));
	}

	/** What is known of one device (path id or deviceUnique): every field posted for it merged, plus "enabled" ("1"/"0"); null if none. */
	public synchronized Map<String, String> device(String id) {
		return devices.containsKey(id) ? new HashMap<>(devices.get(id)) : null;
	}

	/** Approves every comment waiting for approval; returns how many. */
	public synchronized int approveAll() {
		int n = 0;
		for (JsonElement c : list("comments"))
			if (!c.getAsJsonObject().get("approved").getAsBoolean()) {
				c.getAsJsonObject().addProperty("approved", true);
				n++;
			}
		return n;
	}

	/** Sets who is signed in at provider "fb", "google" or "twitter" (id null: nobody, the "me" call answers 401). */
	public synchronized void setSignedIn(String provider, String id, String firstName, String lastName, String email) {
		data.getAsJsonObject("signedIn").add(provider, id == null ? JsonNull.INSTANCE
				: obj("id", id, "first_name", firstName, "last_name", lastName, "email", email));
	}

	/** Issues a Disqus token for that user as the OAuth exchange would; returns the token JSON. */
	public synchronized String disqusToken(String username) {
		return token(username).toString();
	}

	/** Starts GreenMail's SMTP server on 127.0.0.1:3025. */
	public static GreenMail startMail() {
		GreenMail mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
		return mail;
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		startMail();
		System.out.println("Stand-in server at " + server.origin() + ", SMTP at 127.0.0.1:3025");
		System.out.println("Point the app at it with -Deldalio.server=" + server.origin()
				+ " -Dmail.smtp.host=127.0.0.1 -Dmail.smtp.port=3025");
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	private void serve(Socket s) {
		try (s) {
			InputStream in = s.getInputStream();
			String line = readLine(in);
			if (line == null || line.indexOf(' ') < 0)
				return;
			String method = line.substring(0, line.indexOf(' '));
			String target = line.substring(line.indexOf(' ') + 1);
			if (target.lastIndexOf(" HTTP/") >= 0)
				target = target.substring(0, target.lastIndexOf(" HTTP/"));
			Map<String, String> headers = new HashMap<>();
			for (String h; (h = readLine(in)) != null && !h.isEmpty();)
				if (h.indexOf(':') > 0)
					headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
			String body = new String(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))), StandardCharsets.UTF_8);
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			Reply r;
			try {
				synchronized (this) {
					r = handle(method, path, q < 0 ? "" : target.substring(q + 1), headers.get("authorization"), body);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				r = new Reply(500, "text/plain", String.valueOf(e));
			}
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 " + r.status() + " " + (r.status() < 300 ? "OK" : r.status() < 400 ? "Found" : "Error") + "\r\n"
					+ "Content-Type: " + r.type() + "\r\nContent-Length: " + r.body().length + "\r\nConnection: close\r\n"
					+ (r.location() == null ? "" : "Location: " + r.location() + "\r\n") + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(r.body());
			out.flush();
		} catch (IOException | RuntimeException e) {
			// client went away or sent nonsense
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			b.write(c);
		if (c == -1 && b.size() == 0)
			return null;
		return b.toString(StandardCharsets.UTF_8).replaceAll("\r$", "");
	}

	/** Form decoding of a=b&c=d; a malformed value is kept as it is. */
	private static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int e = pair.indexOf('=');
			m.put(decode(e < 0 ? pair : pair.substring(0, e)), e < 0 ? "" : decode(pair.substring(e + 1)));
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static Reply json(int status, JsonElement body) {
		return new Reply(status, "application/json; charset=utf-8", body.toString());
	}

	private Reply handle(String method, String path, String query, String auth, String body) throws IOException {
		Map<String, String> p = form(body);
		if (path.equals("/app/files/disqus_refresh.php")) {
			String user = refreshTokens.get(form(query).get("refresh_token"));
			return json(200, user != null ? token(user) : obj("error", "Refresh token inválido."));
		}
		if (path.startsWith("/app/")) {
			if (!AUTH.equals(auth))
				return new Reply(401, "text/plain", "Unauthorized");
			JsonElement out = app(path.substring(5).replaceAll("\\.json$", "").split("/"), p);
			if (out == null)
				return new Reply(404, "text/plain", "Not Found");
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
				z.write(out.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new Reply(200, "text/plain", Base64.getEncoder().encodeToString(zipped.toByteArray()));
		}
		p.putAll(form(query));
		switch (path.replaceAll("/$", "")) {
		// Neither Disqus call here checks an api_key or api_secret, which the real Disqus API
		// requires on every request; missing or unknown keys are simply ignored.
		case "/api/3.0/threads/details.json": {
			JsonObject post = find("posts", "post_name", p.get("thread:ident"));
			return json(200, post == null ? disqusError(2, "Invalid argument, 'thread': Unable to find thread '" + p.get("thread:ident") + "'") : thread(post));
		}
		case "/api/3.0/posts/create.json":
			return json(200, createComment(p));
		// Unlike Disqus, this authorize step ignores client_id, response_type and scope, and
		// redirects to whatever redirect_uri was posted; any Disqus user in standin-data.json
		// whose password matches gets a code.
		case "/api/oauth/2.0/authorize":
			if (method.equals("POST") && user(p.get("username"), p.get("password")) != null) {
				String code = UUID.randomUUID().toString().replace("-", "");
				codes.put(code, p.get("username"));
				String uri = p.getOrDefault("redirect_uri", "");
				return new Reply(302, "text/plain", new byte[0], uri + (uri.contains("?") ? "&" : "?") + "code=" + code);
			}
			return new Reply(200, "text/html; charset=utf-8", signInForm(p, method.equals("POST")));
		// Only the code or refresh token decides the answer; client_id, client_secret and
		// redirect_uri, which Disqus checks in this exchange, are ignored here, and a code works
		// once because remove takes it out of codes.
		case "/api/oauth/2.0/access_token": {
			String user = "refresh_token".equals(p.get("grant_type")) ? refreshTokens.get(p.get("refresh_token")) : codes.remove(String.valueOf(p.get("code")));
			return user != null ? json(200, token(user)) : json(400, obj("error", "invalid_grant"));
		}
		// These answer without any token: the identity comes from the signedIn entry set by
		// setSignedIn or the data file, whereas Facebook, Google and Twitter answer for the user
		// whose credentials the request carries.
		case "/me":
		case "/plus/v1/people/me":
		case "/1.1/account/verify_credentials.json":
			return me(path);
		}
		// Any file name under the uploads folder gets a generated 16x16 PNG, so the 404 that a
		// real image host gives for a missing file never happens here.
		if (path.startsWith("/wp-content/uploads/") && path.length() > "/wp-content/uploads/".length())
			return new Reply(200, "image/png", png(path), null);
		return new Reply(404, "text/plain", "Not Found");
	}

	// ---- back end ----

	/** Answers the back end call whose path (after /app/, without .json) is in s; null = not found. */
	private JsonElement app(String[] s, Map<String, String> p) {
		String call = s[0] + (s.length > 1 ? "/" + s[1] : "");
		switch (call) {
		case "users/login": {
			JsonObject acc = null;
			if (p.containsKey("identifier")) {
				for (JsonElement a : list("accounts"))
					if (p.get("identifier").equals(str(a.getAsJsonObject().getAsJsonObject("identities"), p.get("type"))))
						acc = a.getAsJsonObject();
				return acc == null ? obj("register", true) : obj("success", user(acc));
			}
			for (JsonElement a : list("accounts"))
				if (str(a, "user_email").equalsIgnoreCase(p.getOrDefault("email", "")) && str(a, "password").equals(p.get("password")))
					acc = a.getAsJsonObject();
			return acc == null ? obj("error", "E-mail ou senha inválidos.") : obj("success", user(acc));
		}
		case "users/register":
			return register(p);
		case "users": {
			JsonArray team = new JsonArray();
			for (JsonElement e : list("team")) {
				JsonObject member = e.getAsJsonObject().deepCopy();
				member.addProperty("avatar", origin() + "/wp-content/uploads/" + str(member, "avatar"));
				team.add(member);
			}
			return team;
		}
		case "posts/index": {
			int page = Integer.parseInt(s[2]), per = Integer.parseInt(s[3]);
			String query = s.length > 5 ? decode(s[5]).toLowerCase() : "";
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : list("posts")) {
				JsonObject post = e.getAsJsonObject();
				if ((s[4].equals("0") || s[4].equals(str(post, "category")))
						&& (str(post, "post_title") + "\n" + str(post, "post_content")).toLowerCase().contains(query))
					found.add(post);
			}
			found.sort((a, b) -> str(b, "post_date").compareTo(str(a, "post_date")));
			JsonArray out = new JsonArray();
			for (int i = (page - 1) * per; i >= 0 && i < Math.min(found.size(), page * per); i++)
				out.add(item(found.get(i)));
			return out;
		}
		case "posts/view": {
			JsonObject post = find("posts", "ID", s[2]);
			return post == null ? null : item(post);
		}
		case "comments/view":
			return comments(s[2], null);
		case "comments/disqus_user": {
			String user = accessTokens.get(s[2]);
			return user == null ? new JsonObject() : obj("username", user);
		}
		case "events/index": {
			String month = String.format("%04d-%02d-", Integer.parseInt(s[3]), Integer.parseInt(s[2]));
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : list("events"))
				if (str(e, "start_date").startsWith(month))
					found.add(e.getAsJsonObject());
			found.sort((a, b) -> str(a, "start_date").compareTo(str(b, "start_date")));
			JsonArray out = new JsonArray();
			found.forEach(e -> out.add(event(e)));
			return out;
		}
		case "events/view": {
			JsonObject e = find("events", "ID", s[2]);
			return e == null ? null : event(e);
		}
		case "devices/register":
		case "devices/enable":
		case "devices/disable":
		case "devices/update":
		case "devices/settings": {
			Map<String, String> posted = new LinkedHashMap<>(p);
			String id = s.length > 2 ? s[2] : p.get("deviceUnique");
			if (s.length > 2) {
				posted.put("deviceId", id);
				posted.put("enabled", s[1].equals("disable") ? "0" : "1");
			}
			devicePosts.computeIfAbsent(s[1], k -> new ArrayList<>()).add(posted);
			devices.computeIfAbsent(String.valueOf(id), k -> new HashMap<>()).putAll(posted);
			return obj("success", true);
		}
		}
		return null;
	}

	private JsonObject register(Map<String, String> p) {
		for (JsonElement a : list("accounts")) {
			if (str(a, "user_email").equalsIgnoreCase(p.getOrDefault("email", "")))
				return obj("error", "Este e-mail já está cadastrado.");
			if (str(a, "username").equalsIgnoreCase(p.getOrDefault("username", "")))
				return obj("error", "Este nome de usuário já está em uso.");
		}
		String name = p.containsKey("display_name") ? p.get("display_name")
				: p.containsKey("first_name") ? (p.get("first_name") + " " + p.getOrDefault("last_name", "")).trim() : p.get("username");
		JsonObject acc = obj("ID", list("accounts").size() + 1, "username", p.get("username"), "user_email", p.get("email"),
				"password", p.get("password"), "display_name", name, "user_url", "", "avatar", "avatar-" + p.get("username").replace(' ', '-') + ".png", "user_registered", now(),
				"identities", p.containsKey("type") && p.containsKey("identifier") ? obj(p.get("type"), p.get("identifier")) : obj());
		list("accounts").add(acc);
		return obj("success", user(acc));
	}

	/** An account as the back end shows it; the avatar is the image's whole address. */
	private JsonObject user(JsonObject acc) {
		JsonObject u = copy(acc, "user_email", "user_url", "display_name", "user_registered");
		u.addProperty("avatar", origin() + "/wp-content/uploads/" + str(acc, "avatar"));
		u.add("ID", acc.get("ID"));
		u.addProperty("user_status", "0");
		return u;
	}

	private JsonObject item(JsonObject post) {
		String file = str(post, "featured");
		int approved = 0;
		for (JsonElement c : list("comments"))
			if (str(c, "post_id").equals(str(post, "ID")) && c.getAsJsonObject().get("approved").getAsBoolean())
				approved++;
		JsonObject p = copy(post, "ID", "post_title", "post_name", "post_date", "post_content");
		p.addProperty("comment_count", String.valueOf(approved));
		return obj("Post", p, "User", obj("display_name", str(post, "author")), "Featured", obj("file", file,
				"sizes", obj("destaque-home-slide", obj("file", file.replaceAll("(\\.\\w+)$", "-640x360$1")))));
	}

	/** Approved comments of that post under parent (null = top level), oldest first, each with its replies. */
	private JsonArray comments(String postId, String parent) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : list("comments")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "post_id").equals(postId) && c.get("approved").getAsBoolean() && String.valueOf(parent).equals(str(c, "parent")))
				found.add(c);
		}
		found.sort((a, b) -> str(a, "date").compareTo(str(b, "date")));
		JsonArray out = new JsonArray();
		for (JsonObject c : found) {
			out.add(obj("Comment", obj("comment_author", str(c, "author"), "comment_content", str(c, "content"),
					"comment_date", str(c, "date"), "comment_agent", "Disqus/1.0:" + str(c, "id")), "children", comments(postId, str(c, "id"))));
		}
		return out;
	}

	private static JsonObject event(JsonObject e) {
		return obj("Event", copy(e, "ID", "post_title", "post_name", "post_content", "start_date", "end_date"),
				"Organizer", obj("name", str(e, "organizer")), "Venue", copy(e, "city", "country"));
	}

	// ---- Disqus ----

	private static String threadId(JsonObject post) {
		// Disqus assigns thread ids itself; here they follow from the post ID, post 12 giving
		// "3000012", and createComment finds the post by recomputing this for every post.
		return String.valueOf(3000000 + post.get("ID").getAsInt());
	}

	private JsonObject thread(JsonObject post) {
		return obj("code", 0, "response", obj("id", threadId(post), "forum", str(data.getAsJsonObject("disqus"), "forum"),
				"title", str(post, "post_title"), "identifiers", List.of(str(post, "post_name"))));
	}

	private JsonObject createComment(Map<String, String> p) {
		JsonObject post = null;
		for (JsonElement e : list("posts"))
			if (threadId(e.getAsJsonObject()).equals(p.get("thread")))
				post = e.getAsJsonObject();
		if (post == null)
			return disqusError(2, "Invalid argument, 'thread': Unable to find thread '" + p.get("thread") + "'");
		String author = null, token = p.get("access_token");
		if (token != null && !token.isEmpty()) {
			author = accessTokens.get(token);
			if (author == null)
				return disqusError(12, "Invalid access token");
		} else if (!p.getOrDefault("author_name", "").isEmpty() && !p.getOrDefault("author_email", "").isEmpty())
			author = p.get("author_name");
		else
			return disqusError(12, "This application does not have enough privileges: missing access_token or author_name and author_email");
		if (p.getOrDefault("message", "").isEmpty())
			return disqusError(2, "Invalid argument, 'message': This field is required");
		String parent = p.get("parent") == null || p.get("parent").isEmpty() ? null : p.get("parent");
		if (parent != null && find("comments", "id", parent) == null)
			return disqusError(2, "Invalid argument, 'parent': Unable to find post '" + parent + "'");
		String id = String.valueOf(nextCommentId++);
		list("comments").add(obj("id", id, "post_id", post.get("ID"), "parent", parent, "author", author, "content", p.get("message"),
				"date", now(), "approved", false));
		return obj("code", 0, "response", obj("id", id, "isApproved", false, "message", p.get("message"), "thread", threadId(post),
				"parent", parent, "author", obj("name", author)));
	}

	private static JsonObject disqusError(int code, String message) {
		return obj("code", code, "response", message);
	}

	/** The Disqus user with those credentials, or null. */
	private JsonObject user(String username, String password) {
		for (JsonElement u : data.getAsJsonObject("disqus").getAsJsonArray("users"))
			if (str(u, "username").equals(username) && str(u, "password").equals(password))
				return u.getAsJsonObject();
		return null;
	}

	private JsonObject token(String username) {
		String access = UUID.randomUUID().toString().replace("-", ""), refresh = UUID.randomUUID().toString().replace("-", "");
		accessTokens.put(access, username);
		refreshTokens.put(refresh, username);
		// expires_in is reported but never enforced here, whereas a Disqus token stops working
		// once it expires; every access and refresh token issued stays valid until the server
		// stops.
		JsonObject t = obj("access_token", access, "refresh_token", refresh, "expires_in", 2592000, "username", username);
		for (JsonElement u : data.getAsJsonObject("disqus").getAsJsonArray("users"))
			if (str(u, "username").equals(username))
				t.add("user_id", u.getAsJsonObject().get("id"));
		return t;
	}

	private static String signInForm(Map<String, String> p, boolean failed) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Disqus</title></head><body>"
				+ "<h1>Entrar com Disqus</h1>" + (failed ? "<p class=\"error\">Usuário ou senha inválidos.</p>" : "")
				+ "<form method=\"post\" action=\"/api/oauth/2.0/authorize/\">"
				+ "<input type=\"hidden\" name=\"client_id\" value=\"" + esc(p.get("client_id")) + "\">"
				+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + esc(p.get("redirect_uri")) + "\">"
				+ "<p><input name=\"username\" placeholder=\"Usuário\"></p>"
				+ "<p><input type=\"password\" name=\"password\" placeholder=\"Senha\"></p>"
				+ "<p><button type=\"submit\">Entrar</button></p></form></body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- social sign-in and images ----

	private Reply me(String path) {
		String provider = path.equals("/me") ? "fb" : path.startsWith("/plus") ? "google" : "twitter";
		JsonElement e = data.getAsJsonObject("signedIn").get(provider);
		if (e == null || e.isJsonNull())
			return json(401, obj("error", "Nenhuma sessão ativa."));
		String first = str(e, "first_name"), last = str(e, "last_name"), name = (first + " " + last).trim();
		// Each provider's answer carries only these few fields, fewer than the real Facebook,
		// Google+ and Twitter responses, so reading any other field finds nothing; the Twitter
		// screen_name is built from the names, first "A b" and last "C" giving "abc".
		return json(200, provider.equals("fb") ? obj("id", str(e, "id"), "first_name", first, "last_name", last, "name", name, "email", str(e, "email"))
				: provider.equals("google") ? obj("id", str(e, "id"), "displayName", name, "email", str(e, "email"))
				: obj("id_str", str(e, "id"), "screen_name", (first + last).toLowerCase().replaceAll("[^a-z0-9]", ""), "name", name));
	}

	/** A 16x16 PNG in a colour taken from the file name. */
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[256];
		Arrays.fill(pixels, path.hashCode() & 0xffffff);
		img.setRGB(0, 0, 16, 16, pixels, 0, 16);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- JSON helpers ----

	private JsonArray list(String name) {
		return data.getAsJsonArray(name);
	}

	private JsonObject find(String list, String key, String value) {
		for (JsonElement e : list(list))
			if (str(e, key).equals(value))
				return e.getAsJsonObject();
		return null;
	}

	/** The member as a string; "null" when missing or null. */
	private static String str(JsonElement o, String key) {
		JsonElement e = o == null || key == null ? null : o.getAsJsonObject().get(key);
		return e == null || e.isJsonNull() ? "null" : e.getAsString();
	}

	/** Those members of o, as strings. */
	private static JsonObject copy(JsonObject o, String... keys) {
		JsonObject c = new JsonObject();
		for (String k : keys)
			c.addProperty(k, str(o, k));
		return c;
	}

	/** An object from key, value pairs. */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : new Gson().toJsonTree(kv[i + 1]));
		return o;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
