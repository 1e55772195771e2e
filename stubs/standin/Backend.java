// Stand-in for the platform's web service (the .asmx web methods, the getapp2 server lookup and
// the other hosts the app calls): a small HTTP server on this machine. The JVM proxy properties
// send the app's HttpURLConnection traffic here, and a hosts file sends DefaultHttpClient's.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Backend {

	/** One web method: its reply text, computed from the request's parameters. */
	public interface Method {
		String answer(Map<String, String> params) throws Exception;
	}

	private static final Map<String, Method> methods = new ConcurrentHashMap<>();
	private static int port;

	/**
	 * Starts the server once per JVM (a new Robolectric sandbox takes over the running one with its
	 * own methods and data). Returns the port.
	 */
	public static synchronized int start() {
		if (port != 0) {
			return port;
		}
		Data.load();
		SignIn.register();
		Maps.register();
		Messages.register();
		Payments.register();
		DeviceMenus.register();
		Commands.register();
		Live.register();
		Fleet.register();
		Voices.register();
		Fences.register();
		History.register();
		int wanted = Integer.getInteger("standin.port", 18080);
		serve("standin.server", wanted);
		try {
			serve("standin.server80", 80);
		} catch (RuntimeException e) {
			// port 80 needs rights this user may lack; only DefaultHttpClient traffic goes there
		}
		port = wanted;
		return port;
	}

	public static void method(String name, Method method) {
		methods.put(name, method);
	}

	private static void serve(String key, int port) {
		try {
			HttpServer server = (HttpServer) System.getProperties().get(key);
			if (server == null) {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread thread = new Thread(r, "standin");
					thread.setDaemon(true);
					return thread;
				}));
				server.start();
				System.getProperties().put(key, server);
			} else {
				server.removeContext("/");
			}
			server.createContext("/", Backend::handle);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath() == null ? "" : uri.getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		decode(uri.getRawQuery(), params);
		decode(read(exchange.getRequestBody()), params);
		Method method = methods.get(name);
		int status = 200;
		String reply;
		if (method == null) {
			status = 404;
			reply = "no web method " + name;
		} else {
			try {
				synchronized (Data.class) {
					reply = method.answer(params);
				}
				if (path.toLowerCase().contains(".asmx/")) {
					reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
							+ reply.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>";
				}
			} catch (Exception e) {
				status = 500;
				reply = String.valueOf(e);
			}
		}
		// a .png reply is an image file, one char a byte
		boolean image = status == 200 && name.endsWith(".png");
		byte[] bytes = reply.getBytes(image ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", image ? "image/png" :
				(reply.startsWith("<?xml") ? "text/xml" : "text/plain") + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString(StandardCharsets.UTF_8);
	}

	private static void decode(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
}
