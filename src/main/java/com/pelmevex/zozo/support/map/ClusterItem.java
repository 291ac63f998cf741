package com.pelmevex.zozo.support.map;

import com.amap.api.maps.model.LatLng;

/**
 * 存放聚合元素的对象一定要实现这个接口
 */
public interface ClusterItem {

    /**
     * 返回聚合元素的地理位置
     */
    LatLng getPosition();

    // 用来区分item的key
    long getkey();

    /**
     * 得到item对应的对象
     */
    Object getObject();
}
