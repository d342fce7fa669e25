/*
 * Sends an owner-manual request to an HTTPS service and parses an offers response.
 * ownerManualSvcCall first runs buildXml, which decrypts the endpoint from the resources and
 * writes the request XML into the sb field. It then runs ownManualSvc, which posts that buffer and
 * returns the response text, so calling ownManualSvc alone sends whatever an earlier buildXml
 * left. processCheckOffersResponse reads offer elements whose text holds an embedded XML document,
 * and it uses parseString to pull the title, body and footer out of it.
 */
package com.gm.nomad.ownership.util;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.gm.nomad.ownership.R;
import com.gm.nomad.ownership.exception.RestfulServiceException;
import com.gm.nomad.ownership.vo.OffersVO;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang.StringEscapeUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class OwnerManualRestful {

	private static final String TAG = OwnerManualRestful.class.getSimpleName();

	/**
	 * sUrl and the sb buffer are set by buildXml and read by ownManualSvc.
	 */
	private String sUrl = "";
	private String sAction = "";
	private String sSearchType = "";
	private String sDevice = "";

	private HashMap<String, String> hmParams; 

	private StringBuffer sb = new StringBuffer(); 
	private Context ctPublic = null;
	private final static int CONNECT_TIMEOUT_MILLISECONDS = 30000;
	/**
	 * Keeps the last successful response; a failed call leaves it as it was, so ownManualSvc then
	 * returns the earlier text or an empty string.
	 */
	private String xmlRespStr = "";
	/**
	 * The offer being filled by processCheckOffersResponse; it is replaced at each offer start tag
	 * and added to the list at the matching end tag.
	 */
	private OffersVO vo = new OffersVO();


	public OwnerManualRestful(Context ctx, HashMap<String, String> hmParams){
		this.hmParams =hmParams; 
		ctPublic = ctx;         
	}

	public String ownerManualSvcCall(){         
		buildXml();         
		return ownManualSvc();          
	}

	private void buildXml(){
		CipherHelper ch=new CipherHelper("CIPHER_KEY_PLACEHOLDER"); 

		// the service URL is stored encrypted in the resources
		sUrl =ch.decrypt((String)ctPublic.getText(R.string.owner_manual_service));

		sAction= ctPublic.getString(R.string.ownMan_action);

		sSearchType = ctPublic.getString(R.string.ownMan_search_type);

		sDevice =ctPublic.getString(R.string.ownMan_deviceType);

		// A new buffer each time, so repeated calls do not append to the previous request.
		sb = new StringBuffer();    

		sb.append("<ns1:OwnerAppServiceProcessRequest xmlns:ns1="+"\"http://xmlns.oracle.com/OwnerAppService\">");
		sb.append(    "<ns1:context>");        
		sb.append(        "<ns1:action>");
		sb.append(             sAction);
		sb.append(        "</ns1:action>");
		sb.append(        "<ns1:searchType>");
		sb.append(             sSearchType);
		sb.append(        "</ns1:searchType>");
		sb.append(        "<ns1:deviceType>");
		sb.append(             sDevice);
		sb.append(        "</ns1:deviceType>");

		// Country and language are fixed values; action, search type and device type come from the
		// resources, and make, model and year come from hmParams.
		sb.append(        "<ns1:country>");
		sb.append(             "ZA");
		sb.append(        "</ns1:country>");
		sb.append(        "<ns1:language>");
		sb.append(             "EN");
		sb.append(        "</ns1:language>");
		sb.append(    "</ns1:context>");
		sb.append(    "<ns1:input>");        
		sb.append(        "<ns1:OwnersManualRequest>");
		sb.append(            "<ns1:make>");             
		// escapeXml turns "A&B" into "A&amp;B"; a missing key gives null, which StringBuffer
		// appends as the text "null".
		sb.append(                 StringEscapeUtils.escapeXml(hmParams.get("make")));
		sb.append(            "</ns1:make>");
		sb.append(            "<ns1:model>");
		sb.append(                StringEscapeUtils.escapeXml(hmParams.get("model")));
		sb.append(            "</ns1:model>");
		sb.append(            "<ns1:modelYear>");
		sb.append(                StringEscapeUtils.escapeXml(hmParams.get("year")));
		sb.append(            "</ns1:modelYear>");
		sb.append(        "</ns1:OwnersManualRequest>");
		sb.append(   "</ns1:input>");
		sb.append("</ns1:OwnerAppServiceProcessRequest>");
	} 

	public String ownManualSvc() {
		URL url;
		HttpsURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		Scanner scanner = null;

		try {
			url = new URL(sUrl);
			// Create connection
			conn = (HttpsURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT_MILLISECONDS);


			out = conn.getOutputStream();
			// getBytes() with no argument encodes the request in the platform default charset.
			out.write(sb.toString().getBytes());


			// This local builder shadows the sb request field, which was already sent above.
			StringBuilder sb= new StringBuilder("");
			in = conn.getInputStream();
			scanner = new Scanner(in);

			while(scanner.hasNextLine())
			{
				// nextLine drops the line separators, so the response lines are joined with
				// nothing between them.
				sb.append(scanner.nextLine());
			}
			xmlRespStr = sb.toString();
		} catch (MalformedURLException e) {
			Log.e(TAG, e.toString(),e);           
		} catch (IOException e) {           
			Log.e(TAG, e.toString(), e);
		} finally {
			// Closing the scanner also closes its input stream, so the later safeClose of in
			// closes it a second time.
			if (scanner != null) {
				scanner.close();
			}

			if (out != null) {
				safeClose(out);
			}

			if (in != null) {
				safeClose(in);
			}           
		}

		// unescapeJava turns Java escape sequences in the text into characters, e.g. a backslash
		// followed by n becomes a newline.
		return StringEscapeUtils.unescapeJava(xmlRespStr);
	}

	/**
	 * Closes the stream, logging any error
	 * 
	 * @param closableStream stream to close, may be null
	 */
	private void safeClose(Closeable closableStream){
		if (closableStream != null) {
			try {
				closableStream.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString(),e);
			}
		}
	}


	/**
	 * Errors creating the parser are thrown as declared; any failure while reading events, a
	 * RestfulServiceException included, reaches the caller as a RestfulServiceException with code
	 * "1".
	 */
	public ArrayList<OffersVO> processCheckOffersResponse(String argStrXml) throws XmlPullParserException, IOException, RestfulServiceException {

		XmlPullParser argXml;   

		ArrayList<OffersVO> al = new ArrayList<OffersVO>(); 

		// Data Variables
		String strName ="";

		String errorFlag = "0";
		String errorDesc = "";

		XmlPullParserFactory pf = XmlPullParserFactory.newInstance();
		argXml = pf.newPullParser();
		argXml.setInput( new StringReader( argStrXml ) );
		int responseType = -1;

		try {

			// Keep processing while the response type is not equal to END_DOCUMENT
			while (responseType != XmlPullParser.END_DOCUMENT) {

				if (!(errorFlag.equals("0"))) 
				{
					throw new RestfulServiceException("processCheckOffersResponse",errorFlag,errorDesc);
				}

				if (responseType == XmlPullParser.START_DOCUMENT) {                
					// nothing to do at the start of the document

				} else if (responseType == XmlPullParser.END_TAG) {
					// The end tag adds the current offer to the list; setting strName to null
					// stops later text from being read as xmlText.
					if (argXml.getName().equals("ns1:indvidualOffers")) {
						al.add(vo);
						strName = null;
					}    
				} else if (responseType == XmlPullParser.START_TAG) {
					String currentKey = argXml.getName().trim();
					// strName follows the latest start tag, so only text that comes right after an
					// xmlText start tag, before any child tag, is decoded.
					strName = argXml.getName().trim();

					if (currentKey.equals("ns1:indvidualOffers")) {
						vo = new OffersVO();                  
					} 

				} else if (responseType == XmlPullParser.TEXT) {                

					if(strName!=null && strName.equals("ns1:xmlText"))
					{
						if (responseType == XmlPullParser.TEXT) 
						{ 
							if(argXml.getText().trim().length()>0)
							{
								// the text holds an embedded XML document with title, body and footer
								String unescHtml= null;
								
								// The embedded document is parsed again for each part.
								// Html.fromHtml resolves entities and drops tags, and escaped
								// breaks become newlines: "A&lt;br/&gt;B" becomes "A<br/>B" and
								// then A, a newline, B.
								unescHtml = parseString(argXml.getText(), "title");
								unescHtml = Html.fromHtml(unescHtml).toString().replaceAll("<br/>", "\n");
								vo.setTitle(unescHtml);
								
								
								unescHtml = parseString(argXml.getText(), "body");	
								unescHtml = Html.fromHtml(unescHtml).toString().replaceAll("<br/>", "\n");
								vo.setBody(unescHtml);

								unescHtml = parseString(argXml.getText(), "footer");
								unescHtml = Html.fromHtml(unescHtml).toString().replaceAll("<br/>", "\n");
								vo.setFooter(unescHtml); 								
							}
						}            
					}  

				}

				// Jump to the next event.
				responseType = argXml.next();            
			}            
		} catch (RestfulServiceException e) {
			e.set_code("1");
			Log.i(TAG, e.toString(),e);
			throw e;
		}
		catch (Exception e) {
			RestfulServiceException rse = new RestfulServiceException();
			rse.set_code("1");
			Log.i(TAG, e.toString(),e);
			throw rse;
		}    
		return al;
	}
	
	/**
	 * Returns the first text found directly inside a tag with the given name, or an empty string.
	 */
	private String parseString(String argXmlString,String argStr2Srch) throws XmlPullParserException, IOException {
		String curTag = "";
		String returnStr = "";
		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		// With namespace awareness on, getName returns local names, so a title element with a
		// declared prefix still matches "title".
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		InputStream is = new ByteArrayInputStream(argXmlString.getBytes("UTF-8"));
		xpp.setInput(is, "UTF-8");
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if(eventType == XmlPullParser.START_TAG) {
				// curTag is not reset at end tags, so text after a child's end tag still counts
				// for the last started tag; an empty string is returned when no text follows a
				// matching tag.
				curTag = xpp.getName();				
			} else if(eventType == XmlPullParser.TEXT) {
				
				if (curTag.equals(argStr2Srch)) {
					returnStr = xpp.getText();	
					break;
				}      
			} 
			eventType = xpp.next();
		}
		is.close();
		return returnStr;
	}



}
