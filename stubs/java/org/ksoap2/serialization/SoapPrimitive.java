/*
 * Stand-in for ksoap2 (org.ksoap2), a SOAP client library no registry serves. Own small code
 * written from this app's callers: only the members they use.
 */
package org.ksoap2.serialization;

/** A reply element with text only; toString() gives the text ("" when the element is empty). */
public class SoapPrimitive {

	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
