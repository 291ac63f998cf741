package com.pelmevex.zozo.view.emoji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pelmevex.zozo.view.emoji.interf.IEMView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through every emotion set, one grid per page. Page changes inside a set move the dot
 * indicator; crossing into another set resets the indicator to that set's page count and tells
 * the IEMView listener which set is now shown.
 */
public class EmotionsPageView extends ViewPager {

    private final List<List<Emotion>> mPages = new ArrayList<List<Emotion>>();
    /** The set each page belongs to. */
    private final List<EmotionSet> mPageSets = new ArrayList<EmotionSet>();
    /** The set index each page belongs to. */
    private final List<Integer> mPageSetIndex = new ArrayList<Integer>();
    /** Index of each set's first page. */
    private final List<Integer> mSetFirstPage = new ArrayList<Integer>();
    /** How many pages each set has. */
    private final List<Integer> mSetPageCount = new ArrayList<Integer>();

    private OnEmotionsPageViewListener mIndicatorListener;
    private IEMView mIViewListener;
    private int mCurrentPage = 0;

    /** Hands grid events to whichever IEMView listener is set when they happen. */
    private final IEMView mItemForwarder = new IEMView() {
        @Override
        public void onItemDisplay(Emotion emotion) {
            if (mIViewListener != null) {
                mIViewListener.onItemDisplay(emotion);
            }
        }

        @Override
        public void onItemClick(Emotion emotion) {
            if (mIViewListener != null) {
                mIViewListener.onItemClick(emotion);
            }
        }

        @Override
        public void onPageChangeTo(int setIndex) {
            if (mIViewListener != null) {
                mIViewListener.onPageChangeTo(setIndex);
            }
        }
    };

    public EmotionsPageView(Context context) {
        super(context);
        init();
    }

    public EmotionsPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(mCurrentPage, position);
                mCurrentPage = position;
            }
        });
    }

    /**
     * Loads all sets from EmotionsUtils and shows the first page.
     */
    public void setEmotionData() {
        mPages.clear();
        mPageSets.clear();
        mPageSetIndex.clear();
        mSetFirstPage.clear();
        mSetPageCount.clear();
        List<EmotionSet> sets = EmotionsUtils.instance(getContext()).mEmotionSetList;
        for (int i = 0; i < sets.size(); i++) {
            EmotionSet set = sets.get(i);
            List<List<Emotion>> pages = set.getPages();
            mSetFirstPage.add(mPages.size());
            mSetPageCount.add(pages.size());
            for (List<Emotion> page : pages) {
                mPages.add(page);
                mPageSets.add(set);
                mPageSetIndex.add(i);
            }
        }
        mCurrentPage = 0;
        setAdapter(new EmotionsPagerAdapter());
        if (mIndicatorListener != null && !mSetPageCount.isEmpty()) {
            mIndicatorListener.emotionsPageViewInitFinish(mSetPageCount.get(0));
        }
    }

    public void setOnIndicatorListener(OnEmotionsPageViewListener listener) {
        mIndicatorListener = listener;
        if (!mSetPageCount.isEmpty()) {
            listener.emotionsPageViewInitFinish(mSetPageCount.get(mPageSetIndex.get(mCurrentPage)));
        }
    }

    public void setIViewListener(IEMView listener) {
        mIViewListener = listener;
    }

    /**
     * Turns to the first page of the given set.
     */
    public void setPageSelect(int setIndex) {
        if (setIndex < 0 || setIndex >= mSetFirstPage.size()) {
            return;
        }
        setCurrentItem(mSetFirstPage.get(setIndex), false);
    }

    private void onPageChanged(int oldPage, int newPage) {
        if (oldPage < 0 || oldPage >= mPages.size() || newPage < 0 || newPage >= mPages.size()) {
            return;
        }
        int oldSet = mPageSetIndex.get(oldPage);
        int newSet = mPageSetIndex.get(newPage);
        int newPosInSet = newPage - mSetFirstPage.get(newSet);
        if (oldSet == newSet) {
            if (mIndicatorListener != null) {
                mIndicatorListener.playBy(oldPage - mSetFirstPage.get(oldSet), newPosInSet);
            }
        } else {
            if (mIndicatorListener != null) {
                mIndicatorListener.emotionsPageViewCountChanged(mSetPageCount.get(newSet));
                mIndicatorListener.playTo(newPosInSet);
            }
            if (mIViewListener != null) {
                mIViewListener.onPageChangeTo(newSet);
            }
        }
    }

    private View createPage(int position) {
        EmotionSet set = mPageSets.get(position);
        GridView gridView = new GridView(getContext());
        gridView.setNumColumns(set.getColumns());
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setVerticalSpacing(set.getVerticalSpacing());
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalScrollBarEnabled(false);
        int rows = set.getRows();
        int height = getMeasuredHeight() > 0 ? getMeasuredHeight() : getHeight();
        int itemHeight = height > 0 ? (height - set.getVerticalSpacing() * (rows - 1)) / rows : 0;
        EmotionsAdapter adapter = new EmotionsAdapter(getContext(), mPages.get(position));
        adapter.setHeight(itemHeight, set.getItemPadding());
        adapter.setOnItemListener(mItemForwarder);
        gridView.setAdapter(adapter);
        return gridView;
    }

    private class EmotionsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = createPage(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Drives the page dots: the page count of the shown set and moves between its pages.
     */
    public interface OnEmotionsPageViewListener {
        void emotionsPageViewInitFinish(int count);

        void emotionsPageViewCountChanged(int newCount);

        void playTo(int position);

        void playBy(int startPosition, int nextPosition);
    }
}
