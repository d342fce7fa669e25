/*
 * Turns a search request bundle into a parameter map and runs one of four dealer searches through
 * the ILocateDealerService that getLocateDealerInstance builds. callService writes the make code,
 * the search type and the input for that type (coordinates, zip, dealer name or city) into the
 * shared hmParams map, changing it in place, then calls the matching locDlrBy method. A
 * certification value found in config is stored in a field and copied into the map. The field is
 * never reset, so later calls without a certification still carry the earlier value. Name and city
 * searches also write a map zoom into the option bundle.
 */
package com.gm.nomad.ownership.util;

import android.content.Context;
import android.os.Bundle;

import com.gm.nomad.ownership.R;
import com.gm.nomad.ownership.exception.RestfulServiceException;
import com.gm.nomad.ownership.vo.ILocalizableVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Base locate-dealer service. It fills in the location parameters for the requested search type and
 * delegates the search to the implementation returned by getLocateDealerInstance.
 */
public class LocateDealerService implements IPlacesProviderService {
	
	/**
	 * This is the caller's own map object, and callService writes into it, so the caller sees the
	 * added keys after each search.
	 */
	protected HashMap<String, String> hmParams;
	protected Context ctx = null;
	private String dealerCertification;

	/**
	 * Constructor to set all the parameters.
	 * 
	 * @param ctx context used to read the string resources
	 * @param hmParams search parameters
	 */
	public LocateDealerService(Context ctx, HashMap<String, String> hmParams)
	{
		this.ctx =ctx;
		this.hmParams = hmParams;		
	}

	/**
	 *  Factory method returning the dealer search implementation to use.
	 *  
	 * @param ctx context passed to the implementation
	 * @param hmParams search parameters passed to the implementation
	 * @return the dealer search implementation
	 */
	public static ILocateDealerService getLocateDealerInstance(Context ctx, HashMap<String, String> hmParams)
	{
		// Each call builds a new implementation around the same map, so it sees every key written
		// before the call.
		return new LocateDealerGmEurope(ctx, hmParams);
	}
	
	/**
	 * This method handles all flavors of locate dealer search types
	 */
	@Override
	public ArrayList<? extends ILocalizableVO> callService(Bundle config, Bundle option) throws RestfulServiceException
	{
		// Starts empty so that a search type matching no branch returns an empty list rather than
		// null.
		ArrayList<? extends ILocalizableVO> vo = new ArrayList<ILocalizableVO>();

		if(config.containsKey("certification"))
		{
			dealerCertification = config.getString("certification");
		}
		
	    // Prints the incoming parameters to standard output before any keys are added or replaced.
	    Set<String> keyss = hmParams.keySet();
		Iterator<String> itr = keyss.iterator();

		while(itr.hasNext()){
			Object element = itr.next();
			System.out.println(" hmParams ================================"+element+", "+hmParams.get(element));
		}
		System.out.println(" hmParams ================================");
		hmParams.put("proximity", hmParams.get("proximity"));
		// The make code comes from the string resources, not from the caller's map.
		hmParams.put("makeCode", ctx.getString(R.string.makeCode));
		hmParams.put("maxCount", hmParams.get("maxCount"));
		// searchType is taken from config on every call and overwrites any earlier value; the
		// branches below compare it with resource strings.
		hmParams.put("searchType", (String)config.get("searchType"));
		
		try
		{

			// The four branches are tried in order; a type matching none of them only prints a
			// message, and the empty list is returned.
			if(hmParams.get("searchType").equals(ctx.getString(R.string.locate_dlr_srchByLoc)))
			{
				hmParams.put("searchType", ctx.getString(R.string.locate_dlr_srchByLoc));	
				// Bundle.getDouble returns 0.0 for a missing key, so a missing coordinate is sent
				// as the text "0.0".
				hmParams.put("latitude", Double.toString(config.getDouble("latitude")));
				hmParams.put("longitude", Double.toString(config.getDouble("longitude")));
				if(dealerCertification!=null)
					hmParams.put("certification", dealerCertification);

				ILocateDealerService ldr = LocateDealerService.getLocateDealerInstance(ctx, hmParams);
				vo = ldr.locDlrByLocation();
				
			}
			else if(hmParams.get("searchType").equals(ctx.getString(R.string.locate_dlr_srchByZip)))
			{
				hmParams.put("searchType", ctx.getString(R.string.locate_dlr_srchByZip));
				// Zip, name and city searches all read the user's text from the same inputValue
				// key, so config must hold the text that fits the chosen type.
				hmParams.put("zip", config.getString("inputValue"));
				System.out.println(" zip ================================"+config.getString("inputValue"));
				if(dealerCertification!=null)
					hmParams.put("certification", dealerCertification);

				ILocateDealerService ldr = LocateDealerService.getLocateDealerInstance(ctx, hmParams);
				vo= ldr.locDlrByZip();
			}

			else if(hmParams.get("searchType").equals(ctx.getString(R.string.locate_dlr_srchByName)))
			{
				hmParams.put("searchType", ctx.getString(R.string.locate_dlr_srchByName));
				hmParams.put("dealerName", config.getString("inputValue"));
				System.out.println(" dealerName ================================"+config.getString("inputValue"));
				if(dealerCertification!=null)
					hmParams.put("certification", dealerCertification);

				ILocateDealerService ldr = LocateDealerService.getLocateDealerInstance(ctx, hmParams);
				vo = ldr.locDlrByName();
				// Integer.parseInt throws NumberFormatException unless the resource holds an
				// integer string; the city branch reads the same zoom resource.
				option.putInt("mapZoom",Integer.parseInt(ctx.getString(R.string.locate_dealer_by_name_map_zoom)));

			
			}
			else if(hmParams.get("searchType").equals(ctx.getString(R.string.locate_dlr_srchByCity)))
			{
				hmParams.put("searchType", ctx.getString(R.string.locate_dlr_srchByCity));
				hmParams.put("city", config.getString("inputValue"));
				System.out.println(" city ================================"+config.getString("inputValue"));
				if(dealerCertification!=null)
					hmParams.put("certification", dealerCertification);
			
				ILocateDealerService ldr = LocateDealerService.getLocateDealerInstance(ctx, hmParams);
				vo = ldr.locDlrByCity();
				option.putInt("mapZoom",Integer.parseInt(ctx.getString(R.string.locate_dealer_by_name_map_zoom)));
			}
			else
			{
				System.out.println(" err================================");
			}
		}
		catch (RestfulServiceException rse)
		{
			// The exception is logged and rethrown unchanged, so callers still receive the service
			// failure.
			rse.printStackTrace();
			throw rse;
		}
		 
		return vo;
	}
}
