/*
 * Hosts two red-packet sending pages in a ViewPager under a SmartTabLayout strip, and both pages
 * get the "name" extra from the launching Intent. onCreate runs initTitleBar, initView and
 * initEvent in that order. initView must find the pager and tab strip before initEvent attaches
 * the adapter and listener. The title bar adds a back action and an icon that opens
 * H8_TiXianQuestionActivity on "redbag.html". Page selection is passed to the first page's
 * fragment, and the activity finishes on a WRE_CLOSERED event.
 */
package com.pelmevex.zozo.activity.redpacket;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.shifu.H8_TiXianQuestionActivity;
import com.pelmevex.zozo.adapter.ViewPageFragmentAdapter;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.fragment.redpacketFragment;
import com.pelmevex.zozo.fragment.redpacketrandomFragment;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SendRedpacketActivity extends BaseActivity  implements OnPageChangeListener{

    public final static int CATALOG_HOST = 1;
    public final static int CATALOG_ROOM = 2;
    public final static int CATALOG_TWEET = 3;
    public final static  int CATALOG_ROOMCHAT = 4;
    public final static int CATALOG_PEOPLEBASE = 5;
    public final static String KEY_CATALOG = "KEY_CATALOG";
	public SmartTabLayout mTabStrip;

	protected ViewPageFragmentAdapter mTabsAdapter;
	protected ViewPager mViewPager;
	private HomeAdapter pagerAdapter;
	public int index = 0;
	private ArrayList<Fragment> pageList;
	private ArrayList<String> tabtitles = new ArrayList<String>();
	private redpacketFragment redPacketFragment;
	private redpacketrandomFragment randomRedPacketFragment;
	private TextView cancelTextView;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_redpacket);
		name = this.getIntent().getStringExtra("name");
		initTitleBar();
		initView();
		initEvent();
		// Same priority as the list screen, so a WRE_CLOSERED event closes this screen too.
		EventBus.getDefault().register(this, 130);
	}

	public void onEventMainThread(WorkReportEvent event) {
		switch (event.getEvent()) {
		case WRE_CLOSERED:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering here matches the register in onCreate, so events stop reaching a destroyed
		// activity.
		super.onDestroy();
		// 反注册事件
		EventBus.getDefault().unregister(this);
	}

	private void initTitleBar() {
		TitleBar title_bar = (TitleBar) findViewById(R.id.title_bar);
		title_bar.setLeftImageResource(R.drawable.title_back);
		title_bar.setLeftText("返回");
		title_bar.setLeftTextColor(Color.WHITE);
		title_bar.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SendRedpacketActivity.this.finish();
			}
		});
		title_bar.setTitle("发红包");
		title_bar.setTitleColor(Color.WHITE);
		ImageView txt = (ImageView) title_bar
				.addAction(new TitleBar.ImageAction(R.drawable.redwenhao) {

					@Override
					public void performAction(View view) {
						Intent intent = new Intent(SendRedpacketActivity.this,
								H8_TiXianQuestionActivity.class);
						intent.putExtra("url", "redbag.html");
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				});
	}
	/**
	 * 初始化
	 */
	public void initEvent() {
    	//添加页卡视图
    	pageList = new ArrayList<Fragment>();
    	// Creating the adapter before the pages are added works because getItem and getCount read
    	// pageList only after the pager receives the adapter below.
    	pagerAdapter = new HomeAdapter(getSupportFragmentManager());


		// getPageTitle indexes this list by position, so the string array needs at least one entry
		// per page, two in all.
		String[] titles = getResources().getStringArray(R.array.redpaker);
		for (int i = 0; i < titles.length; i++) {
			tabtitles.add(titles[i]);
		}
    	redPacketFragment = new redpacketFragment();
    	randomRedPacketFragment = new redpacketrandomFragment();
    	redPacketFragment.getName(name);
    	randomRedPacketFragment.getName(name);
    	// pageList is replaced here; the adapter reads the field at call time and so sees this
    	// two-page list.
    	pageList = new ArrayList<Fragment>();
    	pageList.add(redPacketFragment);
    	pageList.add(randomRedPacketFragment);
    	mViewPager.setAdapter(pagerAdapter);
		mTabStrip.setViewPager(mViewPager);
		// The listener is registered through the tab strip, which reports the pager's page changes
		// to it.
		mTabStrip.setOnPageChangeListener(this);
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.g11_pager);
		mTabStrip = (SmartTabLayout) findViewById(R.id.g11_pager_tabstrip);
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		Log.e("[ZOZO]", "position"+position);
		// Every selected position goes to the first page's fragment, including when the second
		// page is selected.
		redPacketFragment.setIndex(position);
	}
	private class HomeAdapter extends FragmentPagerAdapter {
		public HomeAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return pageList.get(position);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The FragmentManager may return a restored fragment instead of the one in pageList.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Writing the returned fragment back into pageList and the typed fields keeps getName
			// and onPageSelected aimed at the fragment actually shown. Position 0 must be a
			// redpacketFragment and position 1 a redpacketrandomFragment, or the casts fail.
			pageList.set(position, fragment);
			if (position == 0) {
				redPacketFragment = (redpacketFragment) fragment;
				redPacketFragment.getName(name);
			} else if (position == 1) {
				randomRedPacketFragment = (redpacketrandomFragment) fragment;
				randomRedPacketFragment.getName(name);
			}
			return fragment;
		}
		@Override
		public int getCount() {
			// Two pages, taken from pageList as built in initEvent.
			return pageList.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return tabtitles.get(position);
		}
	}
}
