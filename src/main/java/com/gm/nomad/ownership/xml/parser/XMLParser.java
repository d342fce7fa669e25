/*
 * Turns XML text into a DOM document, hands it to a subclass's parseDocument and returns whatever
 * getData gives. Subclasses keep their results in fields, since getData is returned whether or not
 * parsing worked.
 */
package com.gm.nomad.ownership.xml.parser;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Base of the DOM parsers: parseXML builds the document, hands it to parseDocument and returns
 * getData.
 */
public abstract class XMLParser {

	private static final String TAG = XMLParser.class.getSimpleName();

	protected abstract Object getData();

	protected abstract void parseDocument(Document doc);

	/** Parses the text. Text that is not XML is logged and leaves the parser's data as it was. */
	public Object parseXML(String argXml) {
		try {
			// The factory is left at its defaults, so it is not namespace aware and tag names are
			// matched together with any prefix.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(argXml)));
			parseDocument(doc);
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		return getData();
	}

	/** Text of the first element named argTag under argElement, or "" when there is none. */
	protected String getValue(Element argElement, String argTag) {
		NodeList nl = argElement.getElementsByTagName(argTag);
		if (nl.getLength() > 0) {
			// Matches are searched through all descendants and only the first in document order
			// counts; its text includes the text of its child elements.
			return nl.item(0).getTextContent();
		}
		return "";
	}
}
