package com.pelmevex.zozo.support.map;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * One cluster of ClusterMgr: the screen point and map position of the item that started it (its
 * center, never moved), the items that joined it, and the marker the MarkerRender drew for it.
 */
public class Cluster {

    private Point mPoint;
    private LatLng mLatLng;
    private List<ClusterItem> mClusterItems;
    /**
     * Set by the MarkerRender once the marker is on the map; null until then.
     */
    public Marker marker;

    public Cluster(Point point, LatLng latLng) {
        mPoint = point;
        mLatLng = latLng;
        mClusterItems = new ArrayList<ClusterItem>();
    }

    public void addClusterItem(ClusterItem clusterItem) {
        mClusterItems.add(clusterItem);
    }

    public int getClusterCount() {
        return mClusterItems.size();
    }

    public Point getCenterPoint() {
        return mPoint;
    }

    public LatLng getCenterLatLng() {
        return mLatLng;
    }

    public List<ClusterItem> getClusterItems() {
        return mClusterItems;
    }
}
