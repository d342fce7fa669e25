/*
 * Lists every service-info entry of the owner-manual data passed in the launching intent, and
 * opens the tapped entry's URL in OwnerManualWebview. onCreate reads the manual object and the
 * cache path from the extras. populateScreen then binds an empty adapter, starts a background
 * thread and shows a progress dialog. That thread flattens all subsections into m_orders and posts
 * returnRes, which copies the entries into the adapter on the UI thread and dismisses the dialog.
 */
package com.gm.nomad.ownership;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.vo.OwnerManualVO;
import com.gm.nomad.ownership.vo.ServinfoVO;
import com.gm.nomad.ownership.vo.SubsectionVO;

import java.util.ArrayList;

/**
 * Search result for the generic search done on the manual. The result should be
 * a list of servinfo items
 */
public class OwnerManualSrchResult extends ListActivity {
	/**
	 * Written on the background thread and read by returnRes on the UI thread; after loading it is
	 * a fresh list, not the one the adapter was built on.
	 */
	private ArrayList<ServinfoVO> m_orders = null;
	private OwnerManualAdapter m_adapter;
	private Runnable viewOrders;
	private ProgressDialog m_ProgressDialog = null;
	private OwnerManualVO ownerManualVO = null;
	private Bundle extraBundle = null;
	private String cachePath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.owner_manual_srch_result);

		extraBundle = getIntent().getExtras();
		// If objNewRow is absent, the loader's call on the null manual is caught inside its try
		// block and the list stays empty.
		ownerManualVO = (OwnerManualVO) extraBundle.get("objNewRow");

		cachePath = (String) extraBundle.get("cachePath");

		populateScreen();
	}

	/**
	 * Runs on the UI thread after loading. It copies each collected entry into the adapter through
	 * add, so the adapter's own list is filled, then closes the dialog and refreshes the list; it
	 * needs m_ProgressDialog to be already assigned by populateScreen.
	 */
	private Runnable returnRes = new Runnable() {

		public void run() {
			if (m_orders != null && m_orders.size() > 0) {

				for (int i = 0; i < m_orders.size(); i++)
					m_adapter.add(m_orders.get(i));
			}

			m_ProgressDialog.dismiss();
			m_adapter.notifyDataSetChanged();
		}
	};

	private void getOwnerManualTocItems() {
		try {
			// Flattens every subsection whatever its name; for example, two subsections with 3 and
			// 4 entries yield 7 rows in manual order.
			ArrayList<SubsectionVO> lst = (ArrayList<SubsectionVO>) ownerManualVO
					.getsubsectionList();
			m_orders = new ArrayList<ServinfoVO>();
			for (SubsectionVO ssvo : lst) {
				ArrayList<ServinfoVO> lstSinfo = (ArrayList<ServinfoVO>) ssvo
						.getservinfoList();
				for (ServinfoVO ssvoResult : lstSinfo) {

					// Each row is a new ServinfoVO whose first two constructor arguments are both
					// the entry's name, paired with its URL.
					ServinfoVO o1 = new ServinfoVO(
							ssvoResult.getservinfoName(), ssvoResult
									.getservinfoName(), ssvoResult.getUrl());

					m_orders.add(o1);
				}
			}
			if (m_orders.size() < 2)
				System.out.println("reduce");
			// Delays the hand-off by a fixed two seconds before the result is posted.
			Thread.sleep(2000);
		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", e.toString(), e);
		}

		// Posted outside the try so the dialog is dismissed even when loading throws; rows
		// gathered before the failure are still shown.
		runOnUiThread(returnRes);

	}

	private void populateScreen() {

		m_orders = new ArrayList<ServinfoVO>();
		// The adapter starts on an empty list that returnRes fills later, so the screen stays
		// blank until the background load completes.
		this.m_adapter = new OwnerManualAdapter(this,
				R.layout.owner_manual_items, m_orders);
		setListAdapter(this.m_adapter);
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setDivider(null);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setBackgroundColor(Color.TRANSPARENT);
		lv.setTextFilterEnabled(true);
		lv.bringToFront();
		registerForContextMenu(lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Get the item that was clicked
				OwnerManualAdapter adapter = (OwnerManualAdapter) parent.getAdapter();

				// The row comes from the adapter at the tapped position, and its URL and the cache
				// path are forwarded to the web view screen.
				ServinfoVO row = adapter.getItem(position);

				Intent myIntent = new Intent(OwnerManualSrchResult.this,
						OwnerManualWebview.class);

				// URL is the url being loaded into the Web view
				myIntent.putExtra("url", row.getUrl());
				myIntent.putExtra("cachePath", cachePath);

				// Start the Web view
				startActivity(myIntent);

			}
		});

		viewOrders = new Runnable() {
			public void run() {
				getOwnerManualTocItems();
			}
		};

		// The loader thread starts before the dialog is shown, but returnRes reaches the UI thread
		// only after this method returns, so the dialog exists by the time it is dismissed.
		Thread thread = new Thread(null, viewOrders, "MagentoBackground");
		thread.start();
		m_ProgressDialog = ProgressDialog.show(
				OwnerManualSrchResult.this,
				getString(R.string.please_wait),
				getString(R.string.retrieving_data), true);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Sets the header of the new orientation.
		ImageView iv = (ImageView) findViewById(Constants.IV_OWN_MAN_SRCH_RESULT_HDR_W_LOGO);
		// Landscape selects the landscape header drawable; every other orientation value gets the
		// portrait one.
		iv.setBackgroundResource(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				? Constants.DRAWABLE_VEH_HDR_WITH_LOGO_LAND : Constants.DRAWABLE_VEH_HDR_WITH_LOGO_PORT);
	}

	/**
	 * Row adapter that inflates owner_manual_items and shows only each entry's name; items is the
	 * same list handed to the ArrayAdapter constructor.
	 */
	private class OwnerManualAdapter extends ArrayAdapter<ServinfoVO> {

		private ArrayList<ServinfoVO> items;

		public OwnerManualAdapter(Context context, int textViewResourceId,
				ArrayList<ServinfoVO> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row view is reused as is; only a null convertView causes a new inflation.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

}
