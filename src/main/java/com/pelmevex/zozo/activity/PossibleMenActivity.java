package com.pelmevex.zozo.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.adapter.PossibleUserAdapter;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.interf.AvatarListCellListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Home.HomePost;
import com.pelmevex.zozo.model.Home.NearbyPerson;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可能认识的人界面
 *
 */
public class PossibleMenActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,AvatarListCellListener {
    private static String TAG = "PossibleMenActivity";

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * These helpers need initRefreshLayout to have run first. Only disableRefreshing checks for
     * null.
     */
    protected final boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    protected final void setRefreshing(boolean flag) {
        swipeRefreshLayout.setRefreshing(flag);
    }

    protected final void initRefreshLayout() {
        swipeRefreshLayout = (SwipeRefreshLayout)this.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.green);
    }

    protected final void disableRefreshing()
    {
        if(swipeRefreshLayout!=null)
        {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    protected final void enableSwipeRefresh(boolean flag) {
        swipeRefreshLayout.setEnabled(flag);
    }
    private List<HomePost> dataSource = new ArrayList<HomePost>();
    private PossibleUserAdapter adapter;
    private ListView listView;
    private boolean bIsWebFetching;
    private boolean canLoadMore;
    private boolean isLoadingMore;;
    private String phones;
    private LinearLayout nodataLi;
    private List<Long> list = new ArrayList<Long>();
    private StringBuffer buffer = new StringBuffer();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_possible_men);
        Log.e(TAG, "   PossibleMenActivity_hhhh");

        // initView must come first, because the contact scan below uses nodataLi and dataSource
        // through the adapter.
        initView();
        initContactUserPhome();
        initRefreshLayout();
        initTitleBar();
    }


    /**
     * Reads phone numbers from the device contacts, which needs the READ_CONTACTS permission. It
     * joins them with commas into buffer, then requests matching users.
     */
    private  void initContactUserPhome()
    {
        StringBuffer buff= new StringBuffer();
       List<String> validContacts =  new ArrayList<String>();
        ContentResolver cr = getContentResolver();
        @SuppressWarnings("deprecation")
		Cursor phones= cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while(phones.moveToNext())
        {
            String name = phones.getString(phones.getColumnIndex(
                    ContactsContract.Contacts.DISPLAY_NAME));
            String contactId = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
            // One query per contact, filtered by its CONTACT_ID, returns every number stored for
            // that contact.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            while (phone.moveToNext()) {
                String strPhoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                Log.e(TAG,"我可能认识的人PhoneNumber是："+strPhoneNumber);
                if(strPhoneNumber!=null && strPhoneNumber!="")
                {
                    // Dashes and spaces are stripped, so "138-0000 1111" becomes "13800001111".
                    validContacts.add(strPhoneNumber.replace("-", "").replace(" ", ""));
                }
                else
                {
                    showMiddleToast("暂时没有可能认识的人！");
                }
            }
            // This check runs after each contact. If the collected list is still empty at that
            // point, the no-data layout is shown and the method returns without sending a request.
            if(validContacts.size()>0)
            {
            	onRefresh();
            }
            else
            {
            	nodataLi.setVisibility(View.VISIBLE);
            	return;
            }


        }
        // Numbers are joined with commas and no trailing comma: ["111","222","333"] gives
        // "111,222,333".
        for (int i = 0; i < validContacts.size(); i++) {
            Log.e("[ZOZO]",  "listphone"+validContacts.get(i));
            
            if(i != validContacts.size() - 1){
                buff.append(validContacts.get(i));
                buff.append(",");
            }else{
            	buff.append(validContacts.get(i));
            }
        }
        
        // Replaces the field so that the request below reads this joined list.
        buffer = buff;
        webFetchNearbyData();;
    }



    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        nodataLi = (LinearLayout) findViewById(R.id.layout_no_data);
        adapter = new PossibleUserAdapter(this, this, dataSource, list, false);
        listView.setAdapter(adapter);

    }


    private void initTitleBar() {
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

        titleBar.setTitle("可能认识的人");
        titleBar.setTitleColor(Color.WHITE);

        titleBar.setActionTextColor(Color.WHITE);
    }

    /**
     * Called by pull-to-refresh and by the contact scan. It only empties dataSource, which the
     * next response refills.
     */
    @Override
    public void onRefresh() {
        dataSource.clear();
    }
    private void webFetchNearbyData() {
        Log.e("[ZOZO]", "webFetchNearbyData");
        // Prevents overlapping requests. The flag is cleared only in parseJson, so every later
        // call is ignored until a response arrives.
        if (bIsWebFetching)
            return;

        Log.e("[ZOZO]", "webFetchNearbyData66666");

        bIsWebFetching = true;

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "mightknow");
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        // The StringBuffer goes into the map as it is. Its text form is the comma-separated number
        // list.
        params.put("number",   buffer);
        Log.e("[ZOZO]", "webFetchNearbyDataparams" + params.toString());
        WebMgr.instance().request_PossibleUser(params,new WebMgrCompletion() {
            @Override
            public void parseJson(final JSONObject json, int iErrCode) {
                bIsWebFetching = false;
                setRefreshing(false);
                Log.e("[ZOZO]", "webFetchNearbyDataJSON" + json);

                // Success needs both error code 0 and "status" 1 in the body. Anything else shows
                // a parameter-error toast and leaves the list unchanged.
                if (iErrCode == 0 && json.optInt("status") == 1) {

                    JSONArray arr = json.optJSONArray("data");
                    if (arr != null && arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject homeGroupJson = arr.optJSONObject(i);
                            HomePost item = new HomePost();
                            NearbyPerson amodel = new NearbyPerson();
                            amodel.fromJson(homeGroupJson);
                            item.pdata = amodel;
                            // hptype 2 marks a NearbyPerson payload. onAvatarClick acts only on
                            // this type.
                            item.hptype = 2;
                            if (amodel.globalkey != Login.instance().globalkey) {
                                dataSource.add(item);
                            }
                        }
                    }

                    // A page of 20 or more entries is taken as full. Fewer means there is no
                    // further page.
                    if (arr != null && arr.length() >= 20) {
                        canLoadMore = true;
                    } else {
                        canLoadMore = false;
                    }

                    // The no-data layout follows the list after filtering. A response whose only
                    // entries are skipped still shows it.
                    if (dataSource.size() > 0) {
                    	
                        nodataLi.setVisibility(View.GONE);
                    } else {
                        nodataLi.setVisibility(View.VISIBLE);
                    }
                    
                    Log.e("[zozo]", "datasourcesize" + dataSource.size());
                    // The adapter is given this same list and then redrawn.
                    adapter.resetData(dataSource);
                    adapter.notifyDataSetChanged();
                    
                } else {
                    showMiddleToast("参数错误");
                }
            }
            
            @Override
            public void done() {

            }
        });
    }
    
    @Override
	public void onAvatarClick(Object o, View view) {
    	// A null item casts to null and is checked next. A non-HomePost item throws
    	// ClassCastException.
    	HomePost hp = (HomePost)o;
		if(hp != null)
		{
			switch (hp.hptype) {
			case 2:
				NearbyPerson amodel = (NearbyPerson) hp.pdata;
				if(amodel != null){
					Helper.gotoUserInfo(amodel.globalkey,
							PossibleMenActivity.this, false);
				}
				break;

			}
		}
	}

	@Override
	public void onCellClick(Object o, View view) {
		// Expects pdata to be a NearbyPerson. The User passed on carries only globalkey, avatar
		// and name, as the Serializable extra "curUser".
		HomePost hp = (HomePost)o;
		User user = new User();
		NearbyPerson nPerson=(NearbyPerson)hp.pdata;
		user.globalkey = nPerson.globalkey;
		user.avatar = nPerson.avatar;
		user.name = nPerson.name;
		Intent ii = new Intent(this, D2_2_AuthFriendActivity.class);
		Bundle bundle = new Bundle();             
        bundle.putSerializable("curUser", user); 
        ii.putExtras(bundle);
        startActivity(ii);
	}

	@Override
	public void onCellLongPressed(Object o, View view) {
		
	}

}
