/*
 * Sends service-appointment XML to a web service and turns the XML reply into a small map, and
 * separately fetches a dealer list for a postal code as JSON. scheduleService picks the endpoint
 * by country and decrypts the URL and credentials from string resources with CipherHelper. It then
 * posts the body with Basic authorization, stores the raw reply in xmlRespStr and hands it to
 * processSchedServResponse. The parser walks pull-parser events, remembers the current element
 * name, collects code and status, and turns error elements into a RestfulServiceException carrying
 * user-facing text from StringUtil. executeRequest also writes xmlRespStr, and getDealers maps the
 * "dealers" array onto DealerVO objects.
 */
package com.gm.nomad.ownership.util;

import android.content.Context;
import android.util.Log;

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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SchedServRestful{
	
	private static final String TAG = SchedServRestful.class.getSimpleName();
	
	
	/**
	 * Action name sent in the Action header; reassigned on every scheduleService call.
	 */
	private String sAction = "";
	private Context ctx = null;

	/**
	 * Raw body of the most recent reply, overwritten by both scheduleService and executeRequest.
	 */
	private String xmlRespStr = "";
	
    public SchedServRestful(Context argCtx)
    {
    	// The context supplies every URL, credential and error text, so scheduleService and
    	// getDealers need it to be non-null.
    	ctx = argCtx;
    }
    
	/**
	 * Sends a service appointment request.
	 * 
	 * @param sb request body
	 * @param argCountry country code; "CA" selects the Canadian endpoint
	 * @return HashMap<String, String>
	 */
	public HashMap<String, String> scheduleService(StringBuffer sb, String argCountry) throws RestfulServiceException{
		
		
		// Each call builds its own client and context, so nothing from an earlier call's
		// connection is reused.
		HttpPost httpPost;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Only this client goes through Tls.enableTls; the clients in executeRequest and
		// getDealers are used as created.
		Tls.enableTls(httpClient);
		HttpContext localContext = new BasicHttpContext();
		// The endpoint URLs, user name and password are all stored encrypted in resources and
		// decrypted here before use.
		CipherHelper cipher = new CipherHelper("REPLACE_WITH_CIPHER_KEY");
		
		
		// A null argCountry throws here; any value other than "CA" in any letter case, for example
		// "ZA", uses the owner-app URL.
		if ( argCountry.equalsIgnoreCase("CA") )
		{
			String url = cipher.decrypt(ctx.getString(R.string.mobile_app_services_canada_https_url));
			httpPost = new HttpPost(url);
		}
		else
		{
			String url = cipher.decrypt(ctx.getString(R.string.owner_app_services_https_url));
			httpPost = new HttpPost(url);
		}




		String sUserId = cipher.decrypt(ctx.getString(R.string.user_name));;
		String sPasswd = cipher.decrypt(ctx.getString(R.string.password));;
		String strUserIdPassword = sUserId + ":" + sPasswd;
		// The user and password are joined by a colon, encoded by Base64Utils and prefixed with
		// "Basic " to form the Authorization value.
		String userAndPassb64 = "Basic " + Base64Utils.encodeString(strUserIdPassword);
		
		sAction = "ServiceAppointment";
		// Header values are URL-encoded; "ServiceAppointment" has no special characters, so it is
		// sent unchanged.
		httpPost.setHeader("Action",URLEncoder.encode(sAction));
		httpPost.setHeader("Authorization",userAndPassb64);
		httpPost.setHeader("Content-Type","text/xml");
		httpPost.setHeader("Userid",URLEncoder.encode(sUserId));
		// UTF-8 is required on every Java platform, so the catch is not expected to run; if it
		// did, tmp would stay null and the POST would carry no body.
		StringEntity tmp = null;	
		try {
			tmp = new StringEntity(sb.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.toString(), e);
		}
		httpPost.setEntity(tmp);

		HttpResponse httpResponse = null;
		try{
				// The body is read whatever the HTTP status; only protocol or I/O failures become
				// a RestfulServiceException with code "1".
				httpResponse = httpClient.execute(httpPost, localContext);
				HttpEntity he = httpResponse.getEntity();
				xmlRespStr = EntityUtils.toString(he);
			}
			catch(ClientProtocolException cpe){
				Log.e(TAG, cpe.toString(), cpe);
				throw new RestfulServiceException("scheduleService", "1", cpe.toString());
			}
			catch(IOException ioe){
				Log.e(TAG, ioe.toString(), ioe);
				throw new RestfulServiceException("scheduleService", "1", ioe.toString());
			}         


			// Process the response
			HashMap<String, String> hm = null;
			// Error replies from the parser are rethrown unchanged, while other failures, such as
			// a parser factory error, are only logged and leave hm null for the caller.
			try {
				hm = processSchedServResponse(xmlRespStr);
			} catch (RestfulServiceException rse) {
				throw rse;
			} catch (Exception ex) {
				Log.e(TAG, ex.toString(), ex);
			} 
		
			return hm;
		}


	/**
	 * This method will parse Service Appointment response.
	 * 
	 * @param argStrXml response XML
	 * @return HashMap<String, String>
	 */
	private  HashMap<String, String> processSchedServResponse(String argStrXml) throws  XmlPullParserException, IOException, RestfulServiceException {
		
		HashMap<String, String> hm = new HashMap<String, String>();
		XmlPullParser xmlPullParser;
		// Name of the most recent start tag, cleared at each end tag so whitespace after a closing
		// tag is not read as that element's value.
		String lastKey ="";
		// "0" means no error; it changes to the error code once an errorDesc text is seen or a
		// com:Code holds "OSBERR".
		String errorFlag="0";
		String errorDesc = "";
		XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		xmlPullParser = parserCreator.newPullParser();
		xmlPullParser.setInput(new StringReader(argStrXml));
		String errorCodeFromXml = "";
	    // -1 matches none of the branches, so the first pass only advances the parser to its first
	    // event.
	    int event = -1;
			
		while(event != XmlPullParser.END_DOCUMENT){
			try{
				// The check runs at the top of the next pass, so the exception is raised one event
				// after the error text is read. For example, errorCode "E12" followed by errorDesc
				// "Bad" sets errorFlag to "E12", and the next event throws with "E12" and "Bad".
				if(!errorFlag.equals("0"))
				{
					throw new RestfulServiceException("processSchedServResponse", errorFlag, errorDesc);
				}
			
				if(event == XmlPullParser.START_DOCUMENT){}
				else if(event == XmlPullParser.END_TAG)
				{
					lastKey = "";
				}
				else if(event == XmlPullParser.START_TAG)
				{
					lastKey = xmlPullParser.getName().trim();
				}
				else if(event == XmlPullParser.TEXT)
				{
					// contains matches any prefix, such as ns:errorCode. If errorDesc arrives
					// before any errorCode, errorFlag becomes "" and the parser still throws, with
					// an empty code.
					if(lastKey.contains("errorCode"))
					{
						errorCodeFromXml = xmlPullParser.getText();
					}
					if(lastKey.contains("errorDesc"))
					{
						errorFlag  = errorCodeFromXml ;
						errorDesc = xmlPullParser.getText();
					}
					// Two reply vocabularies, ns: and com:, fill the same "code" and "status"
					// keys, so a later element overwrites an earlier one.
					if(lastKey.equals("ns:responseCode")){
						hm.put("code", xmlPullParser.getText().trim()); 
						
						
					}
					if(lastKey.equals("ns:responseStatus")){
						hm.put("status", xmlPullParser.getText().trim());	
					}

                    if(lastKey.equals("com:Code")){
                        hm.put("code", xmlPullParser.getText().trim());
                        // The code is stored in hm before the OSBERR check, and the untrimmed text
                        // becomes the error code.
                        if(xmlPullParser.getText().trim().contains("OSBERR"))
                        {

                            errorCodeFromXml = xmlPullParser.getText();
                            errorFlag =  errorCodeFromXml;
                        }
                    }
                    if(lastKey.equals("com:Status")){
                        hm.put("status", xmlPullParser.getText().trim());
                    }

				}
				event = xmlPullParser.next();
			}
			catch(RestfulServiceException se)
			{
				// The code is replaced with the one read from the XML, then used to look up the
				// title (true) and the message (false) shown to the user.
				se.set_code(errorCodeFromXml);
				se.set_userTitle(StringUtil.getUserErr(ctx, Constants.SCHED_SERVICE_SERVICE, se.get_code(), true));
				se.set_userMessage(StringUtil.getUserErr(ctx, Constants.SCHED_SERVICE_SERVICE, se.get_code(), false));
				throw se;
			}
			catch(Exception ex)
			{
				// Any other failure, such as malformed XML, becomes a bare exception with code "1"
				// and no user text.
				RestfulServiceException se = new RestfulServiceException();
				se.set_code("1");
				throw se;
			}

		}
		
		return hm;
	}		


	
	public String executeRequest(HttpUriRequest request, String url)
	{
		HttpClient client = new DefaultHttpClient();
		HttpResponse httpResponse;
		
		// A failed request answers "", not the body of an earlier one.
		xmlRespStr = "";
		try 
		{
			System.out.println("request : " + request.getMethod());
			httpResponse = client.execute(request);
			HttpEntity entity = httpResponse.getEntity();
			xmlRespStr = EntityUtils.toString(entity);
			System.out.println("xmlRespStr : " + xmlRespStr);
		} 
		catch (ClientProtocolException e) 
		{
			// After a failure the connection manager is shut down and the method returns "".
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		}
		
		return xmlRespStr;
	}
		
	
	
	/**
	 * Fetch the Dealers based on the given postal code
	 */
	public ArrayList<DealerVO> getDealers(String postalCode)
	{
		
		HttpClient client = new DefaultHttpClient();
		HttpResponse httpResponse;
		JSONObject jsonObject=null;
		ArrayList<DealerVO> alDealerVO = new ArrayList<DealerVO>();
		ArrayList<String> lsStrDealers = new ArrayList<String>();
		lsStrDealers.add(ctx.getResources().getString(R.string.not_set));
		// The postal code is URL-encoded onto the resource prefix, so "SW1A 1AA" is appended as
		// "SW1A+1AA".
		String url = ctx.getResources().getString(R.string.locate_dealer_https_url_4_APR_first)+URLEncoder.encode(postalCode) ;

		
		try {
			  HttpGet request = new HttpGet(url);
			  httpResponse = client.execute(request);
			  HttpEntity entity = httpResponse.getEntity();
			  String jsonRespStr = EntityUtils.toString(entity);
			  try {
				jsonObject = new JSONObject(jsonRespStr);
			} catch (JSONException e) {
				e.printStackTrace();
				return alDealerVO;
			}	
			try {
				
				// getJSONArray throws when "dealers" is missing rather than returning null, so
				// that case ends in the catch below with an empty list.
				if(jsonObject != null && jsonObject.getJSONArray("dealers") != null )
				{
					JSONArray dealersArray = jsonObject.getJSONArray("dealers");

					for(int i=0; i<dealersArray.length(); i++){

						DealerVO dealerVO = new DealerVO();

						JSONObject dealerObject = dealersArray.getJSONObject(i);

						dealerVO.setDealerName(dealerObject.getString("companyName"));
						// If a dealer lacks companyName or legacyId, the catch returns only the
						// dealers parsed before it.
						dealerVO.setDealerId(dealerObject.getString("legacyId"));


						lsStrDealers.add(dealerObject.getString("companyName"));
						alDealerVO.add(dealerVO);
					}
				}

			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				return alDealerVO;
			}
			}
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();
				return alDealerVO;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return alDealerVO;
			}

			// Every path returns the list, never null; any failure gives an empty or partial list.
			return alDealerVO;
	}
}
