package com.pelmevex.zozo.activity.comeAcross;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

/**
 * Lifts the card the user is moving towards and lowers the one being left, raising the card
 * elevation between the adapter's base and MAX_ELEVATION_FACTOR times it. With scaling on, the
 * centred card is also drawn up to 10% larger.
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private static final float SCALE_EXTRA = 0.1f;

    private final ViewPager mViewPager;
    private final CardAdapter mAdapter;
    private float mLastOffset;
    private boolean mScalingEnabled;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        mViewPager = viewPager;
        mAdapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Turns the enlarged centre card on or off, applying it to the current card at once.
     */
    public void enableScaling(boolean enable) {
        if (mScalingEnabled && !enable) {
            CardView current = mAdapter.getCardViewAt(mViewPager.getCurrentItem());
            if (current != null) {
                current.animate().scaleY(1).scaleX(1);
            }
        } else if (!mScalingEnabled && enable) {
            CardView current = mAdapter.getCardViewAt(mViewPager.getCurrentItem());
            if (current != null) {
                current.animate().scaleY(1 + SCALE_EXTRA).scaleX(1 + SCALE_EXTRA);
            }
        }
        mScalingEnabled = enable;
    }

    @Override
    public void transformPage(View page, float position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int realCurrentPosition;
        int nextPosition;
        float baseElevation = mAdapter.getBaseElevation();
        float realOffset;
        boolean goingLeft = mLastOffset > positionOffset;

        // While moving back the pager reports the previous page as position, so the roles of
        // the two cards swap.
        if (goingLeft) {
            realCurrentPosition = position + 1;
            nextPosition = position;
            realOffset = 1 - positionOffset;
        } else {
            nextPosition = position + 1;
            realCurrentPosition = position;
            realOffset = positionOffset;
        }

        if (nextPosition > mAdapter.getCount() - 1 || realCurrentPosition > mAdapter.getCount() - 1) {
            mLastOffset = positionOffset;
            return;
        }

        CardView currentCard = mAdapter.getCardViewAt(realCurrentPosition);
        if (currentCard != null) {
            if (mScalingEnabled) {
                currentCard.setScaleX(1 + SCALE_EXTRA * (1 - realOffset));
                currentCard.setScaleY(1 + SCALE_EXTRA * (1 - realOffset));
            }
            currentCard.setCardElevation(baseElevation + baseElevation
                    * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * (1 - realOffset));
        }

        CardView nextCard = mAdapter.getCardViewAt(nextPosition);
        if (nextCard != null) {
            if (mScalingEnabled) {
                nextCard.setScaleX(1 + SCALE_EXTRA * realOffset);
                nextCard.setScaleY(1 + SCALE_EXTRA * realOffset);
            }
            nextCard.setCardElevation(baseElevation + baseElevation
                    * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * realOffset);
        }

        mLastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
