/*
 * Shows report pages in a ViewPager under a row of tab headers. The "mode" extra picks the layout:
 * 0 gives sale and stock pages, and any other value adds a room page and its tab. The page list is
 * built once up front, and the adapter serves it by index. updateView highlights one tab's title
 * and underline; it runs both on tab taps and on pager scroll callbacks, so swiping and tapping
 * keep the header in step with the page.
 */
package com.pelmevex.zozo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.fragment.BaseFragment;
import com.pelmevex.zozo.fragment.F9_Hz_RoomFragment;
import com.pelmevex.zozo.fragment.F9_Hz_SaleFragment;
import com.pelmevex.zozo.fragment.F9_Hz_StockFragment;

import java.util.ArrayList;

public class F9_HeziReportActivity extends BaseActivity implements View.OnClickListener
{
	public static final String EXTRA_MODE = "mode";
	
	RelativeLayout tabSale, tabStock, tabRoom;
    TextView tvTabSale, tvTabStock, tvTabRoom;
	ImageView ivTabSale, ivTabStock, ivTabRoom;
	 RelativeLayout leftbtn;
	 private ArrayList<Fragment> pageList;
	 private BaseFragment fragmentSale,fragmentStock,fragmentRoom;
	 /**
	  * Read once in onCreate. Both initView and updateView branch on it to decide whether the
	  * third page and tab exist.
	  */
	 private int viewmode;
	 private HomeAdapter pagerAdapter;
	 protected ViewPager mViewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f9_activity_hezi_report);
        // Defaults to 0, the two-page layout, when the extra is absent.
        viewmode = getIntent().getIntExtra(EXTRA_MODE,0);
        Log.d("[ZOZO]","hezi mode="+viewmode);
        initView();
	}
	private void initView() {
		pagerAdapter = new HomeAdapter(getSupportFragmentManager());
        pageList = new ArrayList<Fragment>();
        if(viewmode==0)
        {
        	  fragmentSale = new F9_Hz_SaleFragment();
        	  fragmentStock = new F9_Hz_StockFragment();
	          pageList.add(fragmentSale);
	          pageList.add(fragmentStock);
        }else
        {
        	  fragmentSale = new F9_Hz_SaleFragment();
        	  fragmentStock = new F9_Hz_StockFragment();
      		  fragmentRoom = new F9_Hz_RoomFragment();
	          pageList.add(fragmentSale);
	          pageList.add(fragmentStock);
	          pageList.add(fragmentRoom);
        }
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(pagerAdapter);
        // A limit of 3 covers every page in either mode, so no page fragment is torn down when
        // moving between pages.
        mViewPager.setOffscreenPageLimit(3);
        
        
        tabSale = (RelativeLayout) findViewById(R.id.tab1);
		tabStock = (RelativeLayout) findViewById(R.id.tab2);
        tabRoom = (RelativeLayout)findViewById(R.id.tab3);
        leftbtn=(RelativeLayout) findViewById(R.id.leftbtn);
        
        
		tvTabSale = (TextView) findViewById(R.id.title1);
		tvTabStock = (TextView) findViewById(R.id.title2);
		tvTabRoom = (TextView) findViewById(R.id.title3);
       

		ivTabSale = (ImageView) findViewById(R.id.line1);
		ivTabStock = (ImageView) findViewById(R.id.line2);
		ivTabRoom = (ImageView) findViewById(R.id.line3);
		// The room tab is visible for any non-zero mode, matching the three pages in the page
		// list.
		if(viewmode != 0){
			tabRoom.setVisibility(View.VISIBLE);
		}else{
			tabRoom.setVisibility(View.GONE);
		}
		
		 tabSale.setOnClickListener(this);
		 tabStock.setOnClickListener(this);
		 tabRoom.setOnClickListener(this);
		 leftbtn.setOnClickListener(this);
		 mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
	        {
	            @Override public void onPageScrollStateChanged(int state) { }
	            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	            {
	            	  // onPageScrolled reports the leftmost visible page. Dragging from page 0 to
	            	  // 1 keeps reporting 0 until the scroll settles, while dragging back from 1
	            	  // to 0 reports 0 at once. The highlight therefore moves late going right and
	            	  // early going left.
	            	  updateView(position);
	            }
	            @Override public void onPageSelected(int position) { }
	        });
	}
	
    @Override
	public void onDestroy() {
	    super.onDestroy();
	}
	/**
	 * Index 2 is acted on only when the room tab exists. Any other index leaves the header
	 * unchanged.
	 */
	private void updateView(int tabIndex)
    {
        if(tabIndex == 0)
        {
        	tvTabSale.setTextColor(getResources().getColor(R.color.white));
			tvTabStock.setTextColor(getResources().getColor(R.color.white70));
			ivTabSale.setVisibility(View.VISIBLE);
			ivTabStock.setVisibility(View.INVISIBLE);
			
			if(viewmode > 0)
			{
				tvTabRoom.setTextColor(getResources().getColor(R.color.white70));
				ivTabRoom.setVisibility(View.INVISIBLE);
			}
        }else if(tabIndex == 1)
        {
        	tvTabSale.setTextColor(getResources().getColor(R.color.white70));
			tvTabStock.setTextColor(getResources().getColor(R.color.white));
			ivTabSale.setVisibility(View.INVISIBLE);
			ivTabStock.setVisibility(View.VISIBLE);
			
			if(viewmode > 0)
			{
				
				tvTabRoom.setTextColor(getResources().getColor(R.color.white70));
				ivTabRoom.setVisibility(View.INVISIBLE);
			}
        }else if(tabIndex == 2){
        	if(viewmode > 0)
			{
        	tvTabSale.setTextColor(getResources().getColor(R.color.white70));
			tvTabStock.setTextColor(getResources().getColor(R.color.white70));
			tvTabRoom.setTextColor(getResources().getColor(R.color.white));
			
			ivTabSale.setVisibility(View.INVISIBLE);
			ivTabStock.setVisibility(View.INVISIBLE);
			ivTabRoom.setVisibility(View.VISIBLE);
			}
        }
    }
    /**
     * Hands out the prebuilt fragments from pageList by position. Its count is 2 or 3, depending
     * on the mode.
     */
    private class HomeAdapter extends FragmentPagerAdapter
    {
        public HomeAdapter(FragmentManager fm) 
        { super(fm); }
        
        /**
         * Returns the same instance each time. FragmentPagerAdapter calls this only when no
         * fragment for that position is already attached.
         */
        @Override
        public Fragment getItem(int position) { return pageList.get(position); }
  
        @Override
        public int getCount() {return pageList.size(); }
    }
    
	 @Override
	    public void onClick(View v)
	    {
	        switch (v.getId())
	        {
		        case R.id.tab1:
		        	updateView(0);
		        	// Jumps without animation. The highlight is set first, and the pager's scroll
		        	// callback then applies the same index again.
		        	mViewPager.setCurrentItem(0,false);
		            break;
		        case R.id.tab2:
		        	updateView(1);
		        	mViewPager.setCurrentItem(1,false);
		            break;
		        case R.id.tab3:
		        	updateView(2);
		        	mViewPager.setCurrentItem(2,false);
		        	break;
		        case R.id.leftbtn:
		        	finish();
		        	break;
	        }
	    }

	
}
