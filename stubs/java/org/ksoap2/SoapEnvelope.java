/*
 * Stand-in for ksoap2 (org.ksoap2), a SOAP client library no registry serves. Own small code
 * written from this app's callers: only the members they use.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAP 1.1 envelope. Writes the Header and Body around bodyOut, and reads a reply into bodyIn
 * (a SoapFault when the Body holds a Fault).
 */
public abstract class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public Object bodyOut;
	public Object bodyIn;

	/**
	 * The version is ignored and the SOAP 1.1 namespaces are always written, whereas in ksoap2 the
	 * version picks the envelope and encoding namespaces.
	 */
	public SoapEnvelope(int version) {
	}

	/** The whole request document. */
	public String write() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
				.append("\" xmlns:d=\"").append(XSD).append("\">");
		sb.append("<v:Header />");
		sb.append("<v:Body>");
		writeBody(sb);
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	/** Reads a reply document; the parser must be namespace aware and not yet started. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if (ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())) {
				if (parser.nextTag() == XmlPullParser.START_TAG) {
					if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
						bodyIn = SoapFault.read(parser);
					} else {
						bodyIn = parseBody(parser);
					}
					// anything after the first Body child is skipped
					while (parser.nextTag() == XmlPullParser.START_TAG) {
						skip(parser);
					}
				}
			} else {
				// The Header is skipped like any other element, unlike ksoap2, which keeps its
				// elements in headerIn.
				skip(parser);
			}
		}
	}

	/** Writes bodyOut as the Body's content. */
	protected abstract void writeBody(StringBuilder sb);

	/** Reads the Body's first child; the parser stands on its start tag. */
	protected abstract Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

	/** Escapes text for element content and attribute values. */
	public static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Skips the element whose start tag the parser stands on, up to its end tag. */
	public static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int ev = parser.next();
			if (ev == XmlPullParser.START_TAG) {
				depth++;
			} else if (ev == XmlPullParser.END_TAG) {
				depth--;
			} else if (ev == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
	}
}
