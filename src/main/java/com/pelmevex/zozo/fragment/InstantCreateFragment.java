package com.pelmevex.zozo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The "instant" page of OriganizeGroupActivity: only a group name, and the group is created at
 * once with cr:createroom (an open chat group: class 11, anyone may join, up to 500 members). The
 * other page, CreateByTypeFragment, goes through the full group editor instead.
 */
public class InstantCreateFragment extends BaseFragment {

    public String shopNme;
    int index = 0;
    private EditText editName;
    private Button createButton;
    private boolean isCreating = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instant_create, container, false);
        editName = (EditText) view.findViewById(R.id.editGroupName);
        if (shopNme != null) {
            editName.setText(shopNme);
        }
        createButton = (Button) view.findViewById(R.id.createButton);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRoom();
            }
        });
        return view;
    }

    /**
     * Takes the name the host was opened with; it fills the name field.
     */
    public void getName(String shopNme) {
        this.shopNme = shopNme;
    }

    /**
     * The page the host's pager now shows (0 is this one).
     */
    public void setIndex(int index) {
        this.index = index;
    }

    private void createRoom() {
        String roomName = editName.getText().toString().trim();
        if (roomName.length() == 0) {
            showMiddleToast("请输入群名称");
            return;
        }
        if (isCreating) {
            return;
        }
        isCreating = true;
        createButton.setEnabled(false);

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", "createroom");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("roomname", roomName);
        param.put("roomtype", DBConst.CRT_NORMAL);
        param.put("jointype", 0);
        param.put("maxnum", 500);
        param.put("class", 11);
        param.put("area", 0);
        param.put("addr", "");
        param.put("interest", "");
        param.put("descr", "");
        param.put("keytag", "");
        param.put("visible", 0);
        WebMgr.instance().request_Chatroom(param, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                isCreating = false;
                createButton.setEnabled(true);
                if (getActivity() == null) {
                    return;
                }
                if (error != 0) {
                    showMiddleToast(R.string.send_feedback_faild);
                    return;
                }
                int status = json.optInt("status");
                if (status == 1) {
                    showMiddleToast("提交成功");
                    // "data" is the new room id; the room and its member list are fetched into
                    // MsgMgr, as after joining a room.
                    TChatRoom room = new TChatRoom();
                    room.initDefault();
                    room.setRoomid(json.optLong("data"));
                    room.setVer(0);
                    ArrayList<TChatRoom> rooms = new ArrayList<TChatRoom>();
                    rooms.add(room);
                    MsgMgr.instance(getActivity()).doWebUpdateRooms(rooms);
                    getActivity().finish();
                } else if (status == WebConst.Error_room_exceed_max) {
                    showMiddleToast("一个人最多只能创建10个群，你已达到上限");
                } else if (status == WebConst.Error_sensitive_words) {
                    showMiddleToast("创建的群中含有敏感词!!!");
                } else {
                    showMiddleToast(R.string.send_feedback_faild);
                }
            }

            @Override
            public void done() {
            }
        });
    }
}
