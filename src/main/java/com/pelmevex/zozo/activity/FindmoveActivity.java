/*
 * Shows an animated scene of a plane, a rotating earth and drifting stars above a keyword field
 * that runs a paged AMap POI search and lists the hits. The keyboard search action starts a new
 * query at page 0 and sets needclear, so the first reply replaces the list. Scrolling until the
 * footer row is visible and the list is idle asks nextSearch for the next page, and each reply
 * handled in onPoiSearched appends its items. isSearching allows only one request at a time.
 * Tapping a row plays the plane's frame animation once, then returns that row's PoiItem as
 * RESULT_OK under "cameraupdate" and finishes.
 */
package com.pelmevex.zozo.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.adapter.LocationAdapter;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class FindmoveActivity extends BaseActivity implements AbsListView.OnScrollListener,PoiSearch.OnPoiSearchListener {

    ImageView earth;
    ImageView mapStar;
    ImageView mapStar2;
    ImageView mapStar3;
    ImageView mapStar4;
    ImageView plane;
    private ListView listView;
    private LocationAdapter listAdapter;
    /**
     * List position of the last visible row, refreshed on every onScroll and compared with the
     * adapter count in onScrollStateChanged.
     */
    private int lastItem=0;
    private EditText etLocation;
    /**
     * Set by a keyboard search so that the next successful reply clears the old rows before
     * appending. Paging leaves it false, so the pages accumulate.
     */
    private boolean needclear=false;

    private PoiResult poiResult; // poi返回的结果
    private int currentPage = 0;// 当前页面，从0开始计数
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;
    /**
     * True from sending a request until onPoiSearched runs. nextSearch returns early while it is
     * set, so a page is not requested twice.
     */
    private boolean isSearching =false;
    private boolean isTextSearching =false;
    private List<PoiItem> poiItems;
    /**
     * Holds each looping animator started in animotion so that onDestroy can cancel it; all of
     * them repeat indefinitely until cancelled.
     */
    private final List<ObjectAnimator> animators = new ArrayList<ObjectAnimator>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findmove);
        initTitleBar();
        initView();
        // initView must run first because animotion animates the plane, earth and star views that
        // it looks up.
        animotion();


    }

    private void initView() {
        earth = (ImageView) findViewById(R.id.earth);
        mapStar = (ImageView) findViewById(R.id.map_stars_left);
        mapStar2 = (ImageView) findViewById(R.id.map_stars_right);
        mapStar3 = (ImageView) findViewById(R.id.map_stars_left2);
        mapStar4 = (ImageView) findViewById(R.id.map_stars_right2);
        plane =(ImageView) findViewById(R.id.plane);
        listView = (ListView) findViewById(R.id.poilist);
        etLocation = (EditText) findViewById(R.id.etLocation);
        etLocation.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String s1 = s.toString().trim();
                Log.e("[ZOZO]", "搜索中和改变中");
                // A blank field hides the result list. Typing text does not show it again; only a
                // successful search reply does.
                if(s1.isEmpty()){
                    listView.setVisibility(View.GONE);
                }
            }
        });

        etLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. A blank field still consumes the
                // action by returning true, but starts no search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String s1 = etLocation.getText().toString().trim();
                    if(!s1.isEmpty()){
                        needclear=true;
                        doSearchQuery(s1.toString());
                        //off keypad
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                return false;
            }

        });

        // The footer is a non-selectable row after the adapter's items, so while it is visible the
        // last visible position equals the adapter count, which onScrollStateChanged tests to
        // detect the bottom.
        View footerView = getLayoutInflater().inflate(R.layout.location_listview_foot, null, false);
        listView.addFooterView(footerView, null, false);
        listAdapter = new LocationAdapter(this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Log.e("[ZOZO]", "listAdapter.selidx "+ listAdapter.selidx +"  position" + position);
                // Runs unless the tapped row is already the selected one, and position 0 passes
                // even when it is already selected. Updating selidx and redrawing marks the new
                // selection while the plane animation plays.
                if (listAdapter.selidx != position || listAdapter.selidx == 0) {
                    planeStartAnimotion(view);
                    listAdapter.selidx = position;

                    listAdapter.notifyDataSetChanged();
                }
            }
        });
        listView.setOnScrollListener(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FindmoveActivity.this.finish();
            }
        });
        titleBar.setTitle("飞船直送");
        titleBar.setTitleColor(Color.WHITE);
    }

    private void animotion() {
        // The plane bobs through the offsets 0, 50, 40, 20, 10, 0 once per second, with equal time
        // between keyframes, looping.
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(plane, "translationY", 0,50, 40,20,10,0);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
        animators.add(mAnimator);

        // The earth turns counter-clockwise from 0 to -359 degrees every 9 seconds and repeats.
        ObjectAnimator mObj = ObjectAnimator.ofFloat(earth, "rotation", 0f, -359f);
        mObj.setDuration(9000);
        mObj.start();
        animators.add(mObj);
        mObj.setRepeatCount(ObjectAnimator.INFINITE);
        mObj.setInterpolator(new LinearInterpolator());

        // Star offsets come from the screen width converted to dp with integer division. For a
        // width of 360 dp the four layers slide -180→0, -90→90, 90→180 and 180→360, each over 7
        // seconds, and jump back to the start value on each repeat.
        int width =Helper.getDisplayWidthPixels(FindmoveActivity.this);
        int width_dp =Helper.px2dip(width, FindmoveActivity.this);
        Log.e("[ZOZO]", "width_dp=" + width_dp + "    width=" + width);
        ObjectAnimator mObj2 = ObjectAnimator.ofFloat(mapStar, "translationX", -width_dp/2, 0);
        mObj2.setDuration(7000);
        mObj2.setRepeatCount(ObjectAnimator.INFINITE);
        mObj2.setInterpolator(new LinearInterpolator());
        mObj2.start();
        animators.add(mObj2);
        ObjectAnimator mObj3 = ObjectAnimator.ofFloat(mapStar2, "translationX", -width_dp/4, width_dp/4);
        mObj3.setDuration(7000);
        mObj3.setRepeatCount(ObjectAnimator.INFINITE);
        mObj3.setInterpolator(new LinearInterpolator());
        mObj3.start();
        animators.add(mObj3);
        ObjectAnimator mObj4 = ObjectAnimator.ofFloat(mapStar3, "translationX", width_dp/4,width_dp/2);
        mObj4.setDuration(7000);
        mObj4.setRepeatCount(ObjectAnimator.INFINITE);
        mObj4.setInterpolator(new LinearInterpolator());
        mObj4.start();
        animators.add(mObj4);
        ObjectAnimator mObj5 = ObjectAnimator.ofFloat(mapStar4, "translationX", width_dp/2, width_dp);
        mObj5.setDuration(7000);
        mObj5.setRepeatCount(ObjectAnimator.INFINITE);
        mObj5.setInterpolator(new LinearInterpolator());
        mObj5.start();
        animators.add(mObj5);


    }

    /**
     * Swaps the plane image for the frame animation and starts it. It then waits the sum of all
     * frame durations, which is one full pass (for example 8 frames of 100 ms give 800 ms), before
     * stopping it and sending the result.
     */
    private void planeStartAnimotion(final View view) {

        plane.setImageResource(R.drawable.plane_animotion);
        final AnimationDrawable mDrawables = (AnimationDrawable) plane.getDrawable();
        mDrawables.start();
        int duration = 0;
        for (int i = 0;i<mDrawables.getNumberOfFrames();i++){
            duration = duration+mDrawables.getDuration(i);
        }
        Log.e("[ZOZO]","duration;"+duration);

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        mDrawables.stop();
                        // The PoiItem is read from the tapped row's tag under R.id.poiitem_id, so
                        // the adapter's row views must carry it there.
                        PoiItem poiItem= (PoiItem)view.getTag(R.id.poiitem_id);
                        Intent intent = new Intent();
                        intent.putExtra("cameraupdate", poiItem);
                        setResult(RESULT_OK, intent);
                        finish();


                    }
                }, duration);

    }

    @Override
    protected void onDestroy() {
        for (ObjectAnimator animator : animators) {
            animator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Log.i("[ZOZO]","scrollState=" + scrollState);
        // Loads more only when scrolling has stopped with the footer in view. For example, with 20
        // items the footer is at position 20, and lastItem reaches 20.
        if(lastItem== listAdapter.getCount() && scrollState== AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            // 如果拉到最后，开始搜索下一页，即加载更多内容
            Log.d("[ZOZO]","拉到最底部");
            nextSearch();
        }

    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastItem = firstVisibleItem+visibleItemCount- 1;
    }

    /**
     * 开始POI搜索
     * @param search
     */
    protected void doSearchQuery(String search) {
        Log.e("[ZOZO]","搜索中");
        isTextSearching =true;
        isSearching =true;
        // A new keyword always restarts at page 0 and replaces query and poiSearch, so
        // onPoiSearched drops replies to the previous query.
        currentPage = 0;
        // 第一个参数表示查询关键字，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query = new PoiSearch.Query(search, "", "");
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        // The discount and group-buy filters are turned off, so the results are not limited to
        // those POIs.
        query.setLimitDiscount(false);
        query.setLimitGroupbuy(false);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        Log.d("[ZOZO]","START SEARCH  query:"+ query.toString()+"keyword:"+search);
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    public void nextSearch(){
        // Does nothing while a request is pending, or before any successful reply, because
        // poiResult is still null then.
        if(isSearching) return;
        if (query != null && poiSearch != null && poiResult != null) {
            // getPageCount() is a count and currentPage is 0-based. With 3 pages this moves from 0
            // to 1, then from 1 to 2, and then stops.
            if (poiResult.getPageCount() - 1 > currentPage) {
                currentPage++;
                query.setPageNum(currentPage);// 设置查后一页
                isSearching = true;
                poiSearch.searchPOIAsyn();
            }
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        Log.d("[ZOZO]","回调结果来了");
        // Cleared before the code is checked, so a failed request does not block later paging.
        isSearching=false;
        Log.e("[ZOZO]","rCode" +rCode);
        // rCode 0 takes the success branch. Any other code shows the network error toast.
        if (rCode == 0) {

            Log.d("[ZOZO]","onPoiSearched rCode: "+ rCode +"result="+result.getQuery().toString());

            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                listView.setVisibility(View.VISIBLE);
                // A reply whose query is not the current one is ignored, and no toast is shown.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;

                    poiItems = poiResult.getPois();// 取得当前页的poiitem数据


                    Log.d("[ZOZO]", "onPoiSearched count: " + poiItems.size() + "poiItems=" + poiItems.toString());

                    if (poiItems != null && poiItems.size() > 0) {
                        if (needclear){
                            listAdapter.clearPoiData();//搜索框搜索
                            needclear =false;
                        }
                        listAdapter.appendPoiData(poiItems);
                        listAdapter.notifyDataSetChanged();


                        // The adapter count equals this page's size only when the list was empty
                        // before the append, which is the first page of a search. Later pages make
                        // the count larger.
                        if(listAdapter.getCount()== poiItems.size()){ // 新的搜索结果时回到列表顶部
                            Log.d("[ZOZO]","重新移动");
                            listView.setSelection(0);
                            LatLonPoint latLonPoint =poiItems.get(0).getLatLonPoint();
                            CameraUpdateFactory
                                    .newLatLngZoom(
                                            new LatLng(latLonPoint.getLatitude(),
                                                    latLonPoint.getLongitude()),
                                            18);

                        }
                    } else{
                        showButtomToast(R.string.location_no_result); //list view 没有
                    }
                }

            } else {
                showButtomToast(R.string.location_no_result); //list view 没有
            }
        } else {
            showButtomToast(R.string.location_error_network);
        }

    }

}
