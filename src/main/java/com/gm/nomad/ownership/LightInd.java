/*
 * Shows a grid of warning-light and indicator icons for a vehicle picked from the saved profiles,
 * and opens a web view with details when a tile is tapped. onCreate reads the saved profiles,
 * picks the default one or opens the spinner so the user can choose, and then calls
 * populateScreen. populateScreen runs an AsyncTask that either reads a cached XML response or
 * fetches one from the owner-manual service, saves it and downloads the icon images. parseXml
 * turns the XML into the parallel lists mImages and mImageDetailsUrls, ordered by each entry's
 * position, and the cached file paths in mImagesPaths feed ImageAdapter. sMake, sModel and sYear
 * name the per-vehicle cache folder and must be set before populateScreen runs; callers clear
 * mImagesPaths first because the download path appends to it.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.exception.RestfulServiceException;
import com.gm.nomad.ownership.util.OwnManXmlUtil;
import com.gm.nomad.ownership.util.OwnerManualRestful;
import com.gm.nomad.ownership.util.PreferenceUtils;
import com.gm.nomad.ownership.util.StringUtil;
import com.gm.nomad.ownership.vo.VehProfileVO;
import com.gm.nomad.ownership.vo.WarningLightVO;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Activity showing the icon grid. It implements OnItemSelectedListener, but its own two callbacks
 * are empty because onCreate replaces the spinner's listener with an anonymous one.
 */
public class LightInd extends Activity implements AdapterView.OnItemSelectedListener {
    // constants
    private static final int tilePadding = 6;
    private static final String TAG = LightInd.class.getSimpleName();
    // resources
    private Integer[] mThumbIds1;
    // data
    private Map<Float, WarningLightVO> hmWarnLights = new HashMap<Float, WarningLightVO>();
    /**
     * Icon names in display order. Index i here matches index i in mImageDetailsUrls and in the
     * URLs built by buildImagesUrls.
     */
    private List<String> mImages = new ArrayList<String>();
    /**
     * Absolute paths of the cached icon files that ImageAdapter shows. The cache branch of
     * populateScreen replaces this list, while the download branch appends to it through
     * saveImageToCache, so callers clear it before each load.
     */
    private List<String> mImagesPaths = new ArrayList<String>();
    /**
     * Detail-page URL for each entry of mImages. An entry with several images repeats its URL once
     * per image.
     */
    private List<String> mImageDetailsUrls = new ArrayList<String>();
    // configuration info
    private ArrayList<VehProfileVO> alVehProfileVO = null;
    private String sMake;
    private String sModel;
    private String sYear = " ";
    /**
     * Set by getDefaultVehProf when a profile is flagged as the default. onCreate uses it to
     * decide whether to open the picker or load at once.
     */
    private boolean bDefaultProf = false;
    // screen objects
    private Spinner spinner;
    private ProgressDialog mProgress = null;
    // parsing and downloading
    private String xmlStr = "";
    /**
     * Maps a light name to an icon file name. buildIcons fills it from the raw cross-reference
     * resource.
     */
    private HashMap<String, String> hmIcons = new HashMap<String, String>();
    private ArrayAdapter<CharSequence> spinnerArrayAdapter;
    // control variables
    private boolean bFirstTimeIn = true;
    /**
     * Set by refresh. While it is true, populateScreen ignores the cached XML and calls the
     * service again. Nothing in this class sets it back to false.
     */
    private boolean ref = false;
    private String cachePath = "";
    /**
     * Per-vehicle cache folder under external storage, named by make, model and year run together.
     * It is set inside the background task.
     */
    private File cacheDir;
    private String sNicknameChosen = "";
    private int tileSize = 85;
    /**
     * Current load task; each populateScreen call creates a new one.
     */
    private AsyncTask<Void, Void, Void> svcCall;
    private AlertDialog.Builder disc_alt_bld = null;
    private AlertDialog alertDisclaimer = null;
    /**
     * Result flag for a load. The background task sets it false on any failure, and parseXml sets
     * it true when at least one image is found. onPostExecute shows the disclaimer when it is
     * false.
     */
    private boolean bValidModelYear = true;
    /**
     * Cleared when onCreate redirects to the profile-completion screen, so the rest of onCreate
     * does not start a load for an activity that is finishing.
     */
    private boolean bOk2StartThread = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize screen
        setContentView(R.layout.lights_and_indicators);
        // initialize disclaimer dialog
        disc_alt_bld = new AlertDialog.Builder(this);
        String sTitle = (String) getText(R.string.lights_not_avail_title);
        String sMsg = (String) getText(R.string.lights_not_avail_text);

        disc_alt_bld.setTitle(sTitle);
        disc_alt_bld.setMessage(sMsg).setCancelable(true)
                .setPositiveButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        // Built once here and shown by onPostExecute whenever a load fails.
        alertDisclaimer = disc_alt_bld.create();
        // load the warning light icon cross-reference
        buildIcons();

        // header buttons
        ImageView ivCarBtn = (ImageView) findViewById(R.id.ivLightIndCarBtn);
        ivCarBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Rebuilds the spinner entries and opens its drop-down so the user can choose
                // another vehicle.
                dspVehProfPckr();
            }
        });
        ImageView ivRefBtn = (ImageView) findViewById(R.id.ivLightIndRefBtn);
        ivRefBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refresh();
            }
        });
        // get saved vehicle profile list
        try {
            // An empty list, a single profile without a VIN, or any exception while reading sends
            // the user to CompleteProfileVehicleList and finishes this activity.
            alVehProfileVO = PreferenceUtils.readSavedVehPref(LightInd.this);
            if (alVehProfileVO.size() == 0) { // No saved vehicle
                bOk2StartThread = false;
                Intent myIntent = new Intent(this,
                        CompleteProfileVehicleList.class);
                startActivity(myIntent);
                // finish does not return from onCreate, so the code below still runs. That is why
                // bOk2StartThread guards the load.
                finish();
            } else if (alVehProfileVO.size() == 1
                    && alVehProfileVO.get(0).getVin() == null) {
                // incomplete profile
                bOk2StartThread = false;
                Intent myIntent = new Intent(this,
                        CompleteProfileVehicleList.class);
                startActivity(myIntent);
                finish();
            }
        } catch (Exception e1) {
            bOk2StartThread = false;
            Intent myIntent = new Intent(this, CompleteProfileVehicleList.class);
            startActivity(myIntent);
            finish();
        }

        // Setup vehicle profiles
        spinner = (Spinner) findViewById(R.id.spLightIndVehProf01);
        spinner.setPromptId(R.string.ownManSpinPrompt);
        // An AdapterView keeps only one OnItemSelectedListener, so the anonymous listener set a
        // few lines below is the one that runs.
        spinner.setOnItemSelectedListener(this);
        spinnerArrayAdapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item);
        spinnerArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> av, View v, int i, long l) {
                // ignore first event generated by the spinner
                if (bFirstTimeIn) {
                    bFirstTimeIn = false;
                } else { // real spinner event
                    // bldProfileArray adds one entry per profile in list order, so the selected
                    // position indexes alVehProfileVO directly.
                    int item = spinner.getSelectedItemPosition();
                    // clean grid
                    GridView gridview = (GridView) findViewById(R.id.gvLightInd);
                    // Removes the old tiles before the new load so stale icons are not shown while
                    // it runs.
                    gridview.removeAllViewsInLayout();
                    gridview.invalidate();
                    // update year and models
                    sMake = alVehProfileVO.get(item).getMake();
                    sModel = alVehProfileVO.get(item).getModel();
                    sYear = alVehProfileVO.get(item).getYear();
                    System.out
                            .println("sModel =============================" //$NON-NLS-1$
                                    + sModel);
                    System.out
                            .println("sYear =============================" //$NON-NLS-1$
                                    + sYear);
                    cachePath = "/sdcard/nomad/" + sMake + sModel + sYear; //$NON-NLS-1$ 
                    // Cleared because the download branch of populateScreen appends to this list.
                    mImagesPaths.clear();
                    populateScreen();
                }
            }

            public void onNothingSelected(AdapterView<?> av) {
            }

        });
        // get different vehicles
        // When there is more than one profile and no default, show spinner
        if (bOk2StartThread) {
            // The spinner entries must exist before the nickname search below.
            bldProfileArray();
            getDefaultVehProf();
            // When there are several profiles and none is flagged default, the picker opens and
            // loading waits for a selection. A single profile or a default profile loads at once
            // with the values getDefaultVehProf set.
            if (bDefaultProf == false && alVehProfileVO.size() > 1) { // No
                // default
                // vehicle
                ivCarBtn.performClick();
            } else {
                // Populate screen
                cachePath = "/sdcard/nomad/" + sMake + sModel + sYear; //$NON-NLS-1$
                populateScreen();
            }
            // select default vehicle
            for (int x = 0; x < spinnerArrayAdapter.getCount(); x++) {
                if (spinnerArrayAdapter.getItem(x).toString()
                        .equals(sNicknameChosen)) {
                    spinner.setSelection(x);
                    break;
                }
            }
        }
    }

    // methods
    protected void refresh() {
        // Makes populateScreen skip the cached XML, so the service is called and the icons are
        // downloaded again.
        ref = true;
        // clean grid
        GridView gridview = (GridView) findViewById(R.id.gvLightInd);
        gridview.removeAllViewsInLayout();
        gridview.invalidate();

        // Cleans mImagesPaths array and and calls populateScreen
        mImagesPaths.clear();
        // populateScreen only starts the task, so the HTML deletion below runs while the service
        // call is under way.
        populateScreen();

        // removed downloaded html files
        File htmlDir = new File("/sdcard/nomad/" + sMake + sModel + sYear //$NON-NLS-1$
                + "/html/"); //$NON-NLS-1$
        deleteDir(htmlDir);
    }

    /**
     * Deletes only the files directly inside dir. A subfolder with contents stays, because
     * File.delete does not remove a non-empty folder. A missing path or a plain file is left
     * untouched, since isDirectory is false for both.
     */
    private void deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    private void bldProfileArray() {
        // Cleared first, so repeated calls from the car button do not duplicate entries.
        spinnerArrayAdapter.clear();
        for (VehProfileVO vo : alVehProfileVO) {
            // Unnamed vehicles are listed by year and model, so the position stays the profile index.
            if (vo.getNickName() != null) {
                spinnerArrayAdapter.add(vo.getNickName());
            } else {
                spinnerArrayAdapter.add(vo.getYear() + " " + vo.getModel());
            }
        }
    }

    // Displays vehicle profile list
    private void dspVehProfPckr() {
        bldProfileArray();
        // Calling performClick on a Spinner opens its drop-down as if the user had tapped it.
        spinner.performClick();
    }

    /**
     * Parses xmlStr into hmWarnLights, then builds mImages and mImageDetailsUrls sorted by
     * position. It throws RestfulServiceException with code "1" when no images result. Any other
     * exception is printed and swallowed, leaving bValidModelYear unchanged.
     */
    private void parseXml() throws RestfulServiceException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // XML predefines only five entities, so &reg; would stop the pull parser; it is
            // swapped for the registered sign character before parsing.
            parser.setInput(new StringReader(xmlStr.replaceAll("&reg;", "\u00AE")));
            // Get xml nodes, store in arrayList
            int eventType = -1;
            // Holds the name of the most recent start tag. It is not cleared at end tags, so text
            // is routed by the last opened element.
            String currentTag = "";
            WarningLightVO vo = null;
            // Becomes true at the ns:lightsandindicators start tag and is never reset, so
            // ns:servinfo elements are read only after that tag appears.
            boolean bInSection = false;
            hmWarnLights = new HashMap<Float, WarningLightVO>();
            // initialize arrays
            mImages = new ArrayList<String>();
            mImageDetailsUrls = new ArrayList<String>();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // start of document: nothing to do
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    // Start of new tag
                } else if (eventType == XmlPullParser.START_TAG) {
                    // get tag name
                    currentTag = parser.getName().trim();
                    if (currentTag.equals("ns:lightsandindicators")) { //$NON-NLS-1$
                        bInSection = true;
                    }
                    // begin new object when new tag is detected
                    if (currentTag.equals("ns:servinfo") && (bInSection)) { //$NON-NLS-1$
                        // Each ns:servinfo start tag begins a fresh object, whose fields fill from
                        // the text of the child tags that follow.
                        vo = new WarningLightVO();
                    }
                    // end tag or text within tag
                } else if (vo != null) {
                    // The closing ns:servinfo tag stores the object under its position. If two
                    // entries have equal positions, only the last is kept.
                    if (bInSection && eventType == XmlPullParser.END_TAG) {
                        if (parser.getName().equals("ns:servinfo")) { //$NON-NLS-1$
                            hmWarnLights.put(vo.getPosition(), vo);
                        }
                    } else if (bInSection && eventType == XmlPullParser.TEXT) {
                        // Whitespace between tags also produces TEXT events. Skipping blank text
                        // keeps it from overwriting the field of the last opened tag.
                        if (parser.getText().trim().length() > 0) {
                            if (currentTag.equals("ns:servinfoID")) {
                                vo.setServinfoID(parser.getText());
                            } else if (currentTag.equals(
                                    "ns:position")) {
                                // A position that is not a number throws NumberFormatException,
                                // which falls to the general catch below.
                                vo.setPosition(Float.valueOf(parser.getText()));
                            } else if (currentTag.equals(
                                    "ns:url")) {
                                vo.setUrl(parser.getText());
                            } else if (currentTag.contains(
                                    "ns:image")) {
                                // Uses contains rather than equals, so every tag whose name
                                // includes ns:image adds a file name, in document order.
                                vo.addImageFile(parser.getText());
                            }
                        }
                    }
                }
                eventType = parser.next();
            }

            // sort and build image details
            if (hmWarnLights.size() != 0) {
                // Sorts positions in ascending order to set the grid order. Example: position 2.0
                // with images a and b and URL U2, plus position 1.5 with image c and URL U1, give
                // mImages [c, a, b] and mImageDetailsUrls [U1, U2, U2].
                List<Float> keySet = new ArrayList<Float>(hmWarnLights.keySet());
                Collections.sort(keySet);
                Iterator<Float> ito = keySet.iterator();
                while (ito.hasNext()) {
                    Float key = ito.next();
                    WarningLightVO vo1 = hmWarnLights.get(key);

                    List<String> files = vo1.getLstImageFile();
                    for (int i = 0; i < files.size(); i++) {
                        mImages.add(files.get(i));
                        mImageDetailsUrls.add(vo1.getUrl());
                    }
                }
            } else {
                // notify that no lights are available
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // parseXml runs on the background thread, so the toast is posted to the UI
                        // thread.
                        Toast.makeText(LightInd.this,
                                getString(R.string.lights_not_avail_text),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            // The exception reaches the task's catch in populateScreen, which marks the load
            // invalid so onPostExecute shows the disclaimer.
            if (mImages.size() == 0) {
                // throw exception
                RestfulServiceException rse = new RestfulServiceException();
                rse.set_code("1");
                throw rse;
            } else {
                bValidModelYear = true;
            }
        } catch (RestfulServiceException rse) {
            // Rethrown here so the general catch below does not swallow it.
            throw rse;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a notice that cannot be cancelled; either button closes this activity.
     */
    public void showWIP() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(getString(R.string.funct_not_ready))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                .setNegativeButton(getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
        AlertDialog alert = alt_bld.create();
        alert.setTitle(getString(R.string.funct_not_ready));
        alert.show();
    }

    // Gets the default vehicle profile.
    private void getDefaultVehProf() {
        // The first profile flagged default wins. With one profile and no flag, that profile is
        // used anyway. With several profiles and no flag, sMake, sModel and sYear keep their
        // earlier values.
        bDefaultProf = false;
        for (VehProfileVO vo : alVehProfileVO) {
            if (vo.isDefaultVehicle()) {
                sMake = vo.getMake();
                sModel = vo.getModel();
                sYear = vo.getYear();
                bDefaultProf = true;
                sNicknameChosen = vo.getNickName();
                break;
            }
        }
        if (alVehProfileVO.size() == 1 && bDefaultProf == false) {
            VehProfileVO vo = alVehProfileVO.get(0);
            sMake = vo.getMake();
            sModel = vo.getModel();
            sYear = vo.getYear();
            sNicknameChosen = vo.getNickName();
        }
    }

    /**
     * Left empty because the spinner's selections are handled by the anonymous listener set in
     * onCreate.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
            long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Shows a blocking progress dialog and runs the load on an AsyncTask. sMake, sModel, sYear and
     * ref must be set before the call.
     */
    private void populateScreen() {
        // start progress
        mProgress = ProgressDialog.show(LightInd.this, "", //$NON-NLS-1$
                getString(R.string.downloading_lights_progress), true, false);
        mProgress.setInverseBackgroundForced(true);
        mProgress.setIndeterminate(true);
        svcCall = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Query parameters for the owner-manual service.
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("make", sMake); //$NON-NLS-1$
                    hm.put("model", sModel); //$NON-NLS-1$
                    hm.put("year", sYear); //$NON-NLS-1$
                    // create cache directories
                    File defaultSaveDir = Environment
                            .getExternalStorageDirectory();
                    String xmlDir = Constants.XMLDIR;
                    String htmlDir = Constants.HTMLDIR;
                    String imgDir = Constants.IMGDIR;
                    String fontDir = Constants.FONTDIR;
                    // Example: make Ab, model Cd and year 12 give <external storage>/nomad/AbCd12.
                    // buildImagesPaths and downloadIcons use the same folder.
                    cacheDir = new File(defaultSaveDir, "/nomad/" + sMake //$NON-NLS-1$
                            + sModel + sYear);
                    cachePath = "/sdcard/nomad/" + sMake + sModel + sYear; //$NON-NLS-1$

                    // initialize all used directories
                    File fXmlDir = new File(cacheDir, xmlDir);
                    File fHtmlDir = new File(cacheDir, htmlDir);
                    File fImgDir = new File(cacheDir, imgDir);
                    // The response is cached per vehicle and per language and country, as
                    // response-<language>_<country>.xml in lower case. A cached file is reused
                    // unless refresh has set ref. The cached branch rebuilds image paths from
                    // names alone and downloads nothing.
                    File fFontDir = new File(cacheDir, fontDir);
                    // Save the file to the cache dir
                    File f = new File(
                            fXmlDir,
                            "/response-" //$NON-NLS-1$
                                    + Constants.LANGUAGE
                                            .toLowerCase(Constants.LOCALE)
                                    + "_" //$NON-NLS-1$
                                    + Constants.COUNTRY
                                            .toLowerCase(Constants.LOCALE)
                                    + ".xml"); //$NON-NLS-1$

                    // see if requested file exists on cache dir
                    if (f.exists() && ref == false) {
                        // file exists on cache, read and display
                        xmlStr = StringUtil.readCachedFile(f);
                        // parse XML file
                        parseXml();
                        // build list of images
                        mImagesPaths = buildImagesPaths();
                    } else {
                        // see if each directory exists, if not
                        // then create them
                        if (!fXmlDir.exists()) {
                            // mkdirs also creates missing parent folders, so this call already
                            // creates cacheDir before its own check below.
                            fXmlDir.mkdirs();
                        }
                        if (!fHtmlDir.exists()) {
                            fHtmlDir.mkdirs();
                        }
                        if (!fImgDir.exists()) {
                            fImgDir.mkdirs();
                        }
                        if (!fFontDir.exists()) {
                            fFontDir.mkdirs();
                        }
                        if (!cacheDir.exists()) {
                            cacheDir.mkdirs();
                        }
                        // make a REST call, always returns a String
                        OwnerManualRestful ownManRestful = new OwnerManualRestful(
                                LightInd.this, hm);
                        // The service result is saved before it is parsed, so a response without
                        // lights is still written to the cache file.
                        xmlStr = ownManRestful.ownerManualSvcCall();
                        // save xml string to cache
                        StringUtil.saveFileToCache(f, xmlStr);
                        // parse XML string
                        parseXml();
                        // Download icons
                        try {
                            // If the downloads throw, the load is marked invalid and the
                            // disclaimer is shown instead of the grid.
                            downloadIcons();
                        } catch (Exception e) {
                            bValidModelYear = false;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure ends here, including the no-images exception from parseXml and a
                    // service call that throws.
                    bValidModelYear = false;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                System.out.println(" bValidModelYear ===================" //$NON-NLS-1$
                        + bValidModelYear);
                // onPostExecute runs on the UI thread, so the grid and the dialogs can be touched
                // here.
                if (bValidModelYear == false) {
                    // Dismiss progress bar
                    mProgress.dismiss();
                    // show alert (disclaimer)
                    alertDisclaimer.show();

                } else {
                    // populate screen
                    GridView gridview = (GridView) findViewById(R.id.gvLightInd);
                    // The adapter reads mImagesPaths only when the grid asks for views, so it sees
                    // the list as the task left it.
                    gridview.setAdapter(new ImageAdapter(LightInd.this));
                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {
                            // mImageDetailsUrls holds the url to details page
                            // also, size of this array corresponds to size of
                            // mImages array
                            Intent myIntent = new Intent(LightInd.this,
                                    OwnerManualWebview.class);
                            // Extras passed to OwnerManualWebview: the screen title, the detail
                            // URL for the tapped tile and the vehicle's cache path.
                            myIntent.putExtra("lnd", //$NON-NLS-1$
                                    getString(R.string.lights_title));
                            // load file
                            myIntent.putExtra("url", //$NON-NLS-1$
                                    mImageDetailsUrls.get(position));
                            // set cache path
                            cachePath = "/sdcard/nomad/" + sMake + sModel + //$NON-NLS-1$
                                    sYear;
                            myIntent.putExtra("cachePath", cachePath); //$NON-NLS-1$
                            // launch webview
                            startActivity(myIntent);
                        }
                    });
                }
                // dismiss dialog
                try {
                    // This line is also reached after the failure branch has already dismissed the
                    // dialog. The try turns any exception from the second dismiss into a printed
                    // stack trace.
                    mProgress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // call the service
        svcCall.execute();
    }

    // build xml paths for images
    private List<String> buildImagesPaths() {
        // Each path must equal the one saveImageToCache writes, path + "/" + filename. With make
        // "Ab", model "Cd", year "12" and name "x", both give <external storage>/nomad/AbCd12 + IMGDIR +
        // "/x.png".
        List<String> imagesPaths = new ArrayList<String>();
        // Adds one path per name whether or not the file exists. A missing file leaves its tile
        // blank, because decodeFile returns null for it.
        for (String image : mImages) {
            imagesPaths
                    .add(Environment.getExternalStorageDirectory() + "/nomad/" + sMake + sModel + sYear + Constants.IMGDIR + "/" + image + ".png"); //$NON-NLS-1$
        }
        return imagesPaths;
    }

    // downloads images from collection
    private void downloadIcons() {
        // Build image URLs to download from
        List<String> urls = buildImagesUrls();

        // get data stream from host
        for (int i = 0; i < urls.size(); i++) {

            Bitmap bitmap = null;
            // download image
            Log.v("LAI", "download start (" + i + ")");
            // Index i in urls matches index i in mImages, so the saved file takes that icon's
            // name. A failed download returns null and is skipped, so no path is added for it.
            bitmap = downloadBitmap(urls.get(i));
            Log.v("LAI", "download end, save start");
            // cache image
            if (bitmap != null) {
                saveImageToCache(bitmap, Environment.getExternalStorageDirectory() + "/nomad/" + sMake + sModel + //$NON-NLS-1$
                        sYear + Constants.IMGDIR, mImages.get(i) + ".png"); //$NON-NLS-1$ 
                Log.v("LAI", "save end");
            }
        }
    }

    /**
     * Writes the bitmap as PNG to path/filename and, on success, records that path in mImagesPaths
     * for the grid.
     */
    private void saveImageToCache(Bitmap image, String path, String filename) {
        // save
        OutputStream outStream = null;
        // Create a file to write bitmap data
        File file = new File(path, filename);
        try {
            // Refuses a file name that resolves outside path, such as one holding ../; nothing is
            // written or recorded in that case.
            if (!isInsideDir(new File(path), file)) {
                return;
            }
            // open the output stream
            outStream = new FileOutputStream(file);
            // method to compress bitmap to file
            image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            // clean up
            outStream.flush();
            // Add to list of files created
            mImagesPaths.add(path + "/" + filename); //$NON-NLS-1$
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the stream whether or not writing succeeded.
            safeClose(outStream);
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The separator is appended so
     * a sibling with a longer name is not taken as inside: for dir /a/b, /a/bc/x.png does not
     * start with /a/b/ and is rejected, while /a/b/x.png passes. The folder itself also fails the
     * test. getCanonicalPath may throw IOException, which the caller catches.
     */
    private boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Accepts null for a stream that was never opened, and prints a failed close instead of
     * throwing.
     */
    private void safeClose(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // utility method
    private Bitmap downloadBitmap(String url) {
        // Returns the decoded bitmap, or null for a non-200 status, a response without a body,
        // data BitmapFactory cannot decode, or any exception. On an exception the request is also
        // aborted.
        int statusCode = 0;
        InputStream inputStream = null;
        HttpGet getRequest = new HttpGet(url);
        // A new client is created for each image.
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(getRequest);
            statusCode = response.getStatusLine().getStatusCode();

            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                try {
                    inputStream = entity.getContent();
                    // The finally block closes the stream and consumes the entity after decoding,
                    // before the bitmap is returned.
                    return BitmapFactory.decodeStream(inputStream);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            getRequest.abort();
        }
        return null;
    }

    // build images urls used to download images
    private List<String> buildImagesUrls() {
        // Builds one URL per name in mImages, in the same order, from a fixed host plus the name
        // and .png.
        List<String> imagesUrls = new ArrayList<String>();
        for (String image : mImages) {
            imagesUrls.add("http://images.example/images/" //$NON-NLS-1$
                    + image + ".png"); //$NON-NLS-1$
        }
        return imagesUrls;
    }

    /**
     * Adapter supplying the cached icon images to the grid
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            // The grid shows one tile per cached path, not one per entry of mImages.
            return mImagesPaths.size();
        }

        @Override
        public Object getItem(int position) {
            // The click listener set in onPostExecute uses the position directly, so items are
            // never looked up here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView imageView;
            // A recycled view already has its size, padding and background, so only its image is
            // replaced.
            if (convertView == null) { // if it's not recycled, initialize some
                                       // attributes
                imageView = new ImageView(mContext);
                // AbsListView.LayoutParams takes pixels, so tiles are 85 by 85 pixels whatever the
                // screen density.
                imageView.setLayoutParams(new AbsListView.LayoutParams(tileSize,
                        tileSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setPadding(tilePadding, tilePadding, tilePadding,
                        tilePadding);
                imageView.setTag("imageTag"); //$NON-NLS-1$
                imageView.setBackgroundResource(Constants.CUSTOM_CELL_BACKGROUND);
            } else {
                imageView = (ImageView) convertView;
            }
            // decode at half size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // An inSampleSize of 2 decodes at half the width and height, a quarter of the pixels:
            // a 200 by 200 file becomes 100 by 100.
            options.inSampleSize = 2;
            // set image bitmap
            if (position <= (mImagesPaths.size() - 1)) {
                String path = mImagesPaths.get(position);
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                // When decoding fails, the view keeps the image it already held, or shows none if
                // it is new.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
            return imageView;
        }
    }

    /**
     * Reads the raw cross-reference resource and fills hmIcons with light name to icon file name.
     * Each light start tag clears sLight, and a filename's text is stored under the most recent
     * light text. A filename before any light therefore lands under the empty key, and a repeated
     * light name keeps its last file. Errors are printed and the map keeps what was read.
     */
    protected void buildIcons() {
        // reading raw file and get xml string
        try {
            Resources myResources = getResources();
            InputStream myFile = myResources
                    .openRawResource(R.raw.warning_indicator_xref);
            String xmlStr = OwnManXmlUtil.convertStreamToString(myFile);
            // The whole resource is already in xmlStr, so the stream is closed before parsing.
            myFile.close();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlStr));
            int eventType = -1;
            String currentTag = ""; //$NON-NLS-1$
            String sLight = ""; //$NON-NLS-1$
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Start of document
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    Log.d(TAG, "Document Start");
                }
                // Start of new tag
                else if (eventType == XmlPullParser.START_TAG) {
                    // get tag name
                    currentTag = parser.getName().trim();
                    if (currentTag.equals("light")) { //$NON-NLS-1$
                        sLight = ""; //$NON-NLS-1$
                    }
                }
                // found text
                else if (eventType == XmlPullParser.TEXT) {
                    if (currentTag.equals("light") //$NON-NLS-1$
                            && parser.getText().trim().length() > 0) {
                        sLight = parser.getText().trim();
                    } else if (currentTag.equals("filename") //$NON-NLS-1$
                            && parser.getText().trim().length() > 0) {
                        String sFile = parser.getText().trim();
                        hmIcons.put(sLight, sFile);
                    }
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Swaps the header image for the new orientation. Android calls this method only for
        // configuration changes the activity declares it handles; for other changes it recreates
        // the activity.
        ImageView iv = (ImageView) findViewById(Constants.IV_LIGHT_IND_HDR_W_LOGO);
        iv.setBackgroundResource(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Constants.DRAWABLE_VEH_HDR_WITH_LOGO_LAND : Constants.DRAWABLE_VEH_HDR_WITH_LOGO_PORT);
    }
}
