/*
 * Lists the chat rooms that the logged-in user created and returns the tapped one to the calling
 * activity. initData takes the room array held by MsgMgr and asks MsgMgr to refresh it from the
 * web. It then copies into roomList2 each room whose creator key equals Login's globalkey. The
 * anonymous adapter reads only roomList2, so it is set on the list just when that copy is
 * non-empty; otherwise the blank layout is shown. A tap puts the room's name and roomid into a
 * RESULT_OK intent and finishes, while the create link opens L1_ApplyAccountActivity instead.
 */
package com.pelmevex.zozo.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.activity.community.L1_ApplyAccountActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;

public  class K9_Myroom extends BaseActivity {

    /**
     * Refers to MsgMgr's own room array, which holds rooms of every creator; only the filtered
     * roomList2 is displayed.
     */
    public ArrayList<TChatRoom> roomList;
    public ListView listView;
    public LayoutInflater inflate;
    private View blankLayout;
    private TextView tishte, creatroomte;

	/**
	 * Built-in room pictures; a numeric avatar string n from 1 to 10 selects entry n-1, and 0
	 * selects the first entry.
	 */
	public int [] headPicture = {R.drawable.roomheadpicture1,R.drawable.roomheadpicture2,R.drawable.roomheadpicture3,
			R.drawable.roomheadpicture1,R.drawable.roomheadpicture5,
			R.drawable.roomheadpicture6,R.drawable.roomheadpicture7,
			R.drawable.roomheadpicture8,R.drawable.roomheadpicture9,
			R.drawable.roomheadpicture10};
    /**
     * Filled once in initData; the adapter's count, items and rows all come from this list alone.
     */
    private ArrayList<TChatRoom> roomList2 = new ArrayList<TChatRoom>(); //需要显示的群组列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myroom);
        initTitleBar();
        initView();
        initData();
    }

    /**
     * Filtering runs once at creation, right after the refresh call returns, against whatever the
     * shared array holds at that moment.
     */
    private void initData() {
        roomList = MsgMgr.instance(this)._roomsArray;
        MsgMgr.instance(this).doWebUpdateRooms(roomList);
        for(int i=0;i<roomList.size();i++){
            if(roomList.get(i).getCreategk() == Login.instance().globalkey){
                roomList2.add(roomList.get(i));
            }
        }
        if (roomList2.size()<=0){
            setBlankLayout();
            return;
        }
        // The adapter is attached only here, so an empty result leaves the list without an adapter
        // and only the blank layout visible.
        listView.setAdapter(adapter);
    }



    private void initView() {
        listView = (ListView) findViewById(R.id.listview);
        inflate = LayoutInflater.from(this);
        blankLayout =findViewById(R.id.layout_no_data);
        tishte = (TextView) findViewById(R.id.tishi);
        creatroomte = (TextView) findViewById(R.id.creatroom);

        // The create link opens L1_ApplyAccountActivity without finishing, so back returns to this
        // picker.
        creatroomte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(K9_Myroom.this,L1_ApplyAccountActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * 无数据页面
     */
    private void setBlankLayout() {
        if (blankLayout != null) {
            // The tip text is hidden whenever the blank layout is made visible.
            if (roomList2.size() == 0) {
                blankLayout.setVisibility(View.VISIBLE);
                tishte.setVisibility(View.GONE);
            } else {
                blankLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 标题栏
     */
    private void initTitleBar()
    {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.title_back);
        titleBar.setLeftText("返回");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle("选择关联群组");
        titleBar.setTitleColor(Color.WHITE);
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView name;
        ImageView logo;
        TextView zhu;
        LinearLayout grounp;
    }

    /**
     * 列表
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return roomList2.size();
        }

        @Override
        public Object getItem(int position) {
            return roomList2.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
        	ViewHolder holder;
            final TChatRoom room = roomList2.get(position);
            // A null convertView means a new row is inflated and its holder stored as the tag;
            // otherwise the recycled row's holder is reused.
            if (convertView == null) {
            	holder = new ViewHolder();
                convertView = inflate.inflate(R.layout.myroomadapter, parent, false);
                holder.name= (TextView) convertView.findViewById(R.id.name);
                holder.logo = (ImageView) convertView.findViewById(R.id.avatar);
                holder.zhu = (TextView) convertView.findViewById(R.id.role);
                holder.grounp = (LinearLayout) convertView.findViewById(R.id.rolelayout);
                convertView.setTag(holder);
            } else{
            	holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(room.getRoomname());
			// Normal rooms pick a picture from the avatar string. More than five characters is a
			// file name passed to WebMgr.composeRoomPicPath, one to five characters is a built-in
			// number, and an empty string falls back to the first built-in picture. Other room
			// types always use the server path.
			if(room.getType() == DBConst.CRT_NORMAL) {
				if (room.getAvatar().length() > 5) {
					String filename = WebMgr.composeRoomPicPath(room.getAvatar());
					ImageLoader.getInstance().displayImage(filename, holder.logo, ImageLoadTool.optionsAvatarnodefault);
				} else if (room.getAvatar().length() > 0) {
					// DataUtil.getInt is given 0 as its default. Avatar "4" gives avtar 4 and
					// loads headPicture[3], while any value above 10 uses headPicture[0].
					int avtar = DataUtil.getInt(room.getAvatar(), 0);
					if (avtar == 0) {
						String filename = "drawable://" + headPicture[avtar];
						ImageLoader.getInstance().displayImage(filename, holder.logo, ImageLoadTool.optionsAvatarnodefault);
					} else if (avtar < 11) {
						String filename = "drawable://" + headPicture[avtar - 1];
						ImageLoader.getInstance().displayImage(filename, holder.logo, ImageLoadTool.optionsAvatarnodefault);
					}else if (avtar > 10) {
						String filename = "drawable://" + headPicture[0];
						ImageLoader.getInstance().displayImage(filename, holder.logo, ImageLoadTool.optionsAvatarnodefault);
					}
				} else {
					String filename = "drawable://" + headPicture[0];
					ImageLoader.getInstance().displayImage(filename, holder.logo, ImageLoadTool.optionsAvatarnodefault);
				}
			}else{
				String filename = WebMgr.composeRoomPicPath(room.getAvatar());
				ImageLoader.getInstance().displayImage(filename, holder.logo, ImageLoadTool.optionsAvatarnodefault);
			}

            // Every row in roomList2 passed this same creator check in initData, so the role badge
            // is shown on each row.
            if (roomList2.get(position).getCreategk() == Login.instance().globalkey){
                holder.grounp.setVisibility(View.VISIBLE);
            }

            // The listener captures this row's room, so binding a recycled view again replaces it
            // with the current position's room.
            convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data=new Intent();
					data.putExtra("name",room.getRoomname());
					data.putExtra("roomid",room.getRoomid());
					// The caller receives the room's name and roomid extras with RESULT_OK, and
					// this picker closes.
					setResult(RESULT_OK,data);
					finish();
				}
			});
			return convertView;
            
        }
    };
}
