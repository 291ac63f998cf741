// Stand-in for com.amap.api.services.poisearch.PoiSearch of the AMap search SDK (not served).
// No map server is reachable from this build, so a search knows no places: it answers, on the
// main thread, with an empty page for the query it was given.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    /**
     * Result code passed to onPoiSearched with every answer: 0, the success code the app's
     * listeners test for.
     */
    private static final int CODE_DONE = 0;

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Searches on a worker thread, then calls onPoiSearched on the main thread. The result holds
     * this search's Query object itself.
     */
    public void searchPOIAsyn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PoiResult result = new PoiResult(query, new ArrayList<PoiItem>(), 0);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(result, CODE_DONE);
                        }
                    }
                });
            }
        }, "PoiSearch").start();
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }

    /**
     * keyword, type ("|"-separated categories) and city ("" for the whole country).
     */
    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;
        private boolean limitDiscount;
        private boolean limitGroupbuy;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setLimitDiscount(boolean limitDiscount) {
            this.limitDiscount = limitDiscount;
        }

        public void setLimitGroupbuy(boolean limitGroupbuy) {
            this.limitGroupbuy = limitGroupbuy;
        }

        @Override
        public String toString() {
            return "Query{keyword=" + keyword + ", type=" + type + ", city=" + city
                    + ", pageNum=" + pageNum + ", pageSize=" + pageSize
                    + ", limitDiscount=" + limitDiscount + ", limitGroupbuy=" + limitGroupbuy + "}";
        }
    }

    /**
     * A circle of radius metres around center; isDistanceSort orders results by distance.
     */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
            this.center = center;
            this.radius = radius;
            this.isDistanceSort = isDistanceSort;
        }
    }
}
