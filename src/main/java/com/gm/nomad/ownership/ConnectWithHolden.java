/*
 * Shows a screen of link icons whose taps open web addresses taken from string resources. onCreate
 * wires four icons to iconEvent by passing each view's tag, and the header logo closes the screen.
 * arrangeIcons then restyles six icons on both onPostCreate and onResume, and it hides the fifth
 * and sixth icons. iconEvent matches the tag against fixed ids. For the second id it looks for an
 * installed YouTube activity and targets it directly; otherwise it uses the plain view intent.
 */
package com.gm.nomad.ownership;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gm.nomad.ownership.constants.Constants;

import java.util.Iterator;
import java.util.List;

public class ConnectWithHolden extends Activity {

	Context mContext = null;
	ImageView ivConnectWithHoldenHdrWLogo =  null;

	/**
	 * arrangeIcons reassigns these six references on every call: Home holds cwhIcon4, Facebook
	 * cwhIcon1, YouTube cwhIcon2, Twitter cwhIcon3, Pictures cwhIcon5 and QR scanner cwhIcon6.
	 */
	private TextView btnHoldenHome = null;
	private TextView btnHoldenFacebook = null;
	private TextView btnHoldenYouTube = null;
	private TextView btnHoldenTwitter = null;
	private TextView btnHoldenPictures = null;
	private TextView btnQrScanner = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Keeps the soft keyboard hidden whenever this window takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	

		// Must come before the findViewById calls below, which look views up in this layout.
		setContentView(R.layout.connect_with_holden); 
		
		final TextView cwhIcon1 = (TextView) findViewById(R.id.cwhIcon1);
		final TextView cwhIcon2 = (TextView) findViewById(R.id.cwhIcon2);
		final TextView cwhIcon3 = (TextView) findViewById(R.id.cwhIcon3);
		final TextView cwhIcon4 = (TextView) findViewById(R.id.cwhIcon4);
		


		mContext = this;
		
		
		// The listener reads the tag on each click, and the cast needs that tag to be a String.
		// The tag, not the view id, picks the action in iconEvent.
		cwhIcon1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconEvent((String)cwhIcon1.getTag());
			}
		});	 

		cwhIcon2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconEvent((String)cwhIcon2.getTag());	
			}
		});	
		
		cwhIcon3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				iconEvent((String)cwhIcon3.getTag());
			}
		});	
		
		cwhIcon4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconEvent((String)cwhIcon4.getTag());
			}
			
		});	
		
		
		ivConnectWithHoldenHdrWLogo = (ImageView)findViewById(R.id.ivConnectWithHoldenHdrWLogo);
		// Tapping the header logo finishes this activity, returning to whichever screen started
		// it.
		ivConnectWithHoldenHdrWLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		arrangeIcons();
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		// On a fresh start onResume follows onPostCreate, so icons are styled twice at launch and
		// again each time the screen returns.
		arrangeIcons();
	} 	
	
	
	private void arrangeIcons() {
	
		// The size is stored as a string resource and parsed here, so a non-integer value makes
		// parseInt throw NumberFormatException. setTextSize treats the number as scaled pixels.
		int menuTxtSize = Integer.parseInt(this.getString(R.string.lbl_type_size));
		

		btnHoldenFacebook = (TextView) findViewById(R.id.cwhIcon1);
		// Every icon gets the same sequence: a background image, a label, sans-serif with
		// Constants.FONT_WEIGHT, the parsed size, text pinned bottom-centre under the image, and
		// the submenu colour.
		btnHoldenFacebook.setBackgroundResource(R.drawable.hol_btn_connect_facebook_87x105);
		btnHoldenFacebook.setText(this.getString(R.string.lbl_sub_mnu_holden_facbook));
		btnHoldenFacebook.setTypeface(Typeface.SANS_SERIF, Constants.FONT_WEIGHT);
		btnHoldenFacebook.setTextSize(menuTxtSize);
		btnHoldenFacebook.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		btnHoldenFacebook.setTextColor(Constants.FONT_COLOR_SUBMENU);

		btnHoldenYouTube = (TextView) findViewById(R.id.cwhIcon2);
		btnHoldenYouTube.setBackgroundResource(R.drawable.hol_btn_connect_you_tube_87x105);
		btnHoldenYouTube.setText(this.getString(R.string.lbl_sub_mnu_holden_youtube));
		btnHoldenYouTube.setTypeface(Typeface.SANS_SERIF, Constants.FONT_WEIGHT);
		btnHoldenYouTube.setTextSize(menuTxtSize);
		btnHoldenYouTube.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		btnHoldenYouTube.setTextColor(Constants.FONT_COLOR_SUBMENU);

		btnHoldenTwitter = (TextView) findViewById(R.id.cwhIcon3);
		btnHoldenTwitter.setBackgroundResource(R.drawable.hol_btn_connect_twitter_87x105);
		btnHoldenTwitter.setText(this.getString(R.string.lbl_sub_mnu_holden_twitter));
		btnHoldenTwitter.setTypeface(Typeface.SANS_SERIF, Constants.FONT_WEIGHT);
		btnHoldenTwitter.setTextSize(menuTxtSize);
		btnHoldenTwitter.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		btnHoldenTwitter.setTextColor(Constants.FONT_COLOR_SUBMENU);

		btnHoldenHome = (TextView) findViewById(R.id.cwhIcon4);
		btnHoldenHome.setBackgroundResource(R.drawable.hol_btn_connect_with_holden_87x105);
		btnHoldenHome.setText(this.getString(R.string.lbl_sub_mnu_holden_home));
		btnHoldenHome.setTypeface(Typeface.SANS_SERIF, Constants.FONT_WEIGHT);
		btnHoldenHome.setTextSize(menuTxtSize);
		btnHoldenHome.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		btnHoldenHome.setTextColor(Constants.FONT_COLOR_SUBMENU);

		btnHoldenPictures = (TextView) findViewById(R.id.cwhIcon5);
		btnHoldenPictures.setBackgroundResource(R.drawable.hol_btn_connect_wallpapers_87x105);
		btnHoldenPictures.setText(this.getString(R.string.lbl_sub_mnu_holden_pictures));
		btnHoldenPictures.setTypeface(Typeface.SANS_SERIF, Constants.FONT_WEIGHT);
		btnHoldenPictures.setTextSize(menuTxtSize);
		btnHoldenPictures.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		btnHoldenPictures.setTextColor(Constants.FONT_COLOR_SUBMENU);
		// GONE removes the view from layout so it takes no space. onCreate wires no click handler
		// for cwhIcon5 or cwhIcon6.
		btnHoldenPictures.setVisibility(View.GONE);

		btnQrScanner = (TextView) findViewById(R.id.cwhIcon6);
		btnQrScanner.setBackgroundResource(R.drawable.hol_btn_qr_scanner_87x105);
		btnQrScanner.setText(this.getString(R.string.lbl_sub_mnu_qr_scanner));
		btnQrScanner.setTypeface(Typeface.SANS_SERIF, Constants.FONT_WEIGHT);
		btnQrScanner.setTextSize(menuTxtSize);
		btnQrScanner.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		btnQrScanner.setTextColor(Constants.FONT_COLOR_SUBMENU);
		btnQrScanner.setVisibility(View.GONE);
		
	}


	/**
	 * Uses separate ifs, not else-if. The four ids are distinct, so at most one branch runs, and a
	 * tag matching none does nothing. Matching ignores case, so "CWHICON2" also selects the
	 * YouTube branch.
	 */
	private void iconEvent(String argIcon) {	
		
		if (argIcon.equalsIgnoreCase("cwhIcon1")) {
			Uri holFacebookUrl = Uri.parse(getResources().getString(R.string.holden_facebook_url));
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, holFacebookUrl);
			startActivity(launchBrowser);	
		} 

		if (argIcon.equalsIgnoreCase("cwhIcon2")) {
			Uri holYouTubeUrl = Uri.parse(getResources().getString(R.string.holden_youtube_url));
			Intent youtubeVid = new Intent(Intent.ACTION_VIEW, holYouTubeUrl);

			// MATCH_DEFAULT_ONLY limits the list to activities that declare CATEGORY_DEFAULT,
			// which are the ones an implicit startActivity can reach.
			List<ResolveInfo> activities = getPackageManager().queryIntentActivities(youtubeVid, PackageManager.MATCH_DEFAULT_ONLY);

			Boolean isIntentSafe = false;

			Iterator<ResolveInfo> iterator = activities.iterator();

			// resolveInfo outlives the loop and is read only when the break left it on the
			// matching entry.
			ResolveInfo resolveInfo = null;

			while (iterator.hasNext()) {
				resolveInfo = iterator.next();	
				// The test is on the activity class name, not the package name. For results [a
				// browser activity, an activity named com.google.android.youtube...], the loop
				// stops at the second entry. An empty list leaves the flag false.
				String activityName = resolveInfo.activityInfo.name;

				if (activityName.startsWith("com.google.android.youtube")) {
					isIntentSafe = true;
					break;
				}  
			}

			// Prefer the YouTube app when one is installed, otherwise let the system choose
			if(isIntentSafe){
				Intent browserIntent = new Intent();
				browserIntent.setAction(Intent.ACTION_VIEW);
				browserIntent.setData(holYouTubeUrl);
				browserIntent.addCategory(Intent.CATEGORY_LAUNCHER);				
				// setClassName makes the intent explicit, so the system starts that exact
				// component without consulting intent filters, and the launcher category plays no
				// part in matching.
				browserIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				startActivity(browserIntent);				
			}else {
				// The fallback is the implicit intent built above, resolved the same way as the
				// other links.
				startActivity(youtubeVid);

			}


		}


		if (argIcon.equalsIgnoreCase("cwhIcon3")) {
			Uri holTwitterUrl = Uri.parse(getResources().getString(R.string.holden_twitter_url));
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, holTwitterUrl);
			startActivity(launchBrowser);	
		} 
		
		
		// The fourth icon opens the address in the holden_mobile_site resource.
		if (argIcon.equalsIgnoreCase("cwhIcon4")) {
			Uri holMobileSiteUrl = Uri.parse(getResources().getString(R.string.holden_mobile_site));
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, holMobileSiteUrl);
			startActivity(launchBrowser);	
		} 

	}



}
