/*
 * Shows an organizer's profile screen. onCreate reads the avatar, name, follow flag and other
 * values from the launching Intent, then builds the title bar, the header views and a two-tab
 * pager, in that order. The header loads the avatar through the shared ImageLoader from a path
 * that WebMgr composes, and the follow state comes from the decoder extra. Both tabs use
 * HostDataFragment and are given argument Bundles that differ only in their KEY_CATALOG value. Tab
 * clicks from the strip are recorded in index.
 */
package com.pelmevex.zozo.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.adapter.ViewPageFragmentAdapter;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.fragment.HostDataFragment;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Notice;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class HostDataActivity extends BaseActivity implements PagerSlidingTabStrip.OnClickTabListener{
	public int type;
	public int mode;
	public TextView namete;
	public TextView recorderte;
	public List<Notice> isReaderDatasListActivity;// 已阅读
	public List<Notice> notReaderDatasListActivity;// 未阅读

	private String avatar;
	private String name;
	private int decoder;
	public ImageView avater;
	public PagerSlidingTabStrip mTabStrip;
	protected ViewPageFragmentAdapter mTabsAdapter;
	protected ViewPager mViewPager;
	/**
	 * Holds the position of the last tab clicked in the strip; it starts at 0 and is set only in
	 * onClickTab.
	 */
	public int index = 0;
	public long globkely;

	// 分类字段标题
	public static final String KEY_CATALOG = "KEY_CATALOG";
	// 未读消息
	public static final int CATALOG_NOREAD = 1;
	// 已读取
	public static final int CATALOG_READ = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hostdata);
		// The extras are read before initView runs because initView uses avatar, name and decoder;
		// an absent integer or long extra reads as 0.
		Intent mIntent = getIntent();
		type = mIntent.getIntExtra("type", 0);
		mode = mIntent.getIntExtra("mode", 0);
		avatar = mIntent.getStringExtra("avatar");
		name = mIntent.getStringExtra("name");
		decoder = mIntent.getIntExtra("decoder", 0);
		globkely = mIntent.getLongExtra("globkey",0);
        Log.d("[ZOZO]", "avatar9999"+avatar +"name" + name+"follow"+ decoder);
		initTitleBar();
		initView();
		initEvent();

	}

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.title_back);
		titleBar.setLeftText("返回");
		titleBar.setLeftTextColor(Color.WHITE);
		titleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});
		titleBar.setTitle("主办方简介");
		titleBar.setTitleColor(Color.WHITE);
	}

	private void initView() {
		// 初始化视图控件
		mViewPager = (ViewPager) findViewById(R.id.g11_pager);
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.g11_pager_tabstrip);
		mTabStrip.setOnClickTabListener(this);
		isReaderDatasListActivity = new ArrayList<Notice>();
		notReaderDatasListActivity = new ArrayList<Notice>();
		avater = (ImageView) findViewById(R.id.avatar);
		recorderte = (TextView) findViewById(R.id.recorder);
		namete = (TextView) findViewById(R.id.name);
		String urlLogo = WebMgr.instance().composeAvatarPath(avatar);
		ImageLoader.getInstance().displayImage(urlLogo, avater,ImageLoadTool.optionsAvatar);
		// name must be non-null here, since isEmpty is called on it directly; an empty name leaves
		// the layout's own text in place.
		if (!name.isEmpty()) {
			namete.setText("" + name);
		}
		// Only decoder == 1 shows the followed label; 0, which is the default when the extra is
		// absent, and any other value show the not-followed label.
		if (decoder == 1) {
			recorderte.setText("已关注");
		} else {
			recorderte.setText("未关注");
		}
	}

	public void initEvent() {
		

		mTabsAdapter = new ViewPageFragmentAdapter(
				getSupportFragmentManager(), mTabStrip, mViewPager);
		// A limit of 2 keeps up to two pages on each side of the current one alive, so both tabs
		// stay created while switching.
		mViewPager.setOffscreenPageLimit(2);

		String[] titles = getResources().getStringArray(R.array.mynoticet_host);
		// The string array must hold at least two entries, since indexes 0 and 1 are read. The
		// first tab gets CATALOG_NOREAD (1) and the second gets CATALOG_READ (2).
		Bundle args1 = getBundle(CATALOG_NOREAD);
		
		mTabsAdapter.addTab(titles[0], "day", HostDataFragment.class, args1);
		Bundle args2 = getBundle(CATALOG_READ);
		
		mTabsAdapter.addTab(titles[1], "week", HostDataFragment.class, args2);
		mTabsAdapter.notifyDataSetChanged();
	}

	/**
	 * Wraps a catalog value under KEY_CATALOG; for example, getBundle(CATALOG_READ) yields a
	 * Bundle in which KEY_CATALOG maps to 2.
	 */
	private Bundle getBundle(int arg) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_CATALOG, arg);
		return bundle;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first leaves only the items inflated from menu_g11_announcement in the menu.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_g11_announcement, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		// The approval item is consumed with no action, so it never reaches the superclass
		// handler.
		case R.id.g11_announcement2_add_approval:
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClickTab(View v, int index) {
		this.index = index;
		Log.d("[ZOZO]","index:"+index);
	}


}
