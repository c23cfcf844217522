package de.renberel.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server, for this machine only (127.0.0.1). It answers
 * POST /&lt;lang&gt;/android/api/&lt;query&gt; over HTTPS with a gzip-compressed JSON object, computed
 * from the state it keeps (seeded from stubs/server/data/*.json), or with a status code. Images
 * named in its JSON are served as plain placeholder PNGs over HTTP from a second port.
 * Start: ApiServer &lt;port&gt;, or with the system property "port" (the image port is the next one).
 */
public class ApiServer {

	/** A query's answer other than 200: the status code and nothing else. */
	public static class Status extends RuntimeException {
		public final int code;

		public Status(int code) {
			super("HTTP " + code);
			this.code = code;
		}
	}

	/** One API request: language, query name, path segments after it, and the form and URL parameters. */
	public static class Request {
		public final String lang;
		public final String query;
		public final List<String> path;
		public final Map<String, String> params;
		public final JSONObject user;

		Request(String lang, String query, List<String> path, Map<String, String> params, JSONObject user) {
			this.lang = lang;
			this.query = query;
			this.path = path;
			this.params = params;
			this.user = user;
		}

		public String param(String name) {
			return params.get(name);
		}

		public long longParam(String name, long defaultValue) {
			String value = params.get(name);
			return value == null || value.length() == 0 ? defaultValue : Long.parseLong(value);
		}

		public int pathId(int index) {
			return Integer.parseInt(path.get(index));
		}

		/** The user that "cred" names; 401 without one. */
		public JSONObject requireUser() {
			if (user == null) {
				throw new Status(401);
			}
			return user;
		}
	}

	/** Answers one query name. */
	public interface Handler {
		JSONObject handle(Request request) throws Exception;
	}

	public final ContentApi content;
	public final AppsApi apps;
	public final ForumApi forum;
	public final AccountApi account;
	public final EventsApi events;
	private final Map<String, Handler> mHandlers = new HashMap<String, Handler>();
	private final List<Request> mRequests = Collections.synchronizedList(new ArrayList<Request>());
	private final JSONObject mUsers;
	private HttpsServer mApiServer;
	private HttpServer mImageServer;

	public ApiServer() throws Exception {
		mUsers = data("users");
		content = new ContentApi(this);
		apps = new AppsApi(this);
		forum = new ForumApi(this);
		account = new AccountApi(this);
		events = new EventsApi(this);
	}

	public static void main(String[] args) throws Exception {
		ApiServer server = new ApiServer();
		server.start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8443")));
		System.out.println("API server on " + server.apiBase() + ", images on " + server.imageBase());
	}

	/** Reads stubs/server/data/&lt;name&gt;.json. */
	public static JSONObject data(String name) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/" + name + ".json")),
				StandardCharsets.UTF_8));
	}

	public void on(String query, Handler handler) {
		mHandlers.put(query, handler);
	}

	/** Starts on the given port (0: any free one); images on the next port (or any free one). */
	public void start(int port) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream("stubs/server/server.p12");
		try {
			keyStore.load(in, "stubserver".toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, "stubserver".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Sets up the JDK's TLS classes now: under Robolectric, a provider registered later (Conscrypt)
		// would otherwise be asked for their EC curve parameters at the first handshake and fail it.
		ssl.createSSLEngine();

		mApiServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mApiServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		mApiServer.createContext("/", this::handleApi);
		mApiServer.start();
		mImageServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port == 0 ? 0 : port + 1), 0);
		mImageServer.createContext("/img/", this::handleImage);
		mImageServer.start();
	}

	public void stop() {
		mApiServer.stop(0);
		mImageServer.stop(0);
	}

	public String apiBase() {
		return "https://127.0.0.1:" + mApiServer.getAddress().getPort();
	}

	public String imageBase() {
		return "http://127.0.0.1:" + mImageServer.getAddress().getPort();
	}

	/** The URL under which the placeholder image of that name is served. */
	public String image(String name) {
		return imageBase() + "/img/" + name + ".png";
	}

	/** Every API request so far, oldest first. */
	public List<Request> requests() {
		synchronized (mRequests) {
			return new ArrayList<Request>(mRequests);
		}
	}

	/** The last request of that query name, or null. */
	public Request lastRequest(String query) {
		List<Request> requests = requests();
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).query.equals(query)) {
				return requests.get(i);
			}
		}
		return null;
	}

	/** The user with that e-mail address, or null. */
	public JSONObject user(String email) throws JSONException {
		JSONArray users = mUsers.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("email").equalsIgnoreCase(email)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** The user with that id, or null. */
	public JSONObject user(int id) throws JSONException {
		JSONArray users = mUsers.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getInt("id") == id) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	public JSONArray users() throws JSONException {
		return mUsers.getJSONArray("users");
	}

	/** "cred" is the e-mail address, ':' and the SHA-1 of the password in lower-case hex. */
	private JSONObject userForCred(String cred) throws JSONException {
		int colon = cred == null ? -1 : cred.lastIndexOf(':');
		if (colon < 0) {
			return null;
		}
		synchronized (this) {
			JSONObject user = user(cred.substring(0, colon));
			return user != null && sha1Hex(user.getString("password")).equals(cred.substring(colon + 1)) ? user : null;
		}
	}

	public static String sha1Hex(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void handleApi(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body = null;
		try {
			// /<lang>/android/api/<query>[/<path>...][?<params>]
			String[] parts = exchange.getRequestURI().getRawPath().split("/");
			if (parts.length < 5 || !"android".equals(parts[2]) || !"api".equals(parts[3])) {
				throw new Status(404);
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
			List<String> path = new ArrayList<String>();
			for (int i = 5; i < parts.length; i++) {
				path.add(URLDecoder.decode(parts[i], "UTF-8"));
			}
			Request request = new Request(parts[1], parts[4], path, params, userForCred(params.get("cred")));
			mRequests.add(request);
			Handler handler = mHandlers.get(request.query);
			if (handler == null) {
				throw new Status(404);
			}
			JSONObject answer;
			synchronized (this) {
				answer = handler.handle(request);
			}
			body = gzip((answer == null ? new JSONObject() : answer).toString());
		} catch (Status s) {
			status = s.code;
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
		}
		if (body == null) {
			exchange.sendResponseHeaders(status, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/** Parameters that come twice keep the first value (the app appends its common ones). */
	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!params.containsKey(name)) {
				params.put(name, value);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] gzip(String text) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(out);
		gz.write(text.getBytes(StandardCharsets.UTF_8));
		gz.close();
		return out.toByteArray();
	}

	private void handleImage(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/img/".length());
		byte[] png = placeholderPng(name);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.length);
		OutputStream out = exchange.getResponseBody();
		out.write(png);
		out.close();
		exchange.close();
	}

	/** A 32x32 PNG of one solid colour taken from the name, so different images look different. */
	static byte[] placeholderPng(String name) throws IOException {
		int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
		int size = 32;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0;
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buffer = new byte[raw.length + 64];
		int compressed = deflater.deflate(buffer);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
		byte[] idat = new byte[compressed];
		System.arraycopy(buffer, 0, idat, 0, compressed);
		chunk(png, "IDAT", idat);
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(png, data.length);
		png.write(typeBytes);
		png.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(png, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
