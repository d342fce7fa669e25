/*
 * Local replacement for the mobile offers web page that CurrentOffersWebview shows
 * (service_offers_mobile_url): serves the page kept in stubs/data/offers.html at /offers; any
 * other path under it is not found.
 */
package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class OffersService implements HttpHandler {

	static final String PAGE = "stubs/data/offers.html";

	public static void register(HttpServer server) {
		server.createContext("/offers", new OffersService());
	}

	public void handle(HttpExchange exchange) throws IOException {
		if (!"/offers".equals(exchange.getRequestURI().getPath())) {
			StubServer.reply(exchange, 404, "text/plain", "not found");
			return;
		}
		StubServer.reply(exchange, 200, "text/html; charset=utf-8",
				new String(Files.readAllBytes(Paths.get(PAGE)), "UTF-8"));
	}
}
