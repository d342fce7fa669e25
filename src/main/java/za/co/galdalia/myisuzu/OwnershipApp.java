/*
 * Application class that, at startup, stores itself as a static singleton and fills the shared
 * static fields of Constants with locale codes, drawable and view resource IDs, the app make,
 * receiver names and the database folder. onCreate writes a few values and then
 * setPersistentValues writes them again along with the rest, so the later values win. Constants
 * holds these values only after onCreate has run, and getInstance returns null until then.
 */
package za.co.galdalia.myisuzu;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;

import com.gm.nomad.ownership.constants.Constants;

public class OwnershipApp extends Application{
	protected Configuration conf;
	protected Resources resources;
	/**
	 * Android creates one Application object per process, so this is the process-wide instance.
	 */
	private static OwnershipApp singleton;

	/**
	 * Returns null if called before onCreate has run.
	 */
	public static OwnershipApp getInstance() { 
	      return singleton; 
	}
	
	@Override
	public final void onCreate() {
		super.onCreate();
		singleton = this;
		resources = this.getResources();
		// Gives a language code such as "en" from the current configuration locale;
		// setPersistentValues repeats this.
		Constants.LANGUAGE = resources.getConfiguration().locale.getLanguage();
		// getISO3Country gives a three-letter code such as "ZAF" and throws
		// MissingResourceException when the locale's country has no three-letter form.
		Constants.COUNTRY  = resources.getConfiguration().locale.getISO3Country();
		
		// These three button drawables are assigned again, with the same IDs, in
		// setPersistentValues.
		Constants.BTN_SEND = R.drawable.hol_btn_toolbar_action_52x32;
		Constants.BTN_DONE = R.drawable.hol_btn_toolbar_action_52x32;
		Constants.BTN_ROADSIDE_ASSIST = R.drawable.che_custom_cell_background_300x47;
		
		// Runs last, so its values overwrite the ones set above.
		setPersistentValues();
	}
	
	/**
	 * method for initialize variables with values which will not be changed for appication life time
	 */	
	private void setPersistentValues(){
		// This local shadows the resources field; both come from getResources.
		Resources resources = getResources();
		Constants.LANGUAGE = resources.getConfiguration().locale.getLanguage();
		Constants.COUNTRY  = resources.getConfiguration().locale.getISO3Country();
		// getCountry gives the two-letter form, for example "ZA", kept apart from the three-letter
		// COUNTRY.
		Constants.COUNTRY_4_SERVICES  = resources.getConfiguration().locale.getCountry();
		Constants.APP_MAKE = "Isuzu";
		Constants.CUSTOM_CELL_BACKGROUND = R.drawable.hol_custom_cell_background_300x47;
		Constants.BTN_SET_AS_PREFERRED = R.drawable.hol_btn_action_121x45;
		Constants.BTN_REMOVE_AS_PREFERRED = R.drawable.hol_btn_action_red_121x45;
		Constants.BTN_HOME_FIND_MY_CAR = R.drawable.che_btn_home_find_my_car_87x105;
		Constants.ICON_ANDROID = R.drawable.icon_android;
		Constants.MAP_MARKER = R.drawable.hol_map_marker;
		// The empty marker uses the same drawable as the normal marker.
		Constants.MAP_MARKER_EMPTY = R.drawable.hol_map_marker;
		Constants.MAP_GPS = R.drawable.hol_map_gps;
		// Both names are built from the runtime package name, so the class name becomes
		// "<package>.ParkingReminderBroadcastReceiver" and matches the receiver only while the
		// package name equals its Java package.
		Constants.PARKING_METER_BCAST_PKG = this.getPackageName();
		Constants.PARKING_METER_BCAST_CLASS = this.getPackageName() + ".ParkingReminderBroadcastReceiver";
		
		// All six profile and dealer submenu buttons share one drawable.
		Constants.BTN_SET_PREFERRED_DEALER_MENU = R.drawable.hol_btn_submenu_178x45;
		Constants.BTN_EDIT_PREFERRED_DEALER_MENU = R.drawable.hol_btn_submenu_178x45;
		Constants.BTN_SET_PERSONAL_PROFILE_MENU = R.drawable.hol_btn_submenu_178x45;
		Constants.BTN_EDIT_PERSONAL_PROFILE_MENU = R.drawable.hol_btn_submenu_178x45;
		Constants.BTN_EDIT_VEH_PROFILE_MENU = R.drawable.hol_btn_submenu_178x45;
		Constants.BTN_SET_VEH_PROFILE_MENU = R.drawable.hol_btn_submenu_178x45;
		// Repeats the BTN_DONE assignment from onCreate.
		Constants.BTN_DONE = R.drawable.hol_btn_toolbar_action_52x32;
		Constants.NOT_SET_COLOR = Color.RED;
		// This is a string resource ID, not the text itself, so it must be resolved through
		// resources before display.
		Constants.NOT_SET = R.string.not_set;
		/* Brand dependent values section start */
		Constants.BRAND_MANUAL_HTML = "http://gmmobileapps.gm.com.edgesuite.net/chevrolet/";
		// Portrait and landscape headers use the same drawable.
		Constants.DRAWABLE_VEH_HDR_WITH_LOGO_PORT = R.drawable.che_header_chevrolet_320x39;
		Constants.DRAWABLE_VEH_HDR_WITH_LOGO_LAND = R.drawable.che_header_chevrolet_320x39;
		// These hold view IDs from R.id, not drawables; they name the header image views of
		// several screens.
		Constants.IV_VEH_PROF_HDR_W_LOGO = R.id.ivVehProfHdrWLogo;
		Constants.IV_EDIT_VEH_HDR_W_LOGO = R.id.ivEditVehHdrWLogo;
		Constants.IV_LOC_DLR_RESULT_HDR_W_LOGO = R.id.ivLocDlrResultHdrWLogo;
		Constants.IV_CHECK_OFFERS_HDR_W_LOGO = R.id.ivCheckOffersHdrWLogo;
		Constants.IV_SCHED_SERV_HDR_W_LOGO = R.id.ivSchedServHdrWLogo;
		Constants.IV_PARK_REMIND_HDR_W_LOGO = R.id.ivParkRemindHdrWLogo;
		Constants.IV_LOC_DLR_HDR_W_LOGO = R.id.ivLocDlrHdrWLogo;
		Constants.IV_OWN_MAN_SRCH_RESULT_HDR_W_LOGO = R.id.ivOwnManSrchResultHdrWLogo;
		Constants.IV_LIGHT_IND_HDR_W_LOGO = R.id.ivLightIndHdrWLogo;
		Constants.IV_OWN_MAN_VIDEO_HDR_W_LOGO = R.id.ivOwnManVideoHdrWLogo;
		// BTN_SEND and BTN_ROADSIDE_ASSIST repeat the values set in onCreate.
		Constants.BTN_SEND = R.drawable.hol_btn_toolbar_action_52x32;
		Constants.BTN_ROADSIDE_ASSIST = R.drawable.che_custom_cell_background_300x47;
		Constants.BTN_LOC_DLR_CUR_LOC = R.drawable.hol_btn_submenu_178x45;
		Constants.BTN_LOC_DLR_BY_ZIP = R.drawable.hol_btn_submenu_178x45;
		Constants.BTN_LOC_DLR_BY_NAME = R.drawable.hol_btn_submenu_178x45;
		Constants.BTN_LOC_MY_PREF_DLR = R.drawable.hol_btn_submenu_178x45;
		Constants.BTN_LOC_DEALER_RADIUS = R.drawable.hol_btn_submenu_178x45;
		Constants.BTN_SET_EDIT_PERS_PROF = R.drawable.hol_btn_submenu_178x45;
		Constants.BTN_SET_EDIT_VEH_PROF = R.drawable.hol_btn_submenu_178x45;
		Constants.BTN_SET_EDIT_PREF_DLR = R.drawable.hol_btn_submenu_178x45;
		Constants.BTN_SUBMIT = R.drawable.hol_btn_toolbar_action_52x32;
		Constants.IV_PREF_DEALER_BCKGRND = R.drawable.hol_custom_cell_background_300x89;
		Constants.IV_PREF_COMPLETE_PROFILE_BCKGRND = R.drawable.hol_custom_cell_background_with_line_300x270;
		Constants.IV_PREF_COMPLETE_PROFILE_BCKGRND_WITH_FOUR_ROWS = R.drawable.hol_custom_cell_background_with_line_300x180;
		Constants.IV_PREF_COMPLETE_PROFILE_BCKGRND_WITH_FIVE_ROWS = R.drawable.hol_custom_cell_background_with_line_300x225;
		Constants.ADD_PHOTO_BACKGROUND = R.drawable.hol_custom_cell_background_add_photo_100x68;
		/* Brand dependent values section end */
		Constants.NOMAD_DB_PATH = this.getDatabasePath("ownership.db").getParent() + "/";
		// Both font weights are zero and both menu font colors are black.
		Constants.FONT_WEIGHT = 0;
		Constants.FONT_WEIGHT_BTN = 0;
		Constants.FONT_COLOR_MAINMENU = Color.BLACK;
		Constants.FONT_COLOR_SUBMENU  = Color.BLACK;
		// These are plain static fields, so they are set afresh each time the process starts.
		Constants.FIRST_TIME_CHECK = false;
		Constants.PROFILE_VEHICLE_ID = 0;
	}
	
	
	/**
	 * Always returns a new Integer holding 0 and reads no state.
	 */
	public Object getGlobalStateValue(){
		return new Integer(0);
	}
}
