/*
 * Process-wide static values shared by every screen. Final fields are fixed strings and ints.
 * Non-final fields hold Java defaults (null, 0, false) until they are assigned at start-up, so
 * reading one earlier gives that default. Most ints hold Android resource ids, so shared screens
 * can use drawables and views that differ per build.
 */
package com.gm.nomad.ownership.constants;

import java.util.Locale;

/**
 * Values shared by every screen. Fields without a value here are filled by
 * za.co.galdalia.myisuzu.OwnershipApp at start-up.
 */
public class Constants {

	/* Locale used for case conversion, rather than the device default. */
	public static final Locale LOCALE = Locale.ENGLISH;
	/**
	 * These strings are null until start-up sets them.
	 */
	public static String LANGUAGE;
	public static String COUNTRY;
	public static String COUNTRY_4_SERVICES;
	public static String COUNTRY_SELECTED;
	public static String APP_MAKE;
	public static String NOMAD_DB_PATH;
	/**
	 * Primitive fields start at 0 or false rather than null, so an unset value cannot be told
	 * apart from a real zero or false.
	 */
	public static int PROFILE_VEHICLE_ID;
	public static boolean FIRST_TIME_CHECK;
	public static String PARKING_METER_BCAST_PKG;
	public static String PARKING_METER_BCAST_CLASS;
	public static String BRAND_MANUAL_HTML;

	/* Sub-folders of a vehicle's cache folder; appended to a path with no separator of their own. */
	public static final String XMLDIR = "/xml";
	/**
	 * These are joined by plain concatenation: a base of "cache/car1" plus IMGDIR gives
	 * "cache/car1/img", so the base must not end with a separator.
	 */
	public static final String HTMLDIR = "/html";
	public static final String IMGDIR = "/img";
	public static final String FONTDIR = "/font";

	/* Services whose error codes StringUtil.getUserErr turns into user texts. */
	public static final int VIN_SERVICE = 1;
	/**
	 * The four codes must stay distinct, since each one selects a different service's set of
	 * texts.
	 */
	public static final int SCHED_SERVICE_SERVICE = 2;
	public static final int LOC_DEALER_SERVICE = 3;
	public static final int OFFERS_SERVICE = 4;

	/* Date patterns of the offers service and of the dates shown. */
	public static final String CANADIAN_SVC_SRC_DATEFORMAT = "yyyy-MM-dd";
	/**
	 * DateUtils formats with Constants.LOCALE, so month names from the target pattern come out in
	 * English.
	 */
	public static final String CANADIAN_SVC_TGT_DATEFORMAT = "MMMM d, yyyy";

	/* Spinner tags. */
	public static final String SP_CI_TITLES_TAG = "SP_CI_TITLES";
	/**
	 * Each tag string equals its constant's name, which keeps the tags unique among the spinners.
	 */
	public static final String SP_CI_YEARS_TAG = "SP_CI_YEARS";
	public static final String SP_CI_MODELS_TAG = "SP_CI_MODELS";
	public static final String SP_CI_ENGINE_TAG = "SP_CI_ENGINE";
	public static final String SP_CI_SVID_TAG = "SP_CI_SVID";
	public static final String SP_CI_PCL_TAG = "SP_CI_PCL";
	public static final String SP_CI_PE_TAG = "SP_CI_PE";
	public static final String SP_CI_PMY_TAG = "SP_CI_PMY";

	public static int FONT_WEIGHT;
	public static int FONT_WEIGHT_BTN;
	public static int FONT_COLOR_MAINMENU;
	public static int FONT_COLOR_SUBMENU;
	public static int NOT_SET_COLOR;
	public static int NOT_SET;

	/* Drawable resource ids. */
	public static int CUSTOM_CELL_BACKGROUND;
	/**
	 * These are zero until start-up assigns them; Android never issues 0 as a resource id, so a
	 * lookup with an unset one fails.
	 */
	public static int ADD_PHOTO_BACKGROUND;
	public static int BTN_DONE;
	public static int BTN_SEND;
	public static int BTN_SUBMIT;
	public static int BTN_ROADSIDE_ASSIST;
	public static int BTN_SET_AS_PREFERRED;
	public static int BTN_REMOVE_AS_PREFERRED;
	public static int BTN_LOC_DLR_CUR_LOC;
	public static int BTN_LOC_DLR_BY_ZIP;
	public static int BTN_LOC_DLR_BY_NAME;
	public static int BTN_LOC_MY_PREF_DLR;
	public static int BTN_LOC_DEALER_RADIUS;
	public static int BTN_SET_PREFERRED_DEALER_MENU;
	public static int BTN_EDIT_PREFERRED_DEALER_MENU;
	public static int BTN_SET_PERSONAL_PROFILE_MENU;
	public static int BTN_EDIT_PERSONAL_PROFILE_MENU;
	public static int BTN_SET_VEH_PROFILE_MENU;
	public static int BTN_EDIT_VEH_PROFILE_MENU;
	public static int BTN_SET_EDIT_PERS_PROF;
	public static int BTN_SET_EDIT_VEH_PROF;
	public static int BTN_SET_EDIT_PREF_DLR;
	public static int BTN_HOME_FIND_MY_CAR;
	public static int ICON_ANDROID;
	public static int IV_PREF_DEALER_BCKGRND;
	public static int IV_PREF_COMPLETE_PROFILE_BCKGRND;
	public static int IV_PREF_COMPLETE_PROFILE_BCKGRND_WITH_FOUR_ROWS;
	public static int IV_PREF_COMPLETE_PROFILE_BCKGRND_WITH_FIVE_ROWS;
	public static int MAP_MARKER;
	public static int MAP_MARKER_EMPTY;
	public static int MAP_GPS;
	public static int DRAWABLE_VEH_HDR_WITH_LOGO_PORT;
	public static int DRAWABLE_VEH_HDR_WITH_LOGO_LAND;

	/* View ids of the header images. */
	public static int IV_VEH_PROF_HDR_W_LOGO;
	/**
	 * The same rule applies here: 0 means not yet assigned.
	 */
	public static int IV_EDIT_VEH_HDR_W_LOGO;
	public static int IV_LOC_DLR_RESULT_HDR_W_LOGO;
	public static int IV_CHECK_OFFERS_HDR_W_LOGO;
	public static int IV_SCHED_SERV_HDR_W_LOGO;
	public static int IV_PARK_REMIND_HDR_W_LOGO;
	public static int IV_LOC_DLR_HDR_W_LOGO;
	public static int IV_OWN_MAN_SRCH_RESULT_HDR_W_LOGO;
	public static int IV_LIGHT_IND_HDR_W_LOGO;
	public static int IV_OWN_MAN_VIDEO_HDR_W_LOGO;
}
