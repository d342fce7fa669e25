/*
 * Shows the service-info entries of one chosen subsection of the owner manual and lets the user
 * narrow them with a text search over the whole manual. onCreate reads the manual, subsection
 * name, title text and cache path from the intent extras. populateScreen then binds the adapter
 * and loads the subsection's rows synchronously, keeping a copy in m_original_orders.
 * SearchTextChanged restores that copy on empty text and runs searchSection when the length is a
 * multiple of iObjSrchChrs. Tapping a row opens its URL in OwnerManualWebview.
 */
package com.gm.nomad.ownership;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.TextView;

import com.gm.nomad.ownership.constants.Constants;
import com.gm.nomad.ownership.vo.OwnerManualVO;
import com.gm.nomad.ownership.vo.ServinfoVO;
import com.gm.nomad.ownership.vo.SubsectionVO;

import java.util.ArrayList;

/**
 * This class is the TOC view for the manual. Here the TOC items for the
 * subsection are displayed.
 */
public class OwnerManualSubsection extends ListActivity implements
		View.OnKeyListener {
	private ArrayList<ServinfoVO> m_orders = null;
	private OwnerManualAdapter m_adapter;
	private OwnerManualVO ownerManualVO = null;
	private Bundle extraBundle = null;
	private String sSubsectionHead = "";
	private String sYearAndModel = "";
	private EditText etSearch;
	private OwnerManualVO srchResultVO = null;
	private String cachePath = "";
	/**
	 * Snapshot of the subsection's rows, taken once after loading. It is a separate list from the
	 * adapter's, so clearing the adapter does not empty it, and clearing the search can refill
	 * from it.
	 */
	private ArrayList<ServinfoVO> m_original_orders = new ArrayList<ServinfoVO>();
	/**
	 * Reset before each search and set by searchSection on any hit; afterTextChanged uses it to
	 * tell a fresh result from a stale srchResultVO.
	 */
	private boolean bSearchResultPresent = false;
	/**
	 * Search step length parsed from the srchChrs string resource; a non-numeric resource makes
	 * onCreate throw NumberFormatException.
	 */
	private Integer iObjSrchChrs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.owner_manual_subsection);

		this.iObjSrchChrs = Integer.valueOf(getString(R.string.srchChrs));
		extraBundle = getIntent().getExtras();

		cachePath = (String) extraBundle.get("cachePath");

		ownerManualVO = (OwnerManualVO) extraBundle.get("objOwnerManualVO");
		sSubsectionHead = extraBundle.getString("chosenSubsection");
		sYearAndModel = extraBundle.getString("yearAndModel");

		TextView tvTocTitleSubSect = (TextView) findViewById(R.id.tvTocTitleSubSect);
		TextView tvTocTitle1SubSect = (TextView) findViewById(R.id.tvTocTitle1SubSect);
		tvTocTitleSubSect.setText(sSubsectionHead);
		tvTocTitle1SubSect.setText(sYearAndModel);

		etSearch = (EditText) findViewById(R.id.etOwnManSearchSubSect);
		etSearch.addTextChangedListener(new SearchTextChanged());

		populateScreen();
	}

	private class SearchTextChanged implements TextWatcher {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// ignore
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// ignore
		}

		public void afterTextChanged(Editable s) {
			String value = s.toString();
			bSearchResultPresent = false;
			// Empty text restores every original row. The adapter's backing list is refilled
			// directly through items, so the explicit notifications are what redraw the list.
			if (s.length() == 0) {

				m_adapter.clear();
				m_adapter.items.addAll(m_original_orders);
				m_adapter.notifyDataSetChanged();
				m_adapter.notifyDataSetInvalidated();

			} else if ((s.length() % iObjSrchChrs.intValue()) == 0){
				m_orders = new ArrayList<ServinfoVO>();
				// Searches the entire manual, not only the chosen subsection, so hits from other
				// subsections appear too.
				OwnerManualSubsection.this.searchSection(value);

				if (srchResultVO != null) {
					for (int i = 0; i < srchResultVO.getsubsectionList().size(); i++) {
						SubsectionVO ssvo = srchResultVO.getsubsectionList().get(i);
						for (int ii = 0; ii < ssvo.getservinfoList().size(); ii++)
							m_orders.add(ssvo.getservinfoList().get(ii));
					}
				}

				// srchResultVO is replaced only when a search finds something, so without this
				// clear a query with no hits would show the previous query's rows.
				if (!bSearchResultPresent) {
					m_orders.clear();
				}

				m_adapter.clear();
				// m_orders is a new list here, so clearing the adapter does not wipe it before it
				// is copied in.
				m_adapter.items.addAll(m_orders);

				m_adapter.notifyDataSetChanged();
				setListAdapter(m_adapter);
				m_adapter.notifyDataSetChanged();
				m_adapter.notifyDataSetInvalidated();
			}

		}

	}

	private void getOwnerManualTocItems() {
		try {
			ArrayList<SubsectionVO> lst = (ArrayList<SubsectionVO>) ownerManualVO
					.getsubsectionList();
			m_orders = new ArrayList<ServinfoVO>();
			for (SubsectionVO ssvo : lst) {
				// Exact, case-sensitive name match; every subsection with that name contributes,
				// so duplicate names merge their rows.
				if (ssvo.getsubsectionName().equals(sSubsectionHead)) {
					ArrayList<ServinfoVO> lstSinfo = (ArrayList<ServinfoVO>) ssvo
							.getservinfoList();
					for (ServinfoVO ssvoResult : lstSinfo) {
						ServinfoVO o1 = new ServinfoVO(
								ssvoResult.getservinfoName(), ssvoResult
										.getservinfoName(), ssvoResult.getUrl());
						m_orders.add(o1);
					}
				}

			}
			m_adapter.notifyDataSetChanged();
			for (int i = 0; i < m_orders.size(); i++)
				m_adapter.add(m_orders.get(i));
			Log.d("ARRAY", "" + m_orders.size());
			// Taken only on this initial load; these rows are copies of the manual's entries,
			// whereas search results hold the manual's own entry objects.
			m_original_orders.addAll(m_orders);
		} catch (Exception e) {
			Log.e("BACKGROUND_PROC", e.toString(), e);
		}

	}

	private void populateScreen() {

		m_orders = new ArrayList<ServinfoVO>();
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

				ServinfoVO row = adapter.getItem(position);

				Intent myIntent = new Intent(OwnerManualSubsection.this,
						OwnerManualWebview.class);
				System.out
						.println("url ==============================" + row.getUrl());
				System.out
						.println("cachePath ==============================" + cachePath);
			
				// URL is the url being loaded into the Web view
				myIntent.putExtra("url", row.getUrl());
				myIntent.putExtra("cachePath", cachePath);

				// Start the Web view
				startActivity(myIntent);

			}
		});

		// Loading runs synchronously on the UI thread before onCreate returns, with no progress
		// dialog.
		getOwnerManualTocItems();

	}

	/**
	 * Builds srchResultVO from every entry whose name contains the query, ignoring case under
	 * Constants.LOCALE, grouped by the subsection it came from. For example, a query matching one
	 * entry in subsection A and two in subsection B gives two SubsectionVOs holding one and two
	 * hits. When nothing matches, srchResultVO keeps its previous value and bSearchResultPresent
	 * stays false.
	 */
	private void searchSection(String argStr) {

		boolean bServinfo = false;
		boolean bOwnmanual = false;
		String sCriteria = argStr.toLowerCase(Constants.LOCALE);
		ArrayList<ServinfoVO> lstServerInfo = new ArrayList<ServinfoVO>();
		ArrayList<SubsectionVO> lstSubsection = new ArrayList<SubsectionVO>();

		for (SubsectionVO ssvo : ownerManualVO
				.getsubsectionList()) {
			for (ServinfoVO servvo : ssvo
					.getservinfoList()) {

				if (servvo.getservinfoName().toLowerCase(Constants.LOCALE).contains(
						sCriteria)) {
					bServinfo = true;
					bOwnmanual = true;
					bSearchResultPresent = true;
					@SuppressWarnings("unused")
					ServinfoVO sinfo = new ServinfoVO(servvo.getservinfoId(),
							servvo.getservinfoName(), servvo.getUrl());
					// The manual's own entry object is stored, not a copy.
					lstServerInfo.add(servvo);
				}
			}

			// Only subsections with at least one hit are kept, in manual order.
			if (bServinfo) {
				SubsectionVO subVO = new SubsectionVO(ssvo.getsubsectionId(),
						ssvo.getsubsectionName(), lstServerInfo);
				lstSubsection.add(subVO);
				bServinfo = false;
				// each matching subsection keeps its own list of hits
				lstServerInfo = new ArrayList<ServinfoVO>();
			}
		}

		// The result carries the manual's year, make, model and versions, with only the matching
		// subsections.
		if (bOwnmanual) {
			srchResultVO = new OwnerManualVO(ownerManualVO.getModelyear(),
					ownerManualVO.getMake(), ownerManualVO.getModel(),
					ownerManualVO.getPubVersion(),
					ownerManualVO.getAppVersion(), lstSubsection);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = true;
		// Menu returns to OwnershipMain with activities above it cleared, and the key is reported
		// as handled.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			Intent intent = new Intent(OwnerManualSubsection.this,
					OwnershipMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("reverseIntent", true);

			startActivity(intent);

		} else if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)
				&& (etSearch.getText().toString().length() > 0)) {
			// Back clears the search text first instead of leaving the screen
			etSearch.setText("");
			// Clearing the text above fires afterTextChanged with empty input, which restores all
			// original rows; false is returned instead of calling the superclass.
			retVal = false;

		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;

	}

	@Override
	public boolean onSearchRequested() {
		// Never calls the superclass, so the platform search dialog does not open; searching
		// happens only through etSearch.
		return false;
	}

	/**
	 * items is the list given to the constructor; afterTextChanged clears the adapter and then
	 * adds rows to this list directly.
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
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.owner_manual_items, null);
			}
			// position indexes items, so rows must reach the adapter's own list, not only
			// m_orders.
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

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returns false for every key, leaving the event to other handlers.
		return false;
	}
}
