/*
 * Stand-in for ksoap2 (org.ksoap2), a SOAP client library no registry serves. Own small code
 * written from this app's callers: only the members they use.
 */
package org.ksoap2.serialization;

/** Name and value of one property of a SoapObject. */
public class PropertyInfo {

	public String name;
	public Object value;
}
