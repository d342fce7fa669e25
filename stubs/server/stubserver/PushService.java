/*
 * Stand-in for the push platform that PushIORegisterTask and PushIODeleteTask talk to (a push
 * platform is not rebuilt here). A small HTTPS server on this machine (127.0.0.1:8443, the app's
 * default "api_host" setting) with the self-signed key pair in stubs/data/push.p12 (made with
 * keytool). It records registrations and deletes them again; it sends no notifications.
 */
package stubserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * POST /r/&lt;key&gt; with body dt=&lt;token&gt;&amp;di=&lt;device id&gt; records the device under the
 * app key (200); POST /d/&lt;key&gt; with the same body removes it (202). A body without dt or di
 * gets 406. GET /r/&lt;key&gt; lists the device ids recorded under the key, one a line: only
 * ProfileTest reads it, to see what the app registered; the app never calls it.
 */
public class PushService implements HttpHandler {

	public static final int PORT = 8443;
	public static final String KEYSTORE = "stubs/data/push.p12";
	public static final String PASSWORD = "pushio";

	private static HttpsServer server;

	/** App key -> (device id -> token). */
	private static final Map<String, Map<String, String>> registrations = new HashMap<String, Map<String, String>>();

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(KEYSTORE);
			try {
				ks.load(in, PASSWORD.toCharArray());
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		} catch (BindException e) {
			return;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		server.createContext("/", new PushService());
		server.start();
	}

	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		if (path.length == 3 && "r".equals(path[1]) && "GET".equals(exchange.getRequestMethod())) {
			StringBuilder devices = new StringBuilder();
			synchronized (PushService.class) {
				if (registrations.containsKey(path[2])) {
					for (String device : registrations.get(path[2]).keySet()) {
						devices.append(device).append('\n');
					}
				}
			}
			StubServer.reply(exchange, 200, "text/plain", devices.toString());
			return;
		}
		if (!"POST".equals(exchange.getRequestMethod()) || path.length != 3
				|| !("r".equals(path[1]) || "d".equals(path[1]))) {
			StubServer.reply(exchange, 404, "text/plain", "Not found");
			return;
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : StubServer.readBody(exchange).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String token = form.get("dt");
		String device = form.get("di");
		if (token == null || token.length() == 0 || device == null || device.length() == 0) {
			StubServer.reply(exchange, 406, "text/plain", "dt and di are required");
			return;
		}
		synchronized (PushService.class) {
			Map<String, String> devices = registrations.get(path[2]);
			if (devices == null) {
				devices = new HashMap<String, String>();
				registrations.put(path[2], devices);
			}
			if ("r".equals(path[1])) {
				devices.put(device, token);
			} else {
				devices.remove(device);
			}
		}
		StubServer.reply(exchange, "r".equals(path[1]) ? 200 : 202, "text/plain", "OK");
	}
}
