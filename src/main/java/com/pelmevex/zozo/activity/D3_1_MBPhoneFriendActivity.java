/*
 * Shows friend-request records together with suggestions from the phone contacts, under a header
 * switch that controls the "hidephone" setting. initView reads the stored setting: "0" checks the
 * switch and loads the list, and any other value clears it. Flipping the switch sends a "set"
 * request through Loadingclub. Success saves the value and reapplies the view, and failure puts
 * the switch back to the stored value. loadDataSource gives dataSource to MsgMgr, then adds
 * contacts that are not the user, have no record yet and are not friends. Row buttons either open
 * the group selector, keeping the row in curAF until onActivityResult answers the request, or open
 * D2_2_AuthFriendActivity.
 */
package com.pelmevex.zozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.adapter.D2_AddFriendAdapter;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.db.entity.TAddFriend;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.event.SetEvent;
import com.pelmevex.zozo.interf.AddFriendCellListener;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.TPBModel;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Setting.HYTJSetting;
import com.pelmevex.zozo.model.User;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 通信录好友
public class D3_1_MBPhoneFriendActivity extends BackActivity implements AddFriendCellListener {

    /**
     * Matches only this activity's own call to the group selector.
     */
    public static final int REQUEST_SELGROUP = 102;

    ListView contactListView;
    private TextView textviewnull;
    private D2_AddFriendAdapter adapter;
    /**
     * Shared by reference with the adapter and MsgMgr.loadAddFriendRecord; the contact merge
     * appends to it in place.
     */
    private ArrayList<TAddFriend> dataSource = new ArrayList<TAddFriend>();
    /**
     * Sent to the selector as the current row and updated from its result.
     */
    private int groupSelRow = 0;
    /**
     * Set when an accept button opens the selector, and read in onActivityResult to know which
     * request to answer.
     */
    private TAddFriend curAF = null;
    private ToggleButton toggleButton;
    /**
     * Added as a ListView header, so the switch scrolls with the rows.
     */
    private View heardVeiw;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d3_1_activity_mbphone_friend);
        this.initView();

        // Registered with priority 10; onEventMainThread gets events on the main thread until
        // onDestroy unregisters it.
        EventBus.getDefault().register(this, 10);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void initView() {
        this.contactListView = (ListView) this.findViewById(R.id.contactlist);
        this.textviewnull = (TextView) this.findViewById(R.id.textviewnull);
        heardVeiw = LayoutInflater.from(this).inflate(R.layout.d3_1_activityheader, null);
        toggleButton = (ToggleButton) heardVeiw.findViewById(R.id.btn_switch_zhaoyizhao);
        contactListView.addHeaderView(heardVeiw);
        this.adapter = new D2_AddFriendAdapter(this, this, this.dataSource);
        this.contactListView.setAdapter(this.adapter);
        this.groupSelRow = 0;

        // "0" means the switch is on and the list is shown. Any other value leaves the list empty.
        if(SettingMgr.instance(this).appSetting.hidephone.equals("0")){
            // setChecked runs before the listener is attached, so the first state sends no
            // request.
            toggleButton.setChecked(true);
            loadDataSource();
        }else{
            toggleButton.setChecked(false);
            dataSource.clear();
            adapter.notifyDataSetChanged();
        }
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A switch that already matches the stored value sends no request.
                if (b == SettingMgr.instance(D3_1_MBPhoneFriendActivity.this).appSetting.hidephone.equals("0")) {
                    return;
                }
                // Unchecked sends "1" and checked sends "0", matching how the stored value is
                // read.
                if (!b) {
                    Loadingclub("1", "hidephone");
                } else {
                    Loadingclub("0", "hidephone");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A gtype of 0 (also the default when the extra is missing) or no curAF sends no answer,
        // but the row is still kept.
        if (REQUEST_SELGROUP == requestCode && RESULT_OK == resultCode && null != intent) {
            short gtypeSel = intent.getShortExtra("gtype", (short) 0);
            this.groupSelRow = intent.getIntExtra("row", 0);

            // 对该用户进行接受添加好友
            if (gtypeSel > 0 && this.curAF != null) {
                this.answerAddFriend(this.curAF, gtypeSel);
            }
        }
    }

    // 收到需要刷新好友申请列表的消息
    public void onEventMainThread(MsgMgrEvent event) {
        switch (event.event) {
            case MME_NEEDREFRESHADDFRIEND:
                // A refresh event reloads the list through loadDataSource.
                this.loadDataSource();
                break;

            default: break;
        }
    }

    // 手机通讯录数据加载
    private void loadDataSource() {

        // The callback ignores submitResult and error and always goes on to merge the contact
        // suggestions.
        MsgMgr.instance(this).loadAddFriendRecord(this.dataSource, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType submitResult, Object result, int error) {
                HYTJSetting setting = SettingMgr.instance(D3_1_MBPhoneFriendActivity.this).getHytjSetting();
                // Contacts are merged only when the saved count is positive and the JSON is
                // non-empty; otherwise the list holds only the records MsgMgr loaded.
                if (setting.contactsNum > 0 && setting.contactsJsonString != null && setting.contactsJsonString.length() > 0) {
                    try {
                        JSONArray jsonArray = new JSONArray(setting.contactsJsonString);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            ArrayList<TAddFriend>tmpAry = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject aJson = jsonArray.optJSONObject(i);
                                if (aJson != null) {
                                    // optLong gives 0 when "globalkey" is missing; the user's own
                                    // key is skipped.
                                    long globalkey = aJson.optLong("globalkey");
                                    if (globalkey!=Login.instance().globalkey) {
                                        TAddFriend aFriend = null;
                                        boolean addable = true;
                                        // Outgoing records are matched on togk and incoming ones
                                        // on fromgk. Example: an outgoing record with togk 42
                                        // blocks contact 42.
                                        for ( int k=0; k<dataSource.size(); k++ ) {
                                            TAddFriend p = dataSource.get(k);
                                            if ( p.getDir()==DBConst.MD_FROMME ) {
                                                if ( p.getTogk()==globalkey )
                                                    addable = false;
                                            } else {
                                                if ( p.getFromgk()==globalkey )
                                                    addable = false;
                                            }
                                            if ( !addable )
                                                break;
                                        }
                                        if ( addable ) {
                                            //检测通讯录联系人是否已添加为好友，并从列表中删除(如果已经是我的好友了(GK))
                                            TContact contact = MsgMgr.instance(D3_1_MBPhoneFriendActivity.this).queryAContact(globalkey);
                                            if (contact!=null && contact.getRealCType()== DBConst.CT_FRIENDS) {
                                                continue;
                                            }
                                        }

                                        if(addable ){
                                            aFriend = new TAddFriend();
                                            aFriend.dataFromJson(aJson);
                                            tmpAry.add(aFriend);
                                        }
                                    }
                                }
                            }

                            // Suggestions are appended after the records, so the records stay
                            // first in the list.
                            if (tmpAry.size() > 0) {
                                for ( TAddFriend aAF:tmpAry ) {
                                    dataSource.add(aAF);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        // A parse error returns before the phonebook names and the list or
                        // empty-view update.
                        e.printStackTrace();
                        return;
                    }
                }

                // For entries not yet started, pbDict is looked up by phone number, and a match
                // sets the local phonebook name.
                if (MsgMgr.instance(D3_1_MBPhoneFriendActivity.this).pbDict().size() > 0) {
                    for (TAddFriend aF:D3_1_MBPhoneFriendActivity.this.dataSource) {
                        if (aF.getProgress() == DBConst.AFP_NOTBEGIN) {
                            TPBModel aPb = MsgMgr.instance(D3_1_MBPhoneFriendActivity.this).pbDict().get(aF.getPhone());
                            if (aPb != null)
                                aF.setPbname(aPb.pbname);
                        }
                    }
                }

                // An empty result only shows the empty view; otherwise the adapter is reset with
                // dataSource and redrawn.
                if (D3_1_MBPhoneFriendActivity.this.dataSource.size() > 0) {
                    textviewnull.setVisibility(View.GONE);
                    adapter.resetData(D3_1_MBPhoneFriendActivity.this.dataSource);
                    adapter.notifyDataSetChanged();
                } else {
                    textviewnull.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // 对该用户进行接受添加好友
    private void answerAddFriend(final TAddFriend f, short gtype) {
        // seccode}@$附言}@$name}@$avatar
        String[] subs = f.getMessage().split("\\}@\\$");
        if (subs == null || subs.length < 1) {
            this.showMiddleToast(R.string.af_request_invalid);
            return;
        }

        final String theseccode = subs[0];
        // Shown until parseJson, which hides it first.
        this.showProgressBar(R.string.af_is_adding_friend);

        HashMap<String, Object> request = new HashMap<>();
        request.put("type", "agreebefriend");
        request.put("globalkey", Login.instance().globalkey);
        request.put("session", Login.instance().websession);
        // An incoming request is answered for its sender, so fromgk is used.
        request.put("friendgk", f.getFromgk());   // 好友的globalkey
        request.put("gtype", gtype);
        request.put("seccode", theseccode);

        WebMgr.instance().request_addFriendWithBlock(request, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int error) {
                showProgressBar(false);
                if (error == 0) {
                    int status = json.optInt("status");
                    if ( status == 1 ) {
                        /* 添加成功：拉取对方基本信息，并发送通知消息
                         * 1}@$name}@$avatar
                         */
                        MsgMgr.instance(D3_1_MBPhoneFriendActivity.this).fetchStrangerBasicInfo(f.getFromgk(), null);
                        String message = String.format("1%s%s%s%s",  "}@$",
                                Login.instance().curLoginUser.name, "}@$",
                                Login.instance().curLoginUser.avatar);
                        MsgMgr.instance(D3_1_MBPhoneFriendActivity.this).doSendNotiAddFriendAnswer_Message(f, message);
                    } else if (status == WebConst.Error_myfriend_exceed_max) {
                        showMiddleToast(R.string.af_exceed_max);
                    } else if (status == WebConst.Error_hisfriend_exceed_max) {
                        showMiddleToast(R.string.af_other_exceed_max);
                    } else if (status == 201) {
                        showMiddleToast(R.string.web_submit_failed);
                    } else {
                        showMiddleToast(R.string.web_submit_failed);
                    }
                }
            }

            @Override
            public void done() { }
        });

    }

    @Override
    public void onAvatarClicked(Object dataSource) {
        TAddFriend data = (TAddFriend) dataSource;
        if (data != null) {
            long theGK = data.getFromgk();
            if (data.getDir() == DBConst.MD_FROMME)
                theGK = data.getTogk();
            Helper.gotoUserInfo(theGK, this, false);
        }
    }

    @Override
    public void onAFLongClicked(Object dataSource) { }

    @Override
    public void onButtonClicked(Object dataSource) {
        TAddFriend data = (TAddFriend) dataSource;
        if (data == null) {
            return;
        }

        // The action depends on the record's progress; other progress values do nothing.
        short afp = data.getProgress();
        switch (afp) {
            // The answer is sent only after the selector returns a group to onActivityResult.
            case DBConst.AFP_RECEIVEREQUEST: { // 16 接受对方添加我为好友的请求
                curAF = data;
                Intent theIntent = new Intent(D3_1_MBPhoneFriendActivity.this, D3_2_GroupSelActivity.class);
                theIntent.putExtra(D3_2_GroupSelActivity.EXTRA_CURSEL, groupSelRow);
                theIntent.putExtra(D3_2_GroupSelActivity.EXTRA_EDITTAG, 0);
                this.startActivityForResult(theIntent, REQUEST_SELGROUP);
            }
            break;

            case DBConst.AFP_NOTBEGIN: { // 1  发送添加好友请求，点击后转到申请加好友页面
                // Builds a User from the record's target for D2_2_AuthFriendActivity, which sends
                // the request to this globalkey.
                User theUser = new User();
                theUser.globalkey = data.getTogk();
                theUser.name = data.getName();
                theUser.avatar = data.getAvatar();
                theUser.phone = data.getPhone();

                Intent theIntent = new Intent(D3_1_MBPhoneFriendActivity.this, D2_2_AuthFriendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(D2_2_AuthFriendActivity.EXTRA_CURUSER, theUser);
                theIntent.putExtras(bundle);
                this.startActivity(theIntent);
            }
            break;

            default:
                break;
        }
    }

    /**
     * 向服务器提交设置项（如是否隐藏手机号）
     *
     */
    private void Loadingclub(final String grade, final String type) {
        // grade is the value and type is the setting key; the progress bar is hidden in the
        // callback.
        showProgressBar(true);
        // type=set&globalkey={}&session={}&set={标志}&up={值}
        HashMap<String, Object> request = new HashMap<String, Object>();
        request.put("type", "set");
        request.put("globalkey", Login.instance().globalkey);
        request.put("session", Login.instance().websession);
        request.put("set", type);
        request.put("up", grade);
        // 日志中不输出session
        HashMap<String, Object> logRequest = new HashMap<String, Object>(request);
        logRequest.remove("session");
        Log.e("[ZOZO]", "PARAMrecord:" + logRequest.toString() + "   grade    " + grade);
        WebMgr.instance().request_seting(request, new WebMgrCompletion() {

            @Override
            public void parseJson(JSONObject json, int error) {
                showProgressBar(false);
                if (error == 0) {
                    Log.e("[ZOZO]","textjsonrecord"+json+";error:"+error);
                    int status = json.optInt("status");
                    // Only error 0 with status 1 counts as success.
                    if (status == 1) {
                        if(type.equals("hidephone")){
                            //设置成功后，本地也保存一份
                            SettingMgr.instance(D3_1_MBPhoneFriendActivity.this).appSetting.hidephone = grade;
                            SettingMgr.instance(D3_1_MBPhoneFriendActivity.this).saveAppSetting();

                            if (SettingMgr.instance(D3_1_MBPhoneFriendActivity.this).appSetting.hidephone.equals("0")) {
                                // This setChecked runs the switch listener again, which returns
                                // because the value now matches the stored one.
                                toggleButton.setChecked(true);
                                loadDataSource();
                            } else {
                                toggleButton.setChecked(false);
                                dataSource.clear();
                                adapter.notifyDataSetChanged();
                            }
                            //设置成功发送设置事件
                            EventBus.getDefault().post(SetEvent.SET_ZZ);
                        }
                        // Leaves before the failure handling below.
                        return;
                    }
                }

                // On failure, the switch goes back to the stored value and the user's flip is
                // undone; the listener returns early for the same reason as on success.
                if(type.equals("hidephone")){
                    if(SettingMgr.instance(D3_1_MBPhoneFriendActivity.this).appSetting.hidephone.equals("0")){
                        toggleButton.setChecked(true);
                        loadDataSource();
                    }else{
                        toggleButton.setChecked(false);
                        dataSource.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
                // This toast is shown for every failed request, whatever its type.
                showMiddleToast(R.string.send_feedback_faild);
            }

            @Override
            public void done() {

            }
        });
    }
}
