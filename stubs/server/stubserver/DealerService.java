/*
 * Local replacement for the dealer search SOAP service that LocateDealerGmEurope calls (through
 * the ksoap2 stand-in). It answers POSTs on /dealers from the dealer list in
 * stubs/data/dealers.csv.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Request: a SOAP 1.1 envelope whose Body holds {@code <searchDealers>} with brand, country and
 * searchCriteria { distance, then latitude + longitude | postCode | dealerName | city, then
 * maxResult }. The dealers of that country are filtered by postcode, city or name (name: contains,
 * ignoring case), or by distance in km from the point (nearest first), and capped at maxResult.
 * Reply: {@code <searchDealersResponse>} with one {@code <return>} per dealer (no
 * {@code <generalContact>} for a dealer without phone, fax and e-mail).
 */
public class DealerService implements HttpHandler {

	static final String PATH = "/dealers";
	static final String METHOD = "searchDealers";
	static final String DATA = "stubs/data/dealers.csv";
	private static final double EARTH_RADIUS_KM = 6371.0;

	public static void register(HttpServer server) {
		server.createContext(PATH, new DealerService());
	}

	/** One line of the dealer list. */
	static class Dealer {
		String cadc, name, street, city, postCode, country, latitude, longitude, phone, fax, email;
		String[] certifications;
		double distanceKm;
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			Element call = StubServer.soapCall(exchange, METHOD);
			if (call == null) {
				return;
			}
			Element criteria = StubServer.child(call, "searchCriteria");
			if (criteria == null) {
				StubServer.fault(exchange, 500, "soap:Client", "searchCriteria is missing");
				return;
			}
			List<Dealer> found = search(text(call, "country"), criteria);
			StubServer.reply(exchange, 200, "text/xml;charset=utf-8",
					envelope(call.getNamespaceURI(), found));
		} catch (Exception e) {
			StubServer.fault(exchange, 500, "soap:Server", String.valueOf(e.getMessage()));
		}
	}

	List<Dealer> search(String country, Element criteria) throws IOException {
		String postCode = text(criteria, "postCode");
		String city = text(criteria, "city");
		String name = text(criteria, "dealerName");
		String latitude = text(criteria, "latitude");
		String longitude = text(criteria, "longitude");
		String distance = text(criteria, "distance");
		String maxResult = text(criteria, "maxResult");

		List<Dealer> found = new ArrayList<Dealer>();
		for (Dealer d : load()) {
			if (country != null && !country.equalsIgnoreCase(d.country)) {
				continue;
			}
			if (latitude != null && longitude != null) {
				d.distanceKm = haversineKm(Double.parseDouble(latitude), Double.parseDouble(longitude),
						Double.parseDouble(d.latitude), Double.parseDouble(d.longitude));
				if (distance != null && d.distanceKm > Double.parseDouble(distance)) {
					continue;
				}
			} else if (postCode != null) {
				if (!postCode.trim().equals(d.postCode)) {
					continue;
				}
			} else if (city != null) {
				if (!city.trim().equalsIgnoreCase(d.city)) {
					continue;
				}
			} else if (name != null) {
				if (!d.name.toUpperCase(Locale.ENGLISH).contains(name.trim().toUpperCase(Locale.ENGLISH))) {
					continue;
				}
			} else {
				throw new IllegalArgumentException("searchCriteria needs latitude and longitude, postCode, city or dealerName");
			}
			found.add(d);
		}
		if (latitude != null && longitude != null) {
			Collections.sort(found, new Comparator<Dealer>() {
				public int compare(Dealer a, Dealer b) {
					return Double.compare(a.distanceKm, b.distanceKm);
				}
			});
		}
		if (maxResult != null) {
			int max = Integer.parseInt(maxResult.trim());
			if (found.size() > max) {
				found = found.subList(0, max);
			}
		}
		return found;
	}

	static double haversineKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
	}

	static List<Dealer> load() throws IOException {
		List<Dealer> dealers = new ArrayList<Dealer>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(DATA), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split(",", -1);
				Dealer d = new Dealer();
				d.cadc = f[0];
				d.name = f[1];
				d.street = f[2];
				d.city = f[3];
				d.postCode = f[4];
				d.country = f[5];
				d.latitude = f[6];
				d.longitude = f[7];
				d.phone = f[8];
				d.fax = f[9];
				d.email = f[10];
				d.certifications = f[11].length() == 0 ? new String[0] : f[11].split(";");
				dealers.add(d);
			}
		} finally {
			in.close();
		}
		return dealers;
	}

	static String envelope(String ns, List<Dealer> dealers) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(StubServer.SOAP_ENV).append("\"><soap:Body>");
		sb.append("<ns:").append(METHOD).append("Response xmlns:ns=\"").append(StubServer.escape(ns == null ? "" : ns)).append("\">");
		for (Dealer d : dealers) {
			sb.append("<return>");
			leaf(sb, "brandSiteName", d.name);
			leaf(sb, "cadc", d.cadc);
			for (String c : d.certifications) {
				leaf(sb, "certification", c);
			}
			sb.append("<address>");
			leaf(sb, "street", d.street);
			leaf(sb, "city", d.city);
			leaf(sb, "postCode", d.postCode);
			leaf(sb, "country", d.country);
			leaf(sb, "latitude", d.latitude);
			leaf(sb, "longitud", d.longitude);
			sb.append("</address>");
			// a dealer without phone, fax and e-mail comes without a general contact
			if (d.phone.length() + d.fax.length() + d.email.length() > 0) {
				sb.append("<generalContact>");
				leaf(sb, "phone", d.phone);
				leaf(sb, "fax", d.fax);
				leaf(sb, "email", d.email);
				sb.append("</generalContact>");
			}
			sb.append("</return>");
		}
		sb.append("</ns:").append(METHOD).append("Response></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	private static void leaf(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>').append(StubServer.escape(value)).append("</").append(name).append('>');
	}

	/** The text of the named child element, or null when it is absent, nil or empty. */
	private static String text(Element parent, String name) {
		Element e = StubServer.child(parent, name);
		if (e == null) {
			return null;
		}
		String t = e.getTextContent();
		return t == null || t.trim().length() == 0 ? null : t;
	}

}
