/*
 * Local replacement for the ownership service (SOAP operation saveGMIT) that
 * ChangeOwnershipSoapService posts the change of ownership / new owner requests to. It answers
 * POSTs on /ownership.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Request: a SOAP 1.1 envelope whose Body holds {@code <saveGMIT>}. The reply's
 * {@code <saveGMITResult>} is "Success" when every field the form makes mandatory holds more than
 * blanks (and dealerSource too when the purchase was at a dealership), otherwise a text naming the
 * first missing field.
 */
public class OwnershipService implements HttpHandler {

	static final String PATH = "/ownership";
	static final String METHOD = "saveGMIT";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String DEALERSHIP = "Dealership (Please Specify)";
	private static final String[] MANDATORY = { "title", "firstName", "lastName", "address", "suburb",
			"state", "PostCode", "EMail", "VIN", "Rego", "DealershipPurchased" };

	public static void register(HttpServer server) {
		server.createContext(PATH, new OwnershipService());
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				fault(exchange, 405, "soap:Client", "POST a SOAP envelope");
				return;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(
					new ByteArrayInputStream(StubServer.readBody(exchange).getBytes("UTF-8")));
			Element body = child(doc.getDocumentElement(), "Body");
			Element call = body == null ? null : child(body, METHOD);
			if (call == null) {
				fault(exchange, 500, "soap:Client", "Unknown operation");
				return;
			}
			StubServer.reply(exchange, 200, "text/xml;charset=utf-8",
					envelope(call.getNamespaceURI(), check(call)));
		} catch (Exception e) {
			fault(exchange, 500, "soap:Server", String.valueOf(e.getMessage()));
		}
	}

	/** "Success", or the error text for the first mandatory field that is missing or blank. */
	static String check(Element call) {
		for (String field : MANDATORY) {
			if (text(call, field).length() == 0) {
				return "Missing " + field;
			}
		}
		if (DEALERSHIP.equalsIgnoreCase(text(call, "DealershipPurchased")) && text(call, "dealerSource").length() == 0) {
			return "Missing dealerSource";
		}
		return "Success";
	}

	static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? "" : e.getTextContent().trim();
	}

	static Element child(Element parent, String localName) {
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	static String envelope(String ns, String result) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
				+ "<saveGMITResponse xmlns=\"" + (ns == null ? "" : ns) + "\">"
				+ "<saveGMITResult>" + escape(result) + "</saveGMITResult>"
				+ "</saveGMITResponse></soap:Body></soap:Envelope>";
	}

	static void fault(HttpExchange exchange, int status, String code, String text) throws IOException {
		StubServer.reply(exchange, status, "text/xml;charset=utf-8",
				"<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
						+ "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(text)
						+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
