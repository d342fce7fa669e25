/*
 * Local replacement server for the web services the app calls (none can be reached from here):
 * each replaced service registers its own path on it.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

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

	static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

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

	/**
	 * The operation element (named method) in the Body of the SOAP envelope posted; when there is
	 * none, a Fault is answered and null returned.
	 */
	static Element soapCall(HttpExchange exchange, String method) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(
				new ByteArrayInputStream(readBody(exchange).getBytes("UTF-8"))).getDocumentElement();
		Element body = child(envelope, "Body");
		Element call = body == null ? null : child(body, method);
		if (call == null) {
			fault(exchange, 500, "soap:Client", "Unknown operation");
		}
		return call;
	}

	static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void fault(HttpExchange exchange, int status, String code, String message) throws IOException {
		reply(exchange, status, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body><soap:Fault><faultcode>" + code
				+ "</faultcode><faultstring>" + escape(message) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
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
