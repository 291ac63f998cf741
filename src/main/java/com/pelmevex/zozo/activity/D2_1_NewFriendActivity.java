/*
 * Shows the friend-request list. Records loaded by MsgMgr into dataSource are extended with
 * suggested contacts from the stored HYTJSetting JSON that are neither already listed nor current
 * friends, and pending entries get phone-book names. A list header offers buttons to search for
 * friends or open the phone-friend screen. Accepting an incoming request goes through a
 * group-selection activity whose result, together with the remembered curAF, triggers an
 * agreebefriend web request and, on success, an answer notification. The activity reloads on
 * MME_NEEDREFRESHADDFRIEND events and clears the unread-request badge one second after opening and
 * again on destroy.
 */
package com.pelmevex.zozo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.adapter.D2_AddFriendAdapter;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.db.entity.TAddFriend;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.dialog.CustomDialog;
import com.pelmevex.zozo.event.MsgMgrEvent;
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

public class D2_1_NewFriendActivity extends BackActivity implements AddFriendCellListener , View.OnClickListener{
	private static String TAG = "D2_1_NewFriendActivity";

	ListView contactListView;
    //orignal array;
    private ArrayList<TAddFriend> dataSource = new ArrayList<TAddFriend>();
    //adapter
    private D2_AddFriendAdapter adapter;
    private View listHeaderView;
    
    /**
     * Request code for the group-selection screen that is started when an incoming request is
     * accepted.
     */
    public final static int REQUEST_SELGROUP = 102;
    /**
     * The group row last chosen, passed to the group screen as its initial selection next time. It
     * starts at 0.
     */
    private int groupSelRow=0;
    //curAFRow
    private TAddFriend curAF = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d2_1_activity_new_friend);

		initView();
		// Registers with priority 10 so onEventMainThread gets MsgMgrEvent on the main thread. The
		// subscriber is unregistered in onDestroy.
		EventBus.getDefault().register(this, 10);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a delayed badge-clear that is still pending, so it cannot run after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);

        // Clears any unread count still left when leaving, for example when the screen closes
        // within the one-second delay set in initView.
        if (MsgMgr.instance(this).getUnreadAddFriend() > 0) {
            MsgMgr.instance(this).clearAddFriendBadge(new DBMgrCompletion() {
                @Override
                public void DBMgrCompletionHandler(DBCompletionResultType type, Object obj, int count) {

                }
            });
        }

        EventBus.getDefault().unregister(this);
	}

    void initView() {
    	contactListView =  (ListView)findViewById(R.id.contactlist);
    	
		listHeaderView = mInflater.inflate(R.layout.d2_1_list_head, null, false);
		// The header with the search and phone buttons is added before setAdapter and scrolls with
		// the list.
		contactListView.addHeaderView(listHeaderView);
		
		View btn = listHeaderView.findViewById(R.id.addsearch);
		btn.setOnClickListener(this);
		btn = listHeaderView.findViewById(R.id.addphone);
		btn.setOnClickListener(this);
		
        //init my adapter
        adapter = new D2_AddFriendAdapter(this, this, dataSource);
		contactListView.setAdapter(adapter);
		
		//defalt group all
		groupSelRow = 0;

        loadDataSource();

        //clear add friend unread
        if (MsgMgr.instance(this).getUnreadAddFriend() > 0) {
            // The badge is cleared after one second, and the list then reloads so rows reflect the
            // cleared unread state. Posting through handler lets onDestroy cancel it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MsgMgr.instance(D2_1_NewFriendActivity.this).clearAddFriendBadge(new DBMgrCompletion() {
                        @Override
                        public void DBMgrCompletionHandler(DBCompletionResultType type, Object obj, int count) {
                            loadDataSource();
                        }
                    });
                }
            }, 1000);
        }
    }
    /**
     * Defines no message handling of its own; it only queues the delayed badge-clear runnable.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
	@Override
	public void onActivityResult(final int reqCode, final int resultCode, final Intent data) {
		if (reqCode == REQUEST_SELGROUP) {
			if (resultCode == RESULT_OK) {
				if (data == null) return;
				// A group type of 0, which is also the default when the extra is absent, means no
				// group was chosen, so nothing is sent.
				short acceptGType = data.getShortExtra("gtype", (short) 0);
				groupSelRow = data.getIntExtra("row", 0);
				
				if (acceptGType > 0 && curAF != null) answerAddFriend(curAF,acceptGType);
			}
		}
	}

    /**
     * Reloads the list when MsgMgr reports a change to friend requests; every other event is
     * ignored.
     */
    public void onEventMainThread(MsgMgrEvent msgEvent){
        switch (msgEvent.event){
            case MME_NEEDREFRESHADDFRIEND:
                loadDataSource();
                break;
            default:
        }
    }
    /**
     * load data source
     */
    private void loadDataSource(){
        // Records load first. The callback then merges suggested contacts and phone-book names
        // into dataSource before refreshing the adapter.
        MsgMgr.instance(D2_1_NewFriendActivity.this).loadAddFriendRecord(dataSource, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType tp, Object obj, int count) {
                //  加载addressbook
                HYTJSetting setting = SettingMgr.instance(D2_1_NewFriendActivity.this).getHytjSetting();
                if (setting.contactsNum > 0) {
                    if (setting.contactsJsonString != null && setting.contactsJsonString.length() > 0) {
                        try {
                            JSONArray uArray = new JSONArray(setting.contactsJsonString);
                            Log.e(TAG, "uArray.toString()" + uArray.toString());
                            Log.e(TAG, "dataSource.size()" + dataSource.size());
                            if (uArray != null && uArray.length() > 0) {
                                ArrayList<TAddFriend> unconsume = new ArrayList<TAddFriend>();
                                for (int i = 0; i < uArray.length(); i++) {
                                    JSONObject o = uArray.optJSONObject(i);
                                    Log.e(TAG, "联系人json" + uArray.toString());
                                    if (o != null) {
                                        // A suggestion is skipped if it is the logged-in user, if
                                        // a record already concerns that globalkey, or if that
                                        // contact is already a friend.
                                        long gk = o.optLong("globalkey");
                                        if (gk != Login.instance().globalkey) {
                                            boolean exist = false;
                                            for (TAddFriend f : dataSource) {
                                                if (f.getDir() == DBConst.MD_FROMME ? f.getTogk() == gk : f.getFromgk() == gk) {
                                                    exist = true;
                                                    break;
                                                }
                                            }
                                            if (!exist) {
                                                TContact contact = MsgMgr.instance(D2_1_NewFriendActivity.this).queryAContact(gk);
                                                // A contact not stored locally, or stored with a
                                                // type other than friend, still counts as a
                                                // suggestion.
                                                if (contact == null || contact.getRealCType() != DBConst.CT_FRIENDS) {
                                                    TAddFriend af = new TAddFriend();
                                                    af.dataFromJson(o);
                                                    unconsume.add(af);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Suggestions are appended only after the whole scan, so entries
                                // within the JSON array are compared against the loaded records,
                                // not against each other.
                                if (unconsume.size() > 0) {
                                    //合并到数据源中
                                    for (TAddFriend f : unconsume) {
                                        dataSource.add(f);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure returns before the adapter refresh, so the list is
                            // not updated for this load.
                            return;
                        }
                    }
                }

                // Only requests not yet begun get a phone-book name, looked up by phone number in
                // MsgMgr's pbDict.
                if (MsgMgr.instance(D2_1_NewFriendActivity.this).pbDict().size() > 0) {
                    //update AddFriend pbname
                    for (TAddFriend af : dataSource) {
                        if (af.getProgress() == DBConst.AFP_NOTBEGIN) {
                            TPBModel pb = MsgMgr.instance(D2_1_NewFriendActivity.this).pbDict().get(af.getPhone());
                            if (pb != null) {
                                af.setPbname(pb.pbname);
                            }
                        }
                    }
                }

                adapter.resetData(dataSource);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void answerAddFriend(final TAddFriend af, final short acceptGType){
		String str = af.getMessage();
		//message fields are separated by "}@$", the first one is the seccode
		String[] messages = str.split("\\}@\\$");
		// If the message has no separator, the whole message becomes the seccode. For example,
		// "abc}@$x" yields seccode "abc".
		String seccode = "";
		if (messages ==null ||messages.length < 1) {
			showMiddleToast(R.string.af_request_invalid);
			return;
		} else seccode = messages[0];
		
		showProgressBar(R.string.af_is_adding_friend);
		
		/////////////////////////////////////////////////////////
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "agreebefriend");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        // The new friend is the sender of the incoming request.
        params.put("friendgk", af.getFromgk());
        params.put("gtype", acceptGType);
        params.put("seccode",seccode );
	
        WebMgr.instance().request_addFriendWithBlock(params, new WebMgrCompletion() {
   		 public void done() {
   		 }

   	     public void parseJson(JSONObject obj, int err) {
   	    	showProgressBar(false);
   	
   	        if (err == 0) {
				int s = obj.optInt("status");
				Log.e(TAG, "添加朋友的status是："+ s);



				if (s == 1){
					//****先更新陌生人信息，防止名称不对 ****
					MsgMgr.instance(D2_1_NewFriendActivity.this).fetchStrangerBasicInfo(af.getFromgk(), null);
					//发出添加朋友的通知
					String format = "1%s%s%s%s";
					// The reply joins "1", the separator, my name, the separator and my avatar.
					// For example, name Ann and avatar a.png give "1}@$Ann}@$a.png".
					String reply = String.format(format,"}@$",Login.instance().curLoginUser.name,"}@$",Login.instance().curLoginUser.avatar);

					MsgMgr.instance(D2_1_NewFriendActivity.this).doSendNotiAddFriendAnswer_Message(af, reply);
				}
				else if (s == WebConst.Error_myfriend_exceed_max) {
					showMiddleToast(R.string.af_exceed_max);
   	                return;
   	            } else if (s == WebConst.Error_hisfriend_exceed_max) {
					showMiddleToast(R.string.af_other_exceed_max);
   	                return;
   	            }else if (s==201){
					showMiddleToast(R.string.web_submit_failed);
				}else {
   	            	showMiddleToast(R.string.web_submit_failed);
   	                return;
   	            }
   	        }
   	     }
   	 });
    	
    }

    //!!!implement AddFriendCellListener
	@Override
	public void onAvatarClicked(final Object item) {
		TAddFriend af = (TAddFriend) item;
		if (af == null) return;

		long userID = af.getFromgk();
		if (af.getDir() == DBConst.MD_FROMME) userID = af.getTogk();
		Helper.gotoUserInfo(userID, this, false);
	}
	@Override
	public void onButtonClicked(final Object item) {
		TAddFriend af = (TAddFriend) item;
		if (af == null) return;
		
		short progress = af.getProgress();
		switch(progress)
		{
		// A not-yet-begun entry opens the authorization screen with a User built from the record's
		// target globalkey, name, avatar and phone.
		case DBConst.AFP_NOTBEGIN:
		{
			User pc = new User();
			pc.globalkey = af.getTogk();
			pc.name = af.getName();
			pc.avatar = af.getAvatar();
			pc.phone = af.getPhone();
			
			Intent intent = new Intent(D2_1_NewFriendActivity.this, D2_2_AuthFriendActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(D2_2_AuthFriendActivity.EXTRA_CURUSER, pc);
			intent.putExtras(bundle);
			startActivity(intent);
		}
			break;
		// An incoming request is only remembered here. It is accepted after a group is chosen and
		// returned to onActivityResult.
		case DBConst.AFP_RECEIVEREQUEST:
		{
			curAF = af;
			// send request to select friend group
			Intent intent = new Intent(D2_1_NewFriendActivity.this, D3_2_GroupSelActivity.class);
			intent.putExtra(D3_2_GroupSelActivity.EXTRA_CURSEL, groupSelRow);
			intent.putExtra(D3_2_GroupSelActivity.EXTRA_EDITTAG, 0);
			startActivityForResult(intent,REQUEST_SELGROUP);
		}
			break;
		}

	}

	@Override
	public void onAFLongClicked(Object item) {
		final TAddFriend af = (TAddFriend) item;
		if (af == null) return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(D2_1_NewFriendActivity.this);
        builder.setItems(R.array.addfriend_action_popup,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the first popup item, delete, does anything. It removes the record through
                // MsgMgr, and this callback does not reload the list itself.
                if (which == 0) {
                    // delete
                	ArrayList<TAddFriend> ArrayList = new ArrayList<TAddFriend>();
                	ArrayList.add(af);
                	MsgMgr.instance(D2_1_NewFriendActivity.this).batchRemoveAddFriendRecord(ArrayList, new DBMgrCompletion() {
                         public void DBMgrCompletionHandler(DBCompletionResultType tp, Object o, int count) {
                         }
                     });
                }
            }
        });
        // builder.show() displays the dialog and returns it, so its title line can then be
        // colored.
        CustomDialog.dialogTitleLineColor(this, builder.show());
	}

	//!!!inherit onClick(View view)
    public void onClick(final View view) {
        int resId = view.getId();

        // Dispatches the two header buttons wired in initView.
        switch (resId) {
        case R.id.addsearch:
        	btnAddFriend();
        	break;
        case R.id.addphone:
        	goToMBPhoneFriend();
        	break;
        }
    }
    
    private void btnAddFriend() {
    	Intent intent = new Intent(D2_1_NewFriendActivity.this, AddFriendActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }
    
    private void goToMBPhoneFriend() {
    	Intent intent = new Intent(D2_1_NewFriendActivity.this, D3_1_MBPhoneFriendActivity.class);
		startActivity(intent);
	}
    

	
}
