/*
 * Chat screen for a one-to-one conversation, built on BaseAsrChatActivity with room mode turned
 * off. The menu opens the contact's profile and toggles an auto-destroy mode; that flag picks the
 * control byte passed to every MsgMgr send call made from the did-send callbacks. addMsgTime
 * rebuilds the shared msgArray from its own XMessageModel entries, inserting time, retraction,
 * delivery-state and destroy-mode hint rows around the messages. Red packets go to the web API
 * first, and the chat message is only sent once the server returns an id. Forwarding callbacks use
 * the target id and the send type they are given instead of the current chat and mode.
 */
package com.pelmevex.zozo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.common.DateUtil;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.ChatRedBag;
import com.pelmevex.zozo.message.XHintStringModel;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class C1_ChatActivity extends BaseAsrChatActivity {
	private final static String TAG=C1_ChatActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so any read of the flag during the base class's setup
		// already sees false.
		isRoomMode=false;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Log.e(TAG, "  onResume");
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.c1_menu_chat, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			doFinish();
			return true;
		} else if (id == R.id.action_contact) {
			// Looks up the contact for the current chat partner; if none is found, the menu item
			// is still consumed and no screen opens.
			TContact ctc=MsgMgr.instance(this).queryAContact(chatwith);
			if (ctc!=null){
				//联系人界面的更多信息
				Log.e(TAG, "chat_guys_info");
				User user = new User(ctc);
				// Opens the profile screen with friend=true and the contact wrapped as a
				// serializable User under "curUser".
				Intent intent = new Intent(C1_ChatActivity.this, F2_MoreInfoActivity.class);
				intent.putExtra("friend", true);
				Bundle b=new Bundle();
				b.putSerializable("curUser", user);
				intent.putExtras(b);
				startActivity(intent);
			}
			return true;
		}else if (id == R.id.action_autodestroy) {
			// A second tap while the mode is on turns it off and restores the plain icon, without
			// any dialog.
			if (bAutoDestroryMode) {
				showButtomToast(getResources().getString(R.string.autodestroy_off_message));
				bAutoDestroryMode=false;
				item.setIcon(R.drawable.menubtn_autodestroy);						
			} else {
				SharedPreferences mPrefs= getSharedPreferences("config", MODE_PRIVATE);
				// The "config" preference records whether the user chose not to be asked again;
				// until it is true, turning the mode on goes through a three-button dialog.
				if (!mPrefs.getBoolean("zozo_messagerdestry", false)){
					AlertDialog.Builder builder=new AlertDialog.Builder(this);
					LayoutInflater inflate =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View splash = LayoutInflater.from(this).inflate(R.layout.layout_alertdialogthree, null);
					final TextView notall =(TextView) splash.findViewById(R.id.notall);
					final TextView cancel=(TextView) splash.findViewById(R.id.cancel);
					final TextView ok=(TextView) splash.findViewById(R.id.ok);
					// show() both builds and displays the dialog; the returned instance is kept so
					// each button handler can close it.
					final AlertDialog dia=builder.setView(splash).show();
					// This button turns the mode on, swaps the icon and saves the preference with
					// commit(), so later taps skip the dialog and go straight to the else branch
					// below.
					notall.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//设置的不再提醒
							bAutoDestroryMode=true;
							item.setIcon(R.drawable.menubtn_autodestroyed);
							SharedPreferences mPrefs = getSharedPreferences("config", MODE_PRIVATE);
							SharedPreferences.Editor mEditor = mPrefs.edit();
							mEditor.putBoolean("zozo_messagerdestry", true);
							mEditor.commit();
							showMiddleToast("你已进入消息自焚模式");
							dia.cancel();
						}
					});
					
					// Cancel only closes the dialog, so the mode and icon stay off.
					cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dia.cancel();
						}
					});
					
					// OK turns the mode on for this screen only; the preference is not written, so
					// the dialog appears again on the next activation.
					ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {							
								bAutoDestroryMode=true;
								item.setIcon(R.drawable.menubtn_autodestroyed);
								dia.cancel();
						}
					});
				}else{
				// The preference is already set, so the mode turns on at once with only a toast.
				bAutoDestroryMode=true;
				item.setIcon(R.drawable.menubtn_autodestroyed);
			    showMiddleToast("您已进入消息即焚");
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * 重写数据添加函数，增加加入时间提示记录
	 */
	protected void addMsgTime() {
		// With nothing loaded there is nothing to annotate, so the list is left as it is.
		if (msgArray==null||msgArray.size()==0){
			return;
		}
		//复制原记录后清空，再按记录重新插入提示和消息
		ArrayList<Object> record=new ArrayList<Object>(msgArray.size());
		record.addAll(msgArray);
		Log.e(TAG,"msgArray里面有那些数据"+ msgArray.toString());
		msgArray.clear();
			// Starting at 0 means the first message's seconds timestamp always exceeds 180, so the
			// list always opens with a time hint.
			long timeDiff = 0;

			//获取提示名称
			String friendname="";
			// The contact's name is used in the partner's destroy-mode hints; it stays empty if
			// the contact is not found.
			TContact ctc=MsgMgr.instance(this).queryAContact(chatwith);
			if (ctc!=null){
				friendname=ctc.getName();
			}

			if (record.size() > 0){
				// Each side keeps its own flag, so enter and exit hints are paired per direction
				// and not repeated for consecutive destroy messages.
				boolean guys_enterDestryModel = false;
				boolean myself_enterDestryModel = false;
	
				for(Object object : record) {
					if (object instanceof XMessageModel){
					XMessageModel xmodel = (XMessageModel) object;
													

						//如果时间相隔大于三分钟，则插入时间提示
						if ((xmodel.getMsgdate() - timeDiff) > 180) {
							XHintStringModel mTimeString = new XHintStringModel();
	
							mTimeString.dtstring=DateUtil.getTimeDiffDesc(new Date(xmodel.getMsgdate()*1000L));
							mTimeString.type=XHintStringModel.HINTSTRING_TYPE.HST_TIME;
							msgArray.add(mTimeString);
						}
						//增加撤回消息提示
						boolean bInsert=true;
						// A retracted message is shown only as a hint row that keeps a reference
						// to the message; bInsert=false stops the message itself from being added.
						if (xmodel.getControl()==DBConst.MC_RETREATED){
							XHintStringModel mTimeString = new XHintStringModel();
							if (xmodel.getMsgdir()==DBConst.MD_FROMME){								
								mTimeString.dtstring=String.format("您撤回了一条消息",Login.instance().curLoginUser.name);
							}else{								
								mTimeString.dtstring=String.format("%s撤回了一条消息",xmodel.name);
							}
							mTimeString.type=XHintStringModel.HINTSTRING_TYPE.HST_RETREATED;
							mTimeString.xmessage=xmodel;
							msgArray.add(mTimeString);
							bInsert=false;
						}
						//增加未回复状态显示文字
						if (xmodel.getMsgstate()==DBConst.MS_RCVACK_STRANGER  && xmodel.getChattype()!=DBConst.CMT_P2Q){
							XHintStringModel mTimeString = new XHintStringModel();
							if (xmodel.getMsgdir()==DBConst.MD_FROMME){
								mTimeString.dtstring=String.format("对方没有回复前只可以发送三条消息,请耐心等待对方的回复",Login.instance().curLoginUser.name);
							}
							mTimeString.type=XHintStringModel.HINTSTRING_TYPE.HST_NOTITEXT;
							msgArray.add(mTimeString);
						}
						//增加拒绝接收状态显示文字
						if (xmodel.getMsgstate()==DBConst.MS_RCVACK_BLACKLIST  && xmodel.getChattype()!=DBConst.CMT_P2Q){
							XHintStringModel mTimeString = new XHintStringModel();
							if (xmodel.getMsgdir()==DBConst.MD_FROMME){
								mTimeString.dtstring=String.format("对方拒收您的消息",Login.instance().curLoginUser.name);
							}
							mTimeString.type=XHintStringModel.HINTSTRING_TYPE.HST_NOTITEXT;
							msgArray.add(mTimeString);
						}
						//判断是自己发起的自焚还是别人发起的自焚
						if (xmodel.getMsgdir()==DBConst.MD_FROMME){
							if (xmodel.getControl()==DBConst.MC_DESTROY && !myself_enterDestryModel){
								myself_enterDestryModel=true;
								XHintStringModel mTimeString = new XHintStringModel();
								mTimeString.dtstring=String.format("%s 进入消息即焚模式",Login.instance().curLoginUser.name);
								mTimeString.type=XHintStringModel.HINTSTRING_TYPE.HST_DESTROY;
								msgArray.add(mTimeString);							
							}else if (xmodel.getControl()==DBConst.MC_NORMAL && myself_enterDestryModel){
								myself_enterDestryModel=false;
								XHintStringModel mTimeString = new XHintStringModel();
								mTimeString.dtstring=String.format("%s 退出消息即焚模式",Login.instance().curLoginUser.name);
								mTimeString.type=XHintStringModel.HINTSTRING_TYPE.HST_EXIT_DESTROY;
								msgArray.add(mTimeString);
							}
						}else {
							if (xmodel.getControl()==DBConst.MC_DESTROY && !guys_enterDestryModel){
								guys_enterDestryModel=true;
								XHintStringModel mTimeString = new XHintStringModel();
								mTimeString.dtstring=String.format("%s 进入消息即焚模式",friendname);
								mTimeString.type=XHintStringModel.HINTSTRING_TYPE.HST_DESTROY;
								msgArray.add(mTimeString);
							}else if (xmodel.getControl()==DBConst.MC_NORMAL && guys_enterDestryModel){
								guys_enterDestryModel=false;
								XHintStringModel mTimeString = new XHintStringModel();
								mTimeString.dtstring=String.format("%s 退出消息即焚模式",friendname);
								mTimeString.type=XHintStringModel.HINTSTRING_TYPE.HST_EXIT_DESTROY;
								msgArray.add(mTimeString);
							}
						}
						// Updated even for retracted messages, so the next time gap is measured
						// from this message.
						timeDiff = xmodel.getMsgdate();
						
						//将model加入显示表示
						if (bInsert){ 
							msgArray.add(xmodel);
						}
					}
				}		
			}else {
					XHintStringModel mTimeString = new XHintStringModel();
					mTimeString.dtstring=getResources().getString(R.string.msg_nomsg);
					mTimeString.type=XHintStringModel.HINTSTRING_TYPE.HST_TIME;
					msgArray.add(mTimeString);
					return;
			}
	}

	//发送消息回调函数
	protected void didSendText(String msgBody,long time){
		// Control byte is 2 while auto-destroy mode is on and 1 otherwise; the other send
		// callbacks below use the same rule.
		int msgcontrol=1;
		if (bAutoDestroryMode)
		{
			msgcontrol=2;
		}
		MsgMgr.instance(this).doSendTextMessage(msgBody, chatwith,(byte)msgcontrol,(byte)1,time);		
	}
		
	//发送消息回调函数
	protected void didSendPhoto(String imagePath,long time,boolean isOriginImg){
		int msgcontrol=1;
		if (bAutoDestroryMode)
		{
			msgcontrol=2;
		}
		MsgMgr.instance(this).doSendPictureMessage(imagePath, chatwith,(byte)msgcontrol,(byte)1,time,isOriginImg);		
	}
	
	//发送消息回调函数redbag
	@Override
	protected void didSendChatRedBag(final ChatRedBag chatRedBag) {		
		Log.e(TAG,"c1_multiple_send_redbag");
		int msgcontrol=1;
		if (bAutoDestroryMode)
		{
			msgcontrol=2;
		}

		// Request fields for the web API. The packet is sent with maxpeople 1, and the chat
		// partner is not part of this request; it is only attached later in the chat message.
		HashMap<String, Object> params4Web = new HashMap<String, Object>();
		params4Web.put("type", "sendredbag");
		params4Web.put("globalkey", Login.instance().globalkey);
		params4Web.put("session", Login.instance().websession);
		params4Web.put("way", "1");
		params4Web.put("mode", String.valueOf(chatRedBag.bagType));
		params4Web.put("friendgk", "");
		Log.e(TAG,"发红包传的data是："+ chatRedBag.sendTime);
		// Expiry is one day ahead in seconds: a current time of 1,700,000,000 gives 1,700,086,400.
		params4Web.put("endtime", String.valueOf(System.currentTimeMillis()/1000+86400));
		params4Web.put("money", chatRedBag.sendHowMuch);
		params4Web.put("maxpeople", "1");
		params4Web.put("moneytype", "1");
		params4Web.put("blessing", chatRedBag.wishS);
		params4Web.put("extext", chatRedBag.qusetionOrStir);
		params4Web.put("extext2", chatRedBag.bagSecret);
		params4Web.put("password", chatRedBag.J_pwd);
		params4Web.put("content", "");
		params4Web.put("locahost", "");
		params4Web.put("roomid", "");
		params4Web.put("visible", "0");
		params4Web.put("readmode", "1");
		params4Web.put("fgks", "");
		params4Web.put("locahost", "");
			
		// Captured as a final copy so the anonymous callback can read the control byte.
		final int msgcontrol1 = msgcontrol;
		WebMgr.instance().request_Redbag(params4Web, new WebMgrCompletion() {
			@Override
			public void done() {
			}
			@Override
			public void parseJson(JSONObject jo, int retcode) {
				// Progress is hidden for every result before any branch runs.
				showProgressBar(false);
				if (retcode==0) {
					Log.e(TAG, "里面有红包ID吗？upLoadRedBag json = " + jo.toString());
					// Only status 1 leads to a chat message. The server's data field is read as an
					// int and sent as the packet id alongside the packet details.
					int status = jo.optInt("status");
					if (status == 1) {
						jo.optString("data");
						try {
							JSONObject joo=new JSONObject();
							joo.put("g", chatwith);
							int id_red = jo.optInt("data");
							Log.e(TAG,"红包id是：" + String.valueOf(id_red));
							joo.put("d", id_red);
							joo.put("o", chatRedBag.bagType);
							joo.put("v", chatRedBag.wishS);
							joo.put("n", Login.instance().curLoginUser.name);
							// Expiry is computed again here, at callback time, rather than reused
							// from the request.
							joo.put("t", (double) (System.currentTimeMillis() / 1000+86400));
							joo.put("m", chatRedBag.sendHowMuch);
							joo.put("p",1);
							// The question text is attached only when bagType is not 0; type 0
							// sends an empty string.
							if (chatRedBag.bagType==0) {
								joo.put("a", "");
							}else {
								joo.put("a", chatRedBag.qusetionOrStir);
							}
							
							// The JSON is prefixed with "a" and sent as an extended message with
							// type byte 11, using the packet's own send time.
							String str = "a" + joo.toString();
							MsgMgr.instance(C1_ChatActivity.this).doSendMsgExtend_RedbagMessage(str,
									chatwith,
									(byte)msgcontrol1,
									(byte)1,
									(byte)11, chatRedBag.sendTime);
						} catch (JSONException e1) {
							e1.printStackTrace();					
						}
					} else if (status == WebConst.Error_sensitive_words) {
						showMiddleToast("您的内容包含敏感词汇");
					} else if (status == 200) {
						return;
					} else if (status == 513){
						showMiddleToast(R.string.redbag_notset_password);	
					} else if (status == 1120) {
						showMiddleToast("余额不足");
					}
					
				}else {
					// A non-zero retcode shows the generic send-failed message.
					showMiddleToast(R.string.tweet_send_failed);

				}
			}
		});
	}
	
	//发送消息回调函数
	protected void didSendVoice(String voicePath,String VoiceText,final int voiceSecond,final long time) {
		int msgcontrol=1;
		if (bAutoDestroryMode)
		{
			msgcontrol=2;
		}
		MsgMgr.instance(this).doSendVoiceTextMessage(voicePath, voiceSecond, VoiceText, chatwith, (byte)msgcontrol,(byte)1,time);		
	}
	
	protected void didSendEmotion(String emotionPath,long time){
		int msgcontrol=1;
		if (bAutoDestroryMode)
		{
			msgcontrol=2;
		}
		MsgMgr.instance(this).doSendEmotionMessage(emotionPath, chatwith,(byte)msgcontrol,(byte)1,time);
	}
	
	protected void didCollectAMessage(long msgId,String datastring,String tablename,long comeform)
	{
		MsgMgr.instance(this).doCollectAItem(msgId,datastring,tablename,comeform);
	}
	//发送地理位置回调函数
	@Override
	protected void didSendGeoLocationsPhoto(String picurl,String subjectString, double latitude, double longitude,long time) {
		int msgcontrol=1;
		if (bAutoDestroryMode)
		{
			msgcontrol=2;
		}
		// The map message is sent with the literal "imageurl" as its picture argument; picurl is
		// not used.
		MsgMgr.instance(this).doSendMapMessage("imageurl", subjectString, latitude, longitude,  chatwith,(byte)msgcontrol,(byte)1,time);		
	}
	
	//发送nameCard回调函数
	protected void didSendNameCard(User guys,long time){
		int msgcontrol=1;
		if (bAutoDestroryMode)
		{
			msgcontrol=2;
		}
		MsgMgr.instance(this).doSendNamecardMessage(guys,chatwith,(byte)msgcontrol,(byte)1,time);
	}
	
	//转发文本消息回调函数
	@Override
	protected void didTranspondText(long doTranspondWith,String msgBody,long time,byte sentType){		
		
		// Forwarding sends to doTranspondWith with the caller's sentType as the control byte, so
		// the current auto-destroy mode does not apply.
		Log.e(TAG,"C1_chatActivity_didTranspondText");
		
		MsgMgr.instance(this).doSendTextMessage(msgBody, doTranspondWith,sentType,(byte)1,time);		
	}
	
	//转发语音信息回调函数
	protected void didTranspondVoice(long doTranspondWith,String voicePath,final int voiceSecond,final long time,byte sentType) {		
		// Forwarded voice uses the voice-only send call, while didTranspondVoiceText below also
		// passes the recognized text.
		MsgMgr.instance(this).doSendVoiceMessage(voicePath, voiceSecond, doTranspondWith, sentType, (byte)1,time);
	}
	
	//转发语音＋文本信息回调函数
	protected void didTranspondVoiceText(long doTranspondWith,String voicePath,final int voiceSecond,String VoiceText,final long time,byte sentType){
		MsgMgr.instance(this).doSendVoiceTextMessage(voicePath, voiceSecond, VoiceText, doTranspondWith, sentType,(byte)1,time);
	}
	
	//转发自编辑图片
	protected void didTranspondEmotion(long doTranspondWith,String emotionPath,long time,byte sentType){
		MsgMgr.instance(this).doSendEmotionMessage(emotionPath, doTranspondWith,sentType,(byte)1,time);
	}
	
	//转发照片
	protected void didTranspondPhoto(long doTranspondWith,String subPath,long time,byte sentType,boolean isOriginImg){		
		MsgMgr.instance(this).doSendPictureMessage(subPath, doTranspondWith, sentType, (byte)1,time,isOriginImg);		
	}
	
	//转发地理位置回调函数
	@Override
	protected void didTranspondGeoLocationsPhoto(long doTranspondWith,String picxurl,String subjectString, double latitude, double longitude,long time,byte sentType) {
		MsgMgr.instance(this).doSendMapMessage(picxurl, subjectString, latitude, longitude, doTranspondWith, sentType, (byte)1,time);		
	}
	
	//转发nameCard回调函数
	protected void didTranspondNameCard(long doTranspondWith,User guys,long time,byte sentType){
		MsgMgr.instance(this).doSendNamecardMessage(guys,doTranspondWith,sentType,(byte)1,time);
	}
}
