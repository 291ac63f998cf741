/*
 * Receives the tapped map marker along with the Cluster behind it.
 */
package com.pelmevex.zozo.support.map;

import com.amap.api.maps.model.Marker;

public interface ClusterClickListener {
    void onClick(Marker marker, Cluster clusterItems);
}
