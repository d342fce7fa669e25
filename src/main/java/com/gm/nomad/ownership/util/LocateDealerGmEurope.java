/*
 * Finds dealers through a SOAP web service whose action, method, namespace and URL come from
 * string resources, and turns the replies into DealerVO objects. Each search method calls
 * initSearch to build a fresh request with brand, country and a certification or program filter.
 * It then adds its own criteria from the constructor's map and calls finishSearch, which adds the
 * result limit, sends the request and parses the reply. The request and its criteria object are
 * fields that every search replaces.
 */
package com.gm.nomad.ownership.util;

import android.content.Context;
import android.util.Log;

import com.gm.nomad.ownership.R;
import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.exception.RestfulServiceException;
import com.gm.nomad.ownership.vo.DealerVO;
import com.gm.nomad.ownership.vo.WebServiceConfigVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class LocateDealerGmEurope extends LocateDealerService implements ILocateDealerService {

	private final String SOAP_ACTION;
	private final String METHOD_NAME ;
	private final String NAMESPACE ;
	private final String URL;
	/**
	 * Null until initSearch runs, so finishSearch and the search criteria can only be used after
	 * it.
	 */
	private SoapWebService delearListWs = null;
	private SoapObject searchCriteria = null;
	/**
	 * Holds the caller's map by reference; a key it lacks, such as maxCount or proximity, yields
	 * null for that criterion.
	 */
	private HashMap<String, String> params = null;
	/**
	 * Set only when the map has a certification key; it decides which filter initSearch adds.
	 */
	private String dealerCertification;
	
	public LocateDealerGmEurope(final Context ctx,
			final HashMap<String, String> hmParams) {
		super(ctx, hmParams);

		params = hmParams;
		
		if (params.containsKey("certification")) {
			dealerCertification = params.get("certification");
		}
		
		SOAP_ACTION = ctx.getString( R.string.ws_locate_dealer_action);
		METHOD_NAME = ctx.getString( R.string.ws_locate_dealer_method);
		NAMESPACE = ctx.getString( R.string.ws_locate_dealer_namespace);
		URL = ctx.getString( R.string.ws_locate_dealer_url);
		
		System.out.println(" SOAP_ACTION ========================="
				+ SOAP_ACTION);
		System.out.println(" METHOD_NAME ========================="
				+ METHOD_NAME);
		System.out.println(" NAMESPACE ========================="
				+ NAMESPACE);
		System.out.println(" URL ========================="
				+ URL);

	}

	private void initSearch() {

		delearListWs = new SoapWebService(URL, NAMESPACE, SOAP_ACTION,
				METHOD_NAME);

		// The search method and finishSearch add more criteria to this object before finishSearch
		// attaches it to the request.
		searchCriteria = delearListWs.newNestedArgument("searchCriteria");
		
        System.out.println(" brand ====================================="+WebServiceConfigVO.loadShared(ctx).getBrand().toUpperCase(Constants.LOCALE));
        
        System.out.println(" country ====================================="+WebServiceConfigVO.loadShared(ctx).getCountryCode().toLowerCase(Constants.LOCALE));
        
		// Brand is sent upper-case and country code lower-case, both from the shared web service
		// configuration.
		delearListWs.addProperty("brand", WebServiceConfigVO.loadShared(ctx).getBrand().toUpperCase(Constants.LOCALE));
		
		delearListWs.addProperty("country", WebServiceConfigVO.loadShared(ctx).getCountryCode().toLowerCase(Constants.LOCALE));
		
		// filter by certification if one was requested, otherwise by the application's make
		if(dealerCertification != null) {
			searchCriteria.addProperty("certification", dealerCertification);
		}
		else {
			String make = ctx.getString(R.string.application_make);
			System.out.println(" program property ====================================="+make);
			searchCriteria.addProperty("program", make);
		}
	}

	private ArrayList<DealerVO> finishSearch() {

		searchCriteria.addProperty("maxResult", params.get("maxCount"));
		delearListWs.addProperty("searchCriteria", searchCriteria);
		// Only the presence of the price key matters; its value is ignored and the fixed service
		// code RA_PC is added.
		if (params.containsKey("price")) {
			searchCriteria.addProperty("service", "RA_PC");
		}
		
		// parseResults reads the reply back from this same service object.
		delearListWs.call();

		return parseResults(delearListWs);
	}

	private ArrayList<DealerVO> parseResults(SoapWebService ws) {

		ArrayList<DealerVO> dealers = new ArrayList<DealerVO>();

		int totalCount = ws.getResults().size();
		if (totalCount > 0) {

			Iterator<SoapObject> i = ws.getResults().iterator();
			while (i.hasNext()) {

				SoapObject result = i.next();
				
				// This postCode is only printed; the stored postal code is read again from the
				// address below.
				SoapObject addrr = (SoapObject) result.getProperty("address");
				String postCodeToValidate= getPropertySafely(addrr, "postCode");
				System.out.println("postCodeToValidate =================="+postCodeToValidate);
				
				DealerVO dealer = new DealerVO();
				
				System.out.println(" brandSiteName =============="+result.getProperty("brandSiteName"));
				System.out.println(" brandSiteName =============="+result.getProperty("address"));

				dealer.setDealerName(getPropertySafely(result, "brandSiteName"));
				

				SoapObject addr = (SoapObject) result.getProperty("address");

				// A result without an address keeps empty location fields and is never added to
				// the list.
				if (addr != null) {
					// only dealers with coordinates are returned
					if (addr.hasProperty("latitude") && addr.hasProperty("longitud")){
						dealer.setLatitude(getPropertySafely(addr, "latitude"));
						dealer.setLongitude(getPropertySafely(addr, "longitud"));
						// Distance is always "0" in km rather than computed from the search point.
						dealer.setDistance("0");
						dealer.setDistanceUnitOfMeasure("km");
						// The list holds the object itself, so the city, street and contact fields
						// set after this line still reach the caller.
						dealers.add(dealer);
					}
					dealer.setCity(getPropertySafely(addr, "city"));
					dealer.setCountry(getPropertySafely(addr, "country"));
					dealer.setPostalCode(getPropertySafely(addr, "postCode"));

					dealer.setCityRegion("");
					dealer.setRegionCode("");
					dealer.setAddressLine1(getPropertySafely(addr, "street"));

				}

				try {
					
					 // Walks the properties by index so every certification entry is compared; the
					 // first one equal to the Dealer_certification resource marks the dealer
					 // certified, and break leaves only this loop.
					 for(int index=0; index < result.getPropertyCount(); index++) {
	                       PropertyInfo info = new PropertyInfo();
	                       result.getPropertyInfo(index,info);

	                       if(info.name.equals("certification")) {
	                    	   String certificationName = result.getProperty(index).toString();
	                    	   if(certificationName.equals(ctx.getString(R.string.Dealer_certification))) {
		                    	   dealer.setCertified(true);
		                    	   break;
	                    	   }
	                    	   
	                       }
	                 }
				} catch (Exception e) {
					// A failure here is logged, and the contact fields below are still filled in.
					Log.e("LocateDealerGmEurope","### Exception: "+e);
				}
				
				// Without generalContact the null object makes getPropertySafely return "" for
				// phone, fax and email.
				SoapObject generalContact = result.hasProperty("generalContact") ? (SoapObject) result.getProperty("generalContact") : null;
				dealer.setPhoneNumber(getPropertySafely(generalContact, "phone"));
				dealer.setFaxNumber(getPropertySafely(generalContact, "fax"));
				dealer.seteMail(getPropertySafely(generalContact, "email"));
				dealer.setDealerId(getPropertySafely(result, "cadc"));

			}
		}

		return dealers;
	}

	// returns the primitive value of the property, or "" if it is missing or not a primitive
	private String getPropertySafely(final SoapObject object,
			final String property) {
		String retValue = "";
		if (object != null && property != null) {

			if (object.hasProperty(property)) {
				Object o = object.getProperty(property);
				// Nested objects such as address are not SoapPrimitive, so asking for one here
				// returns "".
				if (o instanceof SoapPrimitive) {
					SoapPrimitive p = (SoapPrimitive) object.getProperty(
							property);
					retValue = p.toString();

				}

			}
		}

		return retValue;
	}

	@Override
	public ArrayList<DealerVO> locDlrByLocation() throws RestfulServiceException {

		// initSearch also resets searchCriteria; all four searches send proximity as the distance.
		initSearch();
		searchCriteria.addProperty("distance", params.get("proximity"));
		searchCriteria.addProperty("latitude", params.get("latitude"));
		searchCriteria.addProperty("longitude", params.get("longitude"));

		return finishSearch();
	}

	@Override
	public ArrayList<DealerVO> locDlrByZip() throws RestfulServiceException {

		initSearch();
		searchCriteria.addProperty("distance", params.get("proximity"));
		// The zip key is sent as the service's postCode criterion.
		searchCriteria.addProperty("postCode", params.get("zip"));

		return finishSearch();
	}

	@Override
	public ArrayList<DealerVO> locDlrByName() throws RestfulServiceException {

		initSearch();
		searchCriteria.addProperty("distance", params.get("proximity"));
		searchCriteria.addProperty("dealerName", params.get("dealerName"));

		return finishSearch();
	}

	@Override
	public ArrayList<DealerVO> locDlrByCity() throws RestfulServiceException {

		initSearch();
		searchCriteria.addProperty("distance", params.get("proximity"));
		searchCriteria.addProperty("city", params.get("city"));

		return finishSearch();
	}
}
