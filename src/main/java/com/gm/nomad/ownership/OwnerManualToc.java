/*
 * Shows the sections of an owner's manual for one saved vehicle profile and lets the user open or
 * search them. On create it reads the saved profiles and then does one of three things: loads a
 * default or single vehicle, asks the user to pick one through the spinner, or sends the user to
 * create a profile. populateScreen then runs an AsyncTask that downloads the manual XML, falling
 * back to a cached file, and parses it into list rows. The make, model and year fields are shared
 * by the labels, the background task and the intents that open a subsection, video or web view.
 * Search text replaces the section rows with matching entries, and a click on a matching entry
 * opens its URL in the web view.
 */
package com.gm.nomad.ownership;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.db.DataBaseHelper;
import com.gm.nomad.ownership.util.FileUtilities;
import com.gm.nomad.ownership.util.OwnManXmlUtil;
import com.gm.nomad.ownership.util.OwnerManualRestful;
import com.gm.nomad.ownership.util.PreferenceUtils;
import com.gm.nomad.ownership.util.StringUtil;
import com.gm.nomad.ownership.vo.OwnerManualVO;
import com.gm.nomad.ownership.vo.ServinfoVO;
import com.gm.nomad.ownership.vo.SubsectionVO;
import com.gm.nomad.ownership.vo.VehProfileVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/** Displays the table of contents for the owner's manual.  Uses an ArrayAdapter and Async Task.
 *  
 *  Contains logic for displaying disclaimer and blank if no data is available.   Makes a call to get 
 *  the table of contents for the owners manual, which is in the form of a list. If the user clicks 
 *  on an item it will go to the subsection activity where the user can read and search for further
 *  information on the selected item.  It will also go to the video activity and webview activity.
 *
 */
public class OwnerManualToc extends ListActivity implements View.OnKeyListener {

	private static final String TAG = OwnerManualToc.class.getSimpleName();
		
	/**
	 * Rows that currently back m_adapter: section rows after a load, matching entries after a
	 * search.
	 */
	private ArrayList<ServinfoVO> m_orders = null;
	/**
	 * Profiles read from preferences; spinner position p maps to index p - 1 because position 0
	 * holds the not-set entry.
	 */
	private ArrayList<VehProfileVO> alVehProfileVO = null;
	
	private Spinner spinner = null;
		
	private DataBaseHelper mDatabaseHelper;
	
	private ArrayAdapter<CharSequence> mAdapter;
	
	/**
	 * Currently selected vehicle; empty strings mean no vehicle is chosen, and populateScreen
	 * copies these into locals before the task starts.
	 */
	private String sMake = "";
	private String sModel = "";
	private String sYear = "";

	/**
	 * Manual parsed by the last successful load; searchSection walks it, and the search box stays
	 * disabled until it has been set.
	 */
	private OwnerManualVO ownerManualVO = null;
	/**
	 * Last search result; it is replaced only when a search finds at least one entry.
	 */
	private OwnerManualVO srchResultVO = null;
	/**
	 * Makes the spinner listener ignore the first selection callback, which the spinner delivers
	 * on its own when first laid out rather than from the user.
	 */
	private boolean bFirstTimeIn = true;
	
	private ProgressDialog mProgress = null;   
	
	/**
	 * Search runs only when the text length is a multiple of this value, so it must be a positive
	 * integer.
	 */
	private Integer iObjSrchChrs;
	private OwnerManualAdapter m_adapter;
	private AsyncTask<Void, Void, String> svcCall ;
	private AlertDialog dialog = null;
	/**
	 * Both are set on the background thread by makeFileDirs and passed to the next activities.
	 */
	private File cacheDir;
	private String cachePath = "";
	
	private AlertDialog.Builder disc_alt_bld = null;
	private AlertDialog alertDisclaimer = null;
	/**
	 * Written in doInBackground and read in onPostExecute to choose between showing the list and
	 * showing the disclaimer.
	 */
	private boolean bValidModelYear = true;
	
	/**
	 * Full section list kept so that clearing the search text can restore it.
	 */
	private ArrayList<ServinfoVO> m_original_orders = new ArrayList<ServinfoVO>();
	
	/**
	 * True while the list shows search entries; a click then opens the web view instead of a
	 * subsection.
	 */
	private boolean bEventFiredFromSrch = false;
	/**
	 * Cleared before each search and set by searchSection when any entry matches.
	 */
	private boolean bSearchResultPresent = false;
	/**
	 * Label shown at spinner position 0.
	 */
	private String mNotSet;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.owner_manual);

        // Typing while no view handles the key starts a global search.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_GLOBAL);

        mDatabaseHelper = new DataBaseHelper(this);
        
        mNotSet = getString(R.string.not_set);
        
        // A non-numeric resource value throws NumberFormatException here and stops onCreate.
        iObjSrchChrs =  Integer.valueOf(getString(R.string.srchChrs));
        
        disc_alt_bld = new AlertDialog.Builder(this);
    	
    	String sTitle = (String) getText(R.string.own_man_not_avail_title);
		String sMsg = (String) getText(R.string.own_man_not_avail_text);
		
        disc_alt_bld.setTitle(sTitle);        
        disc_alt_bld.setMessage(sMsg).setCancelable(true).setPositiveButton(getString(R.string.button_ok),
                new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                          dialog.cancel();
                          // Clearing the list keeps the sections of the previously loaded vehicle
                          // off the screen when the new vehicle has no manual.
                          if (m_adapter != null) m_adapter.clear();
                     }
                });

        alertDisclaimer = disc_alt_bld.create();
    	
        mProgress = new ProgressDialog(this);
        
    	// Built once and shown only when no profile exists.
    	dialog = createNoVehicleDialog();        
    	
        spinner = (Spinner) findViewById(R.id.spVehProfLst);
        spinner.setPromptId(R.string.ownManSpinPrompt);

        mAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(mAdapter);
        
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	
        	@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        		
        			// The first callback comes from the spinner itself, so only later selections
        			// change the vehicle.
        			if (bFirstTimeIn) {
						bFirstTimeIn = false;
					} else {
						int item = spinner.getSelectedItemPosition();						
						// Fields and labels are blanked first, so choosing position 0 leaves an
						// empty title and an empty list.
						sMake = "";
						sModel = "";
						sYear = "";
						setScreenLabelText();	
						
						if (item == 0){
							if (m_adapter != null) m_adapter.clear();
						} else {						
							// Example: with profiles [A, B] the spinner shows [not set, A, B];
							// choosing position 2 loads alVehProfileVO.get(1), which is B.
							sMake = alVehProfileVO.get(item - 1).getMake();
							sModel = alVehProfileVO.get(item - 1).getModel();
							sYear = alVehProfileVO.get(item - 1).getYear();						
							populateScreen();
						}
						
					}				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				return;				
			}
        	
        });
        
        ImageView ivOwnManBtnCar =(ImageView) findViewById(R.id.ivOwnManBtnCar);
        ivOwnManBtnCar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dspVehProfPckr();				
			}			
		});
        
        ImageView imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
        imgRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshManual();
			}
        	
        });
        
        // Search stays disabled until a manual has been loaded and parsed.
        etSearch = (EditText) findViewById(R.id.etOwnManSearch);
        
        etSearch.setEnabled(false);
		etSearch.setFocusable(false);
        
 //** Have the user search for information on the owners manual **//
				
		etSearch.addTextChangedListener(new SearchTextChanged());
        
 //** If no vehicle profile exists, alert the user and send them to fill out a profile **//
		
        if (!startupAction()){
        	System.out.println("alVehProfileVO ==========" + alVehProfileVO.size());
    		// No default vehicle was found: with no profiles the user is sent to create one, with
    		// one profile it is loaded using the values startupAction copied, and with several the
    		// picker opens.
    		if (alVehProfileVO.size() < 1){
    			dialog.show();
    		} else if (alVehProfileVO.size() == 1){
    			setScreenLabelText();    			
    			populateScreen();
    					
    		}else {    
    			setScreenLabelText();
    			dspVehProfPckr();
    		}
        } else {	
			// A default vehicle was found and its values are already in the fields.
			populateScreen();
		}	
		
    }    
    
    /**
     * OK closes this screen and opens the profile list, while cancel only closes it, so the screen
     * never stays open without a profile.
     */
    private AlertDialog createNoVehicleDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setMessage(R.string.ownManProfileAlert)
    		.setPositiveButton(R.string.button_ok,
    				new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.dismiss();
    				finish();
    				Intent myIntent = new Intent(OwnerManualToc.this, CompleteProfileVehicleList.class); 
    				startActivity(myIntent);
    			}

    		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
    			public void onCancel(DialogInterface dialog) {
    				dialog.dismiss();
    				finish();
    			}
    		});
    	return builder.create();
    }
    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Menu returns to the main screen, clearing the activities above it.
		if (keyCode == KeyEvent.KEYCODE_MENU){
			Intent intent = new Intent(OwnerManualToc.this, OwnershipMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("reverseIntent", true);
			startActivity(intent);
		}else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && etSearch.getText().toString().length() > 0) {
			// While search text is present, back clears it and restores the section rows, without
			// calling the default back handling.
			etSearch.setText("");
			bEventFiredFromSrch = false;
			handled = false;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void setScreenLabelText() {
		TextView tvOwnManModel = ((TextView) findViewById(R.id.tvTocTitle));
		// With no vehicle selected both fields are empty and the title is a single space.
		tvOwnManModel.setText(sYear + " " + sModel);
		if (tvOwnManModel.getText() == null){
			tvOwnManModel.setText("");
		}
		
		TextView tvOwnManInBrief = ((TextView) findViewById(R.id.tvTocTitle1));
		tvOwnManInBrief.setText(getString(R.string.ownManInBrief));
	}

	/**
	 * Returns true only when a profile is marked as default, after copying that profile's make,
	 * model and year into the fields. With exactly one profile whose nickname is not the not-set
	 * label, that profile's values are copied even when none is the default, but the result stays
	 * false, so onCreate loads it through its single-profile branch.
	 */
	private boolean startupAction() {
		
		boolean bCallService = false;
		readSavedPref();
		
		try {
		
			for (VehProfileVO vo : alVehProfileVO) {	
				
				if (vo.isDefaultVehicle()) {
					
					sMake = vo.getMake();
					sModel = vo.getModel();
					sYear = vo.getYear();
					bCallService = true;
					break;
				}
				
			}	
			
		} catch (Exception e) {
			// An exception while scanning the profiles is only logged, and the result stays false.
			Log.e(TAG, e.toString(), e);			
		}	
					
		if (alVehProfileVO.size() == 1) {
			
			for (VehProfileVO vo : alVehProfileVO) {							

				if (getString(R.string.not_set).equals(vo.getNickName())) {
					return bCallService;
				}
					sMake = vo.getMake();
					sModel = vo.getModel();
					sYear = vo.getYear();				
					return bCallService;				
			}		
		}
		
		return bCallService;	
	}		
	
	/**
	 * The spinner entries are rebuilt from the current profiles before the dropdown is opened in
	 * code.
	 */
	private void dspVehProfPckr() {				

		bldProfileArray();
		
		spinner.performClick();	
	}

	private void readSavedPref() {
		
		try {
			// An exception here is only printed, and alVehProfileVO keeps its previous value.
			alVehProfileVO = PreferenceUtils.readSavedVehPref(this);
			 System.out.println(" alVehProfileVO ===e==============" + alVehProfileVO);
			
			 System.out.println(" alVehProfileVO =size================" + alVehProfileVO.size());
			 
		} catch (Exception e) {			
			e.printStackTrace();
		}			
	}	
	
	private void bldProfileArray() {

		mAdapter.clear();

	    // Position 0 is the not-set entry, which is why the selection listener subtracts one from
	    // the position.
	    mAdapter.add(mNotSet);
		
		for (VehProfileVO vo: alVehProfileVO) {
			
			// Unnamed vehicles are listed by year and model, so each profile keeps its position.
			if (vo.getNickName() != null) {
				mAdapter.add(vo.getNickName());
			} else {
				mAdapter.add(vo.getYear() + " " + vo.getModel());
			}
			
			mAdapter.notifyDataSetChanged();			
		}					
	}    
    
    /** This method is used to clear the cache and download a fresh version of the manual.
     */ 
	private void refreshManual() {
    	
    	// Removes the cached manual of the current vehicle, so the following load has only the
    	// download to fall back on.
    	StringUtil.clearEntireCache(sMake, sModel, sYear);
    	populateScreen();
    }    
   
    /** This method is used to create the async task to call the web service.
     */
	private void populateScreen() {
				
		// Not cancelable; it is dismissed in onPostExecute on every path.
		mProgress = ProgressDialog.show(this, "", getString(R.string.downloading_own_man_progress), true, false);
		mProgress.setInverseBackgroundForced(true); 
		mProgress.setIndeterminate(true);
		
		setScreenLabelText();
		
		// Final copies fix the vehicle for this request even if the user picks another one while
		// it runs. The model is mapped through the database helper to the name the manual service
		// uses.
		final String make = sMake;
		final String year = sYear; 		
		final String model = mDatabaseHelper.getOwnerManualModelName(sModel);
		 		
		svcCall = new AsyncTask<Void, Void, String>(){
			
			@Override
			protected String doInBackground(Void... params) {
				
				String s = null;			
				
				try {
					
					boolean isCachedVersionAvail = false;
					File f = makeFileDirs(make, model, year);	
					// A cache file counts only if it exists, is not empty and holds no error
					// response.
					if (!isCacheBad(f)) {
						isCachedVersionAvail = true;
					}
					String cachedVersion = null;
					if (isCachedVersionAvail) {
						cachedVersion = StringEscapeUtils.unescapeJava(StringUtil.readCachedFile(f));
					}
					// Always downloads; the cached copy is only used when the download fails.
					s = sendRequest(make, model, year);
					
					// Example: the download returns an error response and a good cache file
					// exists, so the cached text is used and the model year is treated as valid;
					// with no cache, the result is null and the disclaimer is shown. A null
					// download result throws here and is handled by the catch below.
					if ("".equals(s) || s.contains("errorResponse")) {
						if (isCachedVersionAvail) {
							bValidModelYear = true;
							s = cachedVersion;
						} else {
							bValidModelYear = false;
							s = null;
						}
					} else {
						bValidModelYear = true;
						// The file is stored already unescaped and is unescaped again when read
						// back at the cache step above.
						StringUtil.saveFileToCache(f, StringEscapeUtils.unescapeJava(s));
					}
					
				} catch (Exception e) {
					// The empty result is still treated as valid, so onPostExecute tries to parse
					// it, and its catch shows the disclaimer if parsing throws.
					bValidModelYear = true;
					e.printStackTrace();
					s = "";
				}			
				return s;
			}
			
			// The directory is named by make, model and year joined without separators. The file
			// is named by the configured language and country, so for language en and country US
			// it would be response-en_us.xml.
			private File makeFileDirs(String make, final String model, final String year) {
				
				cacheDir = FileUtilities.getCacheDir(OwnerManualToc.this, 
						"nomad" + File.separator + make + model + year);
				cachePath = cacheDir.getPath();	
				File fXmlDir = new File(cacheDir, Constants.XMLDIR);
				
				if (!fXmlDir.exists()) {
					fXmlDir.mkdirs();
				}
			
				File f = new File(fXmlDir, 
					    "response-" + Constants.LANGUAGE.toLowerCase(Constants.LOCALE) + "_" +
					    Constants.COUNTRY.toLowerCase(Constants.LOCALE) + ".xml");
				return f;
			}			
			
			// Throws only if checking the file contents fails to open it.
			private boolean isCacheBad(File f) throws FileNotFoundException {
				return !f.exists() || f.length() == 0 || FileUtilities.fileContainsString(f, "errorResponse");				
			}		

			// Sends make, model and year as the three request parameters and returns the raw
			// response text.
			private String sendRequest(String make, String model, String year) {
			
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("make", make);
				hm.put("model", model);
				hm.put("year", year);
				OwnerManualRestful ownManRestful = new OwnerManualRestful(OwnerManualToc.this, hm);
				return ownManRestful.ownerManualSvcCall();				
			}
			
			@Override
			protected void onPostExecute(String result) {
				
			try {
				
				// The search box is enabled only after a usable response, so searchSection always
				// has a parsed manual.
				if (bValidModelYear) {
					
					etSearch.setEnabled(true);
					etSearch.setFocusable(true);
					etSearch.setFocusableInTouchMode(true);
					
					ownerManualVO = OwnManXmlUtil.parseOwnerManualXml(result);
					
					m_orders = new ArrayList<ServinfoVO>();
					ArrayList<SubsectionVO> lst = (ArrayList<SubsectionVO>) ownerManualVO.getsubsectionList();			
					
					m_orders = new ArrayList<ServinfoVO>();
					m_adapter = new OwnerManualAdapter(OwnerManualToc.this, R.layout.owner_manual_items, m_orders);
					
					// Each subsection becomes one row. Its name goes where search rows carry a
					// URL, and section rows are only opened through goToSubsection, which does not
					// read it.
					for (SubsectionVO ssvo : lst) {
						
						ServinfoVO o1 = new ServinfoVO(ssvo.getsubsectionId(), ssvo.getsubsectionName(), ssvo.getsubsectionName());												
						m_orders.add(o1);				
					} 
					
					mProgress.dismiss();
					
					m_adapter.notifyDataSetChanged();
					// Saved before the list is shown so an empty search can restore exactly these
					// rows.
					m_original_orders.clear();
					m_original_orders.addAll(m_orders);
					setListAdapter(m_adapter);
					
					// lv is first assigned here, and afterTextChanged uses it only once m_adapter
					// is non-null, which is set on this same path.
					lv = getListView();
			
					lv.setTextFilterEnabled(true);
					lv.setDivider(null);					
					lv.setCacheColorHint(Color.TRANSPARENT);
					lv.setBackgroundColor(Color.TRANSPARENT);
				
					lv.setTextFilterEnabled(true);
					
					lv.bringToFront();
				
					registerForContextMenu(lv);
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							
							OwnerManualAdapter adapter = (OwnerManualAdapter) parent.getAdapter();
							ServinfoVO row = adapter.getItem(position);		
							
							// Section rows open a subsection, while search rows open the entry's
							// URL.
							if (!bEventFiredFromSrch) {
								goToSubsection(position, row);
							} else { 	
								goToWebView(row);	
							}	
							mProgress.dismiss();							
						}
						
						private void goToSubsection(int position, ServinfoVO row) {
							Intent myIntent = new Intent(OwnerManualToc.this, OwnerManualSubsection.class);			
							// The row whose id matches the video id opens the video screen
							// instead, with the same extras.
							if (row.getservinfoId().equals(getString(R.string.ownManProfileVideoId))){
								myIntent = new Intent(OwnerManualToc.this, OwnerManualVideo.class);			
							}	
							myIntent.putExtra("chosenSubsection", row.getservinfoName());
							myIntent.putExtra("yearAndModel", sYear + " " + sModel);
							// Passes the whole parsed manual and the row position, so the next
							// screen can show the chosen section.
							myIntent.putExtra("objOwnerManualVO",  ownerManualVO);
							myIntent.putExtra("objPosition",  position);
							myIntent.putExtra("cachePath", cachePath);
							myIntent.putExtra("modelFromProfile", sModel);
							startActivity(myIntent);
						}
						
						private void goToWebView(ServinfoVO row) {
							Intent myIntent = new Intent(OwnerManualToc.this, OwnerManualWebview.class);							
							myIntent.putExtra("url", row.getUrl());
							myIntent.putExtra("cachePath", cachePath);
							startActivity(myIntent);
						}						
												
					});				

				} else {			
					
					// No manual is available for this vehicle, so search is turned off and the
					// disclaimer's OK clears the list.
					etSearch.setEnabled(false);
					etSearch.setFocusable(false);
					mProgress.dismiss();		
					alertDisclaimer.show();
				} 
				
			} catch (Exception e) {				
				// A parsing failure also ends in the disclaimer, with the progress dialog closed.
				e.printStackTrace();	
				mProgress.dismiss();
				alertDisclaimer.show();
			}							
				
			}			
			
		};
			svcCall.execute();
		}    
    
    /** Adapter that shows the entries of the table of contents.
     */
    private class OwnerManualAdapter extends ArrayAdapter<ServinfoVO> { 
    	
    	   /**
    	    * Same list object given to the superclass, so adding to items changes what the adapter
    	    * shows, and clear() empties it.
    	    */
    	   private ArrayList<ServinfoVO> items;

    	   public OwnerManualAdapter(Context context, int textViewResourceId, ArrayList<ServinfoVO> items) {
    	           super(context, textViewResourceId, items);
    	           this.items = items;
    	   }

    	   @Override
    	   public View getView(int position, View convertView, ViewGroup parent) {
    	           
    	           System.out.println(" spostion t ===========================" + position);
    		   
    	           // Reuses the recycled row view when there is one and inflates a new row only
    	           // otherwise.
    	           View v = convertView;
    	           if (v == null) {
    	               LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	               v = vi.inflate(R.layout.owner_manual_items, null);
    	           }
    	           
    		   
    	           ServinfoVO o = items.get(position);
    	           
    	           if (o != null) {
    	                   TextView tt = (TextView) v.findViewById(R.id.ownmantoctext);
    	                   if (tt != null) {
    	                         tt.setText(o.getservinfoName());                            
    	                   }
    	                   
    	           }
    	           return v;
    	   }
    }     
    
    /** Searches the entries of the manual for names containing the given text.
     * 
     * @param argStr
     */
    private void searchSection(String argStr) {
    	    	
    	boolean bServinfo = false;
    	boolean bOwnmanual = false;
    	    	    	
    	// Both sides are lowercased with the same locale, so for example "tire" matches "Tire
    	// Pressure".
    	String sCriteria = argStr.toLowerCase(Constants.LOCALE);
    	
    	ArrayList<ServinfoVO> lstServerInfo = new ArrayList<ServinfoVO>();
		ArrayList<SubsectionVO> lstSubsection = new ArrayList<SubsectionVO>();
		
    	for (SubsectionVO ssvo : ownerManualVO.getsubsectionList()) {
    		
    		for (ServinfoVO servvo : ssvo.getservinfoList()) {
    			    			
    			if (servvo.getservinfoName().toLowerCase(Constants.LOCALE).contains(sCriteria)) {
    				
    				bServinfo = true;
    				bOwnmanual = true;
    				bSearchResultPresent = true;
    				
    				final ServinfoVO tServVO = new ServinfoVO(servvo.getservinfoId(), servvo.getservinfoName(), servvo.getUrl());
    				
    				lstServerInfo.add(servvo);
    			}
    		}
    		
    		// Matches are grouped under their subsection, and subsections with no match are left
    		// out of the result.
    		if (bServinfo) {
    			
       			final SubsectionVO subVO = new SubsectionVO(ssvo.getsubsectionId(), ssvo.getsubsectionName(), lstServerInfo);
       			
    			lstSubsection.add(subVO);
    			bServinfo = false;
    			lstServerInfo = new ArrayList<ServinfoVO>();
    		}		    		
    	}
    	
		// When nothing matches, srchResultVO keeps the previous result; afterTextChanged then
		// empties the rows because bSearchResultPresent stays false.
		if (bOwnmanual){			
				
			srchResultVO = new OwnerManualVO(ownerManualVO.getModelyear(), ownerManualVO.getMake(), ownerManualVO.getModel(), 
					ownerManualVO.getPubVersion(), ownerManualVO.getAppVersion(), lstSubsection);
			
			}
		}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returns false so key events always pass on to other handlers.
		return false;
	}	
	
	/** Private class used to help with searching the manual.
     *
     *
     */
	private class SearchTextChanged implements TextWatcher {
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {
	        
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
	            int count) {
	        
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	              
	        // Null until the first successful load, so typing before that changes nothing.
	        if (m_adapter != null) {
	            String value = s.toString();	                   	            
	            bSearchResultPresent = false;
	            
	            // Only a length the search runs at replaces the sections with entries.
	            if (s.length() > 0 && (s.length() % iObjSrchChrs) == 0){
	            	bEventFiredFromSrch = true;
	            }
	            if (s.length() == 0){
	            	bEventFiredFromSrch = false;
	            	// Restores the saved section rows, and clicks once again open subsections.
	            	m_adapter.clear();
	                m_adapter.items.addAll(m_original_orders);
	                m_adapter.notifyDataSetChanged();
	                m_adapter.notifyDataSetInvalidated();
	                lv.invalidate();
	            } else if ((s.length() % iObjSrchChrs) == 0) {	                   
	                m_orders = new ArrayList<ServinfoVO>();
	             
		                searchSection(value);
		                
		                // No result has been built yet when nothing has matched so far.
		                if (srchResultVO != null) {
		                // Flattens the grouped result into one list of entries for the adapter.
		                for (int i = 0; i < srchResultVO.getsubsectionList().size(); i++) {
		                	
		                	SubsectionVO ssvo = srchResultVO.getsubsectionList().get(i);
		                	
			               	for (int ii = 0; ii < ssvo.getservinfoList().size(); ii++){
			    	
			               		m_orders.add(ssvo.getservinfoList().get(ii));		
			               	}	
		                }
		                }
		                
		                // Covers a search that matched nothing, because srchResultVO may still
		                // hold an earlier result.
		                if (!bSearchResultPresent) {
		                	m_orders.clear();
		                }
	                
	                // Replaces the adapter's contents with the entries found and attaches it again
	                // to the list.
	                m_adapter.clear();
	                m_adapter.items.addAll(m_orders);
	                setListAdapter(m_adapter);
	                m_adapter.notifyDataSetChanged();
	                m_adapter.notifyDataSetInvalidated();
	                lv.invalidate();	               
	            } 
	        }	   
	    }

	}

	@Override
	public boolean onSearchRequested() {
		// Returning false means no search dialog is started by the search request.
		return false;
	}
	
	/**
	 * Assigned in onPostExecute after the first successful load.
	 */
	private ListView lv;
	private EditText etSearch;
	
    public void clearCache() {
    	
	  // Requires a load to have set cacheDir. Only the files directly inside it are deleted, and
	  // File.delete removes a directory only when it is empty.
	  File[] files = cacheDir.listFiles();
	  for (File f : files) {
		f.delete();
      }
    }	
	
}
