/*
 * Lets the user pick one friend contact from an alphabetically sectioned list and returns it to
 * the caller. doLoadContactsByGroup reads the contact dictionary of the MsgMgr singleton, keeps
 * the friends, sorts them by pinyin and flattens them into dataSource as a letter header String
 * followed by that letter's XTContact rows, which D0_ContactAdapter displays. The side bar jumps
 * to a letter's first row. The action bar search builds a filtered copy in dispSource and swaps it
 * into the adapter. A tap sets the result intent, notifies the static myClickListener and
 * finishes.
 */
package com.pelmevex.zozo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.adapter.D0_ContactAdapter;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.interf.ContactCellDelegate;
import com.pelmevex.zozo.interf.ImagePagerListener;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.message.TContactSortByPinyin;
import com.pelmevex.zozo.message.XTContact;
import com.pelmevex.zozo.view.SortSideBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class D5_ContactSelActivity extends BaseActivity implements ContactCellDelegate, SortSideBar.OnTouchingLetterChangedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d5_activity_contact_sel);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Loads before initView so that initAdapter's empty check and the new adapter both see the
		// filled dataSource; if MsgMgr is not initialised the list stays empty and the no-data
		// layout shows.
		doLoadContactsByGroup(0);
		initView();
	}

	void initView() {
		initRes();

		// get adapter
		initAdapter();
	}

	protected SortSideBar sortSideBar;
	protected ListView contactListView;
	protected TextView toast;
	/**
	 * Flat rows for the adapter: each header String is followed by the XTContact rows of that
	 * letter.
	 */
	protected ArrayList<Object> dataSource = new ArrayList<Object>();
	/**
	 * Filtered rows built by searchItem in the same header-then-rows shape.
	 */
	protected ArrayList<Object> dispSource = new ArrayList<Object>();
	protected int totalFriends;
	protected D0_ContactAdapter contactAdapter;
	private LinearLayout nodataLi;

	protected void initRes() {
		sortSideBar = (SortSideBar) findViewById(R.id.sidrbar);
		contactListView = (ListView) findViewById(R.id.contact_list);
		toast = (TextView) findViewById(R.id.toast);
		nodataLi = (LinearLayout) findViewById(R.id.layout_no_data);
		sortSideBar.setTextView(toast);
		sortSideBar.setOnTouchingLetterChangedListener(this);
		// Pauses image loading while the list is scrolled or flung.
		contactListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	private void initAdapter() {
		// Shows the no-data layout when the initial load produced no rows.
		if (dataSource.size() <= 0) {
			nodataLi.setVisibility(View.VISIBLE);
		}
		contactAdapter = new D0_ContactAdapter(this, this, dataSource);
		contactListView.setAdapter(contactAdapter);
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		if (contactAdapter == null || dataSource.size() == 0) {
			return;
		}
		// 该字母首次出现的位置
		int position = contactAdapter.getPositionForSection(s);
		// Negative positions are ignored, leaving the list where it is.
		if (position >= 0) {
			contactListView.setSelection(position);
		}
	}

	/**
	 * Returns false without touching dataSource when MsgMgr is not yet initialised, true
	 * otherwise. ingroup 0 keeps all friends; a positive value keeps only friends whose group type
	 * equals it, with every secret group type from FGT_SECRET_1 to FGT_SECRET_END counting as
	 * FGT_SECRET.
	 */
	public boolean doLoadContactsByGroup(int ingroup) {
		MsgMgr s = MsgMgr.instance(this);
		if (s._bHasInited == false)
			return false;

		ArrayList<Map<String, Object>> sourceDateList = new ArrayList<Map<String, Object>>();

		totalFriends = 0;
		ArrayList<TContact> contacts = new ArrayList<TContact>();
		Collection<TContact> clts = s._contactsDict.values();
		for (TContact cot : clts) {
			if (cot == null) {
				continue;
			}
			if (cot.getRealCType() != DBConst.CT_FRIENDS) {
				continue;
			}
			if (ingroup > 0) {
				short t = cot.getGtype();
				if (cot.getGtype() >= DBConst.FGT_SECRET_1 && cot.getGtype() <= DBConst.FGT_SECRET_END) {
					t = DBConst.FGT_SECRET;
				}
				if (ingroup != t) {
					continue;
				}
			}
			// Contacts in a secret group are listed only while their group type is a key of
			// _deProtectGroupDict; all other friends are kept.
			if (cot.getGtype() >= DBConst.FGT_SECRET_1 && cot.getGtype() <= DBConst.FGT_SECRET_END) {
				if (s._deProtectGroupDict.containsKey(cot.getGtype())) {
					contacts.add(cot);
				}
			} else {
				contacts.add(cot);
			}
		}

		totalFriends = contacts.size();
		if (totalFriends > 0) {
			if (contacts.size() > 1) {
				Collections.sort(contacts, new TContactSortByPinyin());
			}

			// '\0' never equals a computed letter, since anything outside A-Z becomes '#', so the
			// first contact always opens a new group and subContact is set before it is used.
			char letter = '\0';
			ArrayList<TContact> subContact = null;
			TContact t;
			for (int i = 0; i < contacts.size(); i++) {
				t = contacts.get(i);
				char letter1 = 0;
				if (t.getPinyin() != null && t.getPinyin().length() > 0) {
					letter1 = t.getPinyin().charAt(0);
				}
				if (!(letter1 >= 'A' && letter1 <= 'Z')) {
					letter1 = '#';
				}

				// A new group starts whenever the letter differs from the previous contact's, so
				// grouping relies on the pinyin sort having placed equal letters next to each
				// other.
				if (letter != letter1) {
					Map<String, Object> tempMap = new HashMap<String, Object>();
					subContact = new ArrayList<TContact>();
					tempMap.put("index", String.format("%c", letter1));
					tempMap.put("data", subContact);
					sourceDateList.add(tempMap);
					letter = letter1;
				}

				subContact.add(t);
			}
		}

		//put # alpha to last one
		Map<String, Object> sm;
		// Moves the first '#' group to the end so non-letter names follow Z; the break stops the
		// loop before the moved group is visited again.
		for (int i = 0; i < sourceDateList.size(); i++) {
			sm = sourceDateList.get(i);
			if (sm != null) {
				String idx = (String) sm.get("index");
				if (idx != null && idx.equals("#")) {
					sourceDateList.remove(sm);
					sourceDateList.add(sm);
					break;
				}
			}
		}

		dataSource.clear();
		if (sourceDateList.size() > 0) {
			XTContact tPre;
			for (Map<String, Object> tmDict : sourceDateList) {
				String key = (String) tmDict.get("index");
				ArrayList<TContact> contactsPerChar = (ArrayList<TContact>) tmDict.get("data");
				if (contactsPerChar == null) {
					continue;
				}
				dataSource.add(key);
				for (int i = 0; i < contactsPerChar.size(); i++) {
					TContact t = contactsPerChar.get(i);
					tPre = new XTContact();
					tPre.t = t;
					// Marks the final row of each letter group, e.g. in a group of three contacts
					// only the third gets blastone true.
					if (i == (contactsPerChar.size() - 1))
						tPre.blastone = true;
					else
						tPre.blastone = false;
					dataSource.add(tPre);
				}
			}
		}
		return true;
	}

	@Override
	public void needPopMenu(TContact ct, View v) {
	}

	@Override
	public void didClicked(TContact ct, View v) {
		Log.d("[ZOZO]", "didClicked " + ct.getName());
		Intent data = new Intent();
		data.putExtra("contact", ct.getGlobalkey());
		data.putExtra("name", ct.getName());
		setResult(Activity.RESULT_OK, data);
		// The static listener fires at most once and is then cleared so it is not kept past this
		// selection.
		if (myClickListener != null) {
			myClickListener.onBackClick(ct.getGlobalkey());
			myClickListener = null;
		}

		super.cancelAlertDialog();
		finish();
	}

	/**
	 * Keys equal to the extras set in didClicked.
	 */
	public static final String CONTACT_SEL = "contact";
	public static final String NAME_SEL = "name";

	// 对外接口
	public static ImagePagerListener myClickListener;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_sel_contact, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
		searchText.setTextColor(Color.WHITE);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String arg0) {
				return true;
			}

			@Override
			public boolean onQueryTextChange(String searchString) {
				// Every change of the text refilters the list, so submitting needs no extra work.
				searchItem(searchString);
				return true;
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reloads all friends and, when a query is active, reapplies it so the shown list stays
	 * filtered.
	 */
	public void refreshUI() {
		doLoadContactsByGroup(0);
		if (searchString != null && searchString.length() > 0) {
			searchItem(searchString);
		} else if (contactAdapter != null) {
			contactAdapter.resetContactsArray(dataSource);
			contactAdapter.notifyDataSetChanged();
		}
	}

	public String searchString = null;

	/**
	 * The parameter shadows the field; the field keeps the trimmed upper-case query for refreshUI,
	 * or null when it is blank. Only XTContact rows are tested, against the upper-cased name and
	 * memo and the raw phone, so header strings in dataSource are skipped.
	 */
	private void searchItem(String searchString) {
		Log.d("[ZOZO]", "search string = " + searchString);
		searchString = searchString.trim().toUpperCase();
		if (searchString.length() == 0) {
			this.searchString = null;
			contactAdapter.resetContactsArray(dataSource);
		} else {
			this.searchString = searchString;
			dispSource.clear();
			TContact t;
			char oneshort1 = 0;
			for (Object c : dataSource) {
				XTContact pt = null;
				if (c instanceof XTContact) {
					pt = (XTContact) c;
					t = pt.t;
					if (t.getName().toUpperCase().contains(searchString) || t.getPhone().contains(searchString) || t.getMemo().toUpperCase().contains(searchString)) {
						// Headers here use the raw first pinyin character, '#' only when pinyin is
						// empty, and a header is added whenever it differs from the previous
						// match's; e.g. matches with pinyin "LI", "LU", "MA" give L, row, row, M,
						// row.
						char oneshort = (t.getPinyin() != null && t.getPinyin().length() > 0) ? t.getPinyin().charAt(0) : '#';

						if (oneshort == oneshort1) {
							pt = new XTContact();
							pt.t = t;
							pt.blastone = false;
							dispSource.add(pt);
							continue;
						}
						String s = String.format("%c", oneshort);
						dispSource.add(s);
						// New XTContact objects are made so the blastone flags of the dataSource
						// rows stay untouched.
						pt = new XTContact();
						pt.t = t;
						pt.blastone = false;
						dispSource.add(pt);
						oneshort1 = oneshort;
					}
				}
			}

			// Second pass sets blastone on each row that is followed by a header or ends the list,
			// the same marking doLoadContactsByGroup gives dataSource.
			if (dispSource.size() > 0) {
				for (int i = 0; i < dispSource.size(); i++) {
					Object oc = dispSource.get(i);
					XTContact pt;
					if (oc instanceof XTContact) {
						pt = (XTContact) oc;

						if (i == dispSource.size() - 1) {
							pt.blastone = true;
						} else {
							Object o = dispSource.get(i + 1);
							if (o instanceof String) {
								pt.blastone = true;
							}
						}
					}
				}
			}

			contactAdapter.resetContactsArray(dispSource);
		}
		contactAdapter.notifyDataSetChanged();
	}
}
