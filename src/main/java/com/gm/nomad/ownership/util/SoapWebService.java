package com.gm.nomad.ownership.util;

import android.util.Log;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapWebService {

	/**
	 * Web service to be invoked URL
	 */
	private final String URL;

	/**
	 * Web service namespace
	 */
	private final String NAMESPACE;

	/**
	 * Web service soap action
	 */
	private final String SOAP_ACTION;

	/**
	 * Web service method name
	 */
	private final String METHOD_NAME;

	/**
	 * Username if web service is secured by loggin
	 */
	private final String USERNAME;

	/**
	 * Flag to use if web service is secured
	 */
	private boolean isServiceSecured = false;
	/**
	 * envelope request of web service
	 */
	private SoapObject request;

	/**
	 * Flag that show if response is ok from web service
	 */
	private boolean responseOk = false;;

	/**
	 * Flag that show if a web service error is returned by soap
	 */
	private boolean webServiceErrorReturned = false;

	/**
	 * Web service exception if exists
	 */
	private SoapFault webServiceError = null;

	/**
	 * Last exception raised by the web service call, soap faults included
	 * (UnknownHostException, XmlPullParserException, etc...)
	 */
	private Exception otherError = null;

	/**
	 * Array of results from web service
	 */
	private Vector<SoapObject> results = null;

	/***
	 * Constructor for web service that doesn't require logging
	 */
	public SoapWebService(String url, String namespace, String soapAction,
			String methodName) {
		URL = url;
		NAMESPACE = namespace;
		SOAP_ACTION = soapAction;
		METHOD_NAME = methodName;
		USERNAME = "";
		// The request lives as long as this instance, so arguments added for one call stay for the
		// next.
		request = new SoapObject(NAMESPACE, METHOD_NAME);
	}

	public Vector<SoapObject> call() {
		// Every result field is reset per call, so no error from an earlier call is reported.
		results = new Vector<SoapObject>();
		responseOk = false;
		webServiceErrorReturned = false;
		webServiceError = null;
		otherError = null;

		// Creando varible de tipo SoapSerializationEnvelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// colocando la request en el envelope
		envelope.setOutputSoapObject(request);

		// create transport object
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		try {

			// call method
		if(!isServiceSecured) {
			// ksoap2 fills responseDump only when debug is on, and both the log line and the
			// XmlPullParserException handler read it.
			androidHttpTransport.debug = true;
			androidHttpTransport.call(SOAP_ACTION, envelope);
		}
			

			// callws getResponse to handle @response
			try {

				String response = androidHttpTransport.responseDump;
				
				System.out.println("response =============================== " + response);
				// getResponse() throws SoapFault when the server returned a fault, so this print
				// can already jump to the SoapFault handler.
				System.out.println("envelope response =============================== " + envelope.getResponse());
				Vector<SoapObject> resultsList = null;
				Object responseRawObj = null;
				responseRawObj = envelope.getResponse();

				// Several return elements arrive as a Vector and a single one as a SoapObject. Any
				// other value, such as a primitive, gives an empty list, so one returned element
				// yields a list of size 1.
				if (responseRawObj instanceof Vector) {
					resultsList = (Vector<SoapObject>) responseRawObj;
				} else if (responseRawObj instanceof SoapObject) {
					resultsList = new Vector<SoapObject>();
					resultsList.add((SoapObject) responseRawObj);
				} else {
					resultsList = new Vector<SoapObject>();
				}
				if(resultsList != null)
					System.out.println("resultsList ============================" + resultsList.size());

				responseOk = true;

				results = resultsList;

				return results;

			} catch (SoapFault error) {
				
				System.out.println("Errorr ===============================" + error);
				
				error.printStackTrace();
				Log.e("SOAP", "FAULT: [ " + error.faultcode + " ] "
						+ error.faultstring);
				// A soap fault is stored in both error fields, so getOtherError() covers every
				// failure kind.
				this.otherError = error;
				this.webServiceError = error;
				webServiceErrorReturned = true;
			}
		} catch (IOException ie) {
			ie.printStackTrace();
			otherError = ie;
			Log.e("SoapWebservice", "Exception: " + ie);
		} catch (XmlPullParserException xpe) {
			xpe.printStackTrace();
			otherError = xpe;
			Log.e("SoapWebService", " Exception: " + xpe);
			Log.e("SoapWebService", "Server reply: "
					+ androidHttpTransport.responseDump);
		}
		// On failure this is the empty Vector created at the start, not null, and responseOk stays
		// false.
		return results;
	}

	public boolean isResponseOk() {
		return responseOk;
	}

	public boolean isWebServiceErrorReturned() {
		return webServiceErrorReturned;
	}

	public SoapFault getWebServiceError() {
		return webServiceError;
	}

	public Exception getOtherError() {
		return otherError;
	}

	public void addProperty(String fieldName, Object value) {
		request.addProperty(fieldName, value);
	}

	/***
	 * Add an argument to the web method's call
	 * 
	 * @param argName
	 *            Argument name
	 * @param argValue
	 *            Argument value
	 */
	public void addArgument(String argName, Object argValue) {
		request.addProperty(argName, argValue);
	}

	/***
	 * A nested argument is an attribute of an element-like argument or an array
	 * of elements that is assigned to the request object as any other argument
	 */
	public SoapObject newNestedArgument(String elementName) {
		// The element shares the request namespace and is sent only once it is passed to
		// addArgument.
		return new SoapObject(NAMESPACE, elementName);
	}

	public Vector<SoapObject> getResults() {
		return results;
	}	
}
