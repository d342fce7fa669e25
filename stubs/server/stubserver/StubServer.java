package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Local replacement for the web services the app calls (no outside server can be reached
 * here). It listens on this machine only; the app's service addresses (string resources)
 * point at it. Started by the tests and by the start (README); each service registers its
 * own path here.
 */
public class StubServer {

	public static final int PORT = 8089;

	private static HttpServer server;

	/**
	 * Starts the server once per JVM; later calls do nothing. Each Robolectric sandbox loads this
	 * class anew, so a port already bound means a server of this JVM is running.
	 */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (BindException e) {
			return;
		}
		DealerService.register(server);
		VideoService.register(server);
		MmitService.register(server);
		OffersService.register(server);
		OwnershipService.register(server);
		PushService.start();
		server.start();
	}

	static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		return new String(in.readAllBytes(), "UTF-8");
	}

	static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stub server on http://127.0.0.1:" + PORT);
	}
}
