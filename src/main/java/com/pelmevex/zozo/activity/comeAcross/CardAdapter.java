/*
 * Defines what a card pager adapter exposes: each page's CardView, the page count, and the base
 * elevation used to size card shadows.
 */
package com.pelmevex.zozo.activity.comeAcross;

import android.support.v7.widget.CardView;

/**
 * adapter需要实现的接口
 */
public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
