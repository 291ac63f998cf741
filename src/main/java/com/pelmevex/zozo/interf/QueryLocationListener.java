package com.pelmevex.zozo.interf;

import com.amap.api.maps.model.LatLng;

/**
 * Result of LocationMgr's current-location query; success false means no fix.
 */
public interface QueryLocationListener {

    void QueryCurrentLocationCompletion(LatLng location, String province, String city, boolean success);
}
