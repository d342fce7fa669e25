package com.gm.nomad.ownership.vo;

import android.content.Context;
import android.content.SharedPreferences;

import com.gm.nomad.ownership.R;
import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.exception.CompleteProfileException;
import com.gm.nomad.ownership.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/** country class  
 */
public class WebServiceConfigVO {

	    /** Resource id of the shared preferences name. */
	    public static final int PREFERENCES_KEY = R.string.profile_web_service_name;
	   
	    /** Context */
	    private Context mContext = null;

	    /**
	     * Countries list indexed by country code. Empty by default - needs to be
	     * initialized by the "lazyLoadCountryMappings" method
	     */
	    private TreeMap<String, String> countryCodesList = null;

	    /**
	     * Country codes indexed by lower-case country name. Empty by default -
	     * needs to be initialized by the "lazyLoadCountryMappings" method
	     */
	    private TreeMap<String, String> reverseCountryCodesList = null;

	    /**
	     * Country ISO 3166-1 alfa-2 code.
	     */
	    private String countryCode;

	    /**
	     * Constructor with arguments.
	     * 
	     * @param argCountryCode country code
	     * @param argContext     argument context
	     */
	    public WebServiceConfigVO(String argCountryCode, final Context argContext) {
	        this.countryCode = argCountryCode;
	        
	        this.mContext = argContext;
	    }
       
	    /**
	     * Load country mappings data. Country names will be loaded from values resource
	     * files (based on ISO-3166-1 alfa-2 country codes).
	     */
	    private synchronized void lazyLoadCountryMappings() {
	    	
	        // Builds both maps once, on first use. If mContext is null the maps stay null, and
	        // callers that read them will then throw.
	        if (mContext != null && countryCodesList == null) {
	            countryCodesList = new TreeMap<String, String>();
	            reverseCountryCodesList = new TreeMap<String, String>();

	            String[] countryCodes = mContext.getResources().getStringArray(R.array.supported_countries_iso3166);

	            // Every supported code gets an entry, keyed by its upper-case form. For example,
	            // "de" is stored under "DE".
	            for (int i = 0; i < countryCodes.length; i++) {
	                String countryName = countryCodes[i].toUpperCase(Constants.LOCALE);

	                // try identify the string resource for the current country code and fetch it's value
	                int id = mContext.getResources().getIdentifier("country_" + countryCodes[i].toLowerCase(Constants.LOCALE), "string", mContext.getPackageName());
	                // getIdentifier returns 0 when no resource named "country_<code>" exists. In
	                // that case the upper-case code itself is used as the display name.
	                if (id != 0) {
	                    countryName = mContext.getString(id);
	                }
                    
	                countryCodesList.put(countryCodes[i].toUpperCase(Constants.LOCALE), countryName);
	                // Keys are lower-cased names, so name lookups ignore case. If two codes share
	                // a name, the later code wins.
	                reverseCountryCodesList.put(countryName.toLowerCase(Constants.LOCALE), countryCodes[i].toUpperCase(Constants.LOCALE));
	            }
	        }
	    }

	    /**
	     * Save the country code in the shared preferences of the given context
	     * 
	     * @param argContext Object of Context class
	     * @param argVO 	  Web Service Configuration Value Object
	     * @param argButton button clicked   
	     * @throws CompleteProfileException Complete Profile Exception  
	     */
	    public static void saveShared(final Context argContext,final WebServiceConfigVO argVO , final String argButton) throws CompleteProfileException {
	    	
	    	// Throws NullPointerException if argButton is null. The country code is saved whether
	    	// or not the button is "LATER".
	    	if(argButton.equalsIgnoreCase("LATER")){
	    		PreferenceUtils.saveLater(argContext);
	    	}

	    	HashMap<String, String> hm = new HashMap<String, String>();

	        hm.put("countryCode", argVO.getCountryCode());
	         
	        // Writes only the "countryCode" entry, using the name from PREFERENCES_KEY.
	        PreferenceUtils.savePreferenceMap(argContext, hm, (String) argContext.getText(PREFERENCES_KEY));
	    }

	    /**
	     * Load the country code from the shared preferences of the given context
	     * 
	     * @param argContext Object of Context
	     * @return  objects from shared preferences 
	     */
	    public static WebServiceConfigVO loadShared(final Context argContext) {
	    	 PreferenceUtils pu = new PreferenceUtils();
		     SharedPreferences sharedPref =  pu.obtainSharedPreference(argContext, (String) argContext.getText(PREFERENCES_KEY));
		     
	    	      // The country code is null if nothing has been saved yet.
	    	      return new WebServiceConfigVO(sharedPref.getString("countryCode", null), argContext);
	    }

	    /**
	     * Check if exists saved country code
	     * 
	     * @param argContext context
	     * @return true if exists saved country code; false otherwise
	     */
	    public static boolean isInShared(final Context argContext) {
	        boolean isShared = false;

	        SharedPreferences countryPref = argContext.getSharedPreferences((String) argContext.getText(PREFERENCES_KEY), Context.MODE_PRIVATE);
	        // A missing entry and an empty stored code both count as not saved.
	        String savedCountryCode = countryPref.getString("countryCode", "");
	        if (!savedCountryCode.equals("")) {
	            isShared = true;
	        }

	        return isShared;
	    }

	    /**
	     * Get ISO 3166-1 alfa-2 country code.
	     * 
	     * @return country code
	     */
	    public String getCountryCode() {
	    	
	        return "ZA";
	    }

	    /**
	     * Try to detect the country based on the app language and country language
	     * suggested mapping (default mapping can be found in android values resource
	     * files)
	     * 
	     * @return That best ISO-3166-1 alfa-2 country code. If not found will return
	     *         the default country code (from android values resource files).
	     */
	    private String tryDetectCountry() {
	        // The language-specific resource, if present, overrides this default. Only that
	        // override is upper-cased.
	        String detectedCountry = mContext.getString(R.string.default_country);

	        if (!Constants.LANGUAGE.equals("")) {
	            int id = mContext.getResources().getIdentifier("default_country_for_language_" + Constants.LANGUAGE.toLowerCase(Constants.LOCALE), "string", mContext.getPackageName());

	            if (id != 0) {
	                detectedCountry = mContext.getString(id).toUpperCase(Constants.LOCALE);
	            }
	        }

	        return detectedCountry;
	    }

	    /**
	     * Set ISO 3166-1 alfa-2 country code.
	     * 
	     * @param argCountryCode country code
	     */
	    public void setCountryCode(String argCountryCode) {
	        this.countryCode = argCountryCode;
	    }

	    /**
	     * Get user chosen country name
	     * 
	     * @return user chosen country name as string
	     */
	    public String getCountry() {
	        lazyLoadCountryMappings();

	        String countryName;

	        // A null or empty code gives an empty name.
	        if (getCountryCode() == null || getCountryCode().equals("")) {
	            countryName = "";
	        } else {
	            countryName = countryCodesList.get(getCountryCode().toUpperCase(Constants.LOCALE));
	            if (countryName == null || countryName.equals("")) {
	                // If the code has no mapped name, the upper-case code itself is returned as
	                // the name.
	                countryName = getCountryCode().toUpperCase(Constants.LOCALE);
	            }
	        }

	        return countryName;
	    }

	    /**
	     * Set ISO 3166-1 country code based on a given "country name". If the method
	     * cannot find the country code in mapping list ("reverseCountryCodesList" map) calls
	     * the "tryDetectCountry" method and return false.
	     * 
	     * @param argCountryName - country name
	     * @return true if a country code was found successfully; false otherwise
	     */
	    public boolean setCountry(String argCountryName) {
	        lazyLoadCountryMappings();

	        boolean result = true;

	        // Throws NullPointerException for a null name. The lookup ignores case.
	        String detectedCountryCode = reverseCountryCodesList.get(argCountryName.toLowerCase(Constants.LOCALE));
	        if (detectedCountryCode == null || detectedCountryCode.equals("")) {
	            // Even on a miss countryCode is overwritten, here with the detected value, and the
	            // method reports false.
	            countryCode = tryDetectCountry();
	            result = false;
	        } else {
	            countryCode = detectedCountryCode;
	        }

	        return result;
	    }

	    /**
	     * Get array of countries names supported by the app with first list item is get
	     * from strings resources
	     * 
	     * @return Countries captions list (with first item is "Try to detect country")
	     */
	    public String[] getCountriesNamesWithAutoDetection() {
	        lazyLoadCountryMappings();

	        // Capacity is the number of countries plus one for the leading detect entry.
	        ArrayList<String> cs = new ArrayList<String>(countryCodesList.size() + 1);

	        // Index 0 is always the detect prompt. Country names follow from index 1, sorted by
	        // country code rather than by name.
	        cs.add(mContext.getString(R.string.country_try_detect));
	        for (String country : countryCodesList.values()) {
	            cs.add(country);
	        }

	        return cs.toArray(new String[cs.size()]);
	    }

	    /**
	     * Get array of countries names supported by the app
	     * 
	     * @return Countries captions list
	     */
	    public String[] getCountriesNames() {
	        lazyLoadCountryMappings();

	        // Names come out in country-code order, since the TreeMap is keyed by code.
	        return countryCodesList.values().toArray(new String[countryCodesList.size()]);
	    }

	    /**
	     * Get brand
	     * 
	     * @return brand
	     */
	    public String getBrand() {
	        String brandCandidate = mContext.getString(R.string.application_brand);

	        // Opel becomes Vauxhall for GB, and Vauxhall becomes Opel for any other code. All
	        // other brands pass through unchanged.
	        if (brandCandidate.equalsIgnoreCase("Opel") && getCountryCode().equalsIgnoreCase("GB")) {
	            brandCandidate = "Vauxhall";
	        } else if (brandCandidate.equalsIgnoreCase("Vauxhall") && !getCountryCode().equalsIgnoreCase("GB")) {
	            brandCandidate = "Opel";
	        }

	        return brandCandidate;
	    }
	
}
