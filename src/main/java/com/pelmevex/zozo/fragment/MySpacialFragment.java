/*
 * Hosts three swipeable child pages under a row of three tappable tab areas and keeps the tab
 * labels and counts in step with them. initView builds the page list, attaches the pager adapter,
 * wires each tab area to jump to its page, fires a single count request and installs the scroll
 * listener that recolors the labels. Each tab has a pair of text views that are colored together:
 * apply with zl, dingyue with my, and mydingyue with read. The first view of each pair also
 * receives a count from the server. Activity results for the filter request are passed on to the
 * first page.
 */
package com.pelmevex.zozo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MySpacialFragment extends BaseFragment {
    /**
     * Request code checked in onActivityResult; only results carrying this code are forwarded to
     * the first page.
     */
    public static final int REQUEST_FILTERPERSON = 102;

    public int loadPage;
    protected ViewPager mViewPager;
    private LinearLayout spacialli, dingyelimy, mydingyeli;
    /**
     * Pages in pager order: indexes 0, 1 and 2 match the three tab areas and the three color cases
     * in the scroll listener.
     */
    private ArrayList<android.support.v4.app.Fragment> pageList;
    private HomeAdapter pagerAdapter;

    private TextView zl, my, read, apply, dingyue, mydingyue;

    /**
     * Last counts read from the server response, kept as the raw strings shown in the tab labels.
     */
    private String mydy, count, dymy;

    /**
     * First page, kept as a field so onActivityResult can forward results to it.
     */
    private BaseFragment fragmentMen;
    private BaseFragment fragmentRoom;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myspacial_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        loadPage = 1;

        spacialli = (LinearLayout) view.findViewById(R.id.spcialli);
        dingyelimy = (LinearLayout) view.findViewById(R.id.dinyueli);
        mydingyeli = (LinearLayout) view.findViewById(R.id.mydingyue);

        zl = (TextView) view.findViewById(R.id.zl);
        my = (TextView) view.findViewById(R.id.my);
        read = (TextView) view.findViewById(R.id.read);

        apply = (TextView) view.findViewById(R.id.apply);
        dingyue = (TextView) view.findViewById(R.id.du);
        mydingyue = (TextView) view.findViewById(R.id.comment);

        // Built on the child fragment manager, so the pages belong to this fragment rather than to
        // the hosting activity.
        pagerAdapter = new HomeAdapter(getChildFragmentManager());

        //将三个fragment加入到pageList
        pageList = new ArrayList<>();

        fragmentMen = new MyTweetSmallFragment();
        AtentionMeFragment atentionMeFragment = new AtentionMeFragment();
        SpacialMeAtentionFragment spacialMeAtentionFragment = new SpacialMeAtentionFragment();

        pageList.add(fragmentMen);
        pageList.add(atentionMeFragment);
        pageList.add(spacialMeAtentionFragment);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // setAdapter asks the adapter for its count straight away, so pageList must already hold
        // all three pages here.
        mViewPager.setAdapter(pagerAdapter);

        // Tapping a tab area only switches the pager; the label colors change through the scroll
        // listener that the pager then calls.
        spacialli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });
        dingyelimy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });

        mydingyeli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(2);
            }
        });

        // Counts are requested once per view creation; nothing here refreshes them afterwards.
        sendRequest();
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left edge of the visible area, so dragging from page
                // 0 toward page 1 keeps tab 0 highlighted until page 1 settles. The highlighted
                // pair gets tab_text_sel and the other two pairs get font_black_6.
                if (position == 0) {
                    Log.e("[ZOZO]", "POSITION" + position);
                    apply.setTextColor(getResources().getColor(R.color.tab_text_sel));
                    zl.setTextColor(getResources().getColor(R.color.tab_text_sel));

                    dingyue.setTextColor(getResources().getColor(R.color.font_black_6));
                    my.setTextColor(getResources().getColor(R.color.font_black_6));

                    mydingyue.setTextColor(getResources().getColor(R.color.font_black_6));
                    read.setTextColor(getResources().getColor(R.color.font_black_6));
                } else if (position == 1) {
                    dingyue.setTextColor(getResources().getColor(R.color.tab_text_sel));
                    my.setTextColor(getResources().getColor(R.color.tab_text_sel));

                    apply.setTextColor(getResources().getColor(R.color.font_black_6));
                    zl.setTextColor(getResources().getColor(R.color.font_black_6));
                    mydingyue.setTextColor(getResources().getColor(R.color.font_black_6));
                    read.setTextColor(getResources().getColor(R.color.font_black_6));
                    Log.e("[ZOZO]", "1POSITION" + position);
                } else if (position == 2) {

                    apply.setTextColor(getResources().getColor(R.color.font_black_6));
                    zl.setTextColor(getResources().getColor(R.color.font_black_6));

                    dingyue.setTextColor(getResources().getColor(R.color.font_black_6));
                    my.setTextColor(getResources().getColor(R.color.font_black_6));

                    mydingyue.setTextColor(getResources().getColor(R.color.tab_text_sel));
                    read.setTextColor(getResources().getColor(R.color.tab_text_sel));
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with non-null data for REQUEST_FILTERPERSON reaches the first
        // page; anything else is dropped here without calling the superclass.
        if (requestCode == REQUEST_FILTERPERSON && resultCode == Activity.RESULT_OK &&
                data != null) {
            fragmentMen.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void sendRequest() {
        // Asks for the three tab counts, always starting from lastid 0.
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "mycolumu");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("lastid", 0);

        Log.d("[ZOZO]", "params----->" + params);
        WebMgr.instance().request_roomdiscuz(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject jsonObject, int retCode) {
                // The progress bar is hidden whatever the outcome.
                showProgressBar(false);
                if (retCode == 0) {
                    Log.d("[ZOZO]", "json----->" + jsonObject);
                    // Counts are applied only when retCode is 0 and status is 1; on any failure
                    // the labels keep their previous text.
                    if (jsonObject.optInt("status") == 1) {

                        mydy = jsonObject.optString("mydy");
                        count = jsonObject.optString("count");
                        dymy = jsonObject.optString("dymy");

                        // count goes to the first tab, mydy to the second and dymy to the third.
                        apply.setText(count);
                        dingyue.setText(mydy);
                        mydingyue.setText(dymy);


                    }
                }

            }

            @Override
            public void done() {

            }
        });
    }

    /**
     * Serves the fragments held in pageList by index. FragmentPagerAdapter calls getItem only when
     * it has no stored fragment for a position, so the pageList instances are the ones shown the
     * first time.
     */
    private class HomeAdapter extends FragmentPagerAdapter {

        public HomeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.e("[ZOZO]", "ARG0" + position);
            // No bounds check: position must stay below getCount, which holds while pageList keeps
            // its three entries.
            return pageList.get(position);
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

    }
}
