/*
 * Stand-in for ksoap2 (org.ksoap2), a SOAP client library no registry serves. Own small code
 * written from this app's callers: only the members they use.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Writes a SoapObject as the request element and reads the reply's first Body child (the response
 * element) into a SoapObject tree: an element with child elements becomes a SoapObject, one with
 * text only a SoapPrimitive, one with xsi:nil="true" a null value.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The content of the response element: null when it is empty, its only child (SoapObject or
	 * SoapPrimitive) when it has one, else a Vector of all its children in order.
	 * 
	 * @throws SoapFault
	 *             when the reply was a SOAP Fault
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		if (!(bodyIn instanceof SoapObject)) {
			return null;
		}
		SoapObject response = (SoapObject) bodyIn;
		int count = response.getPropertyCount();
		if (count == 0) {
			return null;
		}
		if (count == 1) {
			return response.getProperty(0);
		}
		Vector<Object> all = new Vector<Object>();
		for (int i = 0; i < count; i++) {
			all.add(response.getProperty(i));
		}
		return all;
	}

	@Override
	protected void writeBody(StringBuilder sb) {
		SoapObject request = (SoapObject) bodyOut;
		String ns = request.getNamespace();
		String tag = ns == null ? request.getName() : "n0:" + request.getName();
		sb.append('<').append(tag);
		if (ns != null) {
			sb.append(" xmlns:n0=\"").append(escape(ns)).append('"');
		}
		sb.append('>');
		writeProperties(sb, request);
		sb.append("</").append(tag).append('>');
	}

	private void writeProperties(StringBuilder sb, SoapObject object) {
		PropertyInfo info = new PropertyInfo();
		for (int i = 0; i < object.getPropertyCount(); i++) {
			object.getPropertyInfo(i, info);
			if (info.value == null) {
				sb.append('<').append(info.name).append(" i:nil=\"true\" />");
				continue;
			}
			// Values go out as plain text with no i:type attribute, unlike ksoap2, which adds one
			// unless implicitTypes is set.
			sb.append('<').append(info.name).append('>');
			if (info.value instanceof SoapObject) {
				writeProperties(sb, (SoapObject) info.value);
			} else {
				sb.append(escape(info.value.toString()));
			}
			sb.append("</").append(info.name).append('>');
		}
	}

	@Override
	protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject response = new SoapObject(parser.getNamespace(), parser.getName());
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			response.addProperty(name, readValue(parser));
		}
		return response;
	}

	/** Reads the element whose start tag the parser stands on, up to its end tag. */
	private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		int ev;
		while ((ev = parser.next()) != XmlPullParser.END_TAG) {
			if (ev == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(namespace, name);
				}
				String childName = parser.getName();
				object.addProperty(childName, readValue(parser));
			} else if (ev == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (ev == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
		if (nil) {
			return null;
		}
		if (object != null) {
			return object;
		}
		return new SoapPrimitive(text.toString());
	}
}
