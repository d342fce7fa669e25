package com.gm.nomad.ownership.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gm.gomobile.security.tls.Tls;
import com.gm.nomad.ownership.R;
import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.exception.RestfulServiceException;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Validates a VIN against the owner app service and returns the vehicle's make, model and model year.
 */
public class VinValidationUtil {
	private static final String TAG = VinValidationUtil.class.getSimpleName();
	
	/**
	 * The request body built by buildXml and sent by vinValidationSearch, so buildXml must run
	 * first. This and the other fields are overwritten on every call, so one instance should serve
	 * one call at a time.
	 */
	private StringBuffer sb = new StringBuffer();
	private String sUrl = "";
	private String sAction = "";
	private String sSearchType = "";
	private String sDevice = "";
	private String sCountry = "";
	private String sLanguage = "";
	private Context ctx =null;
	private String xmlRespStr = "";
 	/**
 	 * validateUserVin(String, Context).
 	 * 
 	 * Builds the XML SOAP message for the given VIN and posts it to the owner app service.
 	 * 
 	 * An HTTP Post is used because it allows for headers to be added to the message. The user name and
 	 * password are read from the user_name and password resources, Base64 encoded and passed using the
 	 * Authorization header.
 	 * 
	 * @param argVin, ctx.
	 * @return Vin's make, model and model year.
 	 * @throws RestfulServiceException.
	 * 
	 */	
	public HashMap<String,String> validateUserVin(String argVin, Context ctx) throws RestfulServiceException {
			
		HashMap<String,String> hm = null;
		
		try {
			// Kept in a field because buildXml and the error mapping in
			// processVinValidationResponse read this.ctx, not a parameter.
			this.ctx  = ctx;
			// Order matters: buildXml fills sAction and sb, which become the Action header and the
			// post body.
			buildXml(argVin);
			hm = this.vinValidationSearch( ctx);
			
		} catch (RestfulServiceException rse) {
			throw rse;
		}
		return hm;
	}
	/**
	 * buildXml(String).
	 * 
	 * @param argVin.
	 * @return void.
	 * 
	 */
	private void buildXml(String argVin) {
		
		CipherHelper cipher = new CipherHelper("CIPHER_KEY_PLACEHOLDER");

		sUrl =  cipher.decrypt(this.ctx.getString(R.string.owner_app_services_https_url));
		sAction = this.ctx.getString(R.string.vin_validation_action);
		sSearchType = this.ctx.getString(R.string.vin_validation_search_type);
		sDevice = this.ctx.getString(R.string.vin_validation_deviceType);
		// Upper-cased with Constants.LOCALE rather than the device default, so the value does not
		// change with the phone's locale.
		sCountry = Constants.COUNTRY_4_SERVICES.toUpperCase(Constants.LOCALE).trim();
		sLanguage =Constants.LANGUAGE.toUpperCase(Constants.LOCALE).trim();
		
		// Escape the VIN so it cannot alter the request XML
		String sVin = (argVin == null) ? null : TextUtils.htmlEncode(argVin);
		
		// A new buffer per call, so a second call does not append a second request.
		sb = new StringBuffer();
		// Only the VIN is escaped; the context values come from resources and constants and go in
		// as they are.
		sb.append("<ns1:OwnerAppServiceProcessRequest xmlns:ns1=" + "\""  + "http://xmlns.oracle.com/OwnerAppService" + "\"" +">");
		sb.append("<ns1:context>");
		sb.append("<ns1:action>").append(sAction).append("</ns1:action>");
		sb.append("<ns1:searchType>").append(sSearchType).append("</ns1:searchType>");
		sb.append("<ns1:deviceType>").append(sDevice).append("</ns1:deviceType>");
		sb.append("<ns1:country>").append(sCountry).append("</ns1:country>");
		sb.append("<ns1:language>").append(sLanguage).append("</ns1:language>");
		sb.append("</ns1:context>");
		sb.append("<ns1:input>");
		sb.append("<ns1:VINLookupRequest>");
		sb.append("<ns1:VIN>").append(sVin).append("</ns1:VIN>");
		sb.append("</ns1:VINLookupRequest>");
		sb.append("</ns1:input>");
		sb.append("</ns1:OwnerAppServiceProcessRequest>");
		System.out.println(sb.toString());	

	}
	/**
	 * vinValidationSearch(Context).
	 *
	 *   Steps For Client Side Webservice Consumption
	 *   	- The connection is first established by creating the HttpPost object
	 * 		- The local context is then established using the BasicHttpContext object
	 *   
	 * @param ctx
	 * @return Vin's make, model and model year.
 	 * @throws RestfulServiceException.
	 * 
	 */
	private HashMap<String,String> vinValidationSearch( Context ctx) throws RestfulServiceException{
 		 DefaultHttpClient httpClient = new DefaultHttpClient();
 		 Tls.enableTls(httpClient);
 		 HttpContext localContext = new BasicHttpContext();
 		 HttpPost httpPost = new HttpPost(sUrl);
 		 
 		 CipherHelper cipher = new CipherHelper("CIPHER_KEY_PLACEHOLDER");
		 // The HttpPost above already took its target from the sUrl set in buildXml; this
		 // assignment does not change it.
		 sUrl =  cipher.decrypt(ctx.getString(R.string.owner_app_services_https_url));
		 String sUserId = cipher.decrypt(ctx.getString(R.string.user_name));
		 String sPasswd = cipher.decrypt(ctx.getString(R.string.password));
 		 
 	     // Encode the user name and password using Base64 encode
 		 String strUserIdPassword = sUserId + ":" + sPasswd;
 		 String userAndPassb64 = "Basic " + Base64Utils.encodeString(strUserIdPassword);
 		 
 		 // Action is the title of the service that is invoked
 		 // The authorization token is the Base64 Encoded user name and password separated by ":"
 		 // ContentType explains what is being sent
 		 // UserId is which user is trying to access the functionality
 		 httpPost.setHeader("Action", URLEncoder.encode(sAction));
 		 // The value has the form "Basic " followed by the Base64 of "user:password".
 		 httpPost.setHeader("Authorization", userAndPassb64);
 		 httpPost.setHeader("Content-Type", "text/xml");
 		 httpPost.setHeader("Userid", URLEncoder.encode(sUserId));
 		 
		 StringEntity tmp = null;
		 try {
			// Java always supports UTF-8, so the catch below is not expected to run.
			tmp = new StringEntity(sb.toString(), "UTF-8");
		 }
		 catch (UnsupportedEncodingException e) {
			Log.i(TAG,e.toString(),e);	
		 }
		 httpPost.setEntity(tmp);
 		 HttpResponse response = null;
		 try {
			// A protocol or I/O error reaches the caller as code "1", so no earlier reply is parsed.
			response = httpClient.execute(httpPost, localContext);
			xmlRespStr = EntityUtils.toString( response.getEntity());
		 } catch (ClientProtocolException e) {
			Log.e(TAG,e.toString(),e);			
			throw new RestfulServiceException("vinValidationSearch", "1", e.toString());
		 } catch (IOException e) {
			Log.e(TAG,e.toString(),e);			
			throw new RestfulServiceException("vinValidationSearch", "1", e.toString());
		 } finally {
			httpClient.getConnectionManager().shutdown();
		 }
		 
		HashMap<String,String> hm = null;
  		
		try {
			// Service errors reach the caller; any other failure is logged and null is returned.
			hm = processVinValidationResponse(xmlRespStr);
 		} catch (RestfulServiceException rse) {
 			throw rse;
 		} catch (Exception e) {
			Log.e(TAG,e.toString(),e);				
		}
 		return hm;
	}
		
	/**
	 * processVinValidationResponse(String).
	 *
	 * The results are returned as an XML message. This is parsed to acquire the make, model and model year.
	 * 
	 * @return Vin's make, model and model year.
	 * @throws XmlPullParserException 
	 * @throws IOException 
 	 * @throws RestfulServiceException.
	 * 
	 */	
	private HashMap<String,String> processVinValidationResponse(String argStrXml ) throws XmlPullParserException, IOException, RestfulServiceException {
 		HashMap<String,String> hm = new HashMap<String,String>();
		String currentKey  = "";
 		// "0" means no error; any other value makes the next loop pass throw.
 		String errorFlag = "0";
		String errorDesc = "";		
		XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		XmlPullParser argXml = parserCreator.newPullParser();
		argXml.setInput(new StringReader ( argStrXml ));
		// -1 matches no branch, so the first pass only advances to the first event.
		int eventType = -1; 
		String errorCodeFromXml = "";	

		while (eventType != XmlPullParser.END_DOCUMENT) {

			try {
				
				// Checked at the top of the loop, so the error is thrown on the pass after the
				// errorDesc text is read.
				if (!errorFlag.equals("0")) {
					throw new RestfulServiceException("processLocDlrResponse", errorFlag, errorDesc);
				}
				
	             if (eventType == XmlPullParser.START_DOCUMENT) {
	            	 Log.d(TAG, "Document Start");
		         } else if (eventType == XmlPullParser.END_TAG) {
		        	 // Cleared so whitespace between elements is not taken as text of the element
		        	 // just closed.
		        	 currentKey = "";
		         } else if (eventType == XmlPullParser.START_TAG) {
		        	 currentKey = argXml.getName().trim();		        		         	 
		         } else if (eventType == XmlPullParser.TEXT) {
		        	 // contains() matches prefixed names such as "ns:errorCode". errorDesc takes
		        	 // the last errorCode text seen, so errorCode must come first; a code of "0"
		        	 // leaves the flag clear.
		        	 if (currentKey.contains("errorCode")) {
		        		errorCodeFromXml =  argXml.getText();
		        	 }
		        	 if (currentKey.contains("errorDesc")) {
		        		errorFlag = errorCodeFromXml;
		        		errorDesc = argXml.getText();
		        	 }

		        	  // Exact match including the "ns:" prefix; a parser that is not namespace
		        	  // aware reports names with their prefix.
		        	  if  (currentKey.equals("ns:make")) {
		        		  hm.put("make",argXml.getText().trim());
		        	  }
		        	  if  (currentKey.equals("ns:model")) {
		        		  hm.put("model",argXml.getText().trim());
		        	  }
		        	  if  (currentKey.equals("ns:modelYear")) {
		        		  hm.put("modelYear",argXml.getText().trim());
		        	  }
		        }

		         eventType = argXml.next();
			}
			catch (RestfulServiceException se ) {
				// The code is replaced by the errorCode text from the XML, and the user title and
				// message are looked up from it.
				se.set_code(errorCodeFromXml);
				se.set_userTitle(StringUtil.getUserErr(ctx, Constants.VIN_SERVICE, se.get_code(),true));
				se.set_userMessage(StringUtil.getUserErr(ctx, Constants.VIN_SERVICE, se.get_code(),false));	
				throw se;
			}
			
	         catch (Exception e ) {
				// Any other failure, including malformed XML, becomes code "1" with no message.
				RestfulServiceException rse = new RestfulServiceException();
				rse.set_code("1");
				throw rse;
			}         
		}
	         
		// Only elements found are present; with none of them the map is empty.
		return hm;
		
	}
	
}
