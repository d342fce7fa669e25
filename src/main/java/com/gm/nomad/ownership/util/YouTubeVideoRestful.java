package com.gm.nomad.ownership.util;

import android.content.Context;
import android.util.Log;

import com.gm.nomad.ownership.R;
import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.exception.RestfulServiceException;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class retrieves the YouTube playlists XML file from the configured URL and
 * maps the playlist ids by make, model and year. Only playlists matching the
 * application's language and country are kept.
 * 
 **/
public class YouTubeVideoRestful {
	private static final String TAG = YouTubeVideoRestful.class.getSimpleName();

	/**
	 * These fields are static, so all instances share them.
	 */
	private static String sUrl = "";
    private static String xmlRespStr = "";
    /**
     * Never cleared, so getAllPlaylists returns this same map holding entries from every earlier
     * call.
     */
    private static HashMap<String, String> hm=new HashMap<String, String>();

	/**
	 * Connects to the playlists XML file. It then parses the XML 
	 * file to create a Java HashMap containing all the playlists for the current language and country
	 * 
	 * @param <p> ctx
	 * @return <p> A HashMap containing all Playlists for the current language and country
	 * @throws RestfulServiceException
	 */
	public HashMap<String, String> getAllPlaylists(Context ctx) throws RestfulServiceException {
		sUrl = ctx.getString(R.string.youtube_playlists_xml);
		 try {
    		executeUrl();
    	} catch (Exception e) {
    		// Every failure, including the RestfulServiceException thrown by executeUrl, reaches
    		// the caller rewrapped with code "2".
    		throw new RestfulServiceException("2", e.getMessage(),"getAllPlaylists");
    	}
    	return hm;
	}
	private void executeUrl() throws RestfulServiceException {
		 
		 InputStream stream =  null;
		 try{
			URL xmlUrl = new URL(sUrl);
		 	URLConnection yc = xmlUrl.openConnection();
			
			stream = yc.getInputStream();
			 
			BufferedReader in = new BufferedReader(
	                new InputStreamReader(stream));
			
			xmlRespStr = getStringFromBuffer(in);

			in.close();
		 } catch (Exception e) {
			 throw new RestfulServiceException("executeUrl", "1", e.getMessage() );
		 }
		 finally {
			// Closes the stream when reading failed before in.close(); closing an already closed
			// stream has no effect.
			safeClose(stream);
		 }
		 try {
		 	// Parsing runs only after the whole file has been read into xmlRespStr.
		 	processHttpResponse( );
	     } catch (RestfulServiceException rse ) {
			throw rse;
		 } catch (Exception e) {
			throw new RestfulServiceException("4", "Unhandled exception", e.getMessage() );
		 }		 
	}
	
	
	
	/**
	 * Close errors are only printed, so they never replace the error being thrown.
	 */
	private static void safeClose(Closeable stream) {
		if (null != stream) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	   /**
     * Process the XML response read into xmlRespStr and fill the playlist map.
     * 
     * @throws IOException 
     * @throws XmlPullParserException 
     * @throws RestfulServiceException 
     * 
     */
	
	private static void processHttpResponse() throws XmlPullParserException, IOException, RestfulServiceException {	
		String currentKey  = "";
	      String errorFlag = "0";
	      String errorDesc = "";
		XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		XmlPullParser argXml = parserCreator.newPullParser();
		 
		argXml.setInput(new StringReader ( xmlRespStr ));

		String errorCodeFromXml = "";
		// Set empty string values
		String sMake = new String(), sYear = new String(), sKey = new String(), sValue = new String(), sLanguage = new String(), sCountry = new String();
		int eventType = -1; 

		while (eventType != XmlPullParser.END_DOCUMENT) {

			try {
				
				if (!errorFlag.equals("0")) {
					throw new RestfulServiceException("processLocDlrResponse", errorFlag, errorDesc);
				}
				
	            if (eventType == XmlPullParser.START_DOCUMENT) {
		         } else if (eventType == XmlPullParser.END_TAG) {
		        	 currentKey = "";
		         } else if (eventType == XmlPullParser.START_TAG) {
		        	 // The language and country of a brand apply to every id that follows until
		        	 // the next brand tag.
		        	 currentKey = argXml.getName().trim();		        		         	 
		 			
		 			/* Check to see if this is the brand tag */
		 			if(currentKey.equalsIgnoreCase("brand")) {
		 				/* IF the tag is Brand, read its language and country attributes */
		 				for(int i = 0; i<argXml.getAttributeCount(); i++) {
		 					if(argXml.getAttributeName(i).equalsIgnoreCase("language")) {
		 						sLanguage = argXml.getAttributeValue(i);
		 					}
		 					if(argXml.getAttributeName(i).equalsIgnoreCase("country")) {
		 						sCountry = argXml.getAttributeValue(i);
		 					}
		 				}		 				
		 			}
		 			
		         } else if (eventType == XmlPullParser.TEXT) {
		 			
		        	
		        	if (currentKey.contains("errorCode")) {
		        		errorCodeFromXml =  argXml.getText();
		        	 }
		        	if (currentKey.contains("errorDesc")) {
		        		errorFlag = errorCodeFromXml;
		        		errorDesc = argXml.getText();
		     		}
		        		
		 			 			
		 			/* The brand has been inserted, now store the year, make, model & id */
		 			if(currentKey.equals("brand")) {
		 				sKey = "";
		                sMake = "";
		 				sYear = "";
		 				
		 			}
		 			if(currentKey.equals("make")) {
		                   sMake = argXml.getText().trim();
		 			}
			 		if(currentKey.equals("year")) {
		                  sYear = argXml.getText().trim();
		 			}
		 			// make and year must come before model within a brand. Example: make
		 			// "Chevrolet", model "Malibu", year "2012" give "ChevroletMalibu2012".
		 			if(currentKey.equals("model")) {
		 				/* The key is make + model + year */
		 				sKey = sMake + argXml.getText().trim() + sYear;
		 			}
		 			if(currentKey.equals("id")) {
		 				sValue = argXml.getText().trim();
		 				/* This is to make sure that the PlayList is loaded depending on the language and Country */
		 				if((Constants.LANGUAGE.equalsIgnoreCase(sLanguage))&&(Constants.COUNTRY.equalsIgnoreCase(sCountry))) {
		 					/* Add the value in the group */
		 					hm.put(sKey, sValue);
		 					sKey = "";
		 				}
		 			}

		        }

		         eventType = argXml.next();
			}
			catch (RestfulServiceException se ) {
				// The code is always set to "1", whatever errorCode the XML held.
				se.set_code("1");
				throw se;
			}
			
	         catch (Exception e ) {
 				Log.e(TAG,e.toString(),e);
	        	RestfulServiceException rse = new RestfulServiceException();
	        	rse.set_code("1");
	        	throw rse;
	         }         
		}
		
	}	
	
	public String getStringFromBuffer(BufferedReader bRead) throws RestfulServiceException  {
	      StringBuffer theText = new StringBuffer();

	      String line;

	      try {
	    	  
	    	  while ((line = bRead.readLine()) != null) {
	    		  // Every line, including the last, gets a "\n", whatever line ending the file
	    		  // used.
	    		  theText.append(line + "\n");
	    	  }

	      } catch (Exception e) {
				throw new RestfulServiceException("4", "Converting Buffer To String", e.getMessage());
	      } 
	      return theText.toString();
	}	
}
