// Stand-in for com.amap.api.services.poisearch.PoiSearch of the AMap search SDK (not served).
// No map server is reachable from this build, so a search looks through the small list of places
// shipped below (PLACES): the ones whose name or address holds the keyword, within the bound when
// one is set, one page at a time; it answers on the main thread.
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
                final PoiResult result = search();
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

    /** The places a search can find: name, address, latitude, longitude, province, city, district. */
    static final String[][] PLACES = {
            {"天安门广场", "东长安街", "39.9055", "116.3976", "北京市", "北京市", "东城区"},
            {"北京站", "毛家湾胡同甲13号", "39.9029", "116.4270", "北京市", "北京市", "东城区"},
            {"国贸大厦", "建国门外大街1号", "39.9087", "116.4596", "北京市", "北京市", "朝阳区"},
            {"外滩", "中山东一路", "31.2400", "121.4900", "上海市", "上海市", "黄浦区"},
            {"人民广场", "人民大道", "31.2304", "121.4737", "上海市", "上海市", "黄浦区"},
            {"上海火车站", "秣陵路303号", "31.2495", "121.4557", "上海市", "上海市", "静安区"},
            {"陆家嘴中心", "陆家嘴环路", "31.2397", "121.4998", "上海市", "上海市", "浦东新区"},
            {"广州塔", "阅江西路222号", "23.1066", "113.3245", "广东省", "广州市", "海珠区"},
            {"深圳湾公园", "滨海大道", "22.5164", "113.9520", "广东省", "深圳市", "南山区"},
            {"西湖", "龙井路1号", "30.2431", "120.1500", "浙江省", "杭州市", "西湖区"},
    };

    private PoiResult search() {
        ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        for (String[] p : PLACES) {
            boolean hit = query.keyword == null || query.keyword.isEmpty()
                    || p[0].contains(query.keyword) || p[1].contains(query.keyword);
            double lat = Double.parseDouble(p[2]);
            double lon = Double.parseDouble(p[3]);
            if (hit && bound != null && distanceMetres(bound.center.getLatitude(), bound.center.getLongitude(),
                    lat, lon) > bound.radius) {
                hit = false;
            }
            if (hit) {
                found.add(new PoiItem(p[0], p[1], new LatLonPoint(lat, lon), p[4], p[5], p[6]));
            }
        }
        int size = Math.max(1, query.pageSize);
        int pageCount = (found.size() + size - 1) / size;
        ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        for (int i = query.pageNum * size; i < found.size() && i < (query.pageNum + 1) * size; i++) {
            page.add(found.get(i));
        }
        return new PoiResult(query, page, pageCount);
    }

    /** Great-circle distance in metres. */
    private static double distanceMetres(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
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
