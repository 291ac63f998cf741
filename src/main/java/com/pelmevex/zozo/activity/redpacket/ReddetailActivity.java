/*
 * Shows one red packet passed in the launching Intent under "red" and fills its name, amount,
 * status text and logo from it. The button sends a claim request for it. The request is a
 * "qiangredbag" call that carries the login's globalkey and session. On a status-1 reply the code
 * updates the status views and copies the new status into the held packet. It then posts a
 * WRE_DATACHANGED event with the parsed packet and opens BusinessMenDetailtAcvitity with fields
 * from the reply data.
 */
package com.pelmevex.zozo.activity.redpacket;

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
import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.common.ImageLoadTool;
import com.pelmevex.zozo.event.WorkReportEvent;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.RedPacket;
import com.pelmevex.zozo.view.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class ReddetailActivity extends BaseActivity  {
	TitleBar title_bar;
	ImageView avatar;
    RedPacket red;
    private TextView button,isnot,name;
    TextView money;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_reddetail);
	// initView reads this packet's fields right away, so the "red" extra must be present before
	// initView runs.
	red = (RedPacket) getIntent().getSerializableExtra("red");
	initView();
	initTitleBar();
}
private void initTitleBar() {
	TitleBar title_bar = (TitleBar) findViewById(R.id.title_bar);
	title_bar.setVisibility(View.VISIBLE);
	title_bar.setLeftImageResource(R.drawable.title_back);
	title_bar.setLeftText("返回");
	title_bar.setLeftTextColor(Color.WHITE);
	title_bar.setLeftClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			ReddetailActivity.this.finish();
		}
	});
	title_bar.setTitle("红包详情");
	title_bar.setTitleColor(Color.WHITE);
}
private void initView() {
	name = (TextView) findViewById(R.id.name);
	isnot = (TextView) findViewById(R.id.get);
	button = (TextView) findViewById(R.id.getredbutton);
	avatar = (ImageView) findViewById(R.id.avatar);
	money = (TextView) findViewById(R.id.money);
	name.setText(red.name);
	// Status codes handled below: 2 means claimed and stored as balance, 3 means all taken, 4
	// means expired. Any other value shows the not-yet-claimed text and leaves the button label as
	// laid out.
	int status = DataUtil.getInt(red.status);
	// The amount line keeps its layout visibility unless qmoney parses to a positive number, with
	// 0.0F passed as the fallback. For example "0" gives 0.0 and nothing is shown, while "5.2"
	// shows "5.2元".
	if(!red.qmoney.isEmpty()){
		float qamount = DataUtil.getFloat(red.qmoney, 0.0F);
		if (qamount > 0) {
			money.setVisibility(View.VISIBLE);
			money.setText(qamount+"元");
		}
	}
	if (status == 2) {
		isnot.setText("已存余额，可用于消费或提现");
		button.setText("前往"+red.name);
	} else if (status == 3) {//抢完
		isnot.setText("手慢了，该红包已抢完");
		button.setText("前往"+red.name);
	} else if (status == 4) {//过期
		isnot.setText("手慢了，该红包已过期");
		button.setText("前往"+red.name);
	} else {
		isnot.setText("您还未领取");
	}
	String logourl = red.logourl;
	Log.e("[ZOZO]", "logourl"+logourl);
	if (!logourl.isEmpty()) {
		String imageURL =String.format("%s%s%s",
		   "http://www.appserver.example/" , "resource/buslogo/", logourl);
		ImageLoader.getInstance().displayImage(imageURL,
			avatar,ImageLoadTool.circleAvatar);
	} else {
		ImageLoader.getInstance().displayImage("drawable://2131232012", 
			avatar,ImageLoadTool.circleAvatar);
	}
	// Every press sends a claim for red.rid, whatever status is currently shown; the server reply
	// decides the outcome.
	button.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			sendRequest(red.rid);
		}
	});
}
private void sendRequest(Long rid) {
	// The progress bar stays up until parseJson hides it, which is its first step on both the
	// success and error paths.
	showProgressBar(true);
	HashMap<String, Object> params = new HashMap<String, Object>();
	params.put("type", "qiangredbag");
	params.put("globalkey", Login.instance().globalkey);
	params.put("session", Login.instance().websession);
	params.put("rid", rid);
	Log.d("[ZOZO]", "ReddetailActivity params:" + params);
	WebMgr.instance().request_CommunityWithZip(params, new WebMgrCompletion() {
		@Override
		public void parseJson(JSONObject json, int error_code) {
			ReddetailActivity.this.showProgressBar(false);
			if(error_code == 0){
				Log.d("[ZOZO]", "ReddetailActivity json:" + json);
				int status = json.optInt("status");
				if (status == 1) {
					JSONObject data = json.optJSONObject("data");
					// Same status codes as in initView. qmoney is kept as the raw string, so the
					// amount shows exactly as the server sent it rather than reformatted through a
					// float.
					int qstatus = data.optInt("status"); //在这里根据status 判断红包领取情况
					String qmoney = data.optString("qmoney");
					RedPacket rb = new RedPacket();
					rb.fromJson(data);
					// Only the status is copied back into red, so name and rid keep their launch
					// values. The full parsed packet goes out on the event bus for other screens
					// to pick up.
					red.status = rb.status;
					EventBus.getDefault().post(new WorkReportEvent(WorkReportEvent.WREvent.WRE_DATACHANGED, rb));
					if (qstatus == 2) {
						isnot.setText("已存余额，可用于消费或提现");
						button.setText("前往"+red.name);
						money.setVisibility(View.VISIBLE);
						money.setText(qmoney+"元");
						showMiddleToast("红包领取成功，"+qmoney+"元");
					} else if (qstatus == 3) {
						isnot.setText("手慢了，该红包已抢完");
						button.setText("前往"+red.name);
						showMiddleToast("手慢了，该红包已抢完");
					} else if (qstatus == 4) {
						isnot.setText("手慢了，该红包已过期");
						button.setText("前往"+red.name);
						showMiddleToast("手慢了，该红包已过期");
					}else{
						isnot.setText("您还未领取");
						showMiddleToast("红包领取失败");
					}
					// On any status-1 reply the merchant detail screen is opened, whatever qstatus
					// was. optString turns missing keys into empty strings, so every extra is
					// non-null.
					String imgurl = data.optString("imgurl");
					String present = data.optString("present");
					String busweb = data.optString("busweb");
					String roomid = data.optString("roomid");
					String roomname = data.optString("roomname");
					String allread = data.optString("allread");
					String jointype = data.optString("jointype");
					String creategk = data.optString("creategk");
					Intent intent = new Intent(ReddetailActivity.this, BusinessMenDetailtAcvitity.class);
					intent.putExtra("imgurl", imgurl);
					intent.putExtra("present", present);
					intent.putExtra("busweb", busweb);
					intent.putExtra("roomid", roomid);
					intent.putExtra("roomname", roomname);
					intent.putExtra("allread", allread);
					intent.putExtra("jointype", jointype);
					intent.putExtra("creategk", creategk);
					ReddetailActivity.this.startActivity(intent);
				} else {
					// A non-1 status and a non-zero error_code show the same failure toast and
					// leave the screen as it was.
					showMiddleToast(R.string.send_feedback_faild);
				}
			}else{
				showMiddleToast(R.string.send_feedback_faild);
			}
		}
		@Override
		public void done() {
		}		
	});
}
}
