/*
 * Shows a community chat room that may be locked: while locked, the message input bar is hidden
 * and a toolbar apply button is shown instead. The lock type, join rule, room name and creator key
 * arrive as intent extras and drive refreshLockView. Tapping apply either opens the
 * additional-information screen (join needs confirmation) or calls webApply (free join). On a
 * successful join the room is pushed to MsgMgr and a notice is sent to the room. When MsgMgr later
 * reports updated chat rooms and the room exists locally, the screen unlocks itself.
 */
package com.pelmevex.zozo.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C3_ChatRoomActivity;
import com.pelmevex.zozo.activity.room.C11_AdditionalinformationActivity;
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class L2_RoomChatActivity extends C3_ChatRoomActivity {

    private int locktype = 0; //0:unlock
    private int joinType = 0;   //0:join free; 1:join need confirm; 9:no join
    private String rname;
    private long creategk = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("[ZOZO]","L2_RoomChatActivity onCreate");
        // The fields are filled before super.onCreate so that they already hold the intent values
        // if the base creation step calls the overridden initView, which reads locktype.
        bCmuMode = true;
        locktype = getIntent().getIntExtra("type",0);
        // A missing joinType extra defaults to 9, the no-join value, so the apply button then does
        // nothing.
        joinType = getIntent().getIntExtra("joinType",9);
        rname = getIntent().getStringExtra("name");
        creategk = getIntent().getLongExtra("creategk",0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
        refreshLockView();
    }

    /**
     * Any nonzero locktype counts as locked here. Calling this again after locktype changes swaps
     * the two layouts and the apply button's listener.
     */
    private void refreshLockView()
    {
        View  lay_lock = (View) findViewById(R.id.layout_lock);
        View bottomLay = findViewById(R.id.zz_layout_bottom);
        View toolbar_apply = findViewById(R.id.toolbar_apply);

        Log.d("[ZOZO]","L2_RoomChatActivity locktype=" + locktype);
        if(locktype != 0) {
            lay_lock.setVisibility(View.VISIBLE);
            bottomLay.setVisibility(View.GONE);
            toolbar_apply.setVisibility(View.VISIBLE);
            toolbar_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                 // Only 1 (open the confirmation form, passing roomId, name and creategk) and 0
                 // (apply directly) act; 9 or any other value makes the tap a no-op.
                 if(joinType == 1) {
                     Intent i = new Intent(L2_RoomChatActivity.this, C11_AdditionalinformationActivity.class);
                     i.putExtra("roomId",chatwith);
                     i.putExtra("name",rname);
                     i.putExtra("creategk",creategk);
                     L2_RoomChatActivity.this.startActivity(i);
                 }
                 else if(joinType == 0) {
                     webApply();
                 }
                }
            });
        }
        else {
            lay_lock.setVisibility(View.GONE);
            bottomLay.setVisibility(View.VISIBLE);
            toolbar_apply.setVisibility(View.GONE);
            // An empty listener replaces the apply handler from an earlier locked state, so a
            // stale tap cannot start a join.
            toolbar_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * The progress bar is shown here and hidden as the first step of the callback, on both success
     * and failure.
     */
    private void webApply()
    {
        showProgressBar(true);

        HashMap paramMap = new HashMap();
        paramMap.put("type", "joingroup");
        paramMap.put("globalkey", Login.instance().globalkey);
        paramMap.put("session", Login.instance().websession);
        paramMap.put("roomid", chatwith);

        Log.d("[ZOZO]","webApply:" + paramMap.toString());
        WebMgr.instance().request_ChatRoom(paramMap, new WebMgrCompletion() {
            public void parseJson(JSONObject json, int errorCode) {
                showProgressBar(false);
                // Success needs both errorCode 0 and status 1 in the reply; errorCode is tested
                // first, so json is only read when the request itself succeeded.
                if (errorCode == 0 && json.optInt("status") == 1) {
                    L2_RoomChatActivity.this.showMiddleToast("申请成功");
                    TChatRoom room = new TChatRoom();
                    room.initDefault();
                    room.setRoomid(chatwith);
                    // The room object carries only the default fields, this room id and version 0,
                    // and is passed as a one-element list to doWebUpdateRooms.
                    room.setVer(0);
                    ArrayList<TChatRoom> rooms = new ArrayList<TChatRoom>();
                    rooms.add(room);
                    MsgMgr.instance(L2_RoomChatActivity.this).doWebUpdateRooms(rooms); //touch fresh the room!!!
                    // The notice time is in whole seconds, e.g. 1500000000123 ms becomes
                    // 1500000000 in the "d" field.
                    int now = DataUtil.getInt(System.currentTimeMillis()/1000);
                    try {
                        JSONObject infoJson = new JSONObject();
                        infoJson.put("t", "a");
                        infoJson.put("u", Login.instance().curLoginUser.name);
                        infoJson.put("d", now);
                        String info  = infoJson.toString();
                        MsgMgr.instance(L2_RoomChatActivity.this).doSendNotiRoomNotitextMessage(
                                info, room.getRoomid(), System.currentTimeMillis()/1000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                L2_RoomChatActivity.this.showMiddleToast(R.string.send_feedback_faild);
            }
            public void done() {
            }
        });

    }

    public void onEventMainThread(MsgMgrEvent event) {
        Log.d("[ZOZO]","L2_RoomChatActivity onEventMainThread");
        super.onEventMainThread(event);
        switch(event.event) {
            case MME_DIDUPDATECHATROOMS:
                // Only locktype 1 is cleared here; other nonzero lock types stay locked. The room
                // counts as joined once queryAChatRoom finds it, and then the lock view is redrawn
                // as unlocked.
                if(locktype == 1) {
                    TChatRoom chatRoom = MsgMgr.instance(this).queryAChatRoom(chatwith);
                    if(chatRoom != null) {
                        locktype = 0;
                        refreshLockView();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void startActivityForResult(Intent intent,int requestCode) {
        Log.d("[ZOZO]","L2_RoomChatActivity CALL startActivityForResult");
        // The request goes to the parent activity, so the result is delivered there and not to
        // this activity.
        this.getParent().startActivityForResult(intent,requestCode);
    }

}
