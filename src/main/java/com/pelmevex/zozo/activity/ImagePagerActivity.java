/*
 * Pages full-screen through a list of image URIs, each shown by an ImagePagerFragment. The list,
 * start position and flags come from the launching intent, or a single URI is wrapped into a
 * one-item list. With needEdit set, a custom action bar shows "n/total" and a delete menu. A
 * confirmed delete removes the URI from mArrayUri and collects it in mDelUrls, which onBackPressed
 * returns as RESULT_OK, or as RESULT_CANCELED if nothing was deleted. The current index, the URI
 * list and the deleted list are saved across recreation; with isPrivate set, the pager never gets
 * an adapter.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.fragment.ImagePagerFragment;

import java.util.ArrayList;

public class ImagePagerActivity extends BackActivity {
	private static String TAG="ImagePagerActivity";
	public static final String EXTRA_MPAGERPOSITION = "mPagerPosition";
	public static final String EXTRA_MARRAYURI = "mArrayUri";
	public static final String EXTRA_ISPRIVATE = "isPrivate";
    public static final String EXTRA_MSINGLEURI = "mSingleUri";
    public static final String EXTRA_NEEDEDIT = "needEdit";

    private final String SAVE_INSTANCE_INDEX="SAVE_INSTANCE_INDEX";
    private final String SAVE_INSTANCE_URIS="SAVE_INSTANCE_URIS";
    private final String SAVE_INSTANCE_DEL_URLS="SAVE_INSTANCE_DEL_URLS";
    TextView mMenuImagePos;
	int mPagerPosition;
	boolean isPrivate;
	boolean needEdit;
    String mSingleUri;
	ArrayList<String> mArrayUri;
    /**
     * URLs deleted on this screen. Starts empty and is reported to the caller when leaving.
     */
    ArrayList<String> mDelUrls =new ArrayList<>();
	DisplayImageOptions options;
	ViewPager pager;
	ImagePager adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);

        if (savedInstanceState!=null){
            mPagerPosition=savedInstanceState.getInt(SAVE_INSTANCE_INDEX,mPagerPosition);
        }
		Intent intent = getIntent();
		// The intent extra is read after the saved index, so it replaces any value read from
		// savedInstanceState just above.
		mPagerPosition = intent.getIntExtra(EXTRA_MPAGERPOSITION, 0);
		mArrayUri = intent.getStringArrayListExtra(EXTRA_MARRAYURI);
		isPrivate = intent.getBooleanExtra(EXTRA_ISPRIVATE, false);
        mSingleUri=intent.getStringExtra(EXTRA_MSINGLEURI);
        needEdit=intent.getBooleanExtra(EXTRA_NEEDEDIT, false);
        if (savedInstanceState!=null){
            ArrayList<String> savedUris=savedInstanceState.getStringArrayList(SAVE_INSTANCE_URIS);
            // A saved list takes precedence over the intent's list. mSingleUri is cleared so that
            // initView does not overwrite the restored list, which may already have deletions,
            // with the single intent URI.
            if (savedUris!=null){
                mArrayUri=savedUris;
                mSingleUri=null;
            }
            ArrayList<String> savedDel=savedInstanceState.getStringArrayList(SAVE_INSTANCE_DEL_URLS);
            if (savedDel!=null){
                mDelUrls=savedDel;
            }
        }
        //init ui组件
        Log.e(TAG, "    ImagePagerActivity_is_Ceated");
		initView();
	}

    public void initView(){
        pager = (ViewPager) findViewById(R.id.pager);
        if (needEdit){
            ActionBar actionBar = getSupportActionBar();
            actionBar.setIcon(android.R.color.transparent);
            View customNav = getLayoutInflater().inflate(R.layout.image_pager_action_custom, null);
            mMenuImagePos = (TextView) customNav.findViewById(R.id.imagePos);
            actionBar.setCustomView(customNav);
            actionBar.setDisplayShowCustomEnabled(true);

            pager.setBackgroundColor(getResources().getColor(R.color.view_stand_bg));
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			    @Override
			    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				    Log.e(TAG, "onPageSelected");
			    }

			    @Override
			    public void onPageSelected(int position) {
				    setPosDisplay(position);
				    Log.e(TAG, "onPageSelected");
			    }

			    @Override
			    public void onPageScrollStateChanged(int state) {
				    Log.e(TAG, "onPageSelected");

			    }
		    });
        }else{
            getSupportActionBar().hide();
            pager.setBackgroundColor(getResources().getColor(R.color.black));

        }
        // A single URI replaces any list from the intent and always starts at position 0.
        if (mSingleUri!=null){
            mArrayUri =new ArrayList<>();
            mArrayUri.add(mSingleUri);
            mPagerPosition=0;
        }
        // The counter starts as "1/N" whatever the start position.
        if (needEdit){
            setPosDisplay(0);
        }
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // A private view leaves the pager without an adapter, so no image pages are shown.
        if (!isPrivate){
            initPager();
        }


    }

	/**
	 * Converts the 0-based page to a 1-based label, e.g. position 2 of 5 images gives "3/5".
	 * mMenuImagePos exists only when needEdit is set, and only edit-mode paths reach this.
	 */
	private void setPosDisplay(int position){
		String pos=String.format("%d/%d",position+1,mArrayUri.size());
		mMenuImagePos.setText(pos);
	}

    private void initPager() {
        adapter = new ImagePager(
                getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(mPagerPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_INSTANCE_INDEX, pager.getCurrentItem());
        outState.putStringArrayList(SAVE_INSTANCE_URIS, mArrayUri);
        outState.putStringArrayList(SAVE_INSTANCE_DEL_URLS, mDelUrls);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
         mPagerPosition=savedInstanceState.getInt(SAVE_INSTANCE_INDEX,mPagerPosition);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        if (needEdit){
            getMenuInflater().inflate(R.menu.photo_pager, menu);
        }
	    return super.onCreateOptionsMenu(menu);
	}


    @Override
    public void onBackPressed() {
       if (mDelUrls.isEmpty()){
           setResult(RESULT_CANCELED);
       }else{
           Intent intent =new Intent();
           intent.putExtra("mDelUrls",mDelUrls);
           setResult(RESULT_OK,intent);
       }
        finish();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==R.id.action_del_tweet){
			action_del_tweet();
		}
		return super.onOptionsItemSelected(item);
	}

	protected final void action_del_tweet(){
        // The position is captured when the dialog opens, and the confirm handler removes that
        // index.
        final int selectPos=pager.getCurrentItem();
        showDialog("图片", "确定删除吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               String url= mArrayUri.remove(selectPos);
                mDelUrls.add(url);
                // Deleting the last image closes the screen through onBackPressed, which reports
                // the deletions.
                if (mArrayUri.isEmpty()){
                    onBackPressed();
                }else{
                    setPosDisplay(pager.getCurrentItem());
                    // Works together with getItemPosition returning POSITION_NONE, so every page
                    // is rebuilt and the shifted pages pick up their new URIs.
                    adapter.notifyDataSetChanged();
                }
                cancelAlertDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAlertDialog();
            }
        }, "确定", "取消");
    }


	class ImagePager extends FragmentPagerAdapter {

		public ImagePager(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Reads mArrayUri live, so a deletion changes the page count at the next
			// notifyDataSetChanged.
			return mArrayUri.size();
		}

		@Override
		public Fragment getItem(int position) {
			ImagePagerFragment imageFragment;
            ShareCompat.IntentBuilder.from(ImagePagerActivity.this);
			imageFragment =new ImagePagerFragment();
			Bundle args = new Bundle();
			// Each new fragment gets its page's URI under "uri" and has customMenu set to false.
			args.putString("uri", mArrayUri.get(position));
			args.putBoolean("customMenu", false);
			imageFragment.setArguments(args);

			return imageFragment;
		}
		/**
		 * FragmentPagerAdapter reuses a fragment already added for a position instead of calling
		 * getItem again, so that fragment's arguments may hold an older URI. setData pushes the
		 * current URI for the position on every instantiation, which matters after a delete shifts
		 * the list.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImagePagerFragment f = (ImagePagerFragment) super.instantiateItem(container, position);
			f.setData(mArrayUri.get(position));
			return f;
		}
	    /**
	     * viewpager 里面的fragment不重刷不要返回 POSITION_NONE
	     */
	    @Override
	    public int getItemPosition(Object object) {
	        return POSITION_NONE;
	    }
	}
	
}
