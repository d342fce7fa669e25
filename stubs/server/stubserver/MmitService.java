/*
 * Local replacement for the MMIT gateway's SendMessage SOAP operation (the service booking
 * request SchedServSOAP posts to mmit_url). It reads the data record and answers Result True when
 * the person, contact and dealer fields the booking form makes mandatory are present, False with
 * a message naming the missing ones otherwise.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class MmitService implements HttpHandler {

	public static void register(HttpServer server) {
		server.createContext("/mmit/gateway", new MmitService());
	}

	public void handle(HttpExchange exchange) throws IOException {
		Document doc;
		try {
			// read as the UTF-8 the request declares, as the gateway's XML reader does
			InputSource body = new InputSource(exchange.getRequestBody());
			body.setEncoding("UTF-8");
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(body);
		} catch (Exception e) {
			StubServer.reply(exchange, 400, "text/plain", "not XML");
			return;
		}
		List<String> missing = new ArrayList<String>();
		for (String tag : new String[] { "First_Names", "Last_Names", "Salutation", "Email" }) {
			if (text(doc, tag, null).length() == 0) {
				missing.add(tag);
			}
		}
		if (text(doc, "Telephone", "HOME").length() == 0) {
			missing.add("Telephone");
		}
		NodeList dealers = doc.getElementsByTagName("Dealer");
		if (dealers.getLength() == 0 || ((Element) dealers.item(0)).getAttribute("Code").trim().length() == 0) {
			missing.add("Dealer Code");
		}
		String result;
		if (missing.isEmpty()) {
			result = "<Result>True</Result><Message>Request received</Message>";
		} else {
			result = "<Result>False</Result><Message>Request rejected</Message>"
					+ "<ErrorMessage><Name>MissingData</Name><Description>Missing: " + missing
					+ "</Description></ErrorMessage>";
		}
		StubServer.reply(exchange, 200, "text/xml; charset=utf-8",
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<SendMessageResponse xmlns=\"http://MMIT.Gateway.WebServices\"><SendMessageResult>"
				+ result + "</SendMessageResult></SendMessageResponse></soap:Body></soap:Envelope>");
	}

	/** Trimmed text of the first element named tag (with that Indicator, if given), or "". */
	private static String text(Document doc, String tag, String indicator) {
		NodeList nl = doc.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			if (indicator == null || indicator.equals(e.getAttribute("Indicator"))) {
				return e.getTextContent().trim();
			}
		}
		return "";
	}
}
