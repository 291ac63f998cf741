/*
 * Groups ClusterItems into Clusters by on-screen pixel distance, draws them through a MarkerRender
 * and passes marker taps to a ClusterClickListener. Points are kept in pointSource, keyed by
 * getkey() and guarded by the ClusterMgr class lock. resetPoints regroups every point from
 * scratch, while appendPoints groups only new keys against the last saved result. The grouping
 * runs on a single-thread executor, and the results are posted to a Handler that draws them on the
 * thread that created the manager. fini shuts the executor down and should be the last call.
 */
package com.pelmevex.zozo.support.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按屏幕距离聚合地图上的点，
 * 并且为对应的地图添加点击事件
 */
public class ClusterMgr implements AMap.OnMarkerClickListener {
    /**
     * 最大的聚合半径（像素单位）
     */
    private int clusterRadius;

    /**
     * 存储未聚合的点
     */
    private Map<Long, ClusterItem> pointSource;
    /**
     * Result of the most recent grouping; it is replaced only on the executor thread and is the
     * starting set for appends.
     */
    private List<Cluster> savedClusters;

    /**
     * 绘制单个元素的类型
     */
    private MarkerRender markerRender;
    /**
     * 地图上的聚合元素点击的监听
     */
    private ClusterClickListener mClusterClickListener;

    private AMap amap;
    /**
     * Taken once in the constructor and used for every LatLng-to-pixel conversion during grouping.
     */
    private Projection mProjection;
    private Context context;
    /**
     * Bound to the constructing thread's Looper; marker drawing and cluster growth from appends
     * run there.
     */
    private Handler handler = new Handler();
    private ExecutorService executor;

    public ClusterMgr(AMap map, int clusterRadius, Context context) {
        this.amap = map;
        this.clusterRadius = clusterRadius;
        this.context = context;
        pointSource = new HashMap<Long, ClusterItem>();
        savedClusters = new ArrayList<Cluster>();

        mProjection = amap.getProjection();
        // A single worker runs full regroupings and appends one at a time in call order, so
        // savedClusters is never grouped by two jobs at once.
        executor = Executors.newSingleThreadExecutor();
        amap.setOnMarkerClickListener(this);
    }

    /**
     * Afterwards executor is null, so a later resetPoints or appendPoints with new points fails
     * when it dereferences it.
     */
    public void fini() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public void setMarkerRenderer(MarkerRender r) {
        markerRender = r;
    }

    public void setOnClusterClickListener(ClusterClickListener listener) {
        mClusterClickListener = listener;
    }

    /**
     * 设置需要聚合的元素
     */
    public void resetPoints(List<ClusterItem> points) {
        Log.v("[ZOZO]", "resetPoints:" + points.size());
        synchronized (ClusterMgr.class) {
            pointSource.clear();
            for (ClusterItem item : points) {
                // When keys repeat, the first item wins; for keys [5, 5, 7], the first 5 and the 7
                // are stored.
                if (!pointSource.containsKey(item.getkey())) {
                    pointSource.put(item.getkey(), item);
                }
            }
        }
        // This runs even for an empty list, which then clears the map and draws nothing.
        reCalcClusters();
    }

    public void appendPoints(List<ClusterItem> points) {
        Log.v("[ZOZO]", "appendPoints:" + points.size());
        List<ClusterItem> appends = new ArrayList<ClusterItem>();
        synchronized (ClusterMgr.class) {
            for (ClusterItem item : points) {
                // Items whose key is already stored are skipped, including later repeats within
                // this same list, so only new keys are grouped.
                if (!pointSource.containsKey(item.getkey())) {
                    pointSource.put(item.getkey(), item);
                    appends.add(item);
                }
            }
        }
        // If nothing is new, no job is queued and the map stays as it is.
        if (appends.size() > 0) {
            appendCalcCluster(appends);
        }
    }

    /**
     * 重新聚合方案
     */
    public void reCalcClusters() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The snapshot lets the grouping run without holding the class lock.
                List<ClusterItem> copyList = new ArrayList<ClusterItem>();
                synchronized (ClusterMgr.class) {
                    copyList.addAll(pointSource.values());
                }

                ArrayList<Cluster> clusters = new ArrayList<Cluster>();
                for (ClusterItem item : copyList) {
                    LatLng p = item.getPosition();
                    Point screenPosition = mProjection.toScreenLocation(p);

                    Cluster clusterFitItem = null;
                    for (Cluster c : clusters) {
                        Point clusterCenterPoint = c.getCenterPoint();
                        double distance = getDistanceBetweenTwoPoints(screenPosition.x, screenPosition.y, clusterCenterPoint.x, clusterCenterPoint.y);
                        // Greedy matching: each item joins the first cluster whose centre is
                        // strictly closer than clusterRadius pixels. With radius 100, an item at
                        // (60, 80) is exactly 100 from a cluster at (0, 0), so it starts a new
                        // cluster. Results can depend on the HashMap iteration order.
                        if (distance < clusterRadius) {
                            clusterFitItem = c;
                            break;
                        }
                    }

                    if (clusterFitItem != null) {
                        clusterFitItem.addClusterItem(item);
                    } else {
                        Cluster cluster = new Cluster(screenPosition, p);
                        clusters.add(cluster);
                        cluster.addClusterItem(item);
                    }
                }

                // The drawn list and savedClusters hold the same Cluster objects, so later appends
                // grow the clusters that are on screen.
                savedClusters.clear();
                savedClusters.addAll(clusters);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showClusters(clusters);
                    }
                });
            }
        });
    }

    /**
     * 追加聚合方案
     */
    private void appendCalcCluster(final List<ClusterItem> points) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.i("[ZOZO]", "appendCalcCluster:" + points.size());
                ArrayList<Cluster> clusters = new ArrayList<Cluster>();
                final ArrayList<Cluster> appendClusters = new ArrayList<Cluster>();
                final ArrayList<Cluster> refreshClusters = new ArrayList<Cluster>();
                final ArrayList<Cluster> growTargets = new ArrayList<Cluster>();
                final ArrayList<ClusterItem> growItems = new ArrayList<ClusterItem>();

                // Starting from the saved clusters lets new items join clusters that are already
                // drawn.
                clusters.addAll(savedClusters);
                for (ClusterItem item : points) {
                    LatLng p = item.getPosition();
                    Point screenPosition = mProjection.toScreenLocation(p);

                    Cluster clusterFitItem = null;
                    for (Cluster c : clusters) {
                        Point clusterCenterPoint = c.getCenterPoint();
                        double distance = getDistanceBetweenTwoPoints(screenPosition.x, screenPosition.y, clusterCenterPoint.x, clusterCenterPoint.y);
                        if (distance < clusterRadius) {
                            clusterFitItem = c;
                            break;
                        }
                    }

                    if (clusterFitItem != null) {
                        // Existing clusters are not changed on this thread; the pair is recorded
                        // and the item is added on the handler thread just before that cluster's
                        // marker is updated. New clusters are not drawn yet, so they get their
                        // item directly.
                        growTargets.add(clusterFitItem);
                        growItems.add(item);
                        boolean combin = false;
                        // Matching is by identity, so a cluster joined by several items is updated
                        // only once.
                        for (Cluster e : refreshClusters) {
                            if(e == clusterFitItem) {
                                combin = true;
                                break;
                            }
                        }
                        if (!combin) {
                            refreshClusters.add(clusterFitItem);
                        }
                    } else {
                        Cluster cluster = new Cluster(screenPosition, p);
                        clusters.add(cluster);
                        appendClusters.add(cluster);
                        cluster.addClusterItem(item);
                    }
                }

                savedClusters.clear();
                savedClusters.addAll(clusters);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // growTargets and growItems are parallel lists, so index i pairs a cluster
                        // with its new item.
                        for (int i = 0; i < growTargets.size(); i++) {
                            growTargets.get(i).addClusterItem(growItems.get(i));
                        }
                        // Grown clusters are updated before the new ones are added.
                        appendClusters(refreshClusters, appendClusters);
                    }
                });
            }
        });
    }

    /**
     * 根据两点算距离
     */
    private double getDistanceBetweenTwoPoints(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        // For example, dx 3 and dy 4 give 5.
        return Math.sqrt(dx * dx + dy * dy);
    }

    private void showClusters(List<Cluster> clusters) {
        Log.i("[ZOZO]", "showClusters:" + clusters.size());
        // Removes everything drawn on the map before the full set is redrawn.
        amap.clear();
        // Without a renderer, the map is only cleared.
        if(markerRender != null) {
            for (Cluster cluster : clusters) {
                markerRender.addAMarker(amap, cluster);
            }
        }
    }

    private void appendClusters(List<Cluster> rfs, List<Cluster> apds) {
        Log.i("[ZOZO]", "appendClusters: refresh=" + rfs.size() + " append=" + apds.size());
        if(markerRender != null) {
            for (Cluster cluster : rfs) {
                markerRender.updateAMarker(amap, cluster);
            }

            for (Cluster cluster : apds) {
                markerRender.addAMarker(amap, cluster);
            }
        }
    }

    /**
     * 聚合点的点击回调
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.d("[ZOZO]", "onMarkerClick");
        // Relies on the renderer having stored the Cluster as the marker's object; any other
        // object type would throw a ClassCastException.
        final Cluster cluster = (Cluster) marker.getObject();// 获得聚合点
        if (cluster == null) {
            // Returning false leaves the click to the map's default handling when there is no
            // cluster or no listener.
            return false;
        } else if (mClusterClickListener == null) {
            return false;
        }
        mClusterClickListener.onClick(marker, cluster);
        // true marks the click as handled.
        return true;
    }
}
