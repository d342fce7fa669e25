/*
 * Builds the profile-completion screen as one scrolling column, in this order: saved vehicle
 * cards, a tap-to-add card, editable contact fields with title and contact-method pickers, a
 * notification toggle, and either the saved preferred dealer or buttons to search for one.
 * onCreate first sets up two hidden spinners and the save button. buildScreen then reloads
 * vehicles and the personal profile from SharedPreferences, decrypted through EncryptionSingleton,
 * and regenerates the whole column in llExistingVeh. Vehicle edits happen in ProfileVehicleEdit,
 * started for a result, and onActivityResult updates alVehProfileVO before rebuilding. Contact
 * values are read back by view tag in buildPersProfObj, so the views from genContactInfo must
 * exist before any save. The current-location button tries cached fixes first, then waits for a
 * network fix, with a ten-second timeout, before opening the map.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gm.gomobile.encryption.SimpleCipher;
import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.customcontrols.TextViewEx;
import com.gm.nomad.ownership.db.DataBaseHelper;
import com.gm.nomad.ownership.helper.PushIOHelper;
import com.gm.nomad.ownership.util.EncryptionSingleton;
import com.gm.nomad.ownership.util.GpsUtil;
import com.gm.nomad.ownership.util.PreferenceUtils;
import com.gm.nomad.ownership.util.StringUtil;
import com.gm.nomad.ownership.vo.ContMethodVO;
import com.gm.nomad.ownership.vo.DealerVO;
import com.gm.nomad.ownership.vo.PersProfileVO;
import com.gm.nomad.ownership.vo.TitleVO;
import com.gm.nomad.ownership.vo.VehProfileVO;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own LocationListener: getDeviceLocQuick and getDeviceLoc register this activity for
 * fixes, and onLocationChanged opens the map. The OnKeyListener part returns false from onKey, so
 * key handling falls through to the views and to onKeyDown.
 */
public class CompleteProfileVehicleList extends Activity implements LocationListener, OnKeyListener {

    /**
     * TAG is used only by getDeviceLoc's error log; savePreferences and getSavedPersProfile log
     * under CLASS_NAME instead.
     */
    private static final String TAG = CompleteProfileVehicleList.class.getSimpleName();
    /**
     * Request code for editing a saved vehicle. The result carries the edited row under
     * "objNewRow" and its list index under "objPosition", and onActivityResult puts the row back
     * at that index.
     */
    private final static int REQUEST_CODE = 101;
    /**
     * Request code for the add flow started from the tap-to-add card. onActivityResult appends the
     * returned row and then reloads the list from preferences.
     */
    private final static int REQUEST_CODE_NEW = 102;
    /**
     * Request code whose result makes onActivityResult replace the dealer heading and dealer block
     * in place, found by their view tags, instead of rebuilding the whole screen.
     */
    private static final int REQUEST_DEFAULT_DEALER = 103;
    private static final String CLASS_NAME = "CompleteProfileVehicle";
    /**
     * Static, and rewritten at the start of savePreferences and getSavedPersProfile. It holds
     * whichever of the two ran last and serves only as a prefix for their log lines.
     */
    private static String METHOD_NAME = "";
    /**
     * Created in onCreate before getContTypes and getTitles, which read the contact-method and
     * title tables through it.
     */
    private DataBaseHelper dbh;

    private AlertDialog dialog = null;
    private AlertDialog alertDialog = null;
    /**
     * In-memory copy of the saved vehicles. readSavedPref overwrites it from preferences on every
     * buildScreen, and savePreferences writes it back, so changes must be saved before a rebuild
     * or they are lost. When a read fails it keeps its previous value, which may be null.
     */
    private ArrayList<VehProfileVO> alVehProfileVO = null;
    private TextView etVehProfBack = null;
    private Gson gson = new Gson();
    /**
     * Nickname of the vehicle most recently returned as the default. When non-empty,
     * savePreferences clears the default flag on every other vehicle; an empty value leaves all
     * flags alone.
     */
    private String sDefaultProfNickName = "";

    private LinearLayout llExistingVeh = null;
    /**
     * Fix shared by the current-location flow. It is written by getDeviceLocQuick, getDeviceLoc
     * and onLocationChanged and read by displMap. A null value after the quick lookup sends the
     * click handler to the slower getDeviceLoc path.
     */
    private Location location = null;
    private LocationManager mLocationManager;
    /**
     * Progress dialog opened by the current-location button. The click handler, the timeout task
     * and onLocationChanged each dismiss it.
     */
    private ProgressDialog myDialog = null;
    private LocationManager locationManagerQuick;
    private DealerVO dealerVo = null;
    private Spinner spContTypes = null;
    private Spinner spTitles = null;
    private PersProfileVO persProfileVO = null;
    /**
     * Ten-second task started by getDeviceLoc. onLocationChanged cancels it, so its onPostExecute
     * does not run once a fix has arrived.
     */
    private AsyncTask<Void, Void, Void> timeout;
    /**
     * Row height for the contact block. genContactInfo reassigns it to 44 density-independent
     * pixels before any row uses it.
     */
    private int height = 53;
    /**
     * Row margins in raw pixels. Left stays 15 and right stays 0, while genContactInfo rescales
     * top and bottom to 2 dp each.
     */
    private int left_margin = 15;
    private int right_margin = 0;
    private int top_margin = 2;
    private int bottom_margin = 2;


    private TextView tvLater = null;
    private ArrayList<String> mTitles = new ArrayList<String>();
    private ArrayAdapter<String> mTitleAdapter;
    private ArrayAdapter<String> mContTypesAdapter;
    /**
     * Set to "edit" by genContactInfo; both spinner listeners branch on it.
     */
    private String action = "";
    private EditText etTitleInput = null;
    /**
     * Read once in onCreate from string resources, so that button() can give every dealer-search
     * button the same text size and colour.
     */
    private int btn_text_size = 0;
    private int btn_text_color = 0;

    /**
     * Description-to-id maps loaded from DataBaseHelper. genContactInfo looks a saved value up
     * here to get an id, then uses that id to pick the matching description from the displayed
     * list.
     */
    private HashMap<String, Integer> hmContTypes = new HashMap<String, Integer>();
    private HashMap<String, Integer> hmTitles = new HashMap<String, Integer>();
    /**
     * Backing list of mContTypesAdapter. getContTypes clears and refills this same object, so the
     * adapter shows whatever the list currently holds.
     */
    private ArrayList<String> mContactTypes = new ArrayList<String>();
    /**
     * Contact-method rows read for one locale; getCorrectContTypeDesc searches them by id.
     */
    private ArrayList<ContMethodVO> alContactTypes = new ArrayList<ContMethodVO>();
    private ArrayList<TitleVO> alTitles = new ArrayList<TitleVO>();
    /**
     * True until the contact-type spinner delivers its first selection event. That event restores
     * the saved value instead of writing into etContactPref.
     */
    private boolean bFirstTimeContTypesSpinner = true;
    /**
     * genContactInfo recreates the contact fields on each rebuild, and these fields are reassigned
     * to the new views each time. buildPersProfObj finds the same views again by tag.
     */
    private EditText etFname = null;
    private EditText etLname = null;
    private EditText etPhoneNumber = null;
    private EditText etEmail = null;
    private EditText etContactPref = null;
    /**
     * Used to hide the soft keyboard when the title and contact-method fields are tapped, since
     * those fields open spinners rather than accept typing.
     */
    private InputMethodManager mgr;
    private ImageView ivVehProfHdrWLogo = null;
    /**
     * Assigned by genPushIO on each rebuild. buildPersProfObj reads it and registers or
     * unregisters notifications from its state.
     */
    private ToggleButton mPushIOToggle;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the keyboard hidden when the screen opens, so the first EditText in the contact
        // block does not bring it up.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_profile_master);
        mgr = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

        // Must exist before getContTypes and getTitles below, which both query it.
        dbh = new DataBaseHelper(this);

        // put together etVehProfBack and set its OnClickListener
        // -----------------------------------------------------------------------------
        etVehProfBack = (TextView) findViewById(R.id.tvVehProfBtnBack);
        etVehProfBack.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        etVehProfBack.setTextColor(Color
                .parseColor(getString(R.string.btn_action_text_color)));
        // The size resource is parsed as an integer and the colour resource as a colour string; a
        // resource in another format throws during onCreate.
        etVehProfBack.setTextSize(Integer.parseInt(getString(
                R.string.lbl_type_size)));
        etVehProfBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etVehProfBack.getApplicationWindowToken(), 0);
                finish();
            }
        });

        btn_text_size = Integer.parseInt(getString(R.string.lbl_type_size));
        btn_text_color = Color.parseColor(getString(R.string.btn_text_color));

        tvLater = (TextView) findViewById(R.id.tvCompleteProfileBtnLater);
        // Vin Search Alert
        dialog = new AlertDialog.Builder(this).create();
        // The scanner button starts an activity by an implicit action string. The manual button
        // has an empty handler, so pressing it only closes the dialog.
        dialog
                .setMessage(getString(R.string.vin_input_with_speech_method_prompt));
        dialog.setButton(getString(R.string.scanner),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent myIntent = new Intent(
                                "com.gm.nomad.ownership.scanner.client.android.SCAN");
                        startActivity(myIntent);
                    }
                });

        dialog.setButton2(getString(R.string.manual),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        // Define an alert
        alertDialog = new AlertDialog.Builder(this).create();
        // Generic alert with a blank title and message; its single OK button only dismisses it.
        alertDialog.setTitle("");
        alertDialog.setMessage("");
        alertDialog.setButton(getString(R.string.button_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        // Spinners are built in code and kept invisible. buildScreen adds them at the bottom of
        // the scroll column, and tapping etContactPref or etTitleInput calls performClick on them
        // so their drop-down acts as a picker.
        spContTypes = new Spinner(this);
        spContTypes.setVisibility(View.INVISIBLE);
        // Fills mContactTypes before the adapter is built around that list.
        getContTypes();
        mContTypesAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mContactTypes);
        mContTypesAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spContTypes.setAdapter(mContTypesAdapter);

        spContTypes
                .setOnItemSelectedListener(new OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> adapter, View v,
                                               int i, long lng) {
                        EditText et = etContactPref;

                        // A Spinner reports its initial selection once after it is laid out, so
                        // the first call lands here. buildScreen in onCreate has set persProfileVO
                        // by then. When the restored position differs from the current one,
                        // setSelection below raises another event, which takes the else branch and
                        // writes the value into etContactPref.
                        if (bFirstTimeContTypesSpinner) {
                            bFirstTimeContTypesSpinner = false;

                            // The first selection event only restores the
                            // saved contact type in the spinner.

                            if (!StringUtil.isEmptyStr(persProfileVO
                                    .getContType())) {
                                // Linear search by exact, case-sensitive text. If no item equals
                                // the saved type, the spinner keeps its current position.
                                int iSel = 0;
                                for (iSel = 0; iSel < spContTypes.getCount(); iSel++) {
                                    if (spContTypes.getItemAtPosition(iSel)
                                            .equals(
                                                    persProfileVO.getContType())) {
                                        spContTypes.setSelection(iSel);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Later selections copy the chosen description into etContactPref.
                            // Every branch below clears the field for the not_set resource or the
                            // literal "Non défini", and otherwise shows the item text. The edit
                            // branch compares exactly; the other branches first compare ignoring
                            // case.
                            String s = (String) adapter.getItemAtPosition(i);

                            // Re-applies the selection on both the spinner and the adapter view
                            // the event came from.
                            spContTypes.setSelection(i, true);
                            adapter.setSelection(i);
                            if (action.equalsIgnoreCase("edit"))
                            {
                                String tmps = (String) adapter.getItemAtPosition(i);
                                if(tmps.equals(getString(R.string.not_set))) {
                                    et.setText(null);
                                } else if(tmps.equals("Non défini")) {
                                    et.setText(null);
                                } else {
                                    et.setText((String) adapter.getItemAtPosition(i));
                                    et.invalidate();
                                }
                            } else if (s.equalsIgnoreCase(getString(R.string.not_set))) {

                                et.setText(null);
                            } else if (s.equalsIgnoreCase("Non défini")) {


                                et.setText(null);
                            } else {
                                String tmps = (String) adapter.getItemAtPosition(i);
                                if(tmps.equals(getString(R.string.not_set))) {
                                    et.setText(null);
                                } else if(tmps.equals("Non défini")) {
                                    et.setText(null);
                                } else {
                                    et.setText((String) adapter.getItemAtPosition(i));
                                    et.invalidate();
                                }
                            }
                        }

                    }

                    // Clears the field only when it still shows the not_set text, compared
                    // ignoring case.
                    public void onNothingSelected(AdapterView<?> parentView) {
                        EditText et = etContactPref;


                        if (et.getText().toString().equalsIgnoreCase(getString(R.string.not_set))) {
                            et.setText(null);
                        }
                    }
                });

        spTitles = new Spinner(this);
        spTitles.setVisibility(View.INVISIBLE);
        spTitles.setTag(Constants.SP_CI_TITLES_TAG);
        // Fills mTitles before the adapter wraps it.
        getTitles();
        mTitleAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mTitles);
        mTitleAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spTitles.setAdapter(mTitleAdapter);

        spTitles
                .setOnItemSelectedListener(new OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> adapter, View v,
                                               int i, long lng) {
                        // Unlike the contact-type listener, this one has no first-event guard. The
                        // spinner's initial selection event, and every later one, writes into
                        // etTitleInput: the not_set item clears the field and any other item is
                        // shown as its text.
                        EditText et = etTitleInput;

                        String s = (String) adapter.getItemAtPosition(i);
                        if (action.equalsIgnoreCase("edit")) {
                            String tmps=(String) adapter.getItemAtPosition(i);
                            if (tmps.equals(getString(R.string.not_set))) {
                                et.setText(null);
                            } else {
                                et.setText((String) adapter.getItemAtPosition(i));
                                et.invalidate();
                            }
                        } else if (s.equalsIgnoreCase(getString(R.string.not_set))) {
                            et.setText(null);
                        } else {
                            String tmps= (String) adapter.getItemAtPosition(i);
                            if (tmps.equals(getString(R.string.not_set))) {
                                et.setText(null);
                            } else {
                                et.setText((String) adapter.getItemAtPosition(i));
                                et.invalidate();
                            }
                        }

                    }

                    public void onNothingSelected(AdapterView<?> parentView) {
                        EditText et = etTitleInput;

                        if (et.getText().toString().equalsIgnoreCase(getString(R.string.not_set))) {
                            et.setText(null);
                        }
                    }
                });

        // Labelled with the save text. A click validates the contact fields, saves them and closes
        // the screen.
        tvLater.setText(getString(R.string.save_lc));
        tvLater.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        tvLater.setTextColor(Color
                .parseColor(getString(R.string.btn_action_text_color)));
        tvLater.setTextSize(Integer.parseInt(getString(R.string.lbl_type_size)));
        tvLater.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        tvLater.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    // Checks run in order and stop at the first failure. A non-empty email that
                    // fails validateEmail shows the email toast. An empty phone with "By Phone" or
                    // "Par téléphone" chosen shows the phone toast. An empty email with "By Email"
                    // or "Par Email" shows the email toast. For example, an empty phone with the
                    // preference text "by phone" fails the second check, because the comparison
                    // ignores case.
                    if (!StringUtil.isEmptyStr(etEmail.getText().toString()) && !validateEmail(etEmail.getText().toString()))
                    {

                        Toast.makeText(CompleteProfileVehicleList.this.getApplicationContext(), R.string.prof_pers_enter_email, Toast.LENGTH_SHORT).show();
                    }
                    else if (StringUtil.isEmptyStr(etPhoneNumber.getText().toString()) && (etContactPref.getText().toString().equalsIgnoreCase("By Phone") || etContactPref.getText().toString().equalsIgnoreCase("Par téléphone")))
                    {

                        Toast.makeText(CompleteProfileVehicleList.this.getApplicationContext(), R.string.prof_pers_enter_phone, Toast.LENGTH_SHORT).show();
                    }
                    else if (StringUtil.isEmptyStr(etEmail.getText().toString()) && (etContactPref.getText().toString().equalsIgnoreCase("By Email") || etContactPref.getText().toString().equalsIgnoreCase("Par Email")))
                    {

                        Toast.makeText(CompleteProfileVehicleList.this.getApplicationContext(), R.string.prof_pers_enter_email, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // buildPersProfObj also registers or unregisters notifications from the
                        // toggle as a side effect, so saving applies that choice as well.
                        PreferenceUtils.saveComplProfile(v.getContext(), buildPersProfObj(), "Later");
                        finish();
                    }

                } catch (Exception e) {

                    // Any exception from validation or saving is printed, and the screen stays
                    // open without a message to the user.
                    e.printStackTrace();
                    System.out.println("to check :");
                }

            }
        });

        // Must run before the title restore at the end of onCreate, which reads persProfileVO. It
        // also creates the contact fields that the save handler reads.
        buildScreen();

        tvLater.requestFocus();
        // Tapping the header logo closes the screen without validation; onPause still runs
        // savePreferences for the vehicle list.
        ivVehProfHdrWLogo = (ImageView) findViewById(R.id.ivVehProfHdrWLogo);
        ivVehProfHdrWLogo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Restores the saved title into the spinner. ArrayAdapter.getPosition returns -1 when the
        // title is not in mTitles.
        if (!TextUtils.isEmpty(persProfileVO.getTitle())) {
            spTitles.setSelection(mTitleAdapter.getPosition(persProfileVO.getTitle()));
        }
    }

    /**
     * Rebuild the vehicle, contact information and preferred dealer blocks
     * from the saved preferences.
     */

    private void buildScreen() {
        // readSavedPref discards any in-memory list changes not yet saved. This is why
        // onActivityResult calls savePreferences before rebuilding after an edit.
        readSavedPref();

        llExistingVeh = (LinearLayout) findViewById(R.id.llScrollView);
        // Every child view is dropped here, including the contact EditTexts. genContactInfo
        // refills them from the saved profile, so typing not yet passed to saveComplProfile is
        // lost. The tap-to-add card and the dealer buttons save the contact fields before leaving
        // the screen, which keeps their values across such a rebuild.
        llExistingVeh.removeAllViews();
        llExistingVeh.addView(genVehInfoHead());

        LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // A bottom margin from the vehicle_row_margin dimension separates consecutive vehicle
        // cards.
        params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.vehicle_row_margin));

        // A null list, left by a failed first read, gives a vehicle block with only the heading
        // and the tap-to-add card.
        if (alVehProfileVO != null) {
            for (VehProfileVO vo : alVehProfileVO) {
                llExistingVeh.addView(genVehProf(vo), params);
            }
        }

        llExistingVeh.addView(genTapToAdd());
        llExistingVeh.addView(genContactInfoHead());

        // Reloaded from preferences on every rebuild; genContactInfo may then normalize its title
        // and contact type in memory.
        persProfileVO = getSavedPersProfile(this);

        llExistingVeh.addView(genContactInfo(persProfileVO));


        llExistingVeh.addView(genPushIO(persProfileVO));

        boolean bPrefDlrExists = false;

        // The dealer block depends only on preferences: it shows the saved default dealer when one
        // exists, and otherwise the four search buttons.
        if (PreferenceUtils.isDefaultDlr(this)) {
            dealerVo = PreferenceUtils.getDefaultDlr(this);
            bPrefDlrExists = true;
        }

        llExistingVeh.addView(genPrefDealerSetupHead(bPrefDlrExists));
        if (bPrefDlrExists) {

            // Existing preferred dealer
            llExistingVeh.addView(genPrefDealer());
        } else {

            llExistingVeh.addView(genPrefDealerSetup());
        }

        // The hidden spinners go back at the end because removeAllViews detached them; re-adding a
        // view that still had a parent would throw.
        llExistingVeh.addView(spContTypes);
        llExistingVeh.addView(spTitles);
    }

    /**
     * Inflates the toggle layout and sets its checked state from the saved profile's notification
     * flag.
     */
    private View genPushIO(PersProfileVO profile) {
        View view = getLayoutInflater().inflate(R.layout.push_io_toggle, null);
        mPushIOToggle = (ToggleButton) view.findViewById(R.id.push_io_toggle);
        mPushIOToggle.setChecked(profile.isSendNotification());
        return view;
    }

    /**
     * Builds the menu for the vehicle cards registered in genVehProf. The header shows the
     * long-pressed card's nickname, read from its child tagged "nickname". Delete removes the
     * first saved vehicle whose nickname equals that text.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        TextViewEx tmpTv = (TextViewEx) v.findViewWithTag("nickname");
        final String strNickname = tmpTv.getText().toString();
        menu.setHeaderTitle(strNickname);
        MenuItem miDelete = menu.add(getString(R.string.delete));
        miDelete
                .setOnMenuItemClickListener(new OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {

                        // Removal and the counter update happen on the first nickname match only;
                        // with a null list nothing changes.
                        if (alVehProfileVO != null) {
                            int index = 0;
                            for (VehProfileVO vo : alVehProfileVO) {
                                if (vo.getNickName().equals(strNickname)) {
                                    alVehProfileVO.remove(index);

                                    // The vehicle counter is read from preferences into the static
                                    // Constants.PROFILE_VEHICLE_ID and written back below.
                                    Constants.PROFILE_VEHICLE_ID = PreferenceUtils.getVehicleCounter(v.getContext());

                                    // The counter change depends on the removed index and the
                                    // counter value. With counter 2 and index 0, the vehicle that
                                    // moved to index 0 is renamed "Vehicle 1" and the counter
                                    // becomes 1. With counter 1 and index 0, it becomes 0. With
                                    // index 1 and counter 1 or 2, it drops by one. Any other
                                    // combination leaves the counter unchanged.
                                    if (index == 0 && Constants.PROFILE_VEHICLE_ID == 2) {
                                        if (alVehProfileVO.get(0) != null)
                                            alVehProfileVO.get(0).setNickName("Vehicle 1");
                                        Constants.PROFILE_VEHICLE_ID = Constants.PROFILE_VEHICLE_ID - 1;
                                    } else if (index == 0 && Constants.PROFILE_VEHICLE_ID == 1) {
                                        Constants.PROFILE_VEHICLE_ID = Constants.PROFILE_VEHICLE_ID - 1;
                                    } else if (index == 1 && (Constants.PROFILE_VEHICLE_ID == 1 || Constants.PROFILE_VEHICLE_ID == 2)) {
                                        Constants.PROFILE_VEHICLE_ID = Constants.PROFILE_VEHICLE_ID - 1;
                                    }

                                    PreferenceUtils.saveVehicleCounter(v.getContext(), Constants.PROFILE_VEHICLE_ID);
                                    // Leaving the loop right after remove keeps the for-each
                                    // iterator from advancing over a modified list, which would
                                    // throw ConcurrentModificationException.
                                    break;
                                }
                                index += 1;
                            }

                            // Saves the list and rebuilds even when no nickname matched.
                            PreferenceUtils.saveVehicleProfiles(v.getContext(), alVehProfileVO, "");
                            buildScreen();
                            return true;
                        }
                        return true;
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles the edit result. A non-negative position replaces that row, records its nickname
        // if it is now the default, and saves; a position of -1 leaves the list untouched. The
        // screen is rebuilt whatever the result code.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                VehProfileVO veh = (VehProfileVO) data
                        .getSerializableExtra("objNewRow");
                int pos = data.getIntExtra("objPosition", -1);
                if (pos >= 0) {
                    alVehProfileVO.remove(pos);
                    alVehProfileVO.add(pos, veh);

                    if (veh.isDefaultVehicle()) {
                        sDefaultProfNickName = veh.getNickName();
                    }
                    // Saving before buildScreen matters because buildScreen reloads the list from
                    // preferences.
                    savePreferences();
                }
            }

            buildScreen();
        } else if (requestCode == REQUEST_CODE_NEW) {
            if (resultCode == RESULT_OK) {
                VehProfileVO veh = (VehProfileVO) data
                        .getSerializableExtra("objNewRow");

                // The returned row is appended and the default nickname is set or cleared.
                // readSavedPref then replaces alVehProfileVO with the stored list, so the rebuilt
                // screen shows the vehicles as they are stored in preferences.
                alVehProfileVO.add(veh);

                if (veh.isDefaultVehicle()) {
                    sDefaultProfNickName = veh.getNickName();
                } else {
                    sDefaultProfNickName = "";
                }
                readSavedPref();
                buildScreen();
            }
        } else if (requestCode == REQUEST_DEFAULT_DEALER) {
            // Handles the dealer result. When a default dealer is now saved, the heading and
            // dealer containers found by their tags are emptied and refilled. The new heading
            // layout is nested inside the existing tagged container; findViewWithTag checks a view
            // before its children, so later lookups still find the outer one.
            super.onActivityResult(requestCode, resultCode, data);

            if (PreferenceUtils.isDefaultDlr(this)) {

                LinearLayout llPrefDlrButtonsHeading = (LinearLayout) llExistingVeh
                        .findViewWithTag("preferred_dealer_buttons_heading");

                llPrefDlrButtonsHeading.removeAllViews();
                dealerVo = PreferenceUtils.getDefaultDlr(this);
                llPrefDlrButtonsHeading.addView(genPrefDealerSetupHead(true));

                LinearLayout llPrefDlrButtons = (LinearLayout) llExistingVeh
                        .findViewWithTag("preferred_dealer_buttons");

                llPrefDlrButtons.removeAllViews();
                llPrefDlrButtons.addView(genPrefDealer());
                llExistingVeh.invalidate();
            }

            // With RESULT_OK the returned row is appended here without a save or a rebuild;
            // onPause persists it later.
            if (resultCode == RESULT_OK) {
                VehProfileVO veh = (VehProfileVO) data
                        .getSerializableExtra("objNewRow");

                alVehProfileVO.add(veh);

                if (veh.isDefaultVehicle()) {
                    sDefaultProfNickName = veh.getNickName();
                } else {
                    sDefaultProfNickName = "";
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Persists the vehicle list whenever the activity leaves the foreground, including when
        // ProfileVehicleEdit or a dealer search is opened.
        savePreferences();
    }

    /**
     * Save alVehProfileVO to SharedPrefs
     */
    private void savePreferences() {
        METHOD_NAME = "savePreferences";

        Context mContext = getBaseContext();
        final SharedPreferences myPrefs = getSharedPreferences((String) getText(R.string.profile_vehicle_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();

        // For example, if vehicles A and B are both flagged as default and sDefaultProfNickName is
        // "B", only B stays flagged. With an empty nickname no flag changes.
        for (int i = 0; i < alVehProfileVO.size(); i++) {
            VehProfileVO vo = alVehProfileVO.get(i);
            if (vo.isDefaultVehicle()
                    && !"".equals(sDefaultProfNickName)
                    && !vo.getNickName().equals(sDefaultProfNickName)) {
                vo.setIsDefaultVehicle(false);
                // Removing and re-adding at the same index keeps the order and size unchanged, so
                // the index loop stays valid.
                alVehProfileVO.remove(i);
                alVehProfileVO.add(i, vo);
            }
        }
        try {

            // The list is serialized to JSON with Gson, encrypted through EncryptionSingleton's
            // aesCiph, and stored under the key "preference" in the private preferences file named
            // by profile_vehicle_name.
            prefsEditor
                    .putString(
                            "preference",
                            EncryptionSingleton.getInstance(mContext).aesCiph
                                    .encrypt(gson.toJson(alVehProfileVO)));
        } catch (SimpleCipher.EncryptionException e) {
            // On an encryption failure the editor holds no change, so the commit below leaves the
            // previously stored list in place.
            Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());

        }
        // commit, unlike apply, writes to storage before returning.
        prefsEditor.commit();
    }

    /**
     * Method to read from Shared Preferences, the saved profile vehicle
     * preferences
     */
    private void readSavedPref() {

        // Any failure is printed, and alVehProfileVO keeps whatever it held before.
        try {
            alVehProfileVO = PreferenceUtils.readSavedVehPref(this);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false lets every key event continue to the view's default handling.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs only when the activity handles configuration changes itself. It swaps the header
        // image background between the landscape and portrait drawables.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ImageView iv = (ImageView) this
                    .findViewById(Constants.IV_VEH_PROF_HDR_W_LOGO);
            iv.setBackgroundResource(Constants.DRAWABLE_VEH_HDR_WITH_LOGO_LAND);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ImageView iv = (ImageView) this
                    .findViewById(Constants.IV_VEH_PROF_HDR_W_LOGO);
            iv.setBackgroundResource(Constants.DRAWABLE_VEH_HDR_WITH_LOGO_PORT);
        }
    }

    /**
     * Get the saved personal profile and return PersProfileVO object
     */
    private PersProfileVO getSavedPersProfile(Context mContext) {
        // Falls back to an all-null profile with both flags false when nothing is saved under
        // "PersProf" or when decryption fails.
        METHOD_NAME = "getSavedPersProfile ";
        PreferenceUtils pu = new PreferenceUtils();
        SharedPreferences profilePreferences = pu.obtainPersonalProfile(mContext);

        String jsonFromPref = profilePreferences.getString("PersProf", null);
        PersProfileVO persProfileVO = new PersProfileVO(null, null, null, null, null, null, false, false);

        if (jsonFromPref != null) {
            try {
                persProfileVO = gson.fromJson(EncryptionSingleton.getInstance(mContext).aesCiph.decrypt(jsonFromPref), PersProfileVO.class);
            } catch (SimpleCipher.EncryptionException e) {
                Log.e(CLASS_NAME, METHOD_NAME + e.getMessage());
            }
        }
        return persProfileVO;
    }

    /**
     * Builds one tappable vehicle card with a nickname row and a description row.
     */
    private LinearLayout genVehProf(VehProfileVO argVo) {

        LinearLayout l1 = new LinearLayout(this);
        l1.setOrientation(LinearLayout.VERTICAL);
        l1.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        l1.setGravity(Gravity.CENTER_VERTICAL);
        l1.setBackgroundResource(Constants.CUSTOM_CELL_BACKGROUND);

        LinearLayout llNicknameRow = new LinearLayout(this);
        LinearLayout.LayoutParams ll1parms = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        ll1parms.setMargins(0, 0, 0, 0);
        llNicknameRow.setLayoutParams(ll1parms);

        TextView tv = new TextView(this);
        ViewGroup.LayoutParams tvparams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(tvparams);
        tv.setGravity(Gravity.LEFT);
        tv.setText(R.string.lin_veh_prof_nickname);
        tv.setTextAppearance(this, R.style.profile_labeltext);
        tv.setPadding(10, 0, 10, 0);
        llNicknameRow.addView(tv);

        final TextViewEx tvEx = new TextViewEx(this);
        tvEx.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvEx.setTextAppearance(this, R.style.profile_edittext);
        tvEx.setGravity(Gravity.RIGHT);
        tvEx.setText(argVo.getNickName());
        // The "nickname" tag links this view to onCreateContextMenu and to the click handler
        // below; both identify the vehicle by this text.
        tvEx.setTag("nickname");
        tvEx.setPadding(10, 0, 10, 0);
        llNicknameRow.addView(tvEx);
        l1.addView(llNicknameRow);

        // row 2
        LinearLayout llDescRow = new LinearLayout(this);

        LinearLayout.LayoutParams llparms = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        llparms.setMargins(0, 0, 0, 0);
        TextView tv1 = new TextView(this);
        LinearLayout.LayoutParams tv1params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        tv1.setLayoutParams(tv1params);
        tv1.setGravity(Gravity.LEFT);
        tv1.setText(R.string.lin_veh_prof_desc);
        tv1.setTextAppearance(this, R.style.profile_labeltext);
        tv1.setPadding(10, 0, 10, 0);
        llDescRow.addView(tv1);

        TextViewEx tvEx1 = new TextViewEx(this);
        tvEx1.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        tvEx1.setTextAppearance(this, R.style.profile_edittext);
        tvEx1.setGravity(Gravity.RIGHT);
        tvEx1.setText(argVo.getDesc());
        tvEx1.setPadding(10, 0, 10, 0);

        llDescRow.setLayoutParams(llparms);
        llDescRow.addView(tvEx1);
        l1.addView(llDescRow);
        // Long-pressing the card opens the context menu with Delete.
        registerForContextMenu(l1);

        l1.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Find the clicked vehicle in the saved profiles and pass it
                // to the edit screen.
                String strNickname = tvEx.getText().toString();
                // Reads the stored list rather than alVehProfileVO, so objPosition is an index
                // into what is in preferences. If the read fails, al stays null and the tap does
                // nothing. When nicknames repeat, the first match is edited.
                ArrayList<VehProfileVO> al = null;
                try {
                    al = PreferenceUtils.readSavedVehPref(v.getContext());
                } catch (Exception e) {
                }

                if (al != null) {
                    int index = 0;

                    for (VehProfileVO vo : al) {
                        if (vo.getNickName().equals(strNickname)) {
                            Intent myIntent = new Intent(
                                    CompleteProfileVehicleList.this,
                                    ProfileVehicleEdit.class);
                            myIntent.putExtra("objNewRow", vo);
                            myIntent.putExtra(
                                    "objPosition", index);
                            myIntent.putExtra("action", "edit");
                            startActivityForResult(myIntent, REQUEST_CODE);
                            break;
                        }
                        index += 1;
                    }
                    // The stored list is written back unchanged after the loop, whether or not a
                    // match opened the editor.
                    PreferenceUtils.saveVehicleProfiles(v.getContext(), al, "");
                }
            }
        });
        return l1;

    }

    /**
     * Builds the tap-to-add card; tapping it opens ProfileVehicleEdit for a blank vehicle.
     */
    private LinearLayout genTapToAdd() {

        LinearLayout l1 = new LinearLayout(this);
        l1.setTag("TAP_TO_ADD_LAYOUT");
        l1.setOrientation(LinearLayout.VERTICAL);
        l1.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        l1.setPadding(0, 24, 0, 24);
        l1.setGravity(Gravity.CENTER_VERTICAL);
        l1.setBackgroundResource(Constants.CUSTOM_CELL_BACKGROUND);

        TextView tv = new TextView(this);
        tv.setText(R.string.tap_to_add_vehicle);
        tv.setTextAppearance(this, R.style.profile_edittext);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        l1.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                VehProfileVO row = new VehProfileVO();
                Intent myIntent = new Intent(CompleteProfileVehicleList.this,
                        ProfileVehicleEdit.class);
                myIntent.putExtra("objNewRow", row);
                // An objPosition of -1 and the action "add" mark a new row; the result comes back
                // under REQUEST_CODE_NEW.
                myIntent.putExtra("objPosition", -1);
                myIntent.putExtra("action", "add");
                // The contact fields are captured and saved before leaving, because the rebuild
                // after the result recreates them from the saved profile. A save failure is
                // ignored and the editor still opens.
                persProfileVO = buildPersProfObj();
                try {
                    PreferenceUtils.saveComplProfile(v.getContext(), buildPersProfObj(), "Later");
                } catch (Exception e) {
                }
                startActivityForResult(myIntent, REQUEST_CODE_NEW);

            }
        });
        l1.addView(tv);
        return l1;
    }

    private LinearLayout genContactInfoHead() {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The 24-pixel top and bottom padding separates this heading from the vehicle block above
        // and the fields below.
        ll.setPadding(0, 24, 0, 24);

        TextView tv = new TextView(this);
        tv.setText(R.string.contact_information);
        tv.setTextAppearance(this, R.style.complete_profile_subheading);
        ll.addView(tv);

        return ll;
    }

    private LinearLayout genVehInfoHead() {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only bottom padding is used, since this heading is first in the column.
        ll.setPadding(0, 0, 0, 24);

        TextView tv = new TextView(this);
        tv.setText(R.string.vehicles);
        tv.setTextAppearance(this, R.style.complete_profile_subheading);
        ll.addView(tv);

        return ll;
    }

    /**
     * If the user has previously saved contact information, include it in the
     * spinners/edit fields.
     *
     * @param profile the saved personal profile
     */
    private LinearLayout genContactInfo(PersProfileVO profile) {

        // Setting action here means every spinner event after the screen is built takes the "edit"
        // branches in the listeners.
        action = "edit";

        LinearLayout l1 = new LinearLayout(this);
        l1.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        l1.setLayoutParams(layoutParams);

        l1.setBackgroundResource(R.drawable.hol_custom_cell_background_with_line_300x270);

        height = l1.getBackground().getIntrinsicHeight() / 7;
        // Title Row
        LinearLayout l2 = new LinearLayout(this);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        l2.setOrientation(LinearLayout.VERTICAL);
        l2.setGravity(Gravity.CENTER_VERTICAL);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The row height is a fixed 44 dp. At density 1.5 this gives 66 px rows with 3 px top and
        // bottom margins; at density 2.0 it gives 88 px rows with 4 px margins.
        height = (int) (44 * metrics.density);
        top_margin = (int) (2 * metrics.density);
        bottom_margin = (int) (2 * metrics.density);

        // Every contact row shares these margins; the left margin of 15 is in raw pixels and is
        // not scaled.
        layoutParams1.setMargins(left_margin, top_margin, right_margin,
                bottom_margin);
        layoutParams1.height = height;
        l2.setLayoutParams(layoutParams1);

        RelativeLayout r1 = new RelativeLayout(this);
        r1.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rlparms = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        rlparms.addRule(RelativeLayout.CENTER_VERTICAL);
        r1.setLayoutParams(rlparms);

        // The title field is read-only: it is not focusable, and a tap opens the hidden title
        // spinner, whose selection listener writes the text.
        etTitleInput = new EditText(this);
        etTitleInput.setTag(getString(R.string.ET_CI_TITLE));
        mgr.hideSoftInputFromWindow(etTitleInput.getWindowToken(), 0);
        etTitleInput.setTextAppearance(this, R.style.schedserv_edittext);
        etTitleInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        String savedTitle = profile.getTitle();

        // Normalizes the saved title. A null title becomes not_set. If hmTitles has no id for the
        // title, the working value becomes not_set and the profile title becomes null. If the
        // value is not in mTitles (trimmed, ignoring case), the profile title becomes the alTitles
        // description with the same id, or "" when the id is null.
        if (savedTitle == null) {
            savedTitle = getString(R.string.not_set);
        }

        Integer iTitleId = hmTitles.get(savedTitle);

        if (iTitleId == null) {
            savedTitle = getString(R.string.not_set);
            profile.setTitle(null);
        }

        if (!isTitleInThisLanguage(savedTitle)) {
            profile.setTitle(getCorrectTitleDesc(iTitleId));
        }
        // Shows the profile title, possibly replaced above, which can be null here. The title
        // spinner's listener may overwrite it once the spinner reports a selection.
        etTitleInput.setText(profile.getTitle());

        RelativeLayout.LayoutParams tvExparams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        etTitleInput.setLayoutParams(tvExparams);
        etTitleInput.setBackgroundColor(Color.TRANSPARENT);
        etTitleInput.setFocusable(false);

        etTitleInput.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                etTitleInput.clearFocus();
                mgr.hideSoftInputFromWindow(etTitleInput.getWindowToken(), 0);

                // Preselects the spinner item equal to the current text so the drop-down opens on
                // it; with no match the spinner keeps its position.
                for (int i = 0; i < mTitles.size(); i++) {
                    if (mTitles.get(i).equals(
                            etTitleInput.getText().toString())) {
                        spTitles.setSelection(i);
                        break;
                    }
                }
                spTitles.postInvalidate();
                spTitles.performClick();

            }

        });

        // If the field gains focus anyway, the keyboard is hidden again.
        etTitleInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mgr.hideSoftInputFromWindow(etTitleInput.getWindowToken(),
                            0);
                }
            }
        });

        try {
            r1.addView(etTitleInput);
        } catch (Exception e1) {

            e1.printStackTrace();
        }

        // Label and input share one RelativeLayout and both fill it. The label's text is drawn
        // left-aligned and the input's text right-aligned, so they read as one row.
        TextView tv = new TextView(this);

        RelativeLayout.LayoutParams tvExparams1 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        tvExparams1.addRule(RelativeLayout.ALIGN_BASELINE, etTitleInput.getId());
        tv.setLayoutParams(tvExparams1);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setText(R.string.prof_pers_pref_title);
        tv.setFocusable(false);
        tv.setTextAppearance(this, R.style.profile_labeltext);
        r1.addView(tv);
        l2.addView(r1);

        l1.addView(l2);

        // Fname Row
        LinearLayout l21 = new LinearLayout(this);

        LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        l21.setOrientation(LinearLayout.HORIZONTAL);
        l21.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams11.setMargins(left_margin, top_margin, right_margin,
                bottom_margin);
        layoutParams11.height = height;
        l21.setLayoutParams(layoutParams11);

        RelativeLayout r11 = new RelativeLayout(this);
        r11.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rlparms1 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        r11.setLayoutParams(rlparms1);

        etFname = new EditText(this);
        // Capitalizes each word as a name is typed.
        etFname.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        etFname.setTag(getString(R.string.ET_CI_FNAME));
        // The keyboard's action key moves through first name, last name and phone; the email field
        // ends the sequence with done.
        etFname.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etFname.setTextAppearance(this, R.style.schedserv_edittext);
        etFname.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        etFname.setText(profile.getfName());

        RelativeLayout.LayoutParams tvExparams2 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        etFname.setLayoutParams(tvExparams2);
        etFname.setBackgroundColor(Color.TRANSPARENT);
        r11.addView(etFname);

        TextView tv1 = new TextView(this);

        RelativeLayout.LayoutParams tvExparams3 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        tvExparams3.addRule(RelativeLayout.ALIGN_BASELINE, etFname.getId());
        tv1.setLayoutParams(tvExparams3);
        tv1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv1.setText(R.string.prof_pers_fname);
        tv1.setFocusable(false);
        tv1.setTextAppearance(this, R.style.profile_labeltext);
        r11.addView(tv1);
        l21.addView(r11);
        l1.addView(l21);

        // Second Row
        LinearLayout l22 = new LinearLayout(this);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        l22.setOrientation(LinearLayout.HORIZONTAL);
        l22.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams2.setMargins(left_margin, top_margin, right_margin,
                bottom_margin);
        layoutParams2.height = height;
        l22.setLayoutParams(layoutParams2);

        RelativeLayout r12 = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlparms2 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        rlparms2.addRule(RelativeLayout.CENTER_VERTICAL);
        r12.setLayoutParams(rlparms2);

        etLname = new EditText(this);
        etLname.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        etLname.setTag(getString(R.string.ET_CI_LNAME));
        etLname.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        etLname.setTextAppearance(this, R.style.schedserv_edittext);
        etLname.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        etLname.setText(profile.getlName());
        etLname.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etLname.setBackgroundColor(Color.TRANSPARENT);

        r12.addView(etLname);

        TextView tv2 = new TextView(this);

        RelativeLayout.LayoutParams tvExparams4 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        tvExparams4.addRule(RelativeLayout.ALIGN_BASELINE, etLname.getId());
        tv2.setLayoutParams(tvExparams4);
        tv2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv2.setText(R.string.prof_pers_lname);
        tv2.setFocusable(false);
        tv2.setTextAppearance(this, R.style.profile_labeltext);
        r12.addView(tv2);

        l22.addView(r12);

        l1.addView(l22);

        // Phone row

        LinearLayout l23 = new LinearLayout(this);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        l23.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams3.setMargins(left_margin, top_margin, right_margin,
                bottom_margin);
        layoutParams3.height = height;
        l23.setLayoutParams(layoutParams3);

        RelativeLayout r13 = new RelativeLayout(this);

        RelativeLayout.LayoutParams rlparms3 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        rlparms3.addRule(RelativeLayout.CENTER_VERTICAL);
        r13.setLayoutParams(rlparms3);
        etPhoneNumber = new EditText(this);
        etPhoneNumber.setTag(getString(R.string.ET_CI_PHONE));

        etPhoneNumber.setMaxLines(1);
        etPhoneNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Sets phone-keypad input. PhoneNumberFormattingTextWatcher inserts separators as digits
        // are typed, and the 22-character length filter counts those separators too.
        etPhoneNumber.setRawInputType(InputType.TYPE_CLASS_PHONE);

        etPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        etPhoneNumber.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the EditText, so a tap still focuses the
                // field and places the cursor.
                return false;
            }
        });

        int maxLength = 22;
        etPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        etPhoneNumber.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        etPhoneNumber.setTextAppearance(this, R.style.schedserv_edittext);
        etPhoneNumber.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        etPhoneNumber.setText(profile.getPhone());
        etPhoneNumber.setBackgroundColor(Color.TRANSPARENT);
        r13.addView(etPhoneNumber);

        TextView tv3 = new TextView(this);

        RelativeLayout.LayoutParams tvExparams5 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        tvExparams5.addRule(RelativeLayout.ALIGN_BASELINE, etPhoneNumber.getId());
        tv3.setLayoutParams(tvExparams5);
        tv3.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv3.setText(R.string.prof_pers_phone);
        tv3.setFocusable(false);
        tv3.setTextAppearance(this, R.style.profile_labeltext);
        r13.addView(tv3);

        l23.addView(r13);
        l1.addView(l23);

        // Email row

        LinearLayout l24 = new LinearLayout(this);

        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        l24.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams4.setMargins(left_margin, top_margin, right_margin,
                bottom_margin);
        layoutParams4.height = height;
        l24.setLayoutParams(layoutParams4);

        RelativeLayout r14 = new RelativeLayout(this);

        RelativeLayout.LayoutParams rlparms4 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rlparms4.addRule(RelativeLayout.CENTER_VERTICAL);
        r14.setLayoutParams(rlparms4);

        etEmail = new EditText(this);
        etEmail.setTag(getString(R.string.ET_CI_EMAIL));
        etEmail.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        etEmail.setTextAppearance(this, R.style.schedserv_edittext);
        etEmail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        etEmail.setText(profile.getEmail());
        etEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etEmail.setBackgroundColor(Color.TRANSPARENT);
        // Email keyboard variation; the address is checked only by validateEmail when saving.
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        r14.addView(etEmail);

        TextView tv4 = new TextView(this);

        RelativeLayout.LayoutParams tvExparams6 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        tvExparams6.addRule(RelativeLayout.ALIGN_BASELINE, etEmail.getId());
        tv4.setLayoutParams(tvExparams6);
        tv4.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv4.setText(R.string.prof_pers_email);
        tv4.setFocusable(false);
        tv4.setTextAppearance(this, R.style.profile_labeltext);
        r14.addView(tv4);

        l24.addView(r14);
        l1.addView(l24);

        // Fifth Row
        LinearLayout l25 = new LinearLayout(this);

        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        l25.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams5.setMargins(left_margin, top_margin, right_margin,
                bottom_margin);
        layoutParams5.height = height;
        l25.setLayoutParams(layoutParams5);

        RelativeLayout r15 = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlparms5 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rlparms5.addRule(RelativeLayout.CENTER_VERTICAL);
        r15.setLayoutParams(rlparms5);

        etContactPref = new EditText(this);
        etContactPref.setTag(getString(R.string.ET_CI_CPREF));
        etContactPref.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        etContactPref.setTextAppearance(this, R.style.schedserv_edittext);
        etContactPref.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        etContactPref.setTextSize(15.0F);

        // Normalizes the saved contact type much as the title was handled. Empty becomes not_set,
        // and an id is looked up. A value not in mContactTypes (ignoring case, untrimmed) is
        // replaced by the alContactTypes description with that id, or by "" for an unknown id.
        String savedContType = profile.getContType();
        if (StringUtil.isEmptyStr(savedContType))
            savedContType = getString(R.string.not_set);

        Integer iContTypeId = hmContTypes.get(savedContType);

        if (!isContTypeInThisLanguage(savedContType)) {

            profile.setContType(getCorrectContTypeDesc(iContTypeId));
            if (getCorrectContTypeDesc(iContTypeId).equalsIgnoreCase("Non défini"))
                etContactPref.setText(null);
            else
                etContactPref.setText(getCorrectContTypeDesc(iContTypeId));
        }
        // This step decides the final text. The field shows the profile's contact type unless it
        // is null, "Not set" or "Non défini" in any case; otherwise it is left empty.
        if (profile.getContType() != null && !profile.getContType().equalsIgnoreCase("Not set") && !profile.getContType().equalsIgnoreCase("Non défini"))
            etContactPref.setText(profile.getContType());
        else
            etContactPref.setText(null);
        etContactPref.setBackgroundColor(Color.TRANSPARENT);
        // Like the title, the contact-method field is a read-only trigger for its hidden spinner.
        etContactPref.setFocusable(false);

        etContactPref.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                etContactPref.clearFocus();
                mgr.hideSoftInputFromWindow(etContactPref.getWindowToken(), 0);

                for (int i = 0; i < mContactTypes.size(); i++) {
                    if (mContactTypes.get(i).equals(
                            etContactPref.getText().toString())) {
                        spContTypes.setSelection(i);
                        break;
                    }
                }
                spContTypes.postInvalidate();
                spContTypes.performClick();

            }

        });

        // Both the field and its label get two lines, leaving room for a longer method name or
        // label text.
        etContactPref.setLines(2);

        r15.addView(etContactPref);

        TextView tv5 = new TextView(this);

        RelativeLayout.LayoutParams tvExparams7 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        tv5.setLayoutParams(tvExparams7);
        tv5.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv5.setText(R.string.prof_pers_pref_cont);
        tv5.setFocusable(false);
        tv5.setTextAppearance(this, R.style.profile_labeltext);
        tv5.setLines(2);
        tv5.setMinLines(2);
        tv5.setMaxLines(2);

        r15.addView(tv5);

        l25.addView(r15);

        l1.addView(l25);

        return l1;

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        // Runs after onCreate. isFormComplete calls buildPersProfObj, which applies the
        // notification toggle through PushIOHelper each time it runs.
        super.onPostCreate(savedInstanceState);

        tvLater = (TextView) findViewById(R.id.tvCompleteProfileBtnLater);
        if (isFormComplete()) {
            tvLater.setText(getString(R.string.save_lc));
        } else {
            tvLater.setText(getString(R.string.save_lc));
        }
    }

    /**
     * Builds the heading for the dealer block, tagged so onActivityResult can find and refill it.
     * With a saved dealer it shows one title; otherwise it shows a setup title plus the choose_how
     * hint.
     */
    private LinearLayout genPrefDealerSetupHead(boolean argbPrefDlr) {

        LinearLayout ll = new LinearLayout(this);
        ll.setTag("preferred_dealer_buttons_heading");
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setPadding(0, 24, 0, 24);
        TextView tv = new TextView(this);

        if (argbPrefDlr) {
            tv.setText(R.string.preferred_dealer);
            tv.setTextAppearance(this, R.style.complete_profile_subheading);
            ll.addView(tv);
        } else {
            tv.setText(R.string.preferred_dealer_setup);
            tv.setTextAppearance(this, R.style.complete_profile_subheading);
            ll.addView(tv);

            TextView tv1 = new TextView(this);
            tv1.setText(R.string.choose_how);
            tv1.setTextAppearance(this,
                    R.style.complete_profile_subheading_regular);
            ll.addView(tv1);
        }

        return ll;
    }

    /**
     * Builds the four dealer-search buttons in a container tagged "preferred_dealer_buttons", so
     * onActivityResult can swap it for the dealer card. Each button first saves the contact fields
     * through saveProfileState.
     */
    private LinearLayout genPrefDealerSetup() {

        LinearLayout l1 = new LinearLayout(this);
        l1.setTag("preferred_dealer_buttons");
        l1.setOrientation(LinearLayout.VERTICAL);
        l1.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        l1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        TextView tvCurLoc = button(Constants.BTN_LOC_DLR_CUR_LOC,
                R.string.lbl_use_current_location);

        tvCurLoc.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                saveProfileState();

                // Shows a non-cancelable, indeterminate progress dialog while a location is found.
                myDialog = ProgressDialog.show(CompleteProfileVehicleList.this,
                        getString(R.string.progress_msg_working),
                        getString(R.string.aquiring_location), true, false);
                myDialog.setInverseBackgroundForced(true);
                myDialog.setIndeterminate(true);

                // Without working GPS an alert appears, and its OK button closes this activity.
                if (!GpsUtil.isGpsFunctioning(v.getContext())) {
                    String sTitle = getString(R.string.park_remind_gps_prob_title);
                    String sMsg = getString(R.string.park_remind_gps_prob_text);

                    AlertDialog.Builder builder = new AlertDialog.Builder(v
                            .getContext());
                    builder.setTitle(sTitle);
                    builder.setMessage(sMsg)
                            .setCancelable(false)
                            .setPositiveButton(
                                    getString(R.string.button_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Tries last-known fixes first. A hit opens the map at once; otherwise
                    // getDeviceLoc waits up to ten seconds for a network fix.
                    getDeviceLocQuick();

                    myDialog.dismiss();
                    if (location == null) {

                        getDeviceLoc();
                    } else {
                        displMap();
                    }
                }
            }
        });

        // The postal-code, city-name and dealer-name buttons open LocateDealerInput with a
        // searchType string from resources, started without a result.
        TextView tvByZip = button(Constants.BTN_LOC_DLR_BY_ZIP,
                R.string.lbl_search_by_postal_code);
        tvByZip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveProfileState();

                Intent myIntent = new Intent(CompleteProfileVehicleList.this,
                        LocateDealerInput.class);
                myIntent.putExtra("searchType",
                        CompleteProfileVehicleList.this
                                .getString(R.string.locate_dlr_srchByZip));
                startActivity(myIntent);
            }

        });

        TextView tvByCityName = button(Constants.BTN_LOC_DLR_CUR_LOC,
                R.string.lbl_search_by_city_name);
        tvByCityName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveProfileState();

                Intent myIntent = new Intent(v.getContext(),
                        LocateDealerInput.class);
                myIntent.putExtra("searchType",
                        CompleteProfileVehicleList.this
                                .getString(R.string.locate_dlr_srchByCity));
                startActivity(myIntent);

            }

        });

        TextView tvByDealerName = button(Constants.BTN_LOC_DLR_CUR_LOC,
                R.string.lbl_search_by_dealer_name);
        tvByDealerName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveProfileState();

                Intent myIntent = new Intent(v.getContext(),
                        LocateDealerInput.class);
                myIntent.putExtra("searchType",
                        CompleteProfileVehicleList.this
                                .getString(R.string.locate_dlr_srchByName));
                startActivity(myIntent);

            }

        });

        l1.addView(tvCurLoc);
        l1.addView(tvByZip);
        l1.addView(tvByCityName);
        l1.addView(tvByDealerName);
        return l1;
    }

    /**
     * Return a TextView object based on passed-in parameters
     */
    private TextView button(int drawableId, int textId) {
        // Creates a TextView styled as a button, with a background drawable, centred text, and the
        // size and colour read in onCreate.
        TextView textView = new TextView(this);

        textView.setBackgroundResource(drawableId);
        textView.setText(textId);
        textView.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        textView.setTypeface(Typeface.SANS_SERIF, Constants.FONT_WEIGHT_BTN);
        textView.setTextSize(btn_text_size);
        textView.setTextColor(btn_text_color);
        textView.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * Builds the card for the saved default dealer in dealerVo, which buildScreen or
     * onActivityResult must set first. Tapping it saves the contact fields and opens LocateDealer.
     */
    private LinearLayout genPrefDealer() {

        LinearLayout l1 = new LinearLayout(this);
        l1.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        l1.setLayoutParams(layoutParams);

        l1.setBackgroundResource(Constants.IV_PREF_DEALER_BCKGRND);
        l1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv.setTextAppearance(this, R.style.complete_profile_dealer_text_bold);
        StringBuffer sbDlr = new StringBuffer();

        sbDlr.append(StringUtil.toTitleCase(dealerVo.getDealerName()));
        tv.setText(sbDlr.toString());
        l1.addView(tv);

        TextView tv1 = new TextView(this);
        tv1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv1.setTextAppearance(this, R.style.complete_profile_dealer_text);

        StringBuffer sbDlr1 = new StringBuffer();

        sbDlr1.append(StringUtil.toTitleCase(dealerVo.getAddressLine1()));
        sbDlr1.append("\n");

        if (dealerVo.getAddressLine2() != null) {
            sbDlr1.append(StringUtil.toTitleCase(dealerVo.getAddressLine2()));
            sbDlr1.append("\n");
        }

        sbDlr1.append(StringUtil.toTitleCase(dealerVo.getCity().trim())).append(
                ", ").append(
                dealerVo.getRegionCode().toUpperCase(Constants.LOCALE))
                .append(" ").append(dealerVo.getPostalCode());

        sbDlr1.append("\n");
        tv1.setText(sbDlr1.toString());
        l1.addView(tv1);

        LinearLayout l2 = new LinearLayout(this);
        l2.setOrientation(LinearLayout.HORIZONTAL);
        l2.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        l2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        TextView tv2 = new TextView(this);
        tv2.setText(getString(R.string.loc_dlr_dtl_phone) + " ");
        tv2.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv2.setTextAppearance(this, R.style.complete_profile_dealer_text_bold);
        l2.addView(tv2);

        TextView tv3 = new TextView(this);
        tv3.setText(R.string.loc_dlr_dtl_phone);
        tv3.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv3.setTextAppearance(this, R.style.complete_profile_dealer_text_bold);
        // The auto-link mask turns the dealer's phone number into a tappable link; the text set
        // first is replaced by the number below.
        tv3.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        StringBuffer sbDlr2 = new StringBuffer();

        sbDlr2.append(dealerVo.getPhoneNumber());

        tv3.setText(sbDlr2.toString());
        l2.addView(tv3);
        l1.addView(l2);
        l1.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                saveProfileState();

                Intent myIntent = new Intent(
                        CompleteProfileVehicleList.this, LocateDealer.class);
                startActivity(myIntent);
            }
        });

        return l1;
    }

    /**
     * Collects the six contact values by tag from llExistingVeh, so it needs the views
     * genContactInfo made; findViewWithTag returns the first match. The title and contact type are
     * whatever the fields show, which may be empty when not set.
     */
    private PersProfileVO buildPersProfObj() {

        EditText et = (EditText) llExistingVeh.findViewWithTag(getString(R.string.ET_CI_FNAME));
        String sFname = et.getText().toString();
        et = (EditText) llExistingVeh.findViewWithTag(getString(R.string.ET_CI_LNAME));
        String sLname = et.getText().toString();
        et = (EditText) llExistingVeh.findViewWithTag(getString(R.string.ET_CI_PHONE));
        String sPhone = et.getText().toString();
        et = (EditText) llExistingVeh.findViewWithTag(getString(R.string.ET_CI_EMAIL));
        String sEmail = et.getText().toString();
        et = (EditText) llExistingVeh.findViewWithTag(getString(R.string.ET_CI_CPREF));
        String sContPref = et.getText().toString();

        et = (EditText) llExistingVeh
                .findViewWithTag(getString(R.string.ET_CI_TITLE));
        String sTitle = et.getText().toString();

        // Every call also registers or unregisters through PushIOHelper according to the toggle.
        // isFormComplete, saving and the navigation buttons all trigger this.
        boolean isPushNotificationEnabled = mPushIOToggle.isChecked();
        if(isPushNotificationEnabled) {
            PushIOHelper.register(this, null);
        } else {
            PushIOHelper.unregister(this, null);
        }

        // The seventh constructor argument is always false here, whatever the saved profile held.
        return new PersProfileVO(sFname, sLname, sPhone, sEmail, sContPref, sTitle, false, isPushNotificationEnabled);
    }

    /**
     * The menu key opens OwnershipMain with FLAG_ACTIVITY_CLEAR_TOP and "reverseIntent" set, and
     * is reported as consumed; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue = true;

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Intent intent = new Intent(this, OwnershipMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("reverseIntent", true);
            this.startActivity(intent);
        } else {
            retValue = super.onKeyDown(keyCode, event);
        }
        return retValue;
    }

    /**
     * Returns true only when preferences hold at least one vehicle profile and a default dealer,
     * and the first name, last name, phone and email fields are all non-empty. For example, every
     * field filled but no default dealer gives false. Title and contact preference do not count.
     */
    private boolean isFormComplete() {
        boolean bComplete = false;

        boolean bVinPresent = PreferenceUtils.isAnyVehicleProfile(this);
        boolean bDlrPresent = PreferenceUtils.isDefaultDlr(this);
        boolean bPersProfPresent = false;

        PersProfileVO vo = buildPersProfObj();
        if (vo.getlName().length() > 0 && vo.getfName().length() > 0
                && vo.getPhone().length() > 0 && vo.getEmail().length() > 0) {
            bPersProfPresent = true;

        }
        if (bVinPresent && bDlrPresent && bPersProfPresent)
            bComplete = true;
        return bComplete;
    }

    /**
     * Opens WhereAmI with the location search type and the fix's coordinates as doubles.
     */
    private void displMap() {

        Intent myIntent = new Intent(this, WhereAmI.class);
        myIntent.putExtra("searchType", getString(R.string.locate_dlr_srchByLoc));
        // Requires a non-null location; the click handler checks that first, and
        // onLocationChanged sets it to the fix received.
        myIntent.putExtra("longitude", location.getLongitude());
        myIntent.putExtra("latitude", location.getLatitude());
        startActivity(myIntent);
    }

    /**
     * Uses cached fixes only: the GPS last-known fix, then the network last-known fix if GPS has
     * none. The listener registered below is removed before this method returns. Callbacks arrive
     * on this main thread's looper, so onLocationChanged cannot run from that registration in
     * between.
     */
    protected void getDeviceLocQuick() {

        String context = Context.LOCATION_SERVICE;
        locationManagerQuick = (LocationManager) getSystemService(context);

        // Get first location from last known
        String provider = LocationManager.GPS_PROVIDER;
        location = locationManagerQuick.getLastKnownLocation(provider);

        // Stores the first GPS lookup; the later lookups overwrite location again.
        updateWithNewLocationQuick(location);

        // Requests notifications
        locationManagerQuick.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 0, // minTime
                0, // minDistance
                this);

        // Get first location from last known
        provider = LocationManager.GPS_PROVIDER;

        // do we have a cached location?

        location = locationManagerQuick.getLastKnownLocation(provider);
        if (location == null) {
            provider = LocationManager.NETWORK_PROVIDER;
            location = locationManagerQuick.getLastKnownLocation(provider);
        }
        locationManagerQuick.removeUpdates(this);

    }

    private void updateWithNewLocationQuick(Location argLocation) {
        location = argLocation;
    }

    /**
     * Slow path. It reads the last known fix of the best enabled provider for fine accuracy and
     * low power, asks the network provider for updates, and starts the timeout. Any exception is
     * only logged.
     */
    protected void getDeviceLoc() {

        try {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);

            String provider = mLocationManager.getBestProvider(criteria, true);

            location = mLocationManager.getLastKnownLocation(provider);

            // Updates are requested from the network provider
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, // minTime
                    0, // minDistance
                    this);

            // timeout in 10 seconds
            timeout = new AsyncTask<Void, Void, Void>() {

                // Runs off the main thread and only sleeps for 10000 ms; cancel(true) from
                // onLocationChanged interrupts the sleep.
                protected Void doInBackground(Void... params) {

                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                    return null;
                }

                // Runs on the main thread after ten seconds unless the task was cancelled. It
                // stops updates and closes the progress dialog; if no fix is known, it shows an
                // error alert whose OK does nothing more.
                protected void onPostExecute(Void result) {

                    mLocationManager.removeUpdates(CompleteProfileVehicleList.this);

                    myDialog.dismiss();
                    if (location == null) {

                        AlertDialog.Builder b = new AlertDialog.Builder(CompleteProfileVehicleList.this);
                        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        };

                        b.setPositiveButton(getString(R.string.button_ok), ocl);
                        b.setTitle(getString(R.string.error));
                        b.setMessage(getString(R.string.unable_to_determine_loc));
                        b.create().show();

                    }
                }
            };
            timeout.execute();
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }

    }

    /**
     * The first network fix wins: the timeout is cancelled, updates stop, the dialog closes and
     * the map opens at this fix. mLocationManager is set by getDeviceLoc.
     */
    public void onLocationChanged(Location loc) {

        if (timeout != null) {
            timeout.cancel(true);
        }

        mLocationManager.removeUpdates(this);
        myDialog.dismiss();
        location = loc;
        displMap();
    }

    /**
     * Provider state changes are ignored; the timeout in getDeviceLoc covers a provider that never
     * delivers a fix.
     */
    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Loads titles for the "en_US" locale string and the description-to-id map from
     * DataBaseHelper. mTitles is cleared and refilled in place, so the list object that
     * mTitleAdapter wraps stays the same.
     */
    private void getTitles() {

        hmTitles = dbh.getTitleIds();
        alTitles = dbh.getTitles("en_US");
        mTitles.clear();

        for (TitleVO vo : alTitles) {
            mTitles.add(vo.getTitle());
        }
    }

    /**
     * Compares trimmed values ignoring case, so " abc " matches "ABC". An empty mTitles gives
     * false.
     */
    private boolean isTitleInThisLanguage(String argString) {

        boolean bExists = false;

        for (String s : mTitles) {
            if (s.trim().equalsIgnoreCase(argString.trim())) {
                bExists = true;
                break;
            }
        }

        return bExists;
    }

    /**
     * Loads contact methods for the "en_ZA" locale string and refills mContactTypes in place with
     * their descriptions.
     */
    private void getContTypes() {

        hmContTypes = dbh.getContactMethodIds();
        alContactTypes = dbh.getContactMethods("en_ZA");

        mContactTypes.clear();

        for (ContMethodVO vo : alContactTypes) {
            mContactTypes.add(vo.getDesc());
        }
    }

    /**
     * Ignores case but not surrounding spaces, unlike isTitleInThisLanguage: "abc" matches "ABC",
     * while " abc" does not.
     */
    private boolean isContTypeInThisLanguage(String argString) {
        boolean bExists = false;

        for (String s : mContactTypes) {
            if (s.equalsIgnoreCase(argString)) {
                bExists = true;
                break;
            }
        }

        return bExists;
    }

    /**
     * Returns the title from alTitles whose id equals argId, or "" when argId is null or has no
     * match.
     */
    private String getCorrectTitleDesc(Integer argId) {
        String sTitle = "";

        if (argId != null) {

            for (TitleVO vo : alTitles) {
                if (argId.equals(vo.getTitleId())) {
                    sTitle = vo.getTitle();
                    break;
                }
            }

        }
        return sTitle;
    }

    /**
     * Same lookup over alContactTypes by id; a null or unmatched id gives "".
     */
    private String getCorrectContTypeDesc(Integer argId) {
        String sContType = "";
        if (argId != null) {
            for (ContMethodVO vo : alContactTypes) {
                if (argId.equals(vo.getId())) {
                    sContType = vo.getDesc();
                    break;
                }
            }
        }
        return sContType;
    }

    /**
     * Saves the current contact fields before another screen opens. Failures are swallowed, so
     * navigation still goes ahead.
     */
    private void saveProfileState() {

        try {
            PreferenceUtils.saveComplProfile(this, buildPersProfObj(), "Later");
        } catch (Exception e) {
        }
    }

    /**
     * Matches the whole string: a local part of letters, digits, underscores and hyphens in
     * dot-separated groups, then "@", then alphanumeric domain labels separated by dots, ending in
     * a label of at least two letters. A plus sign in the local part, a hyphen in the domain, or a
     * domain without a dot all fail.
     */
    public boolean validateEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
