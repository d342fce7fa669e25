/*
 * Builds a SOAP SendMessage request that carries one person, dealer, vehicle and service-request
 * record, and reads the reply through ScheduleServiceSOAPParser. Callers fill the record with the
 * setters, and buildRequest, an override of a Service hook, then serializes whatever the fields
 * hold at that moment into a UTF-8 POST to the URL read at construction. User-supplied values pass
 * through escapeXml before they go into the envelope, while the fixed codes are inserted as they
 * are. processResponse, another override, returns the parser's result as a String. The Date
 * element always carries the day on which the object was created.
 */
package com.gm.nomad.ownership.util;

import android.content.Context;

import com.gm.nomad.ownership.R;
import com.gm.nomad.ownership.service.Service;
import com.gm.nomad.ownership.service.ServiceListener;
import com.gm.nomad.ownership.xml.parser.ScheduleServiceSOAPParser;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class SchedServSOAP extends Service
{
	
	/**
	 * Final fields go into every request unchanged. Fields with setters start as "" and are sent
	 * as empty elements or attributes if never set.
	 */
	private final String supplierCode = "GM";
	private String countryCode = "ZA";
	private final String marketCode = "GMZA";
	private final String sourceCode = "GMZA_MY_OWNER_APP";
	private final String source = "HR";
	private final String externalReferenceId = "androidmyownerza";
	private String firstName = "";
	private String lastName = "";
	private String salutation = "";
	private String email = "";
	private String number = "";
	private final String language = "EN";
	private String dealerCode = "";
	private String actionID = "";
	private final String content_Type="SERV_APP";
	private String comments = "";
	private final String campaignCode="ZA_MyApp_SR_AS";
	private final String medium = "INTER";
	private final String status="I";
	/**
	 * Set once in the constructor as eight digits in year-month-day order, so a long-lived
	 * instance keeps sending the day it was created.
	 */
	private String date = "";
	private String brand = "";
  	private String model ="";
  	private String modelYear="";
	private String mileage = "";
	private String licenceNumber = "";
	private String requestCode = "";
	private String fuelType = "";

  	
  	/**
  	 * Read once from resources, so every request from this instance goes to the same endpoint.
  	 */
  	private final String SERVICE_URL;
    
    public SchedServSOAP(Context context, ServiceListener listener)
    {
    	super(listener);
    	
    	date = DateUtils.now("yyyyMMdd");
    	
    	SERVICE_URL = context.getString(R.string.mmit_url);
    }
    
    
    private void addHttpHeaders(HttpPost httpPost){
    	// The SOAPAction value names the same SendMessage operation as the element in the body, so
    	// the two must change together.
    	httpPost.setHeader("SOAPAction", "http://MMIT.Gateway.WebServices/SendMessage");
		httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");
    }
    
    /* Escapes XML special characters in values placed into the request body */
    private static String escapeXml(String value){
    	// A null value stays null, and string concatenation then writes the text "null" into the
    	// element, for example for a null setter argument. The replacement "A&B <x>" becomes
    	// "A&amp;B &lt;x&gt;".
    	if(value == null)
    	{
    		return null;
    	}
    	// "&" must be replaced first. Otherwise the "&" in the "&lt;" made from "<" would be
    	// escaped again, giving "&amp;lt;" instead of "&lt;".
    	return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
    
    private String getRequestBody(){
    	// The envelope is assembled in document order, and each opening element must keep its
    	// matching closing append further down.
    	StringBuffer  sbSOAPXML = new StringBuffer();
    	
    	sbSOAPXML.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");  
    	sbSOAPXML.append("<soap:Header>");
    	sbSOAPXML.append("<wsse:Security soap:mustUnderstand=\"1\" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">");
    	sbSOAPXML.append("<wsse:UsernameToken wsu:Id=\"UsernameToken-1\">");
    	sbSOAPXML.append("<wsse:Username>YOUR_USERNAME</wsse:Username>");
    	sbSOAPXML.append("<wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">YOUR_PASSWORD</wsse:Password>");
    	sbSOAPXML.append("</wsse:UsernameToken>");
    	sbSOAPXML.append("</wsse:Security>");
    	sbSOAPXML.append("</soap:Header>");
    	sbSOAPXML.append("<soap:Body>");
    	sbSOAPXML.append("<SendMessage xmlns=\"http://MMIT.Gateway.WebServices\">"); 
    	sbSOAPXML.append("<request>");
    	sbSOAPXML.append("<MMIT_DataRecord xmlns=\"http://MMIT.Gateway.WebServices\">");
    	sbSOAPXML.append("<Supplier_Code xmlns=\"http://schemas.multi-mit.com/DataFormat\">"+supplierCode+"</Supplier_Code>");
    	sbSOAPXML.append("<Country_Code xmlns=\"http://schemas.multi-mit.com/DataFormat\">"+countryCode+"</Country_Code>");  
    	sbSOAPXML.append("<Market_Code xmlns=\"http://schemas.multi-mit.com/DataFormat\">"+marketCode+"</Market_Code>"); 
    	sbSOAPXML.append("<Source_Code xmlns=\"http://schemas.multi-mit.com/DataFormat\">"+sourceCode+"</Source_Code>"); 
    	sbSOAPXML.append("<Source xmlns=\"http://schemas.multi-mit.com/DataFormat\">"+source+"</Source>");
    	sbSOAPXML.append("<Person_Data xmlns=\"http://schemas.multi-mit.com/DataFormat\">"); 
    	sbSOAPXML.append("<First_Names>"+escapeXml(firstName)+"</First_Names>"); 
    	sbSOAPXML.append("<Last_Names Order=\"1\">"+escapeXml(lastName)+"</Last_Names>");
    	sbSOAPXML.append("<Salutation>"+escapeXml(salutation)+"</Salutation>");
    	sbSOAPXML.append("</Person_Data>");
    	sbSOAPXML.append("<Communication xmlns=\"http://schemas.multi-mit.com/DataFormat\">"); 
    	sbSOAPXML.append("<Email>"+escapeXml(email)+"</Email>");  
    	sbSOAPXML.append("<Telephone Indicator=\"HOME\">"+escapeXml(number)+"</Telephone>");  
    	sbSOAPXML.append("<Telephone Indicator=\"WORK\" />");
    	sbSOAPXML.append("<Telephone Indicator=\"MOBILE\" />");
    	sbSOAPXML.append("<Language>"+language+"</Language>");  
    	sbSOAPXML.append("</Communication>"); 
    	sbSOAPXML.append("<Associated_Dealer_Data xmlns=\"http://schemas.multi-mit.com/DataFormat\">"); 
    	// The dealer code sits inside a quoted attribute, so escaping '"' to &quot; keeps a quote
    	// in the value from ending the attribute early.
    	sbSOAPXML.append("<Dealer Code=\""+escapeXml(dealerCode)+"\" Type=\"PREF\" />");  
    	sbSOAPXML.append("</Associated_Dealer_Data>");
    	sbSOAPXML.append("<Contact_Data xmlns=\"http://schemas.multi-mit.com/DataFormat\">"); 
    	sbSOAPXML.append("<Action_Id>"+escapeXml(actionID)+"</Action_Id>");
    	sbSOAPXML.append("<Content Type=\""+content_Type+"\">");
    	sbSOAPXML.append("<Fulfillment_Data>");
    	sbSOAPXML.append("<Comment>"+escapeXml(comments)+"</Comment>");  
    	sbSOAPXML.append("<Campaign_Code>"+campaignCode+"</Campaign_Code>");  
    	sbSOAPXML.append("</Fulfillment_Data>");
    	sbSOAPXML.append("</Content>");
    	sbSOAPXML.append("<Medium>"+medium+"</Medium>");  
    	sbSOAPXML.append("<Status>"+status+"</Status>");
    	// The date is built from digits only, so it is not escaped.
    	sbSOAPXML.append("<Date>"+date+"</Date>");  
    	sbSOAPXML.append("</Contact_Data>");
    	sbSOAPXML.append("<Suppression_Data xmlns=\"http://schemas.multi-mit.com/DataFormat\">");  
    	sbSOAPXML.append("<Global_Opt_In>");
    	sbSOAPXML.append("<Channel Name=\"EMAIL\">YES</Channel>");  
    	sbSOAPXML.append("<Channel Name=\"MAIL\">YES</Channel>");  
    	sbSOAPXML.append("<Channel Name=\"SMS\">YES</Channel>");  
    	sbSOAPXML.append("<Channel Name=\"TEL\">YES</Channel>");  
    	sbSOAPXML.append("</Global_Opt_In>");
    	sbSOAPXML.append("</Suppression_Data>");
    	sbSOAPXML.append("<Vehicle_Data xmlns=\"http://schemas.multi-mit.com/DataFormat\">");  
    	sbSOAPXML.append("<Vehicle>");
    	sbSOAPXML.append("<Brand>"+escapeXml(brand)+"</Brand>");  
    	sbSOAPXML.append("<Model>"+escapeXml(model)+"</Model>");  
    	sbSOAPXML.append("<Model_Year_Name>"+escapeXml(modelYear)+"</Model_Year_Name>");  
    	sbSOAPXML.append("<Fuel>"+escapeXml(fuelType)+"</Fuel>");  
    	sbSOAPXML.append("<Total_Mileage>"+escapeXml(mileage)+"</Total_Mileage>");  
    	sbSOAPXML.append("<Licence_Number>"+escapeXml(licenceNumber)+"</Licence_Number>");  
    	sbSOAPXML.append("</Vehicle>");
    	sbSOAPXML.append("</Vehicle_Data>");
    	sbSOAPXML.append("<Service_Data xmlns=\"http://schemas.multi-mit.com/DataFormat\">");  
    	sbSOAPXML.append("<Request>");
    	sbSOAPXML.append("<Request_Detail>");
    	sbSOAPXML.append("<Request_Code Order=\"1\">");
    	// Holds the value given to setServiceType.
    	sbSOAPXML.append(escapeXml(this.requestCode));
    	sbSOAPXML.append("</Request_Code>");
    	sbSOAPXML.append("</Request_Detail>");
    	sbSOAPXML.append("</Request>");
    	sbSOAPXML.append("</Service_Data>");
    	sbSOAPXML.append("</MMIT_DataRecord>");
    	sbSOAPXML.append("</request>");
    	sbSOAPXML.append("</SendMessage>");
    	sbSOAPXML.append("</soap:Body>");
    	sbSOAPXML.append("</soap:Envelope>");
    	
        return new String(sbSOAPXML);
    }

	@Override
	protected HttpUriRequest buildRequest() 
	{
		// Any exception thrown while building is swallowed. An HttpPost built before the failure
		// comes back without a body, and a failure in its constructor returns null.
		HttpPost httpPost = null;
		
		try{
		/* Create HttpPost for sending request object */
		 httpPost = new HttpPost(SERVICE_URL);
		 
		 /* Add custom HTTP headers */
		 addHttpHeaders(httpPost);
		 
		 
		 /* Create an StringEntity with Soap XML, and attach it to HttpPost */
	        
	        HttpEntity requestEntity = new StringEntity(getRequestBody(), "UTF-8");        
	        httpPost.setEntity(requestEntity);
		}
		catch(Exception e)
		{
			
		}
		return httpPost;
	}

	@Override
	protected String processResponse(String xmlResponse) 
	{
		
		// The whole raw reply is printed to standard output before parsing.
		System.out.println(" xmlResponse ====================================================="+xmlResponse);
		
		ScheduleServiceSOAPParser responseParser = new ScheduleServiceSOAPParser();
		
		// The cast assumes parseXML returns a String; any other type throws ClassCastException
		// here.
		return (String) responseParser.parseXML(xmlResponse);
	}

	public void setSalutation(String salutation)
	{
		this.salutation = salutation;
	}
		
	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	
	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setDealerCode(String dealerId)
	{
		// The value passed as dealerId goes into the Code attribute of the Dealer element.
		this.dealerCode = dealerId;
	}	

	public void setComments(String comments)
	{
		this.comments = comments;
	}
	
	public void setFuelType(String fuelType)
	{
		// Matching ignores case, so "diesel" becomes "D" and "PETROL" becomes "P". Any other value
		// is kept as given, and null throws here.
		if(fuelType.equalsIgnoreCase("Diesel"))
		{
			fuelType = "D";
		}
		else if(fuelType.equalsIgnoreCase("Petrol"))
		{
			fuelType = "P";
		}
		
		this.fuelType = fuelType;
	}
	
	public void setModel(String model)
	{
		this.model = model;
	}
	
	public void setModelYear(String year)
	{
		this.modelYear = year;
	}
	
	public void setMileage(String mileage)
	{
		// A value that StringUtil.isEmptyStr treats as empty is sent as "00000" instead of an
		// empty Total_Mileage.
		if(StringUtil.isEmptyStr(mileage))
		{
			this.mileage="00000";
		}
		else
		{
			this.mileage = mileage;
		}
	}
	
	public void setLicenseNumber(String license)
	{
		this.licenceNumber = license;
	}
	
	public void setBrand(String brand)
	{
		this.brand = brand;
	}
	
	public void setActionId(String actionId)
	{
		this.actionID = actionId;
	}
	
	public void setServiceType(String serviceType)
	{
		// The service type is sent as the Request_Code element inside Service_Data.
		this.requestCode = serviceType;
	}

}
