/*
 * Hosts two swipeable pages, a tweet list at index 0 and a second fragment at index 1, under a
 * pair of tab headers, and lets the user open the post composer. initView fills the page list and
 * then attaches the adapter, which reads that list for both its page count and its pages. Tab taps
 * and page scrolling both recolour the titles and swap the underline images, so the header follows
 * the visible page. Filter results that come back to the activity are passed on to the tweet page.
 */
package com.pelmevex.zozo.activity.businesspeople;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.room.C11_TweetSendActivity;
import com.pelmevex.zozo.fragment.BaseFragment;
import com.pelmevex.zozo.fragment.MySpacialFragment;
import com.pelmevex.zozo.fragment.MyTweetFragment;

import java.util.ArrayList;

public class MyissueActivity extends BaseActivity implements View.OnClickListener {

	ImageView menIe;
	ImageView roomIe;
	TextView menTe;
	TextView roomTe;
	TextView textSend;
	RelativeLayout menRe;
	RelativeLayout roomRe;
	RelativeLayout  leftbtn;


	public int filter_sex1;
	public int filter_time1;
	public int loadPage;
	private BaseFragment fragmentMen;
	private BaseFragment fragmentRoom;
	/**
	 * Request code for the filter screen. A result is forwarded to the tweet page only when it
	 * carries this code, RESULT_OK and non-null data.
	 */
	public static  final int REQUEST_FILTERPERSON =102;
	private HomeAdapter pagerAdapter;
	private ArrayList<Fragment> pageList;

	protected ViewPager mViewPager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.myspecialfragment);

		initView();
	}

	private void initView() {
		loadPage =1;
		filter_sex1 = 2;
		filter_time1 = 2;
	
		// The adapter exists before pageList does, but it reads the list only when the pager asks
		// for pages. The pager does that after setAdapter below, by which time both fragments are
		// in the list.
		pagerAdapter = new HomeAdapter(getSupportFragmentManager());
		pageList = new ArrayList<Fragment>();
		fragmentMen = new MyTweetFragment();
		fragmentRoom = new MySpacialFragment();		
		// Insertion order sets the page indices: the tweet page is 0 and matches tab1, and the
		// other page is 1 and matches tab2. onClick and the scroll listener hard-code these
		// indices.
		pageList.add(fragmentMen);
		pageList.add(fragmentRoom);	
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(pagerAdapter);
		menRe = (RelativeLayout) findViewById(R.id.tab1);
		roomRe = (RelativeLayout) findViewById(R.id.tab2);
		
		leftbtn = (RelativeLayout) findViewById(R.id.leftbtn);
		menTe  = (TextView) findViewById(R.id.title1);
		roomTe  = (TextView) findViewById(R.id.title2);
		menIe = (ImageView) findViewById(R.id.line1);
		roomIe  = (ImageView) findViewById(R.id.line2);
		textSend = (TextView)findViewById(R.id.btntext);
		// Shows the title bar's right text and labels it as a publish action. Taps land on
		// rightbtn, which onClick handles.
		textSend.setVisibility(View.VISIBLE);
		textSend.setText("发布");
		findViewById(R.id.rightbtn).setOnClickListener(this);	
		menRe.setOnClickListener(this);
		roomRe.setOnClickListener(this);
		leftbtn.setOnClickListener(this);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				
				// position is the leftmost page on screen. While dragging from page 0 toward page
				// 1 it stays 0, so the header switches only once page 1 settles. Dragging from
				// page 1 back toward page 0 switches it at once.
				if (position == 0) {
					menTe.setTextColor(getResources().getColor(R.color.white));
					roomTe.setTextColor(getResources().getColor(R.color.white70));
					menIe.setVisibility(View.VISIBLE);
					roomIe.setVisibility(View.INVISIBLE);
				} else if (position == 1) {
					roomTe.setTextColor(getResources().getColor(R.color.white));
					menTe.setTextColor(getResources().getColor(R.color.white70));
					roomIe.setVisibility(View.VISIBLE);
					menIe.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageSelected(int position) {

			}
		});
	
	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			finish();
			break;
		case R.id.rightbtn:
			Intent intent1 = new Intent(MyissueActivity.this, C11_TweetSendActivity.class);
			// The composer receives pubmode 2. This activity finishes right after, so backing out
			// of the composer does not return here.
			intent1.putExtra("pubmode", 2);
			startActivity(intent1);	
			finish();
			break;
		case R.id.tab1:
			menTe.setTextColor(getResources().getColor(R.color.white));
			roomTe.setTextColor(getResources().getColor(R.color.white70));
			menIe.setVisibility(View.VISIBLE);
			roomIe.setVisibility(View.INVISIBLE);
			// The header is set here at once, without waiting for the pager's scroll callbacks to
			// repaint it.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tab2:
			roomTe.setTextColor(getResources().getColor(R.color.white));
			menTe.setTextColor(getResources().getColor(R.color.white70));
			roomIe.setVisibility(View.VISIBLE);
			menIe.setVisibility(View.INVISIBLE);
			mViewPager.setCurrentItem(1);

			break;


		default:
			break;
		}
	}

	
	/**
	 * The pages' own requests (their post details) go back to them through super. A successful
	 * filter result that carries data also reaches the tweet page.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		//请求筛选
		if (requestCode == REQUEST_FILTERPERSON && resultCode == RESULT_OK&&data!=null) {
			   fragmentMen.onActivityResult(requestCode,resultCode,data);

		}


	}
	/**
	 * Serves pages straight from pageList. FragmentPagerAdapter keeps fragments it has created
	 * attached, so it asks getItem for a position only the first time that page is needed.
	 */
	private class HomeAdapter extends FragmentPagerAdapter {
		public HomeAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return pageList.get(position);
		}

		@Override
		public int getCount() {
			return pageList.size();
		}

	}
			
		

}
