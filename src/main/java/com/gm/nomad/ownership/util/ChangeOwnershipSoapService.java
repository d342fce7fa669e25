/*
 * Posts a prebuilt SOAP envelope over HttpURLConnection and extracts one element from the reply.
 * The URL is read once from a string resource in the constructor. Each call derives the SOAPAction
 * from the envelope itself, writes the body as UTF-8, parses the reply with a namespace-aware DOM
 * parser and disconnects in every case.
 */
package com.gm.nomad.ownership.util;

import android.content.Context;
import android.util.Log;

import com.gm.nomad.ownership.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Sends the saveGMIT SOAP 1.1 request that the change of ownership screens build, to the URL of
 * R.string.change_owner_detail_https_url.
 */
public class ChangeOwnershipSoapService {

	private static final String TAG = ChangeOwnershipSoapService.class.getSimpleName();

	/** Operation of the request and element of the reply read back. */
	private static final String OPERATION = "saveGMIT";
	private static final String RESULT = "saveGMITResult";

	/** The operation element of the body and its namespace. */
	private static final Pattern OPERATION_NS = Pattern.compile("<" + OPERATION + "\\s+xmlns=\"([^\"]*)\"");

	private final String serviceUrl;

	public ChangeOwnershipSoapService(Context argContext) {
		serviceUrl = argContext.getString(R.string.change_owner_detail_https_url);
	}

	/**
	 * POSTs the envelope with SOAPAction "namespace of saveGMIT" + "saveGMIT" and returns the text
	 * of the reply's saveGMITResult element under the key "saveGMITResult". The map is empty when
	 * the call fails or the reply has no such element.
	 */
	public HashMap<String, String> addChangeOwnershipDetails(StringBuffer argSoapXml) {
		HashMap<String, String> hm = new HashMap<String, String>();
		String xml = argSoapXml.toString();
		Matcher m = OPERATION_NS.matcher(xml);
		// With namespace N the action is N followed by saveGMIT; with no match it is just
		// saveGMIT.
		String soapAction = (m.find() ? m.group(1) : "") + OPERATION;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serviceUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", soapAction);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(xml.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document doc = dbf.newDocumentBuilder().parse(conn.getInputStream());
			// The wildcard namespace finds saveGMITResult whatever prefix or namespace the reply
			// uses, and only the first match is kept.
			NodeList nl = doc.getElementsByTagNameNS("*", RESULT);
			if (nl.getLength() > 0) {
				hm.put(RESULT, nl.item(0).getTextContent());
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return hm;
	}
}
