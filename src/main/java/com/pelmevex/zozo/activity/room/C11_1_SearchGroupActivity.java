/*
 * Lets the user search chat rooms by room number or name, and opens a room's page from the result
 * list. A query starts either from the search view's submit or from the separate button. The
 * button uses the last text recorded by the change listener, and both paths go through
 * searchUserWithStr. That method sends a searchroom request; its callback refills searchedArray,
 * toggles the no-result view and copies the list into the adapter. A row click checks the message
 * manager's room list to choose between the member's room information page and the
 * join-application page.
 */
package com.pelmevex.zozo.activity.room;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索群
 * */
public class C11_1_SearchGroupActivity extends BaseActivity{
    /**
     * Lives inside the custom action bar layout, so it can only be looked up after setCustomView
     * has run.
     */
    private SearchView searchView;			//搜索栏

    /**
     * Updated on every text change and null until the first one; the button searches with this
     * value, while a keyboard submit uses the submitted text directly.
     */
    private String curSearchString;			//当前搜索字段
    /**
     * Results of the latest search; cleared at the start of every response, so a failed request
     * leaves it empty. The adapter keeps its own copy, refreshed through resetData.
     */
    private List<TChatRoom> searchedArray = new ArrayList<TChatRoom>();		//搜索后的群

    private G1_AddCompanyAdapter adapter;			//列表适配器
    private ListView userListView;			//列表lisrView
    private View noResultView;
    private TextView searchBtn;


    //群默认头像
    int [] headPicture = new int []{R.drawable.roomheadpicture1,R.drawable.roomheadpicture2,
            R.drawable.roomheadpicture3,R.drawable.roomheadpicture1,
            R.drawable.roomheadpicture5,R.drawable.roomheadpicture6,
            R.drawable.roomheadpicture7,R.drawable.roomheadpicture8,
            R.drawable.roomheadpicture9,R.drawable.roomheadpicture10};
    /**
     * Sets the layout, then wires the action bar, search field, button and list only when an
     * intent is present; with no intent none of the views are bound, so noResultView stays null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // 设置视图
        setContentView(R.layout.c11_1_activity_search_group);

        if( getIntent() == null ) {
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.activity_search_actionbar);

        searchView = (SearchView) findViewById(R.id.searchView);
        searchBtn = (TextView) findViewById(R.id.searchbtn);

        // Expands the search view and leaves its icon state so the text field is visible and
        // editable as soon as the page opens.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        // The inner text field is reached through the support library's search_src_text id so its
        // text can be colored white and given the hint.
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);
        textView.setTextColor(Color.WHITE);
        textView.setHint("群号或群名称");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextSubmit(String s){
                // Returning true marks the submit as handled, so the search view takes no default
                // action of its own.
                searchUserWithStr(s);
                return true;
            }
            @Override
            public boolean onQueryTextChange(String s){
                curSearchString = s;
                return true;
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only non-empty text starts a search; whitespace-only text passes this check but
                // is dropped after trimming in searchUserWithStr.
                if( curSearchString != null && curSearchString.length() > 0 ) {
                    searchUserWithStr(curSearchString);
                }
            }
        });
        noResultView = findViewById(R.id.layout_no_result);
        userListView = (ListView) findViewById(R.id.userListView);
        // searchedArray is still empty here, so the adapter starts with no rows.
        adapter = new G1_AddCompanyAdapter(this, this.searchedArray);
        userListView.setAdapter(adapter);
    }
    /**
     * The up arrow closes the page with no exit animation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                overridePendingTransition(0, 0);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Runs after every response, so the placeholder also shows when the request failed or returned
     * no data. The null check covers the case where onCreate returned before finding the view.
     */
    private void setNoUserView() {
        if (noResultView != null) {
            if (this.searchedArray.size() == 0) {
                noResultView.setVisibility(View.VISIBLE);
            } else {
                noResultView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Trims the query first, and an empty result sends nothing and shows no progress bar; for
     * example "  " becomes "" and is ignored. Otherwise it requests only page 1 of rooms matching
     * the text as a name or number.
     */
    private void searchUserWithStr( String str ) {
        String trimmed = str.trim();
        Log.d("[ZOZO]", "searchCOMWithStr:"+trimmed);

        if( trimmed.length() > 0 ) {
            showProgressBar(true, getString(R.string.loading));

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("type", "searchroom");
            params.put("globalkey", Login.instance().globalkey);
            params.put("session", Login.instance().websession);
            params.put("name", trimmed);		//群名称或群号
            params.put("page",1);

            Log.d("[ZOZO]", "params----->"+params);
            // The callback rebuilds the result list, and rows are added only when resultCode is 0
            // and the JSON status is 1.
            WebMgr.instance().request_ChatRoomWithZip(params, new WebMgrCompletion() {
                public void parseJson(JSONObject jsonObj, int resultCode) {
                    showProgressBar(false);
                    // Cleared before the checks, so any error or a status other than 1 ends with
                    // an empty list rather than the previous rows.
                    searchedArray.clear();
                    if (resultCode == 0) {
                        Log.d("[ZOZO]", "json----->" + jsonObj);
                        int status = jsonObj.optInt("status");
                        if (status == 1) {
                            JSONArray jA = jsonObj.optJSONArray("data");
                            if (jA != null && jA.length() > 0) {
                                for (int i = 0; i < jA.length(); i++) {
                                    JSONObject jO = jA.optJSONObject(i);
                                    // Null array entries are skipped, so the list can be shorter
                                    // than the data array.
                                    if( jO != null ) {
                                        TChatRoom r = new TChatRoom();
                                        r.initDefault();
                                        r.dataFromJson(jO);
                                        searchedArray.add(r);
                                    }
                                }
                            }
                        }
                    }
                    setNoUserView();
                    // The adapter holds a separate copy, so resetData must run before
                    // notifyDataSetChanged or the list keeps showing the old rows.
                    adapter.resetData(searchedArray);
                    adapter.notifyDataSetChanged();
                }
                public void done() {

                }
            });
        }
    }

    /**
     * Caches one row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class ComViewHolder{
        public ImageView logo;	//头像
        public TextView name;		//名称
        public TextView comid;	//群描述
    }



    /**
     * Copies the given list into its own dataSource when built and on resetData; later changes to
     * the caller's list appear only after resetData.
     */
    public class G1_AddCompanyAdapter extends BaseAdapter {
        private Context ctx;
        private LayoutInflater mLayoutInflater	= null;
        private ArrayList<TChatRoom>	dataSource	= new ArrayList<TChatRoom>();
        /**
         * Set again on every row click; true when the clicked room is found among the user's
         * rooms.
         */
        boolean isMy = false;
        public G1_AddCompanyAdapter(Context ctx, List<TChatRoom> ds) {
            this.ctx = ctx;
            this.mLayoutInflater = LayoutInflater.from(ctx);
            if( ds != null && ds.size() > 0 ) {
                this.dataSource.clear();
                this.dataSource.addAll(ds);
            }

        }

        public void resetData(List<TChatRoom> ds) {
            this.dataSource.clear();
            if( ds != null && ds.size() > 0 ) {
                this.dataSource.addAll(ds);
            }
        }

        @Override
        public int getCount() {
            return (dataSource == null) ? 0 : dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if( position < this.getCount() && position >= 0 ) {
                return this.dataSource.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when no recycled view is supplied, then fills in the name and
         * description, picks the avatar and attaches a click listener bound to this position's
         * room.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TChatRoom chatRoom = this.dataSource.get(position);
            ComViewHolder holder = null;
            if( convertView == null) {
                convertView = this.mLayoutInflater.inflate(R.layout.c11_seachadapter, parent, false);
                holder = new ComViewHolder();
                holder.logo = (ImageView)convertView.findViewById(R.id.logo);
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.comid = (TextView)convertView.findViewById(R.id.comid);
                convertView.setTag(holder);
            }
            else {
                holder = (ComViewHolder) convertView.getTag();
            }
            final TChatRoom room = this.dataSource.get(position);
            holder.name.setText(room.getRoomname());
            holder.comid.setText(room.getDescr());
            //群头像地址路径



            if(room.getAvatar().length() > 5){
                String avatarUrl = WebMgr.composeRoomPicPath(room.getAvatar());
                ImageLoader.getInstance().displayImage(avatarUrl, holder.logo, ImageLoadTool.optionsAvatarnodefault);
            }else {
                if(room.getAvatar().length() > 0){
                    // The number picks a built-in picture: 0 and values above 10 use
                    // headPicture[0], and 1 to 10 map to index value−1. For example "3" shows
                    // headPicture[2] and "12" shows headPicture[0].
                    int roomAvarator = DataUtil.getInt(room.getAvatar(),0);
                    if(roomAvarator == 0){
                        String imageUrl = "drawable://"+headPicture[roomAvarator];
                        ImageLoader.getInstance().displayImage(imageUrl, holder.logo, ImageLoadTool.optionsAvatarnodefault);
                    }else if(roomAvarator < 11){
                        String imageUrl = "drawable://"+headPicture[roomAvarator-1];
                        ImageLoader.getInstance().displayImage(imageUrl, holder.logo, ImageLoadTool.optionsAvatarnodefault);
                    }else if(roomAvarator > 10){
                        String imageUrl = "drawable://"+headPicture[0];
                        ImageLoader.getInstance().displayImage(imageUrl, holder.logo, ImageLoadTool.optionsAvatarnodefault);
                    }
                }else {
                    String imageUrl = "drawable://"+headPicture[0];
                    ImageLoader.getInstance().displayImage(imageUrl, holder.logo, ImageLoadTool.optionsAvatarnodefault);
                }
            }
            // A new listener is set each time the row is bound, replacing the one from a recycled
            // view, so it always refers to this position's room.
            convertView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    isMy = false;
                    // Membership is decided by matching the room id against the message manager's
                    // room list.
                    for (TChatRoom t:MsgMgr.instance(C11_1_SearchGroupActivity.this)._roomsArray){
                        if(t.getRoomid() == chatRoom.getRoomid()){
                            isMy = true;
                            break;
                        }

                    }

                    // Members open the room information page with the id under "roomid" and action
                    // set to true. Others open the application page with the id under "roomId"
                    // plus the whole room passed as a serializable extra.
                    if(isMy){
                        Intent intent = new Intent(C11_1_SearchGroupActivity.this, C11_1_1_GroupInformationActivity.class);
                        intent.putExtra("roomid",room.getRoomid());
                        intent.putExtra("action",true);
                        startActivity(intent);

                    }else {
                        Intent intent = new Intent(C11_1_SearchGroupActivity.this, C11_1_1_GroupAplayIformationActivity.class);
                        intent.putExtra("roomId",room.getRoomid());
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("TChatRoom", chatRoom);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                }
            });
            return convertView;
        }
    }
}
