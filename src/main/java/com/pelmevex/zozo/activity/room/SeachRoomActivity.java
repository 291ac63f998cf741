/*
 * Shows a room-finding screen: a grid of eight fixed category tiles plus three lists of nearby,
 * recommended and hot rooms, all filled from one server response. onCreate builds the title bar
 * and views, then starts location with this activity as the listener. When location succeeds,
 * QueryCurrentLocationCompletion turns the city name into an area code and calls RoomRequestList,
 * which posts that code. The response callback appends parsed rooms to the three list fields,
 * reveals each section's header item and attaches the list click handlers. The isLoading flag, the
 * area code and the three list fields are shared between these steps.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.C3_ChatRoomActivity;
import com.pelmevex.zozo.activity.SeachhotComunityActivity;
import com.pelmevex.zozo.activity.community.K9_1_SeachComunityActivity;
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.adapter.SeachCommunityAdapter;
import com.pelmevex.zozo.adapter.SeachRoomAdapter;
import com.pelmevex.zozo.adapter.SeachRoomTypeAdapter;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.fragment.NearbyroomActivity;
import com.pelmevex.zozo.interf.QueryLocationListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.AddressMgr;
import com.pelmevex.zozo.manager.LocationMgr;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.model.Communityroom;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.ListItemSmall;
import com.pelmevex.zozo.view.SearchViewnotClick;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 找群
 */
public class SeachRoomActivity extends BaseActivity implements View.OnClickListener, QueryLocationListener {
    /**
     * Guards RoomRequestList against overlapping requests. It is set before the request goes out
     * and cleared at the start of the response callback, so it is cleared whether or not the
     * response reports an error.
     */
    private boolean isLoading = false;
    private SeachRoomTypeAdapter adapter;
    /**
     * Each entry is a map with "title" and "picture" keys. The grid click handler reads "title"
     * back by position, so the order of entries must match the positions in that handler's switch.
     */
    private ArrayList<Map<String, Object>> gridviewList = new ArrayList<Map<String, Object>>();
    private GridView gridView;
    private ListView nearbyListView, hotListView, recommendListView;
    private SearchViewnotClick searchEditText2;
    private ListItemSmall listItem1, hotItem, recommendItem;
    /**
     * These three lists are passed by reference to their adapters in initView. The response
     * callback appends to them and then notifies the adapters, and the click handlers index into
     * them by row position.
     */
    private List<TChatRoom> nearbyList = new ArrayList<TChatRoom>();
    private List<Communityroom> hotList = new ArrayList<Communityroom>();
    private List<TChatRoom> recommendList = new ArrayList<TChatRoom>();
    private SeachRoomAdapter adapterNearby, adapterRecommend;
    private SeachCommunityAdapter adapterHot;
    /**
     * A quarter of the screen width in pixels, passed to the tile adapter; integer division drops
     * any remainder, e.g. 1080 gives 270 and 1078 gives 269.
     */
    private int size = ZozoApp.sWidthPix / 4;
    /**
     * Region code sent as the "area" parameter. It stays 0 until a successful location result
     * matches a city.
     */
    private int area = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_room);
        initTitleBar();
        initView();
        // No data is requested here. RoomRequestList is only reached through
        // QueryCurrentLocationCompletion after a successful location result.
        LocationMgr.instance().startLocation(this);
    }

    private void initView() {
        Log.e("[ZOZO]", "SIZE" + size);
        gridView = (GridView) findViewById(R.id.gridView);
        nearbyListView = (ListView) findViewById(R.id.listviewnearby);
        hotListView = (ListView) findViewById(R.id.hotlistView);
        recommendListView = (ListView) findViewById(R.id.recommendlistView);
        listItem1 = (ListItemSmall) findViewById(R.id.one);
        recommendItem = (ListItemSmall) findViewById(R.id.recommenditem);
        hotItem = (ListItemSmall) findViewById(R.id.hotitem);
        searchEditText2 = (SearchViewnotClick) findViewById(R.id.search);
        searchEditText2.setOnClickListener(this);
        // The eight tiles are added in display order; the grid adapter and the click handler both
        // index this list by position.
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("title", "行业交流");
        map1.put("picture", R.drawable.hangyejiaoliu);
        gridviewList.add(map1);
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("title", "生活休闲");
        map2.put("picture", R.drawable.shenghuoxiuxian);
        gridviewList.add(map2);
        HashMap<String, Object> map3 = new HashMap<String, Object>();
        map3.put("title", "兴趣爱好");
        map3.put("picture", R.drawable.xingquaihao);
        gridviewList.add(map3);
        HashMap<String, Object> map4 = new HashMap<String, Object>();
        map4.put("title", "小区物业");
        map4.put("picture", R.drawable.xiaoquwuye);
        gridviewList.add(map4);
        HashMap<String, Object> map5 = new HashMap<String, Object>();
        map5.put("title", "产品品牌");
        map5.put("picture", R.drawable.brand);
        gridviewList.add(map5);
        HashMap<String, Object> map6 = new HashMap<String, Object>();
        map6.put("title", "商会");
        map6.put("picture", R.drawable.shanghui);
        gridviewList.add(map6);
        HashMap<String, Object> map7 = new HashMap<String, Object>();
        map7.put("title", "校友");
        map7.put("picture", R.drawable.xiaoyou);
        gridviewList.add(map7);
        HashMap<String, Object> map8 = new HashMap<String, Object>();
        map8.put("title", "车友会");
        map8.put("picture", R.drawable.cheyouhui);
        gridviewList.add(map8);
        // All adapters are created over the still-empty list fields, so later appends only need
        // notifyDataSetChanged rather than a new adapter.
        adapter = new SeachRoomTypeAdapter(this, gridviewList, size);
        adapterNearby = new SeachRoomAdapter(this, nearbyList);
        adapterHot = new SeachCommunityAdapter(this, hotList);
        adapterRecommend = new SeachRoomAdapter(this, recommendList);
        nearbyListView.setAdapter(adapterNearby);
        hotListView.setAdapter(adapterHot);
        recommendListView.setAdapter(adapterRecommend);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the tapped position to the roomtype value sent to TypeRoomActivity.
                // Position 0 and any position outside 0–7 both give 0; e.g. tapping the fifth tile
                // (i = 4) sends roomtype 2 with the title "产品品牌".
                int roomtype = 0;
                switch (i) {
                    case 0:
                        roomtype = 0;
                        break;
                    case 1:
                        roomtype = 7;
                        break;
                    case 2:
                        roomtype = 8;
                        break;
                    case 3:
                        roomtype = 9;
                        break;
                    case 4:
                        roomtype = 2;
                        break;
                    case 5:
                        roomtype = 1;
                        break;
                    case 6:
                        roomtype = 6;
                        break;
                    case 7:
                        roomtype = 10;
                        break;
                    default:
                        roomtype = 0;
                        break;
                }
                // The title comes from the same position in gridviewList, so the screen that opens
                // receives the label of the tapped tile.
                String title = (String) gridviewList.get(i).get("title");
                Intent it = new Intent(SeachRoomActivity.this, TypeRoomActivity.class);
                it.putExtra("title", title);
                it.putExtra("roomtype", roomtype);
                startActivity(it);
            }
        });
        listItem1.setOnClickListener(this);
        hotItem.setOnClickListener(this);
        recommendItem.setOnClickListener(this);
    }

    private void initTitleBar() {
        TitleBar tbtitleBar = (TitleBar) findViewById(R.id.title_bar);
        // The left button only finishes this activity and returns to the previous screen.
        tbtitleBar.setLeftImageResource(R.drawable.title_back);
        tbtitleBar.setLeftText("返回");
        tbtitleBar.setLeftTextColor(Color.WHITE);
        tbtitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tbtitleBar.setTitle("找群");
        tbtitleBar.setTitleColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        // Handles the four views registered in initView and the search view; each id opens its own
        // activity, and any other id does nothing.
        switch (v.getId()) {
            case R.id.one:
                Intent it = new Intent(this, NearbyroomActivity.class);
                startActivity(it);
                break;
            case R.id.search:
                Intent it2 = new Intent(this, K9_1_SeachComunityActivity.class);
                startActivity(it2);
                break;
            case R.id.hotitem:
                Intent it4 = new Intent(this, SeachhotComunityActivity.class);
                startActivity(it4);
                break;
            case R.id.recommenditem:
                Intent it3 = new Intent(this, SeachrecommendComunityActivity.class);
                startActivity(it3);
                break;
        }
    }

    /**
     * 请求后台数据
     */
    public void RoomRequestList() {
        // A second call while a response is pending returns at once without sending anything.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The progress bar shown here is hidden again in the response callback.
        showProgressBar(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "sroomhome");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        // Uses whatever area QueryCurrentLocationCompletion left, which is 0 if no city matched.
        params.put("area", area);
        Log.e("[ZOZO]", "seachRoomRequestList params:" + params);
        WebMgr.instance().request_ChatRoomWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                // Cleared before the error check so that a failed response still allows a later
                // request.
                isLoading = false;
                Log.e("[ZOZO]", "seachRoomRequestList json:" + json);
                showProgressBar(false);
                // The lists are filled only when err is 0 and status is 1; in any other case only
                // the spinner is hidden, and the lists and headers keep their previous state.
                if (err == 0) {
                    int status = json.optInt("status");
                    if (status == 1) {
                        JSONArray data = json.optJSONArray("data");
                        JSONArray tuijian = json.optJSONArray("tuijian");
                        JSONArray remen = json.optJSONArray("remen");
                        // Each of the three arrays is optional. An absent or empty array leaves
                        // its list and its header's visibility unchanged. Rooms are appended, not
                        // substituted, so earlier entries stay in the list.
                        if (data != null && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.optJSONObject(i);
                                TChatRoom tChatRoom = new TChatRoom();
                                tChatRoom.dataFromJson(jsonObject);
                                nearbyList.add(tChatRoom);
                            }
                            // The header for a section is made visible only when that section
                            // received at least one room.
                            listItem1.setVisibility(View.VISIBLE);
                        }
                        if (tuijian != null && tuijian.length() > 0) {
                            for (int i = 0; i < tuijian.length(); i++) {
                                JSONObject jsonObject = tuijian.optJSONObject(i);
                                TChatRoom tChatRoom = new TChatRoom();
                                tChatRoom.dataFromJson(jsonObject);
                                recommendList.add(tChatRoom);
                            }
                            recommendItem.setVisibility(View.VISIBLE);
                        }
                        if (remen != null && remen.length() > 0) {
                            for (int i = 0; i < remen.length(); i++) {
                                JSONObject jsonObject = remen.optJSONObject(i);
                                Communityroom tChatRoom = new Communityroom();
                                tChatRoom.FromJson(jsonObject);
                                hotList.add(tChatRoom);
                            }
                            hotItem.setVisibility(View.VISIBLE);
                        }
                        // Adapters are notified once, after all three lists are filled, so each
                        // list redraws with its complete data.
                        adapterNearby.notifyDataSetChanged();
                        adapterRecommend.notifyDataSetChanged();
                        adapterHot.notifyDataSetChanged();
                        // The row handlers are attached only after a successful response, so rows
                        // do nothing when tapped before then. The row position indexes nearbyList
                        // directly.
                        nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // A null result from queryAChatRoom is treated as the room not
                                // being known locally. In that case the application-information
                                // screen opens with the room id and the whole room as a
                                // Serializable extra; otherwise the group chat screen opens.
                                if (MsgMgr.instance(SeachRoomActivity.this).queryAChatRoom(nearbyList.get(i).getRoomid()) == null) {
                                    TChatRoom roomfromDb = nearbyList.get(i);
                                    Intent intent = new Intent(SeachRoomActivity.this, C11_1_1_GroupAplayIformationActivity.class);
                                    intent.putExtra("roomId", roomfromDb.getRoomid());
                                    Bundle bundles = new Bundle();
                                    bundles.putSerializable("TChatRoom", roomfromDb);
                                    intent.putExtras(bundles);
                                    startActivity(intent);
                                } else {
                                    // Stays -1 when _chatsArray is null, empty or holds no group
                                    // chat with this room, and is then sent unchanged as the "cid"
                                    // extra.
                                    long chatid = -1;
                                    if (MsgMgr.instance(SeachRoomActivity.this)._chatsArray != null && MsgMgr.instance(SeachRoomActivity.this)._chatsArray.size() > 0) {
                                        for (XChatModel xchat : MsgMgr.instance(SeachRoomActivity.this)._chatsArray) {
                                            // 2 = group chat
                                            if (xchat.chattype == DBConst.CMT_P2Q
                                                    && xchat.chatwith == nearbyList.get(i).getRoomid()) {
                                                chatid = xchat.cid;
                                                break;
                                            }
                                        }
                                    }
                                    Intent intent = new Intent(SeachRoomActivity.this, C3_ChatRoomActivity.class);
                                    intent.putExtra("cid", chatid);
                                    intent.putExtra("chatwith", nearbyList.get(i).getRoomid());
                                    intent.putExtra("chattype", DBConst.CMT_P2Q);
                                    startActivity(intent);
                                }
                            }
                        });
                        // Same branching as the nearby list, but rows are read from recommendList.
                        recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // As with nearby rooms, a room unknown to queryAChatRoom goes to
                                // the application screen and a known one goes straight to the
                                // chat.
                                if (MsgMgr.instance(SeachRoomActivity.this).queryAChatRoom(recommendList.get(i).getRoomid()) == null) {
                                    TChatRoom roomfromDb = recommendList.get(i);
                                    Intent intent = new Intent(SeachRoomActivity.this, C11_1_1_GroupAplayIformationActivity.class);
                                    intent.putExtra("roomId", roomfromDb.getRoomid());
                                    Bundle bundles = new Bundle();
                                    bundles.putSerializable("TChatRoom", roomfromDb);
                                    intent.putExtras(bundles);
                                    startActivity(intent);
                                } else {
                                    // Remains -1 unless a group chat whose chatwith equals this
                                    // room id is found.
                                    long chatid = -1;
                                    if (MsgMgr.instance(SeachRoomActivity.this)._chatsArray != null && MsgMgr.instance(SeachRoomActivity.this)._chatsArray.size() > 0) {
                                        for (XChatModel xchat : MsgMgr.instance(SeachRoomActivity.this)._chatsArray) {
                                            // 2 = group chat
                                            if (xchat.chattype == DBConst.CMT_P2Q
                                                    && xchat.chatwith == recommendList.get(i).getRoomid()) {
                                                chatid = xchat.cid;
                                                break;
                                            }
                                        }
                                    }
                                    Intent intent = new Intent(SeachRoomActivity.this, C3_ChatRoomActivity.class);
                                    intent.putExtra("cid", chatid);
                                    intent.putExtra("chatwith", recommendList.get(i).getRoomid());
                                    intent.putExtra("chattype", DBConst.CMT_P2Q);
                                    startActivity(intent);
                                }
                            }
                        });
                        hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Hot rooms are Communityroom entries, so they open the community
                                // screen and use its public fields rather than TChatRoom getters.
                                Communityroom room = hotList.get(i);
                                Intent intent4 = new Intent(SeachRoomActivity.this, L0_CommunityActivity.class);
                                int type = 1;
                                intent4.putExtra("type", true);
                                intent4.putExtra("roomId", room.roomid);
                                intent4.putExtra("rname", room.name);
                                intent4.putExtra("creategk", room.creategk);
                                intent4.putExtra("joinType", room.jointype);
                                intent4.putExtra("allread", room.allread);
                                Log.d("[ZOZO]", "WW test allread=" + room.allread);
                                // Becomes true when any room in MsgMgr's _roomsArray has the same
                                // room id as the tapped entry.
                                boolean duplicate = false;
                                for (TChatRoom curRoom : MsgMgr.instance(SeachRoomActivity.this)._roomsArray) {
                                    //找到已加入的群
                                    if (curRoom.getRoomid() == room.roomid) {
                                        duplicate = true;
                                        break;
                                    }
                                }
                                if (duplicate) {
                                    type = 0;
                                }
                                // This put uses the same key as the earlier boolean and replaces
                                // it, so the community screen receives the int 0 when the room is
                                // already in _roomsArray and 1 otherwise.
                                intent4.putExtra("type", type);
                                startActivity(intent4);
                            }
                        });
                    }
                }
            }

            // Left empty; all response handling, including clearing isLoading, is in parseJson.
            @Override
            public void done() {
            }
        });
    }

    @Override
    public void QueryCurrentLocationCompletion(LatLng center, String prov, final String city, boolean success) {
        // center is dereferenced here, before success is checked.
        Log.e("[ZOZO]", "latitude" + center.latitude + "longitude " + center.longitude + " prov " + prov + " city " + city + " success" + success);
        if (success) {
            ArrayList<AddressMgr.CityMapIndex> cities = AddressMgr.instance(SeachRoomActivity.this).mapProv.get(prov);
            AddressMgr instance = AddressMgr.instance(SeachRoomActivity.this);
            {
                // Four fixed city names are tested first with contains, so any city string that
                // includes one of them gets that fixed area code and skips the table lookup.
                if (city.contains("上海"))
                    area = 9;
                else if (city.contains("北京"))
                    area = 1;
                else if (city.contains("天津"))
                    area = 2;
                else if (city.contains("重庆"))
                    area = 22;
                else {
                    // For every other city, area comes from the exact-name lookup over
                    // AddressMgr's mapCity entries.
                    final Map<Integer, AddressMgr.CityMapIndex> mapCity = instance.mapCity;
                    Set<Integer> keySet = mapCity.keySet();
                    // Exact name match against every city entry (level 1: a district carries its
                    // city's name too). With no match, area keeps its previous value (0 before any
                    // match).
                    for (Integer key : keySet) {
                        AddressMgr.CityMapIndex cityMapIndex2 = mapCity.get(key);
                        Log.e("[ZOZO]", "S" + cityMapIndex2.city);
                        // When more than one entry matches, each later match overwrites the
                        // earlier one, so the last match in the map's key iteration order wins.
                        if (cityMapIndex2.level == 1 && city.equals(cityMapIndex2.city)) {
                            area = cityMapIndex2.lid;
                        }
                    }
                }
            }
            // The request is sent after every successful location, whether or not a city matched;
            // an unmatched city sends the previous area value.
            RoomRequestList();
        } else {
            // After a failed location only a toast is shown and no request is sent, so the lists
            // and headers are never filled on this path.
            showMiddleToast("定位失败");
        }
    }
}
