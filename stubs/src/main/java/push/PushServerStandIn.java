// Stand-in: a small working replacement of the push server the app talks to
// (https://push.example/apns/apns.php), for runs and tests on this machine. It answers the phone's
// registration (cmd=reg_client) and the mapping of a camera's UID to a phone (cmd=reg_mapping,
// cmd=unreg_mapping), and remembers them. It pushes nothing itself. The app finds it through the
// "push.server" system property, which start() returns the value for.
package push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PushServerStandIn {
	// Registered phones: token -> device id.
	public static final Map<String, String> clients = Collections.synchronizedMap(new HashMap<String, String>());
	// Mapped cameras: UID -> token of the phone that gets its events.
	public static final Map<String, String> mappings = Collections.synchronizedMap(new HashMap<String, String>());

	private static HttpServer server;
	private static String baseUrl;

	private PushServerStandIn() {
	}

	// Starts the server once (port 0: any free port) and returns its base URL.
	public static synchronized String start(String host, int port) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(host, port), 0);
			server.createContext("/apns/apns.php", PushServerStandIn::handle);
			server.start();
			baseUrl = "http://" + host + ":" + server.getAddress().getPort();
		}
		return baseUrl;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String cmd = query.get("cmd");
		String token = query.get("token");
		String uid = query.get("uid");
		int status = 200;
		String body = "OK";
		if ("reg_client".equals(cmd) && token != null) {
			clients.put(token, query.get("imei"));
		} else if ("reg_mapping".equals(cmd) && token != null && uid != null) {
			mappings.put(uid, token);
		} else if ("unreg_mapping".equals(cmd) && uid != null) {
			mappings.remove(uid);
		} else {
			status = 400;
			body = "bad request";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
