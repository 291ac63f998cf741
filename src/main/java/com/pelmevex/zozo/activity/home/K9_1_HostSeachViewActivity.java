/*
 * A search screen with a text field over five tabbed result pages in a ViewPager. Pressing the
 * keyboard's search key stores the query in title, sets searchTriggered, and has only the page at
 * currentIndex clear its list and request results. After that, each tab the user switches to
 * reruns the same query in onPageSelected. HomeAdapter points the fragment fields at the instances
 * the pager actually attaches, so both paths reach the visible pages. A text watcher shows or
 * hides the two clear controls.
 */
package com.pelmevex.zozo.activity.home;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.K9_1_HostSeachBusinessPeopleFragment;
import com.pelmevex.zozo.fragment.K9_1_HostTweetFragment;
import com.pelmevex.zozo.fragment.K9_1_MeissueFragment;
import com.pelmevex.zozo.fragment.K9_1_SeachComunityFragment;
import com.pelmevex.zozo.fragment.K9_HostSearchGroupFragment;

import java.util.ArrayList;

public class K9_1_HostSeachViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	public static final int CATALOG_HOST = 1;
	public static final int CATALOG_ROOM = 2;
	public static final int CATALOG_TWEET = 3;
	public static final int CATALOG_ROOMCHAT = 4;
	public static final int CATALOG_PEOPLEBASE = 5;
	public static final String KEY_CATALOG = "KEY_CATALOG";
	private EditText editText;
	private ImageView deleter;
	private View deleterWord;
	
	private TextView cancelTextView ;
	private SmartTabLayout viewPagerTab;
	protected ViewPager mViewPager;
	public int index = 0;
	private int curTab = 0;
	private ArrayList<String> tabtitles = new ArrayList<String>();

	/**
	 * Created in initEvent and later overwritten by HomeAdapter.instantiateItem with whatever
	 * instance the pager attaches.
	 */
	K9_1_MeissueFragment meissueFragment;
	K9_1_SeachComunityFragment communityFragment;
	K9_1_HostSeachBusinessPeopleFragment businessPeopleFragment;
	K9_HostSearchGroupFragment groupFragment;
	K9_1_HostTweetFragment tweetFragment;
	
	private HomeAdapter pagerAdapter;
	private ArrayList<Fragment> pageList;
	/**
	 * Once set it stays true for the life of the activity, so every later tab switch reruns the
	 * stored query.
	 */
	private boolean searchTriggered = false; //是否执行过搜索操作
	/**
	 * Last non-empty query submitted; onPageSelected reuses it when the user switches tabs.
	 */
	private String title= "";
	private String title_tag = "";
	/**
	 * Follows the pager position and starts at 0, the pager's first page; the search key queries
	 * only the fragment at this index.
	 */
	private int currentIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
		setContentView(R.layout.activity_k9_1__host_seach_view);
		// The listeners set in initView read the fragment fields, which initEvent assigns right
		// after, before any user input can fire them.
		initView();
		initEvent();
		
	}

	private void initView() {
		viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
		mViewPager = (ViewPager) findViewById(R.id.g11_pager);
		editText = (EditText) findViewById(R.id.editText);
		deleter = (ImageView) findViewById(R.id.imageview);
		deleterWord = findViewById(R.id.imageview_word);
		// Makes the keyboard show a search key, whose action onEditorAction checks for.
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		cancelTextView = (TextView) findViewById(R.id.cacel);
		seachViewData();
	}

	private void seachViewData() {
		cancelTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				K9_1_HostSeachViewActivity.this.finish();
			}
		});
		editText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// Only the search action is handled; returning false for other actions leaves them
				// to default handling.
				if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
					title =editText.getText().toString();
					// An empty query is consumed without touching title or searchTriggered, so tab
					// switches keep rerunning the previous query.
					if (!title.isEmpty()) {
						searchTriggered = true;
						if (currentIndex == 0) { //搜索人脉
							// Each branch empties the list that fragment exposes before its
							// request, so the page doesn't keep entries from an earlier query.
							tweetFragment.dataSource.clear();
							tweetFragment.sendRequest(title, 5, 1);
						}else if (currentIndex == 1) { //搜索人
							businessPeopleFragment.listUser.clear();
							businessPeopleFragment.SeachRequst(title, 1);
						}else if (currentIndex == 2) { // 搜索活动
							meissueFragment.dataSource.clear();
							meissueFragment.webRequestList(1,title,9);
						}else if (currentIndex == 3) { //搜索房间
							groupFragment.searchedArray.clear();
							groupFragment.searchUserWithStr(title, 1);
						}else if (currentIndex == 4) { //搜索社区
							communityFragment.dataSource.clear();
							communityFragment.webRequestList(false, title, 2, 1);
						}
						return true;
					}
					return true;
				}
				return false;
			}
		});

		deleter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Setting empty text fires onTextChanged with an empty sequence, which hides both
				// clear controls.
				editText.setText("");
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Both controls are visible exactly while the field holds any text.
				if (arg0.toString().isEmpty()) {
					deleter.setVisibility(View.GONE);
					deleterWord.setVisibility(View.GONE);
				}else {
					deleter.setVisibility(View.VISIBLE);
					deleterWord.setVisibility(View.VISIBLE);
				}
			}
		});

	}
	
	
	public void initEvent() {// 初始化元素
		pagerAdapter = new HomeAdapter(getSupportFragmentManager());
		
		// getPageTitle indexes this list by pager position, so the array needs at least as many
		// entries as pageList (five) or a title lookup throws.
		String[] tabS = getResources().getStringArray(R.array.host_tabname);
		for (int i = 0; i < tabS.length; i++) {
			tabtitles.add(tabS[i]);
		}
		
		meissueFragment = new K9_1_MeissueFragment();
		communityFragment = new K9_1_SeachComunityFragment();
		businessPeopleFragment = new K9_1_HostSeachBusinessPeopleFragment();
		groupFragment = new K9_HostSearchGroupFragment();
		tweetFragment = new K9_1_HostTweetFragment();
		
		pageList = new ArrayList<Fragment>();
		// The order of adds fixes the tab positions 0 to 4, which the branches in onEditorAction,
		// onPageSelected and instantiateItem all assume; reordering here means changing all three.
		pageList.add(tweetFragment);
		
		pageList.add(businessPeopleFragment);
		pageList.add(meissueFragment);
		pageList.add(groupFragment);
		pageList.add(communityFragment);
		
		// Set after pageList is filled because getCount and getItem read it.
		mViewPager.setAdapter(pagerAdapter);

		viewPagerTab.setViewPager(mViewPager);
		// The tab layout forwards pager events to this listener, which keeps currentIndex in step
		// with the selected page.
		viewPagerTab.setOnPageChangeListener(this);
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int position) {
		currentIndex= position;
		if (position == 1) { //搜索人
			if (searchTriggered) {
				businessPeopleFragment.listUser.clear();
				businessPeopleFragment.SeachRequst(title, 1);
			}
		}else if (position == 2) { // 搜索活动
			if (searchTriggered) {
				meissueFragment.dataSource.clear();
				meissueFragment.webRequestList(1,title,9);
			}
		}else if (position == 3) { //搜索房间
			if (searchTriggered) {
				groupFragment.searchedArray.clear();
				groupFragment.searchUserWithStr(title, 1);
			}
		}else if (position == 4) { //搜索社区
			if (searchTriggered) {
				communityFragment.dataSource.clear();
				communityFragment.webRequestList(false, title, 2, 1);
			}
		}else if (position == 0) { //搜索人脉
			if (searchTriggered) {
				tweetFragment.dataSource.clear();
				tweetFragment.sendRequest(title, 5, 1);
			}
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * Serves the fragments in pageList and records the instances the pager actually shows (restored
	 * ones included), so the activity's fields point at the same instances the pager shows.
	 */
	private class HomeAdapter extends FragmentPagerAdapter {
		public HomeAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int pos) {
			return pageList.get(pos); 
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter returns a fragment already held by the FragmentManager for this
			// position, for example after recreation, and otherwise calls getItem.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			pageList.set(position, fragment);
			// The casts depend on the same position order that initEvent used to fill pageList.
			if (position == 0) {
				tweetFragment = (K9_1_HostTweetFragment) fragment;
			} else if (position == 1) {
				businessPeopleFragment = (K9_1_HostSeachBusinessPeopleFragment) fragment;
			} else if (position == 2) {
				meissueFragment = (K9_1_MeissueFragment) fragment;
			} else if (position == 3) {
				groupFragment = (K9_HostSearchGroupFragment) fragment;
			} else if (position == 4) {
				communityFragment = (K9_1_SeachComunityFragment) fragment;
			}
			return fragment;
		}
		@Override
		public int getCount() {
			return pageList.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return tabtitles.get(position);
		}
	}
}
