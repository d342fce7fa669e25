/*
 * Local replacement for the ownership service (SOAP operation saveGMIT) that
 * ChangeOwnershipSoapService posts the change of ownership / new owner requests to. It answers
 * POSTs on /ownership.
 */
package stubserver;

import java.io.IOException;

import org.w3c.dom.Element;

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
	private static final String DEALERSHIP = "Dealership (Please Specify)";
	private static final String[] MANDATORY = { "title", "firstName", "lastName", "address", "suburb",
			"state", "PostCode", "EMail", "VIN", "Rego", "DealershipPurchased" };

	public static void register(HttpServer server) {
		server.createContext(PATH, new OwnershipService());
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			Element call = StubServer.soapCall(exchange, METHOD);
			if (call == null) {
				return;
			}
			StubServer.reply(exchange, 200, "text/xml;charset=utf-8",
					envelope(call.getNamespaceURI(), check(call)));
		} catch (Exception e) {
			StubServer.fault(exchange, 500, "soap:Server", String.valueOf(e.getMessage()));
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
		Element e = StubServer.child(parent, name);
		return e == null ? "" : e.getTextContent().trim();
	}

	static String envelope(String ns, String result) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"" + StubServer.SOAP_ENV + "\"><soap:Body>"
				+ "<saveGMITResponse xmlns=\"" + (ns == null ? "" : ns) + "\">"
				+ "<saveGMITResult>" + StubServer.escape(result) + "</saveGMITResult>"
				+ "</saveGMITResponse></soap:Body></soap:Envelope>";
	}

}
