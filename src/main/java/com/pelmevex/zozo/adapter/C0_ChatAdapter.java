package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.common.DateUtil;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.interf.ChatCellDelegate;
import com.pelmevex.zozo.manager.MsgMgr;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.message.XHintStringModel;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Shifu;
import com.pelmevex.zozo.view.AvatarCacheView;
import com.pelmevex.zozo.view.SwipeMenuLayout;
import com.pelmevex.zozo.view.emoji.EmojiconTextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class C0_ChatAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater mLayoutInflater = null;
	private ChatCellDelegate delegate;
	SharedPreferences sp;
	private ArrayList<XChatModel> chatsArray = new ArrayList<XChatModel>();
	private static String TAG = "C0_ChatAdapter";
	private onSwipeListener mOnSwipeListener;
	private ListView listView;
	private ArrayList<Long> roomlist;


	
	public C0_ChatAdapter(Context ctx, ChatCellDelegate delegate, ArrayList<XChatModel> array, ListView listView){
		this.ctx = ctx;
		mLayoutInflater = LayoutInflater.from(ctx);
		this.delegate = delegate;
		chatsArray.clear();
		chatsArray.addAll(array);
		this.listView = listView;

		sp = ctx.getSharedPreferences("config" + Login.instance().globalkey, Context.MODE_PRIVATE);
	}
	
	public void resetChatsArray(ArrayList<XChatModel> array){
		if (array != null){
			chatsArray.clear();
			chatsArray.addAll(array);
		}
	}
	
	@Override
	public int getCount() {
		if (chatsArray == null){
			return 0;
		}
		return chatsArray.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < getCount() && position >= 0){
			return chatsArray.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.mLayoutInflater.inflate(R.layout.c0_chat_item_sliding, parent, false);

			holder.swipeMenuLayout = (SwipeMenuLayout) convertView.findViewById(R.id.sml_root_view);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
			holder.avatar = (AvatarCacheView)convertView.findViewById(R.id.avatar);
			holder.badge = (TextView)convertView.findViewById(R.id.badge);
			holder.badgedot = (ImageView)convertView.findViewById(R.id.badgedot);
			holder.name = (EmojiconTextView)convertView.findViewById(R.id.name);
			holder.content = (EmojiconTextView)convertView.findViewById(R.id.content);
			holder.draft = (TextView)convertView.findViewById(R.id.draft);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.moveTop = (TextView) convertView.findViewById(R.id.tv_slide_move_top);
			holder.markRead = (TextView) convertView.findViewById(R.id.tv_slide_remark);
			holder.doDelete = (TextView) convertView.findViewById(R.id.tv_slide_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final XChatModel xchat = chatsArray.get(position);
		Log.e("[ZOZO]", "ROOMLIST" + SettingMgr.instance(ctx).roomList + "     "+xchat.cid);
		if (xchat != null){


			setChatViews(holder, xchat);


			final View fconvertView = convertView;
			holder.contentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (delegate != null){
						delegate.didClickCell(xchat, fconvertView);
						Log.e(TAG, "onClick");

					}
				}
			});
			holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					if (delegate != null){
						delegate.needPopMenu(xchat, fconvertView);
					}
					return true;
				}
			});


			holder.moveTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e(TAG, "置顶");
					if (mOnSwipeListener != null) {
						mOnSwipeListener.onTop(position);
					}
				}
			});
			holder.markRead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e(TAG, "悄悄看");
					if (mOnSwipeListener != null){
						mOnSwipeListener.secreteSee(xchat, fconvertView, position);
					}
				}
			});
			final ViewHolder vh = holder;
			holder.doDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e(TAG, "删除");
					if (mOnSwipeListener != null) {
						mOnSwipeListener.onDel(xchat, fconvertView, position);
						vh.swipeMenuLayout.quickClose();
					}
				}
			});
			Log.e(TAG, "position_item: " + position +"   " + "getCount(): " + getCount());
		}

		return convertView;
	}

	public int dpToPx(int dp) {
		float density = ctx.getResources().getDisplayMetrics().density;
		return (int)((float)dp * density + 0.5F);
	}

	//初始化控件
	static class ViewHolder {
		SwipeMenuLayout swipeMenuLayout;
		LinearLayout contentLayout;
		AvatarCacheView avatar;
		TextView badge;
		ImageView badgedot;
		EmojiconTextView name;
		EmojiconTextView content;
		TextView draft;
		TextView time;
		ImageView mute;
		View sepline;
		TextView moveTop,doDelete,markRead;
	}


	//设置滑动菜单的回调
	public void setOnDelListener(onSwipeListener mOnSwipeListener){
		this.mOnSwipeListener = mOnSwipeListener;
	}


	private void setChatViews(ViewHolder holder, XChatModel xchat) { //设置聊天数据内容
		if (xchat.getUnread() > 0){
			if (xchat.chattype == DBConst.CMT_P2Q){
				holder.badge.setText("");
				holder.badge.setVisibility(View.GONE);
				holder.badgedot.setVisibility(View.VISIBLE);
			}else{
				String badgeString = String.valueOf(xchat.getUnread());
				if (xchat.getUnread() > 99){
					badgeString = "99+";
				}
				holder.badge.setText(badgeString);
				holder.badge.setVisibility(View.VISIBLE);
				holder.badgedot.setVisibility(View.GONE);
			}
		}else{
			holder.badge.setText("");
			holder.badge.setVisibility(View.GONE);
			holder.badgedot.setVisibility(View.GONE);

		}

		switch (xchat.chattype) {
		case DBConst.CMT_P2P_NOTIMSG:{
			holder.avatar.setAvatarResource(R.drawable.gk_notify);
			holder.name.setText(xchat.name);
			break;
		}
		default:
			if (xchat.chatwith == 1L){
				Log.e(TAG, "chatwith: " + xchat.chatwith + " " +"GK_ServiceID: " + 1);
				holder.avatar.setAvatarResource(R.mipmap.ic_launcher);
			}else{
				holder.avatar.setAvatar(xchat.chatwith, xchat.avatar);
			}
			holder.name.setText(xchat.name);
			break;
		case DBConst.CMT_P2Q:
		{
			Log.e(TAG, "xchat.avatar=" + xchat.avatar);
			if (xchat.avatar.length() > 5){
				String purl = WebMgr.composeRoomPicPath(xchat.avatar);
				holder.avatar.setAvatarWebUrl(purl);
			}else{
				int i = Helper.string2int(xchat.avatar) - 1;
				if (i < 0 || i > 9){
					i = 0;
				}
				holder.avatar.setAvatarResource(TChatRoom.avater[i]);
			}
			if (xchat.name.endsWith("群")){
				holder.name.setText(xchat.name);
			}else{
				holder.name.setText(xchat.name + "群");
			}
			break;
		}
		case DBConst.CMT_P2P_COMPANY:{
			holder.avatar.setAvatarResource(R.drawable.avatar_company);
			holder.name.setText(ctx.getString(R.string.chat_title_company));
			break;
		}
		case DBConst.CMT_P2P_SHIFU:{
			holder.avatar.setAvatarResource(R.drawable.avatar_shifu);
			holder.name.setText(ctx.getString(R.string.chat_title_shifu));
			break;
		}
		case DBConst.CMT_P2P_MSGCENTER:{
			holder.avatar.setAvatarResource(R.drawable.avatar_msgcenter);
			holder.name.setText(ctx.getString(R.string.chat_title_msgcenter));
			break;
		}

		case DBConst.CMT_P2P_REDBAG:{
			holder.avatar.setAvatarResource(R.drawable.redimage);
			holder.name.setText(ctx.getString(R.string.chat_title_redbag));
			break;
		}
		}

		String content = "";
		Log.e(TAG, "RedBagWantToshow:: " + xchat.tmsg.getMsgtype());
		switch (xchat.tmsg.getMsgtype()) { //判断聊天类型
			case DBConst.MMT_NOTITEXT:{
				content = XHintStringModel.decodeRoomNotitext(xchat.tmsg.getMessage(), false);
				break;
			}

		case DBConst.MMT_TEXT:{
			if (xchat.tmsg.getControl() == DBConst.MC_DESTROY){
				content = "[阅后即焚消息]";
			}else if(xchat.tmsg.getControl() == DBConst.MC_RETREATED){
				content = xchat.name + "撤回一条消息";
			}else{
				content = xchat.tmsg.getMessage();
			}
			break;
		}
		case DBConst.MMT_EMOTION:{
			if (xchat.tmsg.getControl() == DBConst.MC_DESTROY){
				content = "[阅后即焚消息]";
			}else if(xchat.tmsg.getControl() == DBConst.MC_RETREATED){
				content = xchat.name + "撤回一条消息";
			}else{
				content = "[表情]";
			}
			break;
		}
		case DBConst.MMT_PICTURE: {
			if (xchat.tmsg.getControl() == DBConst.MC_DESTROY){
				content = "[阅后即焚消息]";
			}else if(xchat.tmsg.getControl() == DBConst.MC_RETREATED){
				content = xchat.name + "撤回一条消息";
			}else{
				content = "[图像]";
			}
			break;
		}
		case DBConst.MMT_VIDEO:{
			if (xchat.tmsg.getControl() == DBConst.MC_DESTROY){
				content = "[阅后即焚消息]";
			}else if(xchat.tmsg.getControl() == DBConst.MC_RETREATED){
				content = xchat.name + "撤回一条消息";
			}else{
				content = "[视频]";
			}
			break;
		}
		case DBConst.MMT_FILE:{
			if (xchat.tmsg.getControl() == DBConst.MC_DESTROY){
				content = "[阅后即焚消息]";
			}else if(xchat.tmsg.getControl() == DBConst.MC_RETREATED){
				content = xchat.name + "撤回一条消息";
			}else{
				content = "[文件]";
			}
			break;
		}
		case DBConst.MMT_VOICE:
		case DBConst.MMT_VOICE_TEXT:{
			if (xchat.tmsg.getControl() == DBConst.MC_DESTROY){
				content = "[阅后即焚消息]";
			}else if(xchat.tmsg.getControl() == DBConst.MC_RETREATED){
				content = xchat.name + "撤回一条消息";
			}else{
				content = "[语音]";
			}
			break;
		}

        case DBConst.MMT_MAP:{
            if (xchat.tmsg.getControl() == DBConst.MC_DESTROY){
                content = "[阅后即焚消息]";
            }else if(xchat.tmsg.getControl() == DBConst.MC_RETREATED){
                content = xchat.name + "撤回一条消息";
            }else{
                content = "[位置]";
            }
            break;
        }
        case DBConst.MMT_NAMECARD:{
            if (xchat.tmsg.getControl() == DBConst.MC_DESTROY){
                content = "[阅后即焚消息]";
            }else if(xchat.tmsg.getControl() == DBConst.MC_RETREATED){
                content = xchat.name + "撤回一条消息";
            }else{
                content = "[名片]";
            }
            break;
        }
		case DBConst.MMT_REDBAG_OPEN:{
			content = "[红包]";
			break;
		}
		case DBConst.MMT_NOTI_COM_REVIEW:{
			if (xchat.tmsg.getMessage().length() > 2) {
				String msg = xchat.tmsg.getMessage().substring(2);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String title = json.optString("t");
						if (title.length() > 0) {
							content = this.ctx.getString(R.string.msg_title_noti_review) + ": " + title;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case DBConst.MMT_NOTI_COM_APPROVE:{
			if (xchat.tmsg.getMessage().length() > 2) {
				String msg = xchat.tmsg.getMessage().substring(2);
				try {
					JSONObject json = new JSONObject(msg);
					int statu = json.optInt("s");

					if (json != null) {
						String title = json.optString("t");
						String statuText = this.ctx.getString(R.string.msg_title_noti_approve);
						if (statu == 3){
							statuText = "待审批";
						}else if(statu == 2){
							statuText = "审批通过";
						}else if(statu == 4){
							statuText = "审批未通过";
						}

						if (title.length() > 0) {
							content = statuText + ": " + title;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case DBConst.MMT_NOTI_COM_NOTICE:{
			if (xchat.tmsg.getMessage().length() > 2) {
				String msg = xchat.tmsg.getMessage().substring(2);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String title = json.optString("t");
						if (title.length() > 0) {
							content = this.ctx.getString(R.string.msg_title_noti_notice) + ": " + title;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case DBConst.MMT_NOTI_COM_MEETING:{
			if (xchat.tmsg.getMessage().length() > 2) {
				String msg = xchat.tmsg.getMessage().substring(2);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String title = json.optString("t");
						if (title.length() > 0) {
							content = this.ctx.getString(R.string.msg_title_noti_meeting) + ": " + title;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case DBConst.MMT_NOTI_COM_EVENT:{
			if (xchat.tmsg.getMessage().length() > 2) {
				String msg = xchat.tmsg.getMessage().substring(2);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String title = json.optString("t");
						if (title.length() > 0) {
							content = this.ctx.getString(R.string.msg_title_noti_event) + ": " + title;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case DBConst.MMT_NOTI_COM_VOTE:{
			if (xchat.tmsg.getMessage().length() > 2) {
				String msg = xchat.tmsg.getMessage().substring(2);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String title = json.optString("t");
						if (title.length() > 0) {
							content = this.ctx.getString(R.string.msg_title_noti_vote) + ": " + title;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case DBConst.MMT_NOTI_COM_WORKLOG:{
			if (xchat.tmsg.getMessage().length() > 2) {
				String msg = xchat.tmsg.getMessage().substring(2);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						int ptype = json.optInt("p");
						String ptypeinfo = this.ctx.getString(R.string.msg_title_noti_worklog);
						if (ptype == 1){
							ptypeinfo = this.ctx.getString(R.string.chat_title_report_day);
						}else if (ptype == 2){
							ptypeinfo = this.ctx.getString(R.string.chat_title_report_week);
						}else if (ptype == 3){
							ptypeinfo = this.ctx.getString(R.string.chat_title_report_month);
						}else if (ptype == 4){
							ptypeinfo = this.ctx.getString(R.string.chat_title_report_year);
						}
						content = this.ctx.getString(R.string.msg_title_noti_worklog) + ":" + ptypeinfo;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case DBConst.MMT_NOTI_COM_ANONY_LETTER:{
			if (xchat.tmsg.getMessage().length() > 2) {
				String msg = xchat.tmsg.getMessage().substring(2);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String title = json.optString("c");
						if (title.length() > 0) {
							content = this.ctx.getString(R.string.msg_title_noti_ldxx) + ": " + title;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		case DBConst.MMT_NOTI_COMPANY_APPLY:{
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String nikename = json.optString("u");
						String companyname = json.optString("i");
						if (nikename.length() > 0 && companyname.length() > 0) {
							content = nikename + this.ctx.getString(R.string.msg_title_noti_apply_company) + companyname;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		case DBConst.MMT_NOTI_COMPANY_APPLY_ANSWER:{
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String nikename = json.optString("u");
						int res = json.optInt("r");
						if (nikename.length() > 0) {
							if (res == 0){
								content = this.ctx.getString(R.string.msg_title_noti_comadmin) + nikename + this.ctx.getString(R.string.msg_title_noti_deny_apply_company);
							}else{
								content = this.ctx.getString(R.string.msg_title_noti_comadmin) + nikename + this.ctx.getString(R.string.msg_title_noti_accept_apply_company);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		case DBConst.MMT_NOTI_COMPANY_INVITE:{
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String nikename = json.optString("u");
						String companyname = json.optString("c");
						if (nikename.length() > 0 && companyname.length() > 0) {
							content = nikename + this.ctx.getString(R.string.msg_title_noti_invite_company) + companyname;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		case DBConst.MMT_NOTI_COMPANY_INVITE_ANSWER:{
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String nikename = json.optString("u");
						int res = json.optInt("r");
						if (nikename.length() > 0) {
							if (res == 0){
								content = nikename + this.ctx.getString(R.string.msg_title_noti_deny_invite_company);
							}else{
								content = nikename + this.ctx.getString(R.string.msg_title_noti_accept_invite_company);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		case DBConst.MMT_NOTI_COMPANY_EXIT:{
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String nikename = json.optString("u");
						if (nikename.length() > 0) {
							content = nikename + this.ctx.getString(R.string.msg_title_noti_exit_company);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		case DBConst.MMT_NOTI_COMPANY_KICKOFF:{
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String nikename = json.optString("u");
						String companyname = json.optString("c");
						if (nikename.length() > 0) {
							content = this.ctx.getString(R.string.msg_title_noti_comadmin) + nikename + this.ctx.getString(R.string.msg_title_noti_kickoff_company_1) + companyname + this.ctx.getString(R.string.msg_title_noti_kickoff_company_2);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		case DBConst.MMT_NOTI_MONEY_TIXIAN:{
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						int result = json.optInt("r");
						String err = json.optString("i");

						if (result == 1){
							content = this.ctx.getString(R.string.msg_title_noti_tixian) + "已通过";
						}else{
							if (err.length() == 0){
								err = this.ctx.getString(R.string.msg_shifu_empty_msg);
							}
							content = this.ctx.getString(R.string.msg_title_noti_tixian) + err;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		case DBConst.MMT_NOTI_COMPANY_RENZHEN: {    //扩展消息，公司认证结果
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						int result = json.optInt("r");

						String vouch;
						if (result == 1){
							vouch = "您的公司认证申请已通过";
						}else{
							vouch = "您的公司认证申请未能通过审核，请到认证中查看并重新提交有关资料，图片确保清晰，相关证书确保在有效期内。";
						}

						content = this.ctx.getString(R.string.msg_title_noti_verify) + vouch;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		// 字段定义：u 邀请人，n 群名，d 时间戳
		case DBConst.MMT_NOTI_ROOM_INVITE: {
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String u = json.optString("u");
						String n = json.optString("n");
						content =  u + this.ctx.getString(R.string.msg_title_noti_yaoqingruqun) + ": " + n +" 群";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case DBConst.MMT_NOTI_ROOM_APPLY: {
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String u = json.optString("u");
						String n = json.optString("n");
						content =  u +"申请加入: " + n +" 群";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case DBConst.MMT_NOTI_ROOM_INVITE_ANSWER: {
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String u = json.optString("u");
						String n = json.optString("n");
						long d = json.optLong("d");
						content =  u + "已同意加入: " + n +"群";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case DBConst.MMT_NOTI_ROOM_APPLY_ANSWER: {
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String u = json.optString("u");
						String n = json.optString("n");
						long d = json.optLong("d");
						content =  u + "已同意你加入: " + n +"群";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case DBConst.MMT_NOTI_ROOM_KICKOFF: {
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String u = json.optString("u");
						String n = json.optString("n");
						long d = json.optLong("d");
						content =  u + "把你移出: " + n +"群";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case DBConst.MMT_NOTI_ROOM_EXIT: {
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String u = json.optString("u");
						String n = json.optString("n");
						long d = json.optLong("d");
						content =  u + "退出: " + n +"群";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		case DBConst.MMT_NOTI_ROOM_TRANSFER: {
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String u = json.optString("u");
						String n = json.optString("n");
						content =  u + "把你设置为了" + n +"群的群主";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case DBConst.MMT_NOTI_NEW_REDBAG: {
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String u = json.optString("u");
						int rt = json.optInt("o");
						switch (rt) {
							case 0:
								content = u + "的现金红包";
								break;
							case 3:
								content = u + "的密码红包";
								break;
							case 4:
								content = u + "的问答红包";
								break;
						}

						Log.e("[ZOZO]", "99jsonstring" + msg);
						long sid = json.optLong("n");
						long rid = json.optLong("i");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case DBConst.MMT_NOTI_GET_REDBAG: {
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						int rt = json.optInt("o");
						String u = json.optString("u");

						switch (rt) {
							case 0:
								content = u + "的现金红包。";
								break;
							case 3:
								content = u + "的密码红包。";
								break;
							case 4:
								content = u + "的问答红包。";
								break;
							default:
								content = "";
								break;
						}
						Log.e("[ZOZO]", "99jsonstring" + msg);
						long sid = json.optLong("n");
						long rid = json.optLong("i");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		case DBConst.MMT_NOTI_APPLY_ORDER: {
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String u = json.optString("u");
						String t = json.optString("t");
						if (u.length() > 0 ){
							content = u + this.ctx.getString(R.string.msg_title_noti_apply_order) + t;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		case DBConst.MMT_NOTI_APPLY_ORDER_ANSWER: {
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String t = json.optString("t");
						content = this.ctx.getString(R.string.msg_title_noti_apply_order_success) + t;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		case DBConst.MMT_NOTI_CANCEL_ORDER: {    //扩展消息，取消订单申请
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String u = json.optString("u");
						String i = json.optString("i");
						if (i.length() == 0){
							i = this.ctx.getString(R.string.msg_shifu_empty_msg);
						}
						content = u + this.ctx.getString(R.string.msg_title_noti_apply_cancelorder) + i;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		case DBConst.MMT_NOTI_CANCEL_ORDER_ANSWER: {
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String u = json.optString("u");
						int r = json.optInt("a");
						String i = json.optString("i");
						if (i.length() == 0){
							i = this.ctx.getString(R.string.msg_shifu_empty_msg);
						}
						if (r == 1){
							content = u + this.ctx.getString(R.string.msg_title_noti_agree_cancelorder) + i;
						}else{
							content = u + this.ctx.getString(R.string.msg_title_noti_disagree_cancelorder) + i;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
			case DBConst.MMT_NOTI_ORDER_STATUS_CHANGE: {    //扩展消息，订单状态变化
				if (xchat.tmsg.getMessage().length() > 1) {
					String msg = xchat.tmsg.getMessage().substring(1);
					try {
						JSONObject json = new JSONObject(msg);
						if (json != null) {
							String t = json.optString("t");
							int s = json.optInt("s");
							String i = json.optString("i");
							if (i.length() == 0) {
								i = this.ctx.getString(R.string.msg_shifu_empty_msg);
							}

							content = this.ctx.getString(R.string.msg_title_noti_order_status_change) + Shifu.statusString(ctx, s )+ "," + this.ctx.getString(R.string.msg_title_noti_title) + t + "," + this.ctx.getString(R.string.msg_shifu_extrainfo) + i;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		case DBConst.MMT_NOTI_NEWORDER_BROADCAST: {    //扩展消息，订单被抢
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String i = json.optString("i");
						if (i.length() == 0) {
							i = this.ctx.getString(R.string.msg_shifu_empty_msg);
						}

						content = this.ctx.getString(R.string.msg_title_noti_order_status_qiang) + i;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case DBConst.MMT_NOTI_CHECKIN_B: {
			if (xchat.tmsg.getMessage().length() > 1) {
				String msg = xchat.tmsg.getMessage().substring(1);
				try {
					JSONObject json = new JSONObject(msg);
					if (json != null) {
						String t = json.optString("t");

						content = this.ctx.getString(R.string.msg_title_noti_order_sign) + "接单方已经到达现场并签到成功,订单名称:"+t;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
			case DBConst.MMT_NOTI_RENZHEN_RESULT: {    //扩展消息，认证结果
				if (xchat.tmsg.getMessage().length() > 1) {
					String msg = xchat.tmsg.getMessage().substring(1);
					try {
						JSONObject json = new JSONObject(msg);
						if (json != null) {
							int result = json.optInt("r");

							String vouch;
							if (result == 1){
								vouch = "您的认证申请已通过";
							}else{
								vouch = "您的认证申请未能通过审核，请到认证中查看并重新提交有关资料，图片确保清晰，相关证书确保在有效期内。";
							}

							content = this.ctx.getString(R.string.msg_title_noti_verify) + vouch;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}

		default: {
			content = "";
			break;
		}
		}

        if (xchat.chattype == DBConst.CMT_P2Q) {
			TRoomMember roommember = MsgMgr.instance(ctx)
					.queryARoomMember(xchat.chatwith, xchat.tmsg.getFromgk());
			if (roommember != null) {
				content = roommember.getDispName() + ": " + content;
			}
		}

		String draftContent = sp.getString("darft_content" + xchat.chatwith, "").toString();
		Log.d("[ZOZO]", "C0_content  " + draftContent + " b"+!draftContent.isEmpty());
		if (draftContent.isEmpty()) {
			holder.content.setText(content);
			holder.draft.setVisibility(View.GONE);
		}else{
			holder.content.setText(draftContent);
			holder.draft.setVisibility(View.VISIBLE);
		}

        String ds = DateUtil.getSessionTime((int)xchat.lastmsgdate);  //获取时间
        holder.time.setText(ds);
	}

	public interface onSwipeListener {    //滑动菜单回调
		void onTop(int position);
		void onDel(XChatModel msg, View v, int position);
		void secreteSee(XChatModel msg, View v,int position);
	}
}
