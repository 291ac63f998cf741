/*
 * Drives a ViewPager of fragment pages together with a PagerSlidingTabStrip, keeping the strip's
 * tab views and the ViewPageInfo list in step. The constructor binds itself to the pager and the
 * pager to the strip, so tabs can be added right after construction. Adding inflates a tab view,
 * adds it to the strip, appends the entry and notifies; removing drops the entry and the strip tab
 * at the same index. Pages are created lazily in getItem from each entry's class name and args,
 * and the last created fragment per position is kept for getFragment.
 */
package com.pelmevex.zozo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.view.PagerSlidingTabStrip;

import java.util.ArrayList;

@SuppressLint("Recycle")
public class ViewPageFragmentAdapter extends FragmentPagerAdapter {
    private final Context mContext;
    private final ArrayList<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();
    protected PagerSlidingTabStrip mPagerStrip;
    private final ViewPager mViewPager;
    /**
     * Points at the title view of the most recently added tab; each add overwrites it.
     */
    public TextView title;
    /**
     * getItem writes into these five slots, so creating a page at position 5 or higher throws
     * ArrayIndexOutOfBoundsException.
     */
    public Fragment[] fragments = new Fragment[5];

    public ViewPageFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip strip, ViewPager pager) {
        super(fm);
        this.mContext = pager.getContext();
        this.mPagerStrip = strip;
        this.mViewPager = pager;
        mViewPager.setAdapter(this);
        mPagerStrip.setViewPager(mViewPager);
    }

    /**
     * 添加标签
     *
     * @param title
     *            标签内容
     * @param tag
     *            标题
     * @param clss
     *            需要创建的fragment
     * @param args
     *            参数
     */
    public void addTab(String title, String tag, Class<?> clss, Bundle args) {
        ViewPageInfo info = new ViewPageInfo(title, tag, clss, args);
        addFragment(info);
    }

    public void addAllTab(ArrayList<ViewPageInfo> pageinfos) {
        for (ViewPageInfo info : pageinfos) {
            addFragment(info);
        }
    }

    private void addFragment(ViewPageInfo info) {
        // Null entries are skipped without adding a strip tab.
        if (null == info)
            return;

        View view = LayoutInflater.from(mContext).inflate(R.layout.base_viewpage_fragment_tab_item, null, false);
        title = (TextView) view.findViewById(R.id.tab_title);
        title.setText(info.title);

        mPagerStrip.addTab(view);

        mTabs.add(info);

        notifyDataSetChanged();
    }

    public void remove() {
        remove(0);
    }

    public void remove(int index) {
        if (mTabs.isEmpty())
            return;

        // An out-of-range index is clamped: with three tabs, remove(7) removes the last tab and
        // remove(-1) the first.
        if (index < 0)
            index = 0;
        if (index >= mTabs.size())
            index = mTabs.size() - 1;

        mTabs.remove(index);
        mPagerStrip.removeTab(index, 1);

        notifyDataSetChanged();
    }

    public void removeAll() {
        if (mTabs.isEmpty())
            return;

        mPagerStrip.removeAllTab();

        mTabs.clear();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        ViewPageInfo info = mTabs.get(position);
        Fragment fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
        fragments[position] = fragment;
        return fragment;
    }

    public Fragment getFragment(int position) {
        // Returns null for a position whose page has not yet been created through getItem.
        return fragments[position];
    }

    @Override
    public long getItemId(int position) {
        // The id follows the tab's tag, not its position, so after a tab is removed the pager
        // finds each remaining tab's own fragment by its tag, not the removed tab's.
        return mTabs.get(position).tag.hashCode();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).title;
    }
    @Override
    public int getItemPosition(Object object) {
        // Every page reports POSITION_NONE, so after notifyDataSetChanged the pager drops its
        // current pages and asks for each one again, which lets removed tabs disappear.
        return FragmentPagerAdapter.POSITION_NONE;
    }
}
