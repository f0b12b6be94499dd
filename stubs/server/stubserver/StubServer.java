package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (api.propertyapp.example), for tests and the start command.
 * It keeps its data in memory, loaded from a seed file (stubs/server/seed.json, or the file
 * named by the system property stub.seed), answers the /v3 calls with the envelope
 * {"errorCode", "msg", "data"}, keeps the login session in a cookie and serves the files
 * its data names from stubs/server/files/. stubs/hosts points the app's hosts at it.
 */
public class StubServer {
	public interface Handler {
		Object handle(Request r) throws Failure;
	}

	/** A request it cannot serve: errorCode != 0 with a message. */
	public static class Failure extends Exception {
		final int code;

		public Failure(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public static class Request {
		public String method, path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		String session;
		Long userID;

		public String get(String key) {
			return params.get(key);
		}

		public String need(String key) throws Failure {
			String v = params.get(key);
			if (v == null || v.isEmpty()) {
				throw new Failure(40001, "缺少参数 " + key);
			}
			return v;
		}

		public long needLong(String key) throws Failure {
			try {
				return Long.parseLong(need(key).trim());
			} catch (NumberFormatException e) {
				throw new Failure(40002, "参数错误 " + key);
			}
		}

		public long getLong(String key, long def) {
			try {
				return Long.parseLong(params.get(key).trim());
			} catch (Exception e) {
				return def;
			}
		}

		/** The logged-in user of the session cookie. */
		public long user() throws Failure {
			if (userID == null) {
				throw new Failure(10001, "请先登录");
			}
			return userID;
		}
	}

	private static StubServer sInstance;

	public final Gson gson = new Gson();
	public final JsonObject db;
	final Map<String, Long> sessions = new ConcurrentHashMap<>();
	/** "METHOD path" of each call served, in order. */
	public final List<String> calls = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
	final Map<String, Handler> routes = new HashMap<>();
	private final File filesDir = new File("stubs/server/files");
	private ServerSocket server;

	/**
	 * Starts the stand-in once per JVM, on the address that the hosts file gives the API host
	 * (127.0.0.1 in stubs/hosts) and the port of stub.port (80).
	 */
	public static synchronized StubServer start() throws IOException {
		if (sInstance == null) {
			StubServer s = new StubServer(System.getProperty("stub.seed", "stubs/server/seed.json"));
			s.listen(Integer.getInteger("stub.port", 80));
			sInstance = s;
		}
		return sInstance;
	}

	public StubServer(String seed) throws IOException {
		try (FileReader reader = new FileReader(seed, StandardCharsets.UTF_8)) {
			db = JsonParser.parseReader(reader).getAsJsonObject();
		}
		Api.register(this);
	}

	public void route(String method, String path, Handler h) {
		routes.put(method + " " + path, h);
	}

	private void listen(int port) throws IOException {
		server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getByName("api.propertyapp.example"), port));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					Thread t = new Thread(() -> serve(socket), "stub-server");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "stub-server-accept");
		accept.setDaemon(true);
		accept.start();
	}

	// ---------------------------------------------------------------- data helpers

	public JsonArray table(String name) {
		if (!db.has(name)) {
			db.add(name, new JsonArray());
		}
		return db.getAsJsonArray(name);
	}

	public JsonObject find(String table, String key, long value) {
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsLong() == value) {
				return o;
			}
		}
		return null;
	}

	public long nextId(String table, String key) {
		long max = 0;
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key)) {
				max = Math.max(max, o.get(key).getAsLong());
			}
		}
		return max + 1;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Saves an uploaded file under files/uploads/ and returns its path on the server. */
	public String saveUpload(String name, byte[] data) throws IOException {
		File dir = new File(filesDir, "uploads");
		dir.mkdirs();
		String file = UUID.randomUUID().toString().replace("-", "") + "_" + name.replaceAll("[^A-Za-z0-9.]", "");
		Files.write(new File(dir, file).toPath(), data);
		return "/uploads/" + file;
	}

	// ---------------------------------------------------------------- HTTP

	/** One request on its own connection, answered with "Connection: close". */
	private void serve(Socket socket) {
		try (Socket sk = socket; InputStream in = sk.getInputStream(); OutputStream out = sk.getOutputStream()) {
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int colon = h.indexOf(':');
				headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
			byte[] body = readBody(in, headers);
			Request r = new Request();
			r.method = line[0];
			java.net.URI uri = java.net.URI.create(line[1]);
			r.path = uri.getPath();
			parseForm(uri.getRawQuery(), r.params);
			String type = headers.get("content-type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), r.params);
			}
			String cookie = sessionOf(headers.get("cookie"));
			r.session = cookie;
			r.userID = cookie == null ? null : sessions.get(cookie);
			Handler h = routes.get(r.method + " " + r.path);
			calls.add(r.method + " " + r.path);
			if (h == null && !r.path.startsWith("/v3")) {
				serveFile(out, r.path);
				return;
			}
			JsonObject reply = new JsonObject();
			if (h == null) {
				reply.addProperty("errorCode", 40400);
				reply.addProperty("msg", "未知接口 " + r.method + " " + r.path);
			} else {
				try {
					Object data = h.handle(r);
					reply.addProperty("errorCode", 0);
					reply.addProperty("msg", "ok");
					reply.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data == null ? "" : data));
				} catch (Failure f) {
					reply.addProperty("errorCode", f.code);
					reply.addProperty("msg", f.getMessage());
				}
			}
			String extra = r.session != null && !r.session.equals(cookie) ? "Set-Cookie: PHPSESSID=" + r.session + "; path=/\r\n" : "";
			respond(out, "200 OK", "application/json; charset=utf-8", extra, reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void respond(OutputStream out, String status, String type, String extraHeaders, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\n" + extraHeaders + "Connection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0;
					n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
				body.write(in.readNBytes(n));
				readLine(in);
			}
			readLine(in);
			return body.toByteArray();
		}
		String length = headers.get("content-length");
		return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
	}

	/** Starts a new session, with no user yet; the reply sets its cookie. */
	public void newSession(Request r) {
		r.session = UUID.randomUUID().toString();
		r.userID = null;
	}

	/** The session's user from now on. */
	public void login(Request r, long userID) {
		r.userID = userID;
		sessions.put(r.session, userID);
	}

	public void logout(Request r) {
		if (r.session != null) {
			sessions.remove(r.session);
		}
	}

	private static String sessionOf(String cookies) {
		if (cookies != null) {
			for (String c : cookies.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("PHPSESSID")) {
					return kv[1];
				}
			}
		}
		return null;
	}

	private void serveFile(OutputStream out, String path) throws IOException {
		File f = new File(filesDir, path).getCanonicalFile();
		if (!f.getPath().startsWith(filesDir.getCanonicalPath()) || !f.isFile()) {
			respond(out, "404 Not Found", "text/plain", "", new byte[0]);
			return;
		}
		respond(out, "200 OK", path.endsWith(".png") ? "image/png" : "application/octet-stream", "", Files.readAllBytes(f.toPath()));
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request r) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				r.files.put(name.group(1), bytes);
			} else {
				r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}
}
