package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on this machine
 * that answers the client/ paths the app calls. Each answer is computed from the data files in
 * stubs/backend/data (one JSON object per area, where "{host}" stands for this server's base URL)
 * and from the request; what the app sends (orders, comments, feedback...) is kept in memory for
 * the run. Files under stubs/backend/static are served as they are. The app finds it through the
 * manifest's "host" meta-data.
 */
public class Backend {

	public static final int PORT = 7700;
	static final File HOME = new File(System.getProperty("backend.home", "stubs/backend"));
	private static Backend instance;

	/** One path of the API: computes the answer to a request. */
	public interface Route {
		Object answer(Request request) throws Exception;
	}

	final Map<String, Route> routes = new HashMap<String, Route>();
	/** The data files by name (user.json is "user"), as loaded at start or at the last reset. */
	public final Map<String, JSONObject> data = new HashMap<String, JSONObject>();
	private final HttpServer server;
	private volatile boolean up = true;

	/** Starts the server once per JVM; later calls return the running one. */
	public static synchronized Backend start() throws IOException {
		if (instance == null) {
			instance = new Backend();
		}
		instance.up = true;
		instance.reset();
		return instance;
	}

	private Backend() throws IOException {
		Users.register(this);
		Goods.register(this);
		Banners.register(this);
		Version.register(this);
		Videos.register(this);
		More.register(this);
		Comments.register(this);
		Orders.register(this);
		Search.register(this);
		Reader.register(this);
		Apps.register(this);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	/** Reloads the data files, dropping what earlier requests changed. */
	public synchronized void reset() throws IOException {
		data.clear();
		for (File f : new File(HOME, "data").listFiles()) {
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{host}", base());
			try {
				data.put(f.getName().replace(".json", ""), new JSONObject(text));
			} catch (JSONException e) {
				throw new IOException(f + ": " + e.getMessage());
			}
		}
	}

	/** While down, every request is refused with an error status, as when the server is unreachable. */
	public void setUp(boolean up) {
		this.up = up;
	}

	void route(String path, Route route) {
		routes.put(path, route);
	}

	/** Base URL of this server, ending in "/". */
	public static String base() {
		return "http://localhost:" + PORT + "/";
	}

	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Route route = routes.get(path);
			File file = new File(HOME, path);
			if (!up) {
				status = 503;
				body = new byte[0];
			} else if (route != null) {
				Object answer;
				synchronized (this) {
					answer = route.answer(new Request(exchange));
				}
				if (answer instanceof byte[]) {
					body = (byte[]) answer;
					type = "application/octet-stream";
				} else {
					body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
					if (!(answer instanceof JSONObject)) {
						type = "text/plain; charset=utf-8";
					}
				}
			} else if (path.startsWith("static/") && file.isFile()) {
				body = Files.readAllBytes(file.toPath());
				type = "application/octet-stream";
			} else {
				status = 404;
				body = new byte[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		send(exchange, status, type, body);
	}

	/** Answers the exchange with the status, content type and body. */
	public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A request as the routes see it: its query and form parameters, decoded. */
	public static class Request {
		public final String method;
		public final Map<String, String> params = new HashMap<String, String>();

		public Request(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			parse(exchange.getRequestURI().getRawQuery());
			if (method.equals("POST")) {
				parse(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
			}
		}

		private void parse(String query) throws UnsupportedEncodingException {
			if (query == null) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		public int getInt(String name, int fallback) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
	}
}
