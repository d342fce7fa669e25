/*
 * Shows the videos of the playlist that matches the vehicle in the OwnerManualVO passed in the
 * intent. onCreate loads a map of playlist names to ids and picks the name equal, ignoring case,
 * to make plus base model plus model year. It then starts an async feed request for that playlist
 * behind a non-cancelable progress dialog. When the feed arrives through getPlaylistFeedCallback,
 * populateScreen builds a fresh adapter, the videos are added and the dialog is dismissed. A
 * missing or empty map, an exception, or no matching name shows an alert whose OK button finishes
 * the activity.
 */
package com.gm.nomad.ownership;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.util.NetworkHelper;
import com.gm.nomad.ownership.util.StringUtil;
import com.gm.nomad.ownership.util.YouTubeVideoRestful;
import com.gm.nomad.ownership.vo.OwnerManualVO;
import com.gm.nomad.ownership.youtube.GetPlaylistFeedCallback;
import com.gm.nomad.ownership.youtube.GetVideoFeedAsync;
import com.gm.nomad.ownership.youtube.PlaylistId;
import com.gm.nomad.ownership.youtube.models.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OwnerManualVideo extends ListActivity 
	implements GetPlaylistFeedCallback {

    private TextView tvTitle, tvTitle1;

    private OwnerManualAdapter m_adapter;

    /**
     * Each adapter build replaces this list, and the adapter is given the same list, so videos
     * added through the adapter land here.
     */
    private ArrayList<Video> m_videoids = null; 

    private static final int MAX_VIDEOS_PER_PAGE = 10;

	private OwnerManualVO ownerManualVO = null;

	private ProgressDialog httpProgressDialog;

	private GetVideoFeedAsync getVideoFeedThread;

	private Bundle extraBundle = null;
	
	/**
	 * Directory taken from the intent, where each thumbnail is read as <video id>.ytv.
	 */
	private String cachePath = "";
	
	private String playListId = "";
	
	/**
	 * Maps playlist name, compared with make + base model + year, to playlist id.
	 */
	private HashMap<String, String> hmPlayList;
	
	/**
	 * Set only when the playlist map could not be loaded; checked once at the end of onCreate.
	 */
	private boolean bError = false;
	
    private String baseModel = "";
    
    private StringUtil su ;
    
    
    /**
     * Draws each Video row as a cached thumbnail beside its title.
     */
    private class OwnerManualAdapter extends ArrayAdapter<Video> {

        private ArrayList<Video> items;

        public OwnerManualAdapter(Context context, int textViewResourceId, ArrayList<Video> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Recycled rows are reused; a row is inflated only when the list passes none.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.owner_manual_video_items, null);
                }
                Video video = items.get(position);
                if (video != null) {
                	
                		ImageView ivThumbNail = (ImageView) v.findViewById(R.id.videoicon);
                        TextView tt = (TextView) v.findViewById(R.id.ownManVideotext);
                        if (tt != null) {
                               // Thumbnail is read from the local cache
                               Bitmap bmp = su.getBitmap(cachePath + "/" + video.id + ".ytv");
                               
                                          ivThumbNail.setImageBitmap(bmp);
                                          tt.setText(video.title);
                        }
                 }
                return v;
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.owner_manual_video_list);
        
        // The extras are assumed present with the keys objOwnerManualVO, cachePath and
        // modelFromProfile.
        extraBundle = getIntent().getExtras();
        ownerManualVO = (OwnerManualVO) extraBundle.get("objOwnerManualVO");
        cachePath = (String) extraBundle.get("cachePath");
        baseModel = (String) extraBundle.get("modelFromProfile");
        su = new StringUtil();
        tvTitle = (TextView) findViewById(R.id.tvTocTitleVideo);
        tvTitle1 = (TextView) findViewById(R.id.tvTocTitle1Video);

        // Show the page title and the vehicle
        tvTitle.setText(this.getString(R.string.youtube_page_title));
        tvTitle1.setText(ownerManualVO.getModelyear() + " " + ownerManualVO.getModel());
        
   	 		// getAvailPlaylists swallows its own exceptions, so a failed load shows up here as a
   	 		// null map; this catch covers getVideoIdsForThisVeh.
   	 		try {    
   	 			getAvailPlaylists();
	   	 		if( hmPlayList == null || hmPlayList.size() == 0 ) {
	   	 			bError = true;
	   	 		} else {
	   	 			getVideoIdsForThisVeh();
	   	 		}
			}

   	        catch(Exception e) {
   	        	bError = true;
   	        }
        
		// No match is handled inside getVideoIdsForThisVeh with its own alert, so bError is not
		// set for that case.
		if (bError) {
			showAlert(this.getString(R.string.youtube_videos_not_exist_title), this
					.getString(R.string.youtube_videos_not_exist_text));	
		} 
    }
	
	/**
	 * On an exception the map keeps its previous value, which is null on the first call.
	 */
	private void getAvailPlaylists() {
		try {    
			YouTubeVideoRestful ytvr = new YouTubeVideoRestful();
			hmPlayList = ytvr.getAllPlaylists(this);
	    }
	
	    catch(Exception e) {
	    	e.printStackTrace();
	    }	
	}
	
	private void getVideoIdsForThisVeh() {
		
		boolean bPlayListFound = false;
		playListId = "";
		Iterator<String> hashIterator = hmPlayList.keySet().iterator();
		while(hashIterator.hasNext()) {			
		  String sPlayListKey = hashIterator.next();
		  String sPlayListId = hmPlayList.get(sPlayListKey);
		  // With make M, base model B and year Y the name sought is "MBY", compared lowercase
		  // under Constants.LOCALE; the first match in HashMap iteration order wins.
		  String sVeh = ownerManualVO.getMake() + baseModel + ownerManualVO.getModelyear();
		  if( sPlayListKey.toLowerCase(Constants.LOCALE).equals(sVeh.toLowerCase(Constants.LOCALE)) ) {
			  	playListId = sPlayListId;
			  	bPlayListFound = true;
			  	break;
		  }
		}
		
		if(!bPlayListFound) {
			showAlert(this.getString(R.string.youtube_videos_not_exist_title), this
					.getString(R.string.youtube_videos_not_exist_text));
		} else { 
			// The feed loads asynchronously; this empty adapter is replaced by populateScreen when
			// the callback arrives.
			retreiveVideoFeed(playListId);
		    m_videoids = new ArrayList<Video>();
			m_adapter = new OwnerManualAdapter(this, R.layout.owner_manual_items, m_videoids);
	        setListAdapter(m_adapter);
	        System.out.println(m_videoids.size());
		}		
	}

	/**
	 * This function gets the video feed from youtube
	 * @param ytPlaylistId
	 */
	private void retreiveVideoFeed(String ytPlaylistId){
		// Not cancelable, and dismissed only in getPlaylistFeedCallback.
		httpProgressDialog = new ProgressDialog(OwnerManualVideo.this);
		httpProgressDialog.setCancelable(false);
		httpProgressDialog.setMessage(getText(R.string.get_video_feed_msg));
		httpProgressDialog.show();
		
		// The field playListId is used rather than the parameter; the one caller passes that same
		// field.
		GetVideoFeedAsync getVideoFeedAsync = new GetVideoFeedAsync(new PlaylistId(playListId), this);
		// Number of videos you want per page.
		getVideoFeedAsync.setMaxResults(MAX_VIDEOS_PER_PAGE);
		// Requests the first page: from index 0, up to MAX_VIDEOS_PER_PAGE videos.
		getVideoFeedAsync.setStartIndex(0);
		getVideoFeedThread = getVideoFeedAsync;
		getVideoFeedThread.execute();
				
	}

	private void populateScreen() {
       
		// Every call starts a new empty list and adapter, so rows from an earlier callback are
		// dropped.
		m_videoids = new ArrayList<Video>();
		m_adapter = new OwnerManualAdapter(this, R.layout.owner_manual_items, m_videoids);
        setListAdapter(m_adapter);
        
        //this listener is used to handle user selected for a video
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setDivider(null);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setBackgroundColor(Color.TRANSPARENT);
    	lv.setTextFilterEnabled(true);
    	lv.bringToFront();
    	
    	registerForContextMenu(lv);
    	
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				OwnerManualAdapter adapter = (OwnerManualAdapter) parent.getAdapter();
				Video row = adapter.getItem(position);

				// Without a network connection the tap is ignored; otherwise the player URL opens
				// with ACTION_VIEW.
				if(NetworkHelper.hasNetworkConnection(v.getContext())){
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(row.player._default)));
				}
			}
        });
    }
    
    /**
     * This function shows the Alert when the dialog for different conditions
     * @param argDlgTitle
     * @param argDlgMsg
     */
    private void showAlert(String argDlgTitle, String argDlgMsg) {
		// The dialog cannot be cancelled by back, so OK is the only way out, and it finishes the
		// activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(argDlgTitle);
		builder.setMessage(argDlgMsg)
				.setCancelable(false)
				.setNegativeButton(this.getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
    
    @Override
    public boolean onSearchRequested() {
        // prohibit searchable
        return false;
    }  

    /**
     * Only the header drawable of the new orientation is applied here.
     */
    @Override 
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig); 
        // The header image is found by an id held in Constants and swapped for the landscape or
        // portrait drawable.
        ImageView iv = (ImageView) findViewById(Constants.IV_OWN_MAN_VIDEO_HDR_W_LOGO);
        iv.setBackgroundResource(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Constants.DRAWABLE_VEH_HDR_WITH_LOGO_LAND : Constants.DRAWABLE_VEH_HDR_WITH_LOGO_PORT);
    }

	@Override
	public void getPlaylistFeedCallback(Video[] videoIds) {
		populateScreen();
		// Refresh the list with the new video ids.
		for(Video video : videoIds){
			m_adapter.add(video);
			m_adapter.notifyDataSetInvalidated();
		}
		httpProgressDialog.dismiss();
	}

	/**
	 * The connection error, error and timeout callbacks do nothing.
	 */
	@Override
	public void onConnectionError() {
		
	}

	@Override
	public void onError() {
		
	}

	@Override
	public void onTimeout() {
		
	}

}
