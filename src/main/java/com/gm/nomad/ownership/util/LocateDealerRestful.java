/*
 * Builds a dealer-search request in XML from a parameter map and app resources, posts it over
 * HTTPS with Basic authentication, and parses the XML reply into DealerVO objects. The three
 * public search methods share one flow: buildXml writes the common context and opens
 * dealerRequest, the method adds its own search element, buildXmlPart2 adds proximity, make code
 * and count, buildXmlPart3 closes the document, and locDlrSearch sends the buffer and passes the
 * reply to processLocDlrResponse. The buffer, URL and action are instance fields, so locDlrSearch
 * depends on buildXml having run on the same instance, and searches on one instance must run one
 * after another. Parsing marks the dealer whose id matches the preferred dealer kept in shared
 * preferences. A separate GET path reads dealers for a postal code from a JSON reply.
 */
package com.gm.nomad.ownership.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.gm.gomobile.encryption.SimpleCipher;
import com.gm.gomobile.security.tls.Tls;
import com.gm.nomad.ownership.R;
import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.exception.RestfulServiceException;
import com.gm.nomad.ownership.vo.DealerVO;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
* This LocateDealerRestful class will be used to call Locate Dealer serives .
 */


public class LocateDealerRestful{
	
	/** The Constant TAG. */
	private static final String TAG = LocateDealerRestful.class.getSimpleName();
	
	/**
	 * Used only as the log tag in readPrefDealer; METHOD_NAME below is static, so every instance
	 * shares and overwrites it.
	 */
	private static final String CLASS_NAME = "LocateDealerRestful";
	private static String METHOD_NAME = "";
	
	/**
	 * Request body. buildXml replaces it with a fresh buffer, so each search starts empty, and
	 * locDlrSearch sends whatever it holds.
	 */
	private StringBuffer sb = new StringBuffer();
	/**
	 * Set by buildXml from a decrypted resource and posted to by locDlrSearch;
	 * getDealerFromGLTOService overwrites it with its own address.
	 */
	private String sUrl = "";
	/**
	 * Written into the action element and also sent, URL-encoded, as the Action header.
	 */
	private String sAction = "";		
	private String sSearchType = "";
	private String sDevice = "";
	private String sLanguage = "";
	/**
	 * Keys read: searchType, proximity, makeCode, maxCount, latitude, longitude, zip and name; an
	 * absent key gives null.
	 */
	private HashMap<String, String> hmParams; 
	private Context ctx = null;
	private String xmlRespStr = "";
	/**
	 * Filled at the start of each parse; if the preferred dealer cannot be read, it keeps its
	 * earlier value, which is empty for a new instance.
	 */
	private String defaultDealerId = "";
	/**
	 * Holds the result of the last search and is what the three locDlrBy methods return.
	 */
	private ArrayList<DealerVO>al = null;
	private SharedPreferences sharedPrefSelCountry = null;
	
	
	/**
	 * Only stores the context and map; nothing is built or sent until a search method runs.
	 */
	public LocateDealerRestful(Context argCtx, HashMap<String, String> argHm){
		hmParams = argHm;
		ctx = argCtx;
	}	
	
	
	/**
	 * Builds the common part xml.
	 */
	private void buildXml() {
		
		// Resource strings for the URL and credentials are stored encrypted and decrypted here on
		// every build.
		CipherHelper cipher = new CipherHelper("CIPHER_KEY_PLACEHOLDER");
		
		// Readign the URL Information :
		sUrl = cipher.decrypt(ctx.getString(R.string.mobile_app_services_https_url));
		sAction = ctx.getString(R.string.locate_dlr);
		sSearchType = hmParams.get("searchType");
		sDevice = ctx.getString(R.string.locate_dlr_deviceType);
		sLanguage = Constants.LANGUAGE;
		
		// A new buffer drops any request left from an earlier search on this instance.
		sb = new StringBuffer();
		sb.append("<MobileAppServiceProcessRequest xmlns=\"http://xmlns.oracle.com/MobileAppService\">");
		sb.append("<Context>");
		sb.append("<action>");
		sb.append(sAction);
		sb.append("</action>");
		sb.append("<searchType>");
		// StringBuffer.append of a null String writes the text "null", so a missing searchType
		// gives searchType content of "null".
		sb.append(xmlText(sSearchType));
		sb.append("</searchType>");
		sb.append("<deviceType>");
		sb.append(sDevice);
		sb.append("</deviceType>");
		sb.append("<country>");
		// Country comes from the Country_Selected preferences, defaulting to the Australia
		// resource string; the match ignores case, and any other stored value, known or not, sends
		// NZ.
		sharedPrefSelCountry=ctx.getSharedPreferences("Country_Selected", Context.MODE_PRIVATE);
		String selectedCountry=sharedPrefSelCountry.getString("Sel_Country",ctx.getResources().getString(R.string.hol_country_australia));
		if(selectedCountry.equalsIgnoreCase(ctx.getResources().getString(R.string.hol_country_australia))){
			sb.append("AU");	
		}else{
			sb.append("NZ");
		}
		
		sb.append("</country>");
		sb.append("<language>");
		sb.append(sLanguage);
		sb.append("</language>");
		sb.append("</Context>");
		// dealerRequest is left open here; buildXmlPart3 closes it, so each search method appends
		// its own element between the two calls.
		sb.append("<dealerRequest>");

	}
	
	
	/**
	 * Builds the xml part2.
	 */
	private void buildXmlPart2(){

		// The unit is fixed at MILES whatever the caller passes as proximity.
		sb.append("<proximity unitOfMeasure=\"MILES\">");
		sb.append(xmlText(hmParams.get("proximity")));
		sb.append("</proximity>");
		
		// The tab and spaces before the tag are sent as text inside dealerRequest.
		sb.append("\t        <makeCode>");
		sb.append(xmlText(hmParams.get("makeCode")));
		sb.append("</makeCode>");
		
		sb.append("\t        <maxCount>");
		sb.append(xmlText(hmParams.get("maxCount")));
		sb.append("</maxCount>");
		
	}
	
	
	/**
	 * Escapes a value for use as XML element text.
	 */
	private static String xmlText(String value) {
		// htmlEncode replaces characters such as &, <, > and quotes with entities, so "A&B"
		// becomes "A&amp;B"; null stays null and is appended as "null".
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	
	/**
	 * Builds the xml part3.
	 */
	private void buildXmlPart3(){

		sb.append("</dealerRequest>");
		sb.append("</MobileAppServiceProcessRequest>");

	}


	/**
	 * Loc dlr by location.
	 * This REST call accepts Lat/Long as the input for the search criteria
	 * 
	 * @return the array list
	 * @throws RestfulServiceException the restful service exception
	 */
	public ArrayList<DealerVO> locDlrByLocation() throws RestfulServiceException {

		try {

			// Order matters: the common header must come first and buildXmlPart3 last, or the XML
			// is not well formed.
			buildXml();
			sb.append("<vendorSearchByLocation>");
			sb.append("<latitude>");
			sb.append(xmlText(hmParams.get("latitude")));
			sb.append("</latitude>");
			sb.append("<longitude>");
			sb.append(xmlText(hmParams.get("longitude")));
			sb.append("</longitude>");		
			buildXmlPart2();
			sb.append("</vendorSearchByLocation>");
			buildXmlPart3();

			al = locDlrSearch();

		}
		catch (RestfulServiceException rse){
			// Only RestfulServiceException is caught and rethrown as is; runtime exceptions pass
			// through unchanged.
			throw rse;
		}
		return al;
	}
	
	
	
	/**
	 * Loc dlr by zip.
	 * This REST call accepts Zip Code as the input for the search criteria
	 * 
	 * @return the array list
	 * @throws RestfulServiceException the restful service exception
	 */
	public ArrayList<DealerVO> locDlrByZip()throws RestfulServiceException {

		try {

			buildXml();
			sb.append("<vendorSearchByZIP>");
			sb.append("<postalCode>");
			String sZip = hmParams.get("zip");
			// Upper-cases with Constants.LOCALE and strips spaces, so "ab1 2cd" becomes "AB12CD";
			// a missing zip key throws NullPointerException here, before any request.
			sZip = sZip.toUpperCase(Constants.LOCALE).replace(" ", "");
			sb.append(xmlText(sZip));
			sb.append("</postalCode>");
			buildXmlPart2();
			sb.append("</vendorSearchByZIP>");
			buildXmlPart3();

			al = locDlrSearch();
		}
		catch (RestfulServiceException rse){
			throw rse;
		}
		return al;


	}
	
	
	/**
	 * Loc dlr by name.
	 * This REST call accepts a string of alphabet as the input for the search criteria 
	 * 
	 * @return the array list
	 * @throws RestfulServiceException the restful service exception
	 */
	
	
	public ArrayList<DealerVO> locDlrByName() throws RestfulServiceException {
		try {

			buildXml();
			sb.append("<vendorSearchByName>");
			sb.append("<vendorName>");
			// escape the user-entered name so it cannot break the request XML
			String sName = hmParams.get("name");
			// Same escaping as xmlText, so a name such as "Smith & Sons" stays valid element text.
			sb.append(sName == null ? null : TextUtils.htmlEncode(sName));
			sb.append("</vendorName>");
			buildXmlPart2();
			sb.append("</vendorSearchByName>");
			buildXmlPart3();

			al = locDlrSearch();
		}
		catch (RestfulServiceException rse){
			throw rse;
		}
		return al;
		}
	/**
	 * Loc dlr search.
	 * This REST call is used by above services (Location/zip/name) 
	 * to make the actual connection to the service.
	 * 
	 * @return the array list
	 * @throws RestfulServiceException the restful service exception
	 */
	
	public ArrayList<DealerVO> locDlrSearch() throws RestfulServiceException {

		// Passed as true, so the parser looks for tag names with the "ns:" prefix rather than
		// "ns1:".
		boolean nsKey = true;

		// A new client is made for every search, and no connection or socket timeout is set on it.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		Tls.enableTls(httpClient);
		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(sUrl);

		CipherHelper cipher = new CipherHelper("CIPHER_KEY_PLACEHOLDER");
		String sUserId = cipher.decrypt(ctx.getString(R.string.hol_user_name));
		String sPasswd = cipher.decrypt(ctx.getString(R.string.hol_password));
		
		// Basic authentication: the decrypted user and password are joined with a colon and
		// Base64-encoded behind "Basic ".
		String strUserIdPassword = sUserId + ":" + sPasswd;

		String userAndPassb64 = "Basic " + Base64Utils.encodeString(strUserIdPassword);

		// Single-argument URLEncoder.encode uses the platform default charset to encode these
		// header values.
		httpPost.setHeader("Action", URLEncoder.encode(sAction));
		httpPost.setHeader("Authorization", userAndPassb64);
		httpPost.setHeader("Content-Type", "text/xml");
		httpPost.setHeader("Userid", URLEncoder.encode(sUserId));

		StringEntity tmp = null;
		try {
			// If UTF-8 is not supported, tmp stays null and the POST is sent with no entity.
			tmp = new StringEntity(sb.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.toString(), e);
		}

		httpPost.setEntity(tmp);

		// Network failures are only logged, so the parser then receives an empty response, not the
		// one of an earlier search.
		xmlRespStr = "";
		try {
			xmlRespStr = EntityUtils.toString(httpClient.execute(httpPost, localContext).getEntity());
			// Prints the whole raw response to standard output as well as storing it.
			System.out.println("xmlRespStr : "+ xmlRespStr);
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.toString(), e);

		} catch (IOException e) {
			Log.e(TAG, e.toString(), e);
		}

		try {
			// An empty or broken response fails inside the parse loop and arrives here as a
			// RestfulServiceException with code 1; other exceptions from parser setup are also
			// mapped to code 1 with the text Unhandled.
			return processLocDlrResponse(xmlRespStr, nsKey);
			}
		catch (RestfulServiceException e){
			throw e;
		}
		catch (Exception e){
			throw new RestfulServiceException("locDlrSearch","1","Unhandled");
		}
	}
	
	/**
	 * Process loc dlr response.
	 * This method is called by  locDlrSearch() method, 
	 * parses the XML and returns List of Dealer objects 
	 * @param argStrXml the arg str xml 
	 * @param nsKey boolean for namespace
	 * @return the array list of Dealer objects
	 * @throws XmlPullParserException the xml pull parser exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws RestfulServiceException the restful service exception
	 */
	public ArrayList<DealerVO> processLocDlrResponse(String argStrXml, boolean nsKey) throws XmlPullParserException, IOException, RestfulServiceException {

		// Local list that shadows the field; each call starts with an empty result.
		ArrayList<DealerVO> al = new ArrayList<DealerVO>();
		String currentKey = "";
		String strName = "";
		// "0" means no error. When errorDesc text is read, errorFlag takes the errorCode read
		// before it, and the check at the top of the next iteration throws.
		String errorFlag = "0";
		String errorDesc = "";
		String nsPrefix = "ns1";

		if (nsKey)
			nsPrefix = "ns";

		XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		XmlPullParser argXml = parserCreator.newPullParser();

		argXml.setInput(new StringReader(argStrXml));

		DealerVO vo = null;

		// -1 is none of the parser event types, so the first pass only falls through to next(),
		// which reads the first real event.
		int eventType = -1;
		
		String errorCodeFromXml="";

		try {
			// readPrefDealer returns null when nothing is stored; getDealerId then throws, which
			// is logged and leaves defaultDealerId unchanged.
			defaultDealerId = readPrefDealer().getDealerId();
		}
		catch(Exception e){
			Log.e(TAG, e.toString(), e);

		}

		while (eventType != XmlPullParser.END_DOCUMENT) {


			try {

				// Trace: errorCode E10 followed by errorDesc Bad sets errorFlag to E10 and
				// errorDesc to Bad, so the next pass throws with them. If errorDesc comes before
				// any errorCode, errorFlag becomes empty, which still differs from "0" and throws.
				if (!errorFlag.equals("0"))	
					throw new RestfulServiceException("processLocDlrResponse",errorFlag,errorDesc );

				

				if  (eventType != XmlPullParser.START_DOCUMENT) {

					if (eventType == XmlPullParser.END_TAG) {

						// A closing dealer tag appends the current object; clearing the keys stops
						// later text from being written into it.
						if (argXml.getName().equals(nsPrefix + ":dealer")) {				

							al.add(vo);
							currentKey = null;
							strName = null;
						}

					} else if (eventType == XmlPullParser.START_TAG) {

						// Both keys keep the prefixed name, and later end tags other than dealer
						// do not clear them, so whitespace after an end tag is still matched to
						// the last opened element; the trimmed-length checks below keep that
						// whitespace from overwriting values.
						currentKey = argXml.getName().trim();
						strName = argXml.getName().trim();

						if (currentKey.equals(nsPrefix + ":dealer") ) {
							vo = new DealerVO();
						}

					} else if (eventType == XmlPullParser.TEXT) {

						if (currentKey != null) {
							// contains matches the name with any prefix, so ns:errorCode and
							// ns1:errorCode are both picked up.
							if (currentKey.contains("errorCode")) 	errorCodeFromXml = argXml.getText();
							if (currentKey.contains("errorDesc")) 	
								{errorFlag = errorCodeFromXml;
								errorDesc = argXml.getText();}
						}
						// vo is null until the first dealer element opens, so text from the header
						// part of the reply is ignored.
						if (strName != null && vo != null) {

							if (strName.equals(nsPrefix + ":distance")) {
								if (eventType == XmlPullParser.TEXT && argXml.getText().trim().length() > 0)
									vo.setDistance(argXml.getText());
							}
							else if (strName.equals(nsPrefix + ":dealerID")) {
								if (eventType == XmlPullParser.TEXT && argXml.getText().trim().length() > 0){
									
									vo.setDealerId(argXml.getText());
									// Marks the dealer whose id equals the stored preferred dealer
									// id; with an empty stored id, a dealer is marked only if its
									// id text is empty, which the length check rules out.
									if(defaultDealerId.equals(vo.getDealerId())){
										vo.setDefaultDealer(true);
									
									}
									
									
								}
							}

							else if (strName.equals(nsPrefix + ":distanceUnitOfMeasure")) {
								if (eventType == XmlPullParser.TEXT && argXml.getText().trim().length() > 0)
									vo.setDistanceUnitOfMeasure(argXml.getText());
							} 

							else if (strName.equals(nsPrefix + ":contact")) {
								// Contact text is matched but nothing is stored from it.
								if ((eventType == XmlPullParser.TEXT) && argXml.getText().trim().length() > 0) {
									
								}
							}

							else if (strName.equals(nsPrefix + ":dealerName")) {

								if (eventType == XmlPullParser.TEXT && argXml.getText().trim().length() > 0)
									vo.setDealerName(argXml.getText());
							}

							else if (strName.equals(nsPrefix + ":addressline1")) {

								if (eventType == XmlPullParser.TEXT && argXml.getText().trim().length() > 0)
									vo.setAddressLine1(argXml.getText());
							}



							else if (strName.equals(nsPrefix + ":addressline2")) {

								if (eventType == XmlPullParser.TEXT && argXml.getText().trim().length() > 0)
									vo.setAddressLine2(argXml.getText());
							}

							else if (strName.equals(nsPrefix + ":city")) {

								if (eventType == XmlPullParser.TEXT && argXml.getText().trim().length() > 0)
									vo.setCity(argXml.getText());
							}

							else if (strName.equals(nsPrefix + ":cityRegion")) {
								if (eventType == XmlPullParser.TEXT && argXml.getText().trim().length() > 0)
									vo.setCityRegion(argXml.getText());
							}

							else if (strName.equals(nsPrefix + ":postalCode")) {

								if (eventType == XmlPullParser.TEXT && argXml.getText().trim().length() > 0)
									vo.setPostalCode(argXml.getText());
							}

							else if (strName.equals(nsPrefix + ":regionCode")) {

								if (eventType == XmlPullParser.TEXT && argXml.getText().trim().length() > 0)
									vo.setRegionCode(argXml.getText());
							}

							else if (strName.equals(nsPrefix + ":country")) {

								if (eventType == XmlPullParser.TEXT && argXml.getText().trim().length() > 0)
									vo.setCountry(argXml.getText());
							}

							else if (strName.equals(nsPrefix + ":latitude")) {
								if (eventType == XmlPullParser.TEXT && argXml.getText().trim().length() > 0)
									vo.setLatitude(argXml.getText());
							}

							else if (strName.equals(nsPrefix + ":longitude")) {
								if (eventType == XmlPullParser.TEXT && argXml.getText().trim().length() > 0)
									vo.setLongitude(argXml.getText());
							}

							else if (strName.equals(nsPrefix + ":phoneNumber")) {
								if (eventType == XmlPullParser.TEXT && argXml.getText().trim().length() > 0)
									vo.setPhoneNumber(argXml.getText());
							}

							else if (strName.equals(nsPrefix + ":faxNumber")) {
								if (eventType == XmlPullParser.TEXT && argXml.getText().trim().length() > 0)
									vo.setFaxNumber(argXml.getText());
							}
							
						}
					}
				}

			// Inside the try, so a parse error on the next event is turned into code 1 by the
			// generic catch below.
			eventType = argXml.next();
				
			}
			catch (RestfulServiceException e){
				// The code is overwritten with the errorCode text, and the user-facing title
				// (true) and message (false) are looked up for that code under LOC_DEALER_SERVICE.
				e.set_code(errorCodeFromXml);
				e.set_userTitle(StringUtil.getUserErr(ctx,Constants.LOC_DEALER_SERVICE,e.get_code(),true));
				e.set_userMessage(StringUtil.getUserErr(ctx,Constants.LOC_DEALER_SERVICE,e.get_code(),false));
				throw e;
			}
			
			catch (Exception e){
				// Malformed XML or any other failure becomes a RestfulServiceException with code 1
				// and no user title or message.
				RestfulServiceException rse = new RestfulServiceException();
				rse.set_code("1");
				throw rse;
			}
			
		}


		// Dealers are returned in document order; a reply with no dealer elements and no error
		// gives an empty list.
		return al;
	}
	
	
	private DealerVO readPrefDealer(){

	    METHOD_NAME = "readPrefDealer";
		String app_pref_dealer = "";

		// The preferences file name itself comes from a resource string.
		String app_pref_name = ctx.getString(R.string.profile_dealer_name);
		SharedPreferences myPrefs = ctx.getSharedPreferences(app_pref_name, Context.MODE_PRIVATE);

		// The returned first name is not used.
		myPrefs.getString("firstName", "");
		// The stored value is an encrypted JSON string; when it is absent the method returns null.
		app_pref_dealer 		= myPrefs.getString("defaultDealer", null);
		DealerVO returnVO = null;

		if(app_pref_dealer != null){
			try {
				// Decrypts with the shared AES cipher, then maps the JSON to a DealerVO; a
				// decryption failure is logged and null is returned.
				returnVO = transformJsonObj(EncryptionSingleton.getInstance(ctx).aesCiph.decrypt(app_pref_dealer));
			} catch (SimpleCipher.EncryptionException e) {
				Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
			}
		}
		
		return returnVO;
	}
	
	private DealerVO transformJsonObj(String argStr)  {
		
		DealerVO dealerVO = new DealerVO();
		
		try {
			
			// getString throws on any missing key, which ends the mapping: fields set before it
			// stay set and the partly filled object is still returned; invalid JSON returns an
			// empty DealerVO.
			JSONObject jsonObj = new JSONObject(argStr);
							
			dealerVO.setDistance(jsonObj.getString("distance"));
			dealerVO.setDistanceUnitOfMeasure(jsonObj.getString("distanceUnitOfMeasure"));
			dealerVO.setDealerName(jsonObj.getString("dealerName"));
			dealerVO.setDealerId(jsonObj.getString("dealerId"));
			dealerVO.setAddressLine1(jsonObj.getString("addressLine1"));
			dealerVO.setCity(jsonObj.getString("city"));
			dealerVO.setPostalCode(jsonObj.getString("postalCode"));
			dealerVO.setRegionCode(jsonObj.getString("regionCode"));
			dealerVO.setCountry(jsonObj.getString("country"));
			dealerVO.setLatitude(jsonObj.getString("latitude"));
			dealerVO.setLongitude(jsonObj.getString("longitude"));
			dealerVO.setPhoneNumber(jsonObj.getString("phoneNumber"));
			dealerVO.setFaxNumber(jsonObj.getString("faxNumber"));
			// Only the string "1" marks the dealer as default; any other value clears the flag.
			if(jsonObj.getString("defaultDealer").equals("1")){
				dealerVO.setDefaultDealer(true);
			}
			else{
				dealerVO.setDefaultDealer(false);
			}

		} 
		catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}

		return dealerVO;

	}
	
	/**
	 * Loc apr first dealer by postal code.
	 * Looks up dealers for the postal code and parses the JSON response.
	 * 
	 * @return the array list
	 */
	public ArrayList<DealerVO> locAprFirstDealerByPostalCode()  {
		 
		 // Unlike locDlrSearch, this client is not passed to Tls.enableTls and sends no
		 // Authorization header.
		 HttpClient client = new DefaultHttpClient();	
		 // A missing zip key makes URLEncoder.encode throw NullPointerException before the try
		 // block.
		 String postalCode = hmParams.get("zip");
		 // The postal code is URL-encoded and appended to the end of the resource URL.
		 String url = ctx.getResources().getString(R.string.locate_dealer_https_url_4_APR_first) + URLEncoder.encode(postalCode) ;
		 
		 ArrayList<DealerVO>alDealerVO = new ArrayList<DealerVO>();
		 		 
		 try
		 {
			 
			 HttpGet request = new HttpGet(url);
			 			 
			 HttpResponse httpResponse = client.execute(request);
			 HttpEntity entity = httpResponse.getEntity();			 
			 
			 String jsonRespStr = EntityUtils.toString(entity);
				 
			 JSONObject jsonMainObject;
			try {
				// A body that is not a JSON object is logged and yields an empty list.
				jsonMainObject = new JSONObject(jsonRespStr);					
			} catch (JSONException e) {
				Log.e(TAG, e.toString(), e);
				return alDealerVO;
			}
			 					 
			 try {
				 // Expects a top-level "dealers" array; if it is missing, the catch below returns
				 // an empty list.
				 JSONArray dealersArray = jsonMainObject.getJSONArray("dealers");				 
				 
				 for (int i=0; i<dealersArray.length();i++)		 
				 {
				 	DealerVO vo = new DealerVO();
				 JSONObject dealerChildObject = dealersArray.getJSONObject(i);
				 				 
				 if (dealerChildObject != null)
				 {
					 // getString throws JSONException for an absent key, which leaves the loop, so
					 // the list holds only the dealers added before that entry; empty strings are
					 // skipped.
					 if (dealerChildObject.getString("baccode") != null && !dealerChildObject.getString("baccode").equalsIgnoreCase(""))
						 vo.setDealerId(dealerChildObject.getString("baccode"));
					 
					 if(dealerChildObject.getString("companyName") != null && !dealerChildObject.getString("companyName").equalsIgnoreCase(""))
						 vo.setDealerName(dealerChildObject.getString("companyName"));
					 				 
					 if (dealerChildObject.getString("phone") != null && !dealerChildObject.getString("phone").equalsIgnoreCase(""))
						 vo.setPhoneNumber(dealerChildObject.getString("phone"));
					 
					 if (dealerChildObject.getString("fax") != null && !dealerChildObject.getString("fax").equalsIgnoreCase(""))
						 vo.setFaxNumber(dealerChildObject.getString("fax"));
					 
					 // An empty dealerAddress object is skipped, leaving the address fields unset
					 // for that dealer.
					 if (dealerChildObject.getJSONObject("dealerAddress") != null && dealerChildObject.getJSONObject("dealerAddress").length()>0)
					 {						 
						 JSONObject dealerChildObjectAddress = dealerChildObject.getJSONObject("dealerAddress");
						 
						 if (dealerChildObjectAddress != null)
						 {
							 if (dealerChildObjectAddress.getString("streetAddress") != null && !dealerChildObjectAddress.getString("streetAddress").equalsIgnoreCase(""))
								 vo.setAddressLine1(dealerChildObjectAddress.getString("streetAddress"));
							 
							 if (dealerChildObjectAddress.getString("suburb") != null && !dealerChildObjectAddress.getString("suburb").equalsIgnoreCase(""))
								 vo.setCity(dealerChildObjectAddress.getString("suburb"));
							 
							 if (dealerChildObjectAddress.getString("postcode") != null && !dealerChildObjectAddress.getString("postcode").equalsIgnoreCase(""))
								 vo.setPostalCode(dealerChildObjectAddress.getString("postcode"));
							 
							 if (dealerChildObjectAddress.getString("state") != null && !dealerChildObjectAddress.getString("state").equalsIgnoreCase(""))
								 vo.setRegionCode(dealerChildObjectAddress.getString("state"));
							 
							 if (dealerChildObjectAddress.getString("latitude") != null && !dealerChildObjectAddress.getString("latitude").equalsIgnoreCase(""))
								 vo.setLatitude(dealerChildObjectAddress.getString("latitude"));
							
							 if (dealerChildObjectAddress.getString("longitude") != null && !dealerChildObjectAddress.getString("longitude").equalsIgnoreCase(""))
								 vo.setLongitude(dealerChildObjectAddress.getString("longitude"));
						 }
						 
					 }
					
				 }		

				 // Each entry is added even when only some of its fields were present.
				 alDealerVO.add(vo);
				 
				 }
			 } catch (JSONException e) {
				 Log.e(TAG, e.toString(), e);
				 return alDealerVO;
			 }			
				 				 
		 } catch (ClientProtocolException e) {
			 // Network errors are logged and the list is returned as far as it was built, which is
			 // empty when the request itself fails.
			 Log.e(TAG, e.toString(), e);
		 } catch (IOException e) {
			 Log.e(TAG, e.toString(), e);
		 }
		 
		 return alDealerVO;		 
	}
	
	/**
	 * Gets the postal code xml.
	 * This XML will be used by remaining methods in this class
	 * @return the postal code xml
	 */
	private String getPostalCodeXML(String postalCode,  String proximity) {
		// Produces a fixed US, English, postal-code proximity request asking for 20 dealers, with
		// the proximity in miles.
		String strPostCode = "<postalCode>" + postalCode + "</postalCode>";
		String strProximity = "<proximity unitOfMeasure=\"MILES\">" +proximity + "</proximity>";
		return "<dealerLocateRequest desiredCount = \"20\"><context country=\"US\" language=\"en\"sourceId=\"PhnVly\"></context><searchType><postalCodeProximitySearch>"
				+ strPostCode + strProximity + "<country>US</country></postalCodeProximitySearch></searchType><filter></filter></dealerLocateRequest>";
	}
	
	
    /**
     * Overwrites sUrl, so a later locDlrSearch on this instance posts there unless buildXml runs
     * again first; the method returns nothing and only logs the response.
     */
    public void getDealerFromGLTOService() throws ClientProtocolException, IOException{ 
    	
    	sUrl="https://services.example/gltoservices";
        DefaultHttpClient httpClient = new DefaultHttpClient();
        Tls.enableTls(httpClient);
		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(sUrl);
		
		// Connection setup is limited to 10 seconds and waiting for data to 15 seconds.
		HttpParams httpParameters = httpClient.getParams();

		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 15000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        // The request travels in headers; the XML goes in XML_INPUT and the POST has no body.
        httpPost.setHeader("EJB_USER_ID", "notused");
        httpPost.setHeader("EJB_PASSWORD", "getsomewhereelse");
        httpPost.setHeader("FUNCTION","com.gm.api.ejb.dealerLocate.V01.DealerLocate");
        // The postal code and proximity are fixed values here, not taken from hmParams.
        httpPost.setHeader("XML_INPUT", getPostalCodeXML("9999", "50"));
        
        ResponseHandler<String> rh = new ResponseHandler<String>() {
            
        	@Override
        	public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                HttpEntity entity = response.getEntity();

                StringBuffer out = new StringBuffer();
                byte[] b = EntityUtils.toByteArray(entity);


                // The bytes are decoded with the platform default charset.
                out.append(new String(b, 0, b.length));
                return out.toString();
            }
        };

        // Sends the POST once through the handler, whose string is not kept, then again with
        // localContext; only the second response is read and logged.
        httpClient.execute(httpPost, rh);
        String xmlRes = EntityUtils.toString( httpClient.execute(httpPost, localContext).getEntity() ); 
        Log.d("Response XMl", xmlRes);
    }
	    	
}
