/*
 * Creates a Cluster's map marker or refreshes one that already exists.
 */
package com.pelmevex.zozo.support.map;

import com.amap.api.maps.AMap;

public interface MarkerRender {
    void addAMarker(AMap aMap, Cluster c);
    void updateAMarker(AMap aMap, Cluster c);
}
