/*
 * Parses an owner-manual XML response into an OwnerManualVO that holds subsections, each with its
 * own service-info entries, and converts an input stream to text. parseOwnerManualXml walks
 * pull-parser events. A start tag records the latest tag name and sets marker strings, a text
 * event fills the field chosen by that latest name, and an end tag that matches a set marker folds
 * the collected values into value objects. Service-info entries collect in a list that a
 * subsection end takes over, and the subsection list is wrapped with the header fields when
 * ownerManualContent closes. An error code other than "0" in the response, or any parse failure,
 * ends in a RestfulServiceException.
 */
package com.gm.nomad.ownership.util;

import android.util.Log;

import com.gm.nomad.ownership.exception.RestfulServiceException;
import com.gm.nomad.ownership.vo.OwnerManualVO;
import com.gm.nomad.ownership.vo.ServinfoVO;
import com.gm.nomad.ownership.vo.SubsectionVO;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class OwnManXmlUtil{
    
    private static final String TAG = OwnManXmlUtil.class.getSimpleName();
    
    /**
     * Returns null when no ownerManualContent element closes, because ownVO is only built at that
     * end tag.
     */
    public static OwnerManualVO parseOwnerManualXml(String argStrXml) throws RestfulServiceException{        
    
        XmlPullParser argXml;       
        
        // Holds the name of the most recent start tag and is not cleared at end tags, so text
        // events after a close still see the previous name.
        String currentTag = "";
        // These markers get a tag name when that tag starts; end tags are compared with them, so
        // an end tag matches only after its start tag has set the marker.
        String currentServinfo = "";
        String currentSubsection = "";
        String currentSection = "";
        String ownerManualContent = "";
        String lightsandindicators = "";
       

        // Data Variables
        String sModelYear ="";
        String sMake = "";
        String sModel = "";
        String sPubVersion = "";
        String sAppVersion = "";
        String sSubsectionID = "";
        String sSubsectionName = "";
        String sServinfoID = "";
        String sServinfoName = "";
        String sUrl = "";
        
        
        ArrayList<ServinfoVO> alServinfoVO = new ArrayList<ServinfoVO>();
        ArrayList<SubsectionVO> alSectionVO = new ArrayList<SubsectionVO>();

        OwnerManualVO ownVO = null;
        SubsectionVO secVO = null;
        ServinfoVO subVO = null;
		
		// Stays "0" unless the response carries errorCode text or parsing fails; any other value
		// makes the method throw after parsing, e.g. errorCode text 5 throws with code "5" and the
		// errorDesc text.
		String errorFlag = "0";
		String errorDesc = "";
        
        
        try {
        	// Patch to handle html markup for registered trademark
        	String argStrXmlRemAp = argStrXml.replaceAll("&reg;", "\\\u00AE");
        	
            // XML predefines only five named entities, so &reg; is swapped above for the
            // registered-sign character before the parser sees it; in replaceAll the leading
            // backslash only escapes that character.
            XmlPullParserFactory pf = XmlPullParserFactory.newInstance();
            argXml = pf.newPullParser();
            argXml.setInput(  new StringReader( argStrXmlRemAp) );
            // -1 matches none of the event branches, so the first pass only advances the parser
            // with next().
            int responseType = -1;
            
            // Keep processing while the response type is not equal to END_DOCUMENT
            while (responseType != XmlPullParser.END_DOCUMENT) {
                if(responseType == XmlPullParser.START_DOCUMENT) {
                    Log.d(TAG, "Document Start");
                } else if(responseType == XmlPullParser.START_TAG) {
                    currentTag = argXml.getName().trim();
                    
                    if(currentTag.equals("ns:servinfo")) {
                        
                        currentServinfo = "ns:servinfo";
                       
                    } else if(currentTag.equals("ns:subsection")) {
                        
                        currentSubsection = "ns:subsection";
                        
                    } else if(currentTag.equals("ns:section")) {
                                            
                        currentSection = "ns:section";
                       
                    } else if(currentTag.equals("ns:ownerManualContent")) {
                        
                        ownerManualContent = "ns:ownerManualContent";
                       
                    } else if(currentTag.equals("ns:lightsandindicators")) {
                        
                        lightsandindicators = "ns:lightsandindicators";
                       
                    }else if(currentTag.equals("ns:errorCode"))
    				{
                    	// An errorCode start tag is only logged; its value is taken from the text
                    	// event that follows.
                    	Log.w(TAG, currentTag);

    				}                    
                    
                    
                } else if(responseType == XmlPullParser.END_TAG) {
                    
                    // When the manual content closes, the header fields and the subsection list
                    // become the result; new lists are then created, so the result keeps the list
                    // it was given.
                    if(argXml.getName().trim().equals( ownerManualContent)){
                            
                            ownVO = new OwnerManualVO(sModelYear,sMake,sModel,sPubVersion,sAppVersion,alSectionVO);
                            secVO = new SubsectionVO(null,null,null);
                            
                            ownerManualContent = "";
                            sSubsectionID = "";
                            sSubsectionName = "";
                            
                            alServinfoVO = new ArrayList<ServinfoVO>();
                            alSectionVO = new ArrayList<SubsectionVO>();
                        
                    }else if (argXml.getName().trim().equals(lightsandindicators)) {  
                    	   
                    	   // Closing lightsandindicators throws away the subsections and
                    	   // service-info entries gathered so far and builds no result.
                    	   secVO = new SubsectionVO(null,null,null);
                           ownerManualContent = "";
                           sSubsectionID = "";
                           sSubsectionName = "";
                           alServinfoVO = new ArrayList<ServinfoVO>();
                           alSectionVO = new ArrayList<SubsectionVO>();
                    	   
                       }else if(argXml.getName().trim().equals(currentSection)){
                            
                            // nothing to do at the end of a section
                            
                        } else if(argXml.getName().trim().equals(currentSubsection)){
                            
                            // A subsection takes the service-info list gathered since the previous
                            // subsection end, and a new list starts for the next one; clearing
                            // currentSection stops section end tags from matching until a section
                            // starts again.
                            secVO = new SubsectionVO(sSubsectionID,sSubsectionName,alServinfoVO);
                            alSectionVO.add(secVO);
                            
                            currentSection = "";
                            sSubsectionID = "";
                            sSubsectionName = "";
                            
                            alServinfoVO = new ArrayList<ServinfoVO>();
                            
                        } else if(argXml.getName().trim().equals(currentServinfo)){
                            // Each servinfo end yields one entry from the ID, name and URL seen
                            // since the previous entry; any of these missing from this servinfo
                            // stays an empty string.
                            subVO = new ServinfoVO(sServinfoID,sServinfoName,sUrl);
                            alServinfoVO.add(subVO);
                            
                            sServinfoID = "";
                            sServinfoName = "";
                            sUrl = "";
                            currentServinfo="";    
                          
                        }
                    
                } else if(responseType == XmlPullParser.TEXT) {
                    
                    // Skips whitespace between tags; without this check the indentation after a
                    // closing tag would overwrite the field of the last opened tag.
                    if(argXml.getText().trim().length() > 0){
                            
                            if (currentTag.equals("ns:modelYear")) {
                                sModelYear = argXml.getText().trim();
                            } else if (currentTag.equals("ns:make")) {
                                sMake = argXml.getText().trim();                                
                            } else if (currentTag.equals("ns:model")) {
                                sModel = argXml.getText().trim();                                
                            } else if (currentTag.equals("ns:pubVersion")) {
                                sPubVersion = argXml.getText().trim();
                            } else if (currentTag.equals("ns:appVersion")) {
                                sAppVersion = argXml.getText().trim();                                
                            } else if (currentTag.equals("ns:subsectionID")) {
                                sSubsectionID = argXml.getText().trim();
                            } else if (currentTag.equals("ns:subsectionName")) {
                                sSubsectionName = argXml.getText().trim(); 
                            } else if (currentTag.equals("ns:servinfo")) {
                                // text directly inside servinfo is ignored
                            } else if (currentTag.equals("ns:servinfoID")) {
                                sServinfoID = argXml.getText().trim();
                            } else if (currentTag.equals("ns:servinfoName")) {
                                sServinfoName = argXml.getText().trim();                                
                            } else if (currentTag.equals("ns:url")) {
                                sUrl = argXml.getText().trim();                               
                            } else if (currentTag.equals("ns:errorCode")) {
                            	 // Any errorCode text, including "0", replaces the flag; only "0"
                            	 // lets the method return normally.
                            	 errorFlag = argXml.getText().trim();
                            	 
                            } else if (currentTag.equals("ns:errorDesc")) {
                            	errorDesc = argXml.getText().trim();
                            	
                            }
                            
                    }
               }
                // Jump to the next event.
                responseType = argXml.next();                
            }
            Log.i(TAG, "Successfully parsed response");
        }catch (Exception e) {
        	// A parsing exception becomes error code "1" with the exception's message, so it
        	// reaches the caller as the same exception type as a service error.
        	errorFlag="1";
            Log.e(TAG, e.toString(),e);
            errorDesc = e.getMessage();
        }   
        
        if(!errorFlag.equals("0"))
    	{   		
    		throw new RestfulServiceException(TAG, errorFlag, errorDesc);
    	}
        
        return ownVO;
    }
    
    /**
     * Reads every line as ISO-8859-1 and ends each one with a newline, so CR LF endings become LF
     * and the result ends with a newline; after a read error it logs and returns the text read so
     * far, and the stream is closed in every case.
     */
    public static String convertStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"ISO-8859-1"));
            String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
        } catch (Exception e) {
            Log.e(TAG, e.toString(),e);
        }finally{
            try {
                is.close();
            } catch (Exception e) {
                Log.e(TAG, e.toString(),e);
            }
        }
        
        return sb.toString();
    }
    
}
