package com.gm.nomad.ownership;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.util.DateUtils;
import com.gm.nomad.ownership.xml.serviceoffers.Feature;
import com.gm.nomad.ownership.xml.serviceoffers.Promotion;
import com.google.gson.Gson;

/**
 * Shows one promotion. The promotion arrives as JSON in the "promotion" extra, with three text
 * extras, and its body is rendered as HTML.
 */
public class CurrentOfferDetail extends Activity implements View.OnKeyListener {

	// START LAYOUT STYLE SWITCH SETTINGS
	
	private static final String LAYOUT_STYLE_LIST = "2";
	/**
	 * Compared with promotion.getLayoutStyle(). Any style other than "2" or "3" adds no feature
	 * lines.
	 */
	private static final String LAYOUT_STYLE_TABLE = "3";
	
	private Gson gson = new Gson();
	private Promotion promotion = null;

	// END LAYOUT STYLE SWITCH SETTINGS

	private String[] headings = new String[] {""};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_offers_detail);

		String text1 = getIntent().getStringExtra("text1");
		String text2 = getIntent().getStringExtra("text2");
		String text3 = getIntent().getStringExtra("text3");
		
		String jsonProm = getIntent().getStringExtra("promotion");
		// Later lines dereference promotion and its features, so the "promotion" extra must hold a
		// complete JSON object.
		promotion = gson.fromJson(jsonProm, Promotion.class);
	    
		TextView tv01 = (TextView) findViewById(R.id.text1);
		tv01.setText(text1);

		TextView tv02 = (TextView) findViewById(R.id.text2);
		tv02.setText(text2);
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(text3);
		
		// Html.fromHtml treats "\n" as plain whitespace, so only "<br>" starts a new line.
		sb.append("<br><br>" + (getString(R.string.cur_off_lbl_starting)) + " ");
		sb.append(DateUtils.strDdateForChkOffCanada(Constants.CANADIAN_SVC_SRC_DATEFORMAT, Constants.CANADIAN_SVC_TGT_DATEFORMAT, promotion.getStartDate()));
		
		sb.append("<br>" + getString(R.string.cur_off_lbl_ending) + " ");
		sb.append(DateUtils.strDdateForChkOffCanada(Constants.CANADIAN_SVC_SRC_DATEFORMAT, Constants.CANADIAN_SVC_TGT_DATEFORMAT, promotion.getEndDate()));

		String tmpStr = "";
		
		if (promotion.getLayoutStyle().equals(LAYOUT_STYLE_TABLE)) {

			// Resetting headings makes the first "|" feature the heading row. Every later "|"
			// feature is rendered against it.
			headings = null;
			
			// Needs at least two features, the heading row plus one data row. A single feature
			// adds nothing.
			if (promotion.getFeatures().getFeatures().size()>1) {
				for (Feature f : promotion.getFeatures().getFeatures()) {
				
					if (f != null && f.getFeature().contains("|")) {
						tmpStr = splitFeatureStr(f.getFeature());
						if (tmpStr != null) {
								sb.append(tmpStr);
						}
					}
				}
			
			}
		}
		
        // Start List Style - 2
		if (promotion.getLayoutStyle().equals(LAYOUT_STYLE_LIST))   {
		
			for (Feature f : promotion.getFeatures().getFeatures()) {
				
				// Features containing "|" become one line per part. Any other feature is shown in
				// bold.
				if ( f.getFeature().contains("|") ) {
				 tmpStr = splitBulletFeatureStr(f.getFeature());
				 if (tmpStr != null) {
							sb.append(tmpStr);
				 }
				} else {
				sb.append("<br><b>" + f.getFeature() + "</b>");
				}	
			}
		
		
	}
		
		// End List Style - 2
		
		sb.append("<br>"+ promotion.getLegalField1());
		sb.append("<br>" + promotion.getLegalField2());
		
		text3 = sb.toString();

		TextView tv03 = (TextView) findViewById(R.id.text3);
		tv03.setText(Html.fromHtml(text3));

	}

	// The next two cases combine to provide the effect of intercepting the
	// Menu key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for Menu consumes the key, so the default options menu is not shown.
		boolean retval = true;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent(this, OwnershipMain.class);
			// Clears the task history stack so that the user cannot back-key
			// back through a lot of activities to return to the application!
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Flag to indicate comming from the Menu key
			intent.putExtra("reverseIntent", true);

			startActivity(intent);

		} else {
			retval = super.onKeyDown(keyCode, event);
		}
		return retval;
	}

	// This helps us intercept the HardwareKey
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Return false because otherwise Default Behavior will not occur and we
		// cannot back from modal view.
		return false;
	}

	/**
	 * The first call, with headings null, stores the trimmed parts as headings and returns "".
	 * Later calls emit each non-empty cell under its heading. Example: "A|B" then "x|y" gives
	 * "<br><b>A: </b>x<br><br><b>B: </b>y<br>". A row with more cells than headings throws inside
	 * the try, and the text built so far is returned.
	 */
	private String splitFeatureStr(String argStr) {

		StringBuffer sbFeat = new StringBuffer();

		// "|" is a regex metacharacter and must be escaped. split drops trailing empty parts, so
		// "a|b|" yields 2 parts.
		String[] s = argStr.split("\\|");

		try {

			if (headings == null) {
				String[] tmpHeadings = new String[s.length];
				/*
				 * The headings are populated only at the first instance when
				 * headings are null, and only if parts have actually been
				 * found - this is why the check for > 0
				 */
				if (s.length > 0) {

					for (int i = 0; i < s.length; i++) {
						s[i] = s[i].trim();
						tmpHeadings[i] = s[i];
					}

					headings = new String[s.length];
					System.arraycopy(tmpHeadings, 0, headings, 0, tmpHeadings.length);
				}

			} else {

					System.out.println(headings.length);
					
					// From here on the base headings have been set and can be
					// processed as string array.

					for (int iter = 0; iter < s.length; iter++) {
						s[iter] = s[iter].trim();

						// Empty cells are skipped, so that heading is omitted for this row.
						if (s[iter].length() > 0) {
							sbFeat.append("<br><b>");
							
							sbFeat.append(headings[iter]);
							sbFeat.append(": </b>");
							sbFeat.append(s[iter]);
							sbFeat.append("<br>");

						}

					}


			}

		} catch (Exception ex) {
		}

		return sbFeat.toString();
	}
	
	

	/**
	 * Example: "a | b" gives "<br><br>a<br>b<br>". Each part is trimmed and placed on its own line.
	 */
	private String splitBulletFeatureStr(String argStr) {

		String[] s = argStr.split("\\|");

		StringBuffer sbFeat = new StringBuffer();

		try {
			sbFeat.append("<br>");
			for (int iter = 0; iter < s.length; iter++) {
				s[iter] = s[iter].trim();
				sbFeat.append("<br>" + s[iter]);
			}
			sbFeat.append("<br>");

		} catch (Exception ex) {
		}

		return sbFeat.toString();
	}

}
