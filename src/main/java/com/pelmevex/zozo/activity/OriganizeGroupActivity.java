package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.redpacket.SendRedpacketActivity;
import com.pelmevex.zozo.activity.shifu.H8_TiXianQuestionActivity;
import com.pelmevex.zozo.fragment.CreateByTypeFragment;
import com.pelmevex.zozo.fragment.InstantCreateFragment;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;

/**
 * Two swipeable pages with a tab strip. Page order is the order of pageList, and tab titles come
 * from the creategroup string array at the same positions.
 */
public class OriganizeGroupActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    protected ViewPager mViewPager;
    public SmartTabLayout mTabStrip;
    private InstantCreateFragment instantCreateFragment;
    private CreateByTypeFragment createByTypeFragment;
    private HomeAdapter pagerAdapter;
    private ArrayList<Fragment> pageList;
    private ArrayList<String> tabtitles = new ArrayList<>();
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organize_group);
        // Null when the caller sets no "name" extra. It is handed to both fragments unchanged.
        name = getIntent().getStringExtra("name");
        initTitleBar();
        // initView must run before initEvent, because initEvent uses mViewPager and mTabStrip.
        initView();
        initData();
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
        titleBar.setTitle("创建群聊");
        titleBar.setTitleColor(Color.WHITE);
        // The question-mark action opens H8_TiXianQuestionActivity with page "redbag.html" and
        // type 1.
        ImageView imageView = (ImageView) titleBar.addAction(new TitleBar.ImageAction(R.drawable.redwenhao) {
            @Override
            public void performAction(View view) {
                Intent intent=new Intent(OriganizeGroupActivity.this, H8_TiXianQuestionActivity.class);
                intent.putExtra("url","redbag.html");
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });
    }

    private void initData() {

    }


    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.fast_create_group_pager);
        mTabStrip = (SmartTabLayout) findViewById(R.id.fastcreat_group_pager_tabstrip);
    }

    private void initEvent() {
        pageList = new ArrayList<>();
        pagerAdapter = new HomeAdapter(getSupportFragmentManager());
        String[] stringArray = getResources().getStringArray(R.array.creategroup);
        // tabtitles needs at least as many entries as pageList (two), or getPageTitle throws
        // IndexOutOfBoundsException for the missing position.
        for (int i = 0; i < stringArray.length; i++) {
            tabtitles.add(stringArray[i]);
        }
        instantCreateFragment = new InstantCreateFragment();
        createByTypeFragment = new CreateByTypeFragment();

        // The name is set before the adapter attaches the fragments.
        instantCreateFragment.getName(name);
        createByTypeFragment.getName(name);
        pageList = new ArrayList<>();
        pageList.add(instantCreateFragment);
        pageList.add(createByTypeFragment);
        // The adapter reads pageList when asked, so pageList must already hold both fragments when
        // setAdapter calls getCount.
        mViewPager.setAdapter(pagerAdapter);
        mTabStrip.setViewPager(mViewPager);
        // The listener goes on the tab strip rather than the pager. The strip passes page events
        // on to it.
        mTabStrip.setOnPageChangeListener(this);
    }

    private void startTest() {
        Intent ii = new Intent(this, SendRedpacketActivity.class);
        startActivity(ii);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int id) {
        // Only the instant-create page is told the selected position (0 or 1).
        instantCreateFragment.setIndex(id);
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem is only
     * asked for a position the first time it is shown.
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
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment != pageList.get(position)) {
                pageList.set(position, fragment);
                if (fragment instanceof InstantCreateFragment) {
                    instantCreateFragment = (InstantCreateFragment) fragment;
                    instantCreateFragment.getName(name);
                } else if (fragment instanceof CreateByTypeFragment) {
                    createByTypeFragment = (CreateByTypeFragment) fragment;
                    createByTypeFragment.getName(name);
                }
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
