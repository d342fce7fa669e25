/*
 * Stand-in for ksoap2 (org.ksoap2), a SOAP client library no registry serves. Own small code
 * written from this app's callers: only the members they use.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAP 1.1 Fault from the reply Body. The envelope keeps it as bodyIn and getResponse() throws
 * it.
 */
public class SoapFault extends IOException {

	private static final long serialVersionUID = 1L;

	public String faultcode;
	public String faultstring;

	/** Reads a Fault element; the parser stands on its start tag and ends on its end tag. */
	static SoapFault read(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapFault fault = new SoapFault();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("faultcode".equals(name)) {
				fault.faultcode = parser.nextText();
			} else if ("faultstring".equals(name)) {
				fault.faultstring = parser.nextText();
			} else {
				// faultactor and detail are skipped, unlike ksoap2, which keeps them in fields of
				// the same names.
				SoapEnvelope.skip(parser);
			}
		}
		return fault;
	}

	@Override
	public String getMessage() {
		return faultstring;
	}

	@Override
	public String toString() {
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
	}
}
