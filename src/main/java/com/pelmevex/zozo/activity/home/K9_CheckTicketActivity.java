/*
 * Scans a ticket QR code, checks it with the server as the signed-in gate keeper, and opens the
 * ticket result screen. handleResult, which overrides the capture screen's hook, takes text from a
 * scan or from a "result" extra passed at start. It checks the text and splits it on '#', and a
 * well-formed code goes to doWebCheckin. doWebCheckin sends those fields, plus the login's
 * globalkey and session, through WebMgr. The reply callback sends status 1 to a success screen
 * with the holder's details and the known error statuses to failure screens through
 * gotoTicketResult. Each path that opens the result screen also finishes this activity.
 */
package com.pelmevex.zozo.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.external.yzq.zxinglibrary.android.CaptureActivity;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.view.TitleBar;

import java.util.HashMap;

import org.json.JSONObject;

public class K9_CheckTicketActivity extends CaptureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(getString(R.string.k11_ticket_scan_title));
		titleBar.setActionTextColor(Color.WHITE);
		// The title bar action switches to manual password entry in K9_TicketInputActivity and
		// finishes this scanner, so going back from that screen does not return here.
		titleBar.addAction(new TitleBar.TextAction(getString(R.string.k11_ticket_pwd_title)) {
			@Override
			public void performAction(View view) {
				Intent intent = new Intent(K9_CheckTicketActivity.this, K9_TicketInputActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// A ticket that the discover tab's scanner read is checked at once.
		if (getIntent().getStringExtra("result") != null) {
			handleResult(getIntent().getStringExtra("result"));
		}
	}

	/**
	 * 处理扫描结果
	 * @param result
	 */
	@Override
	public void handleResult(String result) {
		Log.d("[ZOZO]", "QRCODE :" + result);
		// 格式: <前缀>#eventapgk#aid#cid#globalkey#safecode
		// globalkey这里指门票持有人
		String dlgMsg;
		// Only codes starting with "pelmevex#" are treated as tickets. Anything else goes straight
		// to the failure result.
		if(result.startsWith("pelmevex#")) {
			// Splitting "pelmevex#eventapgk#12#3#1001#abc" gives six parts: split[1] is the event
			// tag, then aid 12, cid 3, holder key 1001 and safecode "abc".
			String[] split = result.split("#");
			if(split.length < 3)
				return;
			else if(!split[1].equals("eventapgk")) {
				gotoTicketResult(0,"验票失败,不是活动的门票");
				return;
			}	else if(split.length >= 6) {
				String aidstr = split[2];
				String cidstr = split[3];
				String gkstr = split[4];
				String safecode = split[5];
				int aid = Helper.string2int(aidstr);
				int cid = Helper.string2int(cidstr);
				long friendgk = Helper.string2int(gkstr);
				doWebCheckin(aid, cid, friendgk, safecode);
			}
		} else {
			dlgMsg = "验票失败,不是活动的门票";
			gotoTicketResult(0,dlgMsg);
			return;
		}
	}


	/**
	 * 跳到验票结果界面
	 * @param sucess,msg
	 */
	private void gotoTicketResult(int sucess, String msg){
		// A sucess value of 0 marks a failed check; the success path in doWebCheckin builds its
		// own intent with 1 and the holder details instead of calling this method.
		Intent intent = new Intent(K9_CheckTicketActivity.this,K9_1_TicketResultActivity.class);
		intent.putExtra("sucess",sucess); //成功
		intent.putExtra("msg",msg);
        intent.putExtra("caller",1);//门卫调用
        startActivity(intent);
        // Finishing removes the scanner from the back stack, so leaving the result screen does not
        // come back to this activity.
        finish();
	}

	/**
	 * 门卫验票
	 */
	protected void doWebCheckin(int aid, int cid, long friendgk, String safety) {
		// globalkey-- 活动的门卫(扫码者)
		showProgressBar(true);
		HashMap<String, Object> params = new HashMap<>();
		params.put("type", "scancode");
		// The scanner's own login key and session identify the gate keeper, while friendgk
		// identifies the ticket holder read from the code.
		params.put("globalkey", Login.instance().globalkey);
		params.put("session", Login.instance().websession);
		params.put("aid", aid);
		params.put("cid", cid);
		params.put("safety", safety);
		params.put("friendgk", friendgk);
		Log.d("[ZOZO]", "doWebCheckin params:" + params);
		WebMgr.instance().request_RoomDiscu(params, new WebMgrCompletion() {
			@Override
			public void parseJson(JSONObject json, int errcode) {
				// The progress bar is hidden for every reply; when errcode is non-zero nothing
				// else happens and the scanner stays open.
				showProgressBar(false);
				Log.d("[ZOZO]", "doWebCheckin json:" + json);
				if(errcode == 0) {
					int status = json.optInt("status");
					if(status == 1) {
						JSONObject data = json.optJSONObject("data");
						long userglobalkey = data.optLong("globalkey");
						String username = data.optString("name");
						int checkin = data.optInt("time");
						String phone = data.optString("phone");
						String money = data.optString("money");
						String tickettitle = data.optString("title");
						Intent intent = new Intent(K9_CheckTicketActivity.this,K9_1_TicketResultActivity.class);
						intent.putExtra("sucess",1); //成功
						intent.putExtra("caller",1);//门卫调用
						intent.putExtra("globalkey",userglobalkey);
						intent.putExtra("name",username);
						intent.putExtra("time",checkin);
						intent.putExtra("phone",phone);
						intent.putExtra("money",money);
						intent.putExtra("title",tickettitle);
						startActivity(intent);
						finish();
					} else if (status == WebConst.Error_active_wrong_ticket) { //未找到对该活动订单
						gotoTicketResult(0,"验票失败,不是活动的门票");
					} else if (status == WebConst.Error_active_no_repeat) { //已经验过票,不能重复验票
						gotoTicketResult(0,"已验过票,不能重复验票");
					} else if (status == WebConst.Error_active_no_rights) { //非门卫，无权执行此操作
						// Unlike the other outcomes, a missing right shows a dialog and keeps this
						// screen open instead of moving to the result screen.
						showDialog(getString(R.string.dlg_title_hint), "您未被授权对此活动进行验票", null, null, "确定", null);
					}
				}
			}

			@Override
			public void done() {
			}
		});
	}
}
