/*
 * Shows a single event ticket: title, fee, grouped ticket code, QR image, status text, start time,
 * location, apply.name and the current user's name. The ticket comes either from a server fetch by
 * "cid" when the mode extra is 0, or as a serialized EventApply in the "data" extra for any other
 * mode. Both paths end in refreshUI, which fills every view from the apply field. A nonzero
 * "arrow" extra makes the arrow open the detail screen for apply.aid; otherwise the arrow and its
 * label are hidden.
 */
package com.pelmevex.zozo.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.BaseActivity;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.dialog.DialogCopy;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Home.EventApply;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/*
 * 用户门票
 */
public class K1_4_TicketActivity extends BaseActivity  {

    /**
     * Guards fetchTicket against overlapping requests; it is cleared in the callback before the
     * result is examined.
     */
    private boolean          isLoading  = false;
    /**
     * Null until it is fetched or passed in; refreshUI and gotoDetail both return early while it
     * is null.
     */
    private EventApply       apply;

    private TextView         event_title_tv;
    private TextView         event_fee_tv;
    private ImageView        event_arrow;
    
    private TextView         ticket_num_tv;
    private ImageView        ticket_erwm;
    private TextView         ticket_state_tv;
    
    private TextView         event_time_tv;
    private TextView         event_loc_tv;
    private View             event_location;
    private TextView         event_zbf_tv;
    private TextView         event_apply_tv;
    
    /**
     * Read from the "cid" extra only in mode 0, and sent as "cid" in the ticket request.
     */
    private int              cid;       // 唯一凭证
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k1_4_activity_ticket);

        /*
         * title
         */
        TitleBar titlebar = (TitleBar) findViewById(R.id.title_bar);
        titlebar.setLeftImageResource(R.drawable.title_back);
        titlebar.setLeftText("返回");
        titlebar.setLeftTextColor(Color.WHITE);
        titlebar.setLeftClickListener(new OnClickListener() {
            public void onClick(View v) {
                K1_4_TicketActivity.this.finish();
            }
        });
        titlebar.setTitle(getString(R.string.k11_event_ticket_title));
        titlebar.setTitleColor(Color.WHITE);
        titlebar.setDividerColor(Color.GRAY);

        /*
         * main view
         */
        event_title_tv = (TextView) findViewById(R.id.event_title_tv);
        event_fee_tv = (TextView) findViewById(R.id.event_fee_tv);
        event_arrow = (ImageView) findViewById(R.id.event_arrow);
        
        ticket_num_tv   = (TextView) findViewById(R.id.ticket_num_tv);
        ticket_erwm     = (ImageView) findViewById(R.id.ticket_erwm);
        ticket_state_tv = (TextView) findViewById(R.id.ticket_state_tv);
        
        event_time_tv = (TextView) findViewById(R.id.event_time_tv);
        event_loc_tv  = (TextView) findViewById(R.id.event_loc_tv);
        
        event_zbf_tv = (TextView) findViewById(R.id.event_zbf_tv);
        event_apply_tv = (TextView) findViewById(R.id.event_apply_tv);
        
        int mode  = getIntent().getIntExtra("mode", 0);
        int arrow = getIntent().getIntExtra("arrow", 0);

        // 参数只能传入cid 或 数据本身
        if (mode == 0) {
            cid = getIntent().getIntExtra("cid", 0);
            this.fetchTicket();
        }else {
            apply = (EventApply) getIntent().getSerializableExtra("data");
            this.refreshUI();
        }
        // When arrow is 0, both the arrow image and its label view are hidden, so the detail
        // screen cannot be opened from here.
        if(arrow != 0) {
            event_arrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoDetail();
                }
            });
        } else {
            event_arrow.setVisibility(View.GONE);
            findViewById(R.id.event_arrow_label).setVisibility(View.GONE);
        }
    }

    private void refreshUI() {
        if (apply == null) { return; }
        
        event_title_tv.setText(apply.title);
        // Fee is a string parsed with Helper.string2double; values above 0 show the amount with a
        // per-person suffix, while 0 or below shows the free label.
        if(Helper.string2double(apply.fee) > 0) {
            event_fee_tv.setText(apply.fee+"元/人");
        }else {
            event_fee_tv.setText("免费");
        }
        
        // Codes of 12 or more characters are split 4/4/rest, e.g. "123456789012" becomes "1234
        // 5678 9012" and a 14-character code ends with a group of 6; shorter codes are shown
        // unchanged.
        if(apply.ticket_code.length() >= 12) {
            String code = apply.ticket_code.substring(0, 4)+" "+apply.ticket_code.substring(4,8)+" "+apply.ticket_code.substring(8);
            ticket_num_tv.setText(code);
        }else {
            ticket_num_tv.setText(apply.ticket_code);
        }
        // A long press on the ticket number is handled by the shared DialogCopy listener.
        ticket_num_tv.setOnLongClickListener(DialogCopy.getInstance());
        
        ImageLoader.getInstance().displayImage(WebMgr.instance().composeEventQRCodePath(apply.erweima),ticket_erwm, ImageLoadTool.options);
        // Statuses 4, 3 and 2 each have their own text; any other value, such as 0 or 1, shows the
        // unused label.
        if(apply.status == 4) {
            ticket_state_tv.setText("已验票");
        }else if(apply.status == 3) {
            ticket_state_tv.setText("门票已作废");
        }else if(apply.status == 2) {
            ticket_state_tv.setText("活动已结束");
        }else {
            ticket_state_tv.setText("未使用");
        }
        // tStart is in seconds; the long literal keeps the product from overflowing, e.g.
        // 1500000000 becomes 1500000000000 ms.
        long millis = apply.tStart*1000L; 
        Date activeDate = new Date(millis);
        String time = Global.mDateYMDHH.format(activeDate);
        event_time_tv.setText(time);
        
        event_loc_tv.setText(apply.location);
        event_zbf_tv.setText(apply.name);

        // The real name is preferred, and the account name is used when it is null or empty.
        String realName = Login.instance().curLoginUser.truename;
        if (realName == null || realName.length() == 0) {
            realName = Login.instance().curLoginUser.name;
        }
        event_apply_tv.setText(realName);
    }
    
    private void gotoDetail() {
        // Nothing is opened without an apply whose aid is positive.
        if (apply == null || apply.aid <= 0) { return; }

        Intent intent=new Intent(this,K1_2_EventDetailActivity.class);
        intent.putExtra("id",apply.aid);
        startActivity(intent);
    }
  
    public void fetchTicket() {
        // A second call while a fetch is pending returns immediately.
        if (isLoading) { return; }
        isLoading = true;
        this.showProgressBar(true);

        HashMap map = new HashMap();
        map.put("type", "ticket");
        map.put("globalkey", Login.instance().globalkey);
        map.put("session", Login.instance().websession);
        map.put("cid", cid);
        
        Log.d("[ZOZO]", "fetchTicket params:"+map);
        WebMgr.instance().request_RoomDiscuWithZip(map,new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int errocode) {
                isLoading = false;
                K1_4_TicketActivity.this.showProgressBar(false);  
                Log.d("[ZOZO]", "fetchTicket json:"+json);
                if(errocode != 0) { 
                }else {
                    // apply is replaced before the data object is checked, so a status-1 response
                    // without "data" leaves a fresh EventApply and the views unchanged.
                    if (json.optInt("status") == 1) {
                        apply = new EventApply();
                        JSONObject obj = json.optJSONObject("data");
                        if (obj != null) {
                            apply.fromJson(obj);
                            K1_4_TicketActivity.this.refreshUI();
                        }
                    }
                }
            }
            @Override
            public void done() {
            }
        });
    }
}
